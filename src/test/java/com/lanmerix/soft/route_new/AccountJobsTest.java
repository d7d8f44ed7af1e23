/*
 * Runs the account screens end to end under Robolectric. Each test adds a cloud user through
 * StandIns.cloud(), builds an activity with start, fills fields with type and taps with click. It
 * then waits, through await and started, for the app to launch the next activity, show a toast, or
 * change cloud or UserInfo state. The helpers share the application's started-activity queue:
 * started and startedAny take intents off it, so later checks see only launches no earlier call
 * has consumed. The EventBus subscription exists only inside the A10 test, and tearDown removes
 * it.
 */
package com.lanmerix.soft.route_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanmerix.soft.common.MessageEvent;
import com.lanmerix.soft.common.utils.ActivityManager;
import com.lanmerix.soft.route_new.Login.Login;
import com.lanmerix.soft.route_new.Login.LoginActivity;
import com.lanmerix.soft.route_new.Login.LoginByEmail;
import com.lanmerix.soft.route_new.Login.LoginEmailActivity;
import com.lanmerix.soft.route_new.Login.LoginerAuto;
import com.lanmerix.soft.route_new.Login.PreLogin;
import com.lanmerix.soft.route_new.bean.GetDevicesBean;
import com.lanmerix.soft.route_new.bean.LoginTokenBean;
import com.lanmerix.soft.route_new.check.DataCallBack;
import com.lanmerix.soft.route_new.check.GetDevices;
import com.lanmerix.soft.route_new.check.GetUserInfo;
import com.lanmerix.soft.route_new.check.LoginToken;
import com.lanmerix.soft.route_new.my.AccountActivity;
import com.lanmerix.soft.route_new.my.AccountManagerActivity;
import com.lanmerix.soft.route_new.my.BindEmailActivity;
import com.lanmerix.soft.route_new.my.BindPhoneActivity;
import com.lanmerix.soft.route_new.my.FindBackLoginActivity;
import com.lanmerix.soft.route_new.my.ForgetPwdActivity;
import com.lanmerix.soft.route_new.my.ModityPwdLoginActivity;
import com.lanmerix.soft.route_new.my.MyFragment;
import com.lanmerix.soft.route_new.my.RegisterActivity;
import com.lanmerix.soft.route_new.my.RegisterEmailActivity;
import com.lanmerix.soft.route_new.my.SettingActivity;
import com.lanmerix.soft.route_new.utils.UserInfo;
import com.lanmerix.soft.route_new.utils.Uuid;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import cn.smssdk.SMSSDK;
import standin.CloudState;
import standin.Host;
import standin.StandIns;

/**
 * The account jobs A1-A10 run as a user runs them, from their screens through the app's own
 * classes against the cloud stand-in (and the SMS and sign-in stand-ins), plus issue 6's
 * pre-login chain.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Serves as the email account's id and as the address whose sent verification code
     * StandIns.lastCode looks up.
     */
    private static final String EMAIL = "ann@mail.example";
    /**
     * Serves as the mobile account's id; codes for it are read back through SMSSDK.lastCode rather
     * than StandIns.
     */
    private static final String PHONE = "13800138000";

    /**
     * The Robolectric application, used for string resources, UserInfo and the queue of started
     * activities.
     */
    private Application app;
    /**
     * Collects the state of each MessageEvent that onEvent receives; it only fills while this
     * instance is registered on the default EventBus.
     */
    private final List<Integer> events = new ArrayList<>();

    /**
     * Runs before each test and resets process-level state, so one test's screens and handlers do
     * not leak into the next.
     */
    @Before
    public void setUp() throws Exception {
        Host.standIns();
        Host.wifi("Lanmerix-R1");
        // A new process: the app's in-memory singletons start empty.
        clearStatic(ActivityManager.class, "instance");
        // Drops SMS event handlers that an earlier test's screens may have registered, so this
        // test's SMS events reach only its own screens.
        SMSSDK.unregisterAllEventHandler();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The default EventBus outlives the test instance, so a registration left behind would keep
     * feeding this instance's events list during later tests.
     */
    @After
    public void tearDown() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    // ---- A1 phone login ----

    @Test
    public void phoneLoginOpensMain() {
        CloudState.User user = StandIns.cloud().addUser("mobile", PHONE, "pw1");
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.phone_et, PHONE);
        type(login, R.id.pwd_et, "pw1");
        // round_text is the submit control on every form in this file; click also drains the main
        // looper after the tap.
        click(login, R.id.round_text);
        started(MainActivity.class);
        // After a successful login, UserInfo must hold the account type and the login token the
        // cloud issued. The stored password must not equal the typed one, so it is not kept as
        // typed.
        assertEquals("mobile", new UserInfo(app).getAccountType());
        assertEquals(user.loginToken, new UserInfo(app).getLoginToken());
        assertNotEquals("pw1", new UserInfo(app).getPwd());
    }

    @Test
    public void phoneLoginWithWrongPasswordStays() {
        StandIns.cloud().addUser("mobile", PHONE, "pw1");
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.phone_et, PHONE);
        type(login, R.id.pwd_et, "wrong");
        click(login, R.id.round_text);
        // The test waits for the login_fail toast. startedAny then drains the queue to prove no
        // MainActivity launch happened, and the empty token shows nothing was stored.
        awaitToast(app.getString(R.string.login_fail));
        assertFalse(startedAny(MainActivity.class));
        assertEquals("", new UserInfo(app).getLoginToken());
    }

    // ---- A2 email login ----

    @Test
    public void emailLoginOpensMain() {
        CloudState.User user = StandIns.cloud().addUser("email", EMAIL, "pw1");
        // The email screen fills its id field from the extra named "phone", even though the value
        // here is an email address.
        LoginEmailActivity login = start(LoginEmailActivity.class, new Intent().putExtra("phone", EMAIL));
        assertEquals(EMAIL, text(login, R.id.phone_et));
        type(login, R.id.pwd_et, "pw1");
        click(login, R.id.round_text);
        started(MainActivity.class);
        assertEquals(user.loginToken, new UserInfo(app).getLoginToken());
    }

    // ---- A3 third-party login ----

    @Test
    public void thirdPartyLoginRegistersThenFindsTheUser() {
        // The third-party path relies on the service code and session key that appStarted leaves
        // behind, so it runs first.
        appStarted();
        LoginActivity login = start(LoginActivity.class, null);
        // The platform is chosen by its index among the recycler's laid-out children.
        platform(login, 1); // WeChat
        started(MainActivity.class);
        // The first run registers a new cloud user under the platform's account type; the access
        // token the cloud gave it is what UserInfo now holds.
        CloudState.User user = StandIns.cloud().user("wechat", "standin_wechat_user");
        assertNotNull(user);
        assertEquals(user.accessToken, new UserInfo(app).getAccessToken());

        // Again, found by find_user; with the token update first (the flag the auto-login's token
        // check sets, a check nothing calls).
        BaseApplication.getInstance().setNeedUpdateAccessToken(true);
        // The token is captured before the second run. Afterwards the cloud still has exactly one
        // user (so find_user matched it rather than registering again), and that user carries a
        // new token that UserInfo also stores.
        String oldToken = user.accessToken;
        platform(start(LoginActivity.class, null), 1);
        started(MainActivity.class);
        assertEquals(1, StandIns.cloud().users().size());
        assertFalse(oldToken.equals(user.accessToken));
        assertEquals(user.accessToken, new UserInfo(app).getAccessToken());
    }

    @Test
    public void thirdPartyTokenUpdateOfAnUnknownUserEndsTheWait() {
        appStarted();
        BaseApplication.getInstance().setNeedUpdateAccessToken(true);
        platform(start(LoginActivity.class, null), 1);
        // With the update flag set and no cloud user yet, the flow must still dismiss its loading
        // dialog. The wait holds until the latest dialog exists and is no longer showing.
        await(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(startedAny(MainActivity.class));
    }

    @Test
    public void thirdPartyLoginThatCannotRegisterEndsTheLoading() {
        appStarted();
        // Expired sessions make the registration call fail. The test then expects an error toast,
        // a closed loading dialog and no launch of MainActivity.
        StandIns.cloud().expireSessions();
        platform(start(LoginActivity.class, null), 1);
        awaitToastContaining("注册失败");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(startedAny(MainActivity.class));
    }

    // ---- A4 register by email ----

    @Test
    public void registerByEmailThenLogIn() {
        LoginEmailActivity login = start(LoginEmailActivity.class, null);
        click(login, R.id.user_regist_tv);
        // The register screen is opened for a result, so its intent comes from the login
        // activity's for-result queue. The same intent starts the new screen and later keys
        // receiveResult.
        Intent forResult = shadowOf(login).getNextStartedActivityForResult().intent;
        RegisterEmailActivity reg = start(RegisterEmailActivity.class, forResult);
        // Joining both fields' text gives "" only when both are empty.
        assertEquals("", text(reg, R.id.email_et) + text(reg, R.id.pwd_et)); // the form opens empty
        type(reg, R.id.email_et, EMAIL);
        type(reg, R.id.pwd_et, "pw2");
        ((CheckBox) reg.findViewById(R.id.reader_protocal_cb)).setChecked(true);
        ((CheckBox) reg.findViewById(R.id.receive_notify_cb)).setChecked(true);
        click(reg, R.id.code_tv);
        // Sending a code is asynchronous; the verification key cached in BaseApplication marks its
        // completion.
        awaitCodeSent();
        type(reg, R.id.identify_code_et, StandIns.lastCode(EMAIL));
        click(reg, R.id.round_text);
        // A successful registration finishes the register screen.
        await(reg::isFinishing);
        assertEquals("pw2", StandIns.cloud().user("email", EMAIL).password);

        // This hands the register screen's result back to the login screen, which then fills its
        // id field with the new address.
        shadowOf(login).receiveResult(forResult, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
        assertEquals(EMAIL, text(login, R.id.phone_et));
        type(login, R.id.pwd_et, "pw2");
        click(login, R.id.round_text);
        started(MainActivity.class);
    }

    @Test
    public void registerByEmailWithWrongCodeRegistersNothing() {
        RegisterEmailActivity reg = start(RegisterEmailActivity.class, null);
        type(reg, R.id.email_et, EMAIL);
        type(reg, R.id.pwd_et, "pw2");
        click(reg, R.id.code_tv);
        awaitCodeSent();
        // Chooses a code that cannot match the sent one. If "000000" was sent, "111111" is typed;
        // otherwise "000000".
        type(reg, R.id.identify_code_et, "000000".equals(StandIns.lastCode(EMAIL)) ? "111111" : "000000");
        click(reg, R.id.round_text);
        // The cloud's rejection surfaces as a toast containing "401"; the screen stays open and no
        // user is created.
        awaitToastContaining("401");
        assertFalse(reg.isFinishing());
        assertNull(StandIns.cloud().user("email", EMAIL));
    }

    @Test
    public void registerByEmailCodeCheckedBeforeAnySessionFails() {
        RegisterEmailActivity reg = start(RegisterEmailActivity.class, null);
        type(reg, R.id.email_et, EMAIL);
        type(reg, R.id.pwd_et, "pw2");
        // No code was requested, so the submit runs with no verification key in place; it must
        // still fail with 401 rather than finish.
        type(reg, R.id.identify_code_et, "123456");
        click(reg, R.id.round_text);
        awaitToastContaining("401");
        assertFalse(reg.isFinishing());
    }

    @Test
    public void registerByEmailRefusesAnInvalidEmail() {
        RegisterEmailActivity reg = start(RegisterEmailActivity.class, null);
        type(reg, R.id.email_et, "ann.mail.example");
        // An address without '@' is refused before any request. The toast is checked at once, and
        // after 200 ms no code exists for that address.
        click(reg, R.id.code_tv);
        assertEquals(app.getString(R.string.input_email_number), ShadowToast.getTextOfLatestToast());
        Host.settle(200);
        assertNull(StandIns.lastCode("ann.mail.example"));
    }

    // ---- A5 register by phone ----

    @Test
    public void registerByPhone() {
        RegisterActivity reg = start(RegisterActivity.class, null);
        type(reg, R.id.phone_et, PHONE);
        type(reg, R.id.pwd_et, "pw3");
        ((CheckBox) reg.findViewById(R.id.reader_protocal_cb)).setChecked(true);
        ((CheckBox) reg.findViewById(R.id.receive_notify_cb)).setChecked(true);
        click(reg, R.id.code_tv);
        await(() -> !reg.findViewById(R.id.code_tv).isEnabled()); // counting down: this code is sent
        // Phone codes come from the SMSSDK class, not from StandIns.
        type(reg, R.id.identify_code_et, SMSSDK.lastCode(PHONE));
        click(reg, R.id.round_text);
        await(reg::isFinishing);
        assertEquals("pw3", StandIns.cloud().user("mobile", PHONE).password);
        // The result intent carries the registered number under "phone", for the login screen to
        // prefill.
        assertEquals(PHONE, shadowOf(reg).getResultIntent().getStringExtra("phone"));
    }

    // ---- A6 forgotten password ----

    @Test
    public void forgotPasswordByEmail() {
        CloudState.User user = StandIns.cloud().addUser("email", EMAIL, "old");
        LoginEmailActivity login = start(LoginEmailActivity.class, null);
        click(login, R.id.forget_tv);
        // started returns the intent the login screen launched, so the extras it set reach the
        // ForgetPwdActivity built here.
        ForgetPwdActivity forget = start(ForgetPwdActivity.class, started(ForgetPwdActivity.class));
        type(forget, R.id.phone_et, EMAIL);
        click(forget, R.id.code_tv);
        awaitCodeSent();
        type(forget, R.id.identify_code_et, StandIns.lastCode(EMAIL));
        type(forget, R.id.pwd_et, "new");
        click(forget, R.id.round_text);
        // A successful reset returns to the email login screen, and the cloud user's password is
        // the new one.
        started(LoginEmailActivity.class);
        assertEquals("new", user.password);
    }

    @Test
    public void findBackLoginByPhone() {
        CloudState.User user = StandIns.cloud().addUser("mobile", PHONE, "old");
        FindBackLoginActivity find = start(FindBackLoginActivity.class, null);
        type(find, R.id.phone_et, PHONE);
        type(find, R.id.pwd_et, "new");
        click(find, R.id.code_tv);
        assertNotNull(SMSSDK.lastCode(PHONE));
        // Same mismatch trick as above, with four-digit codes: "1111" if "0000" was sent, else
        // "0000".
        type(find, R.id.identify_code_et, "0000".equals(SMSSDK.lastCode(PHONE)) ? "1111" : "0000");
        click(find, R.id.round_text); // a mistyped code first: the right one then submits once
        type(find, R.id.identify_code_et, SMSSDK.lastCode(PHONE));
        click(find, R.id.round_text);
        started(LoginActivity.class);
        assertEquals("new", user.password);
        // started already consumed the first LoginActivity launch. An empty queue after a
        // one-second settle means the corrected code was submitted only once.
        Host.settle(1000);
        assertFalse(startedAny(LoginActivity.class));
    }

    @Test
    public void findBackLoginStopsAtAnEmptyPhone() {
        FindBackLoginActivity find = start(FindBackLoginActivity.class, null);
        type(find, R.id.phone_et, PHONE);
        click(find, R.id.code_tv);
        type(find, R.id.identify_code_et, SMSSDK.lastCode(PHONE));
        // The phone is cleared after the code is typed, so the submit must stop at the phone check
        // and show input_phone_number.
        type(find, R.id.phone_et, "");
        click(find, R.id.round_text);
        assertEquals(app.getString(R.string.input_phone_number), ShadowToast.getTextOfLatestToast());
    }

    // ---- A7 profile ----

    @Test
    public void profileIsReadAndEdited() {
        CloudState.User user = StandIns.cloud().addUser("mobile", PHONE, "pw1");
        user.profile.put("first_name", "Ann");
        logInByPhone();
        // MyFragment is hosted in a plain FragmentActivity. commitNow attaches it synchronously,
        // so its views exist for the next lines.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyFragment()).commitNow();
        // The fragment loads the profile from the cloud into BaseApplication's user bean; the
        // first name set at the top arrives there.
        await(() -> "Ann".equals(BaseApplication.getInstance().getGetUserBean().getFirst_name()));
        host.findViewById(R.id.login_iv).performClick();
        AccountActivity account = start(AccountActivity.class, started(AccountActivity.class));
        assertEquals("Ann", text(account, R.id.account_first_name_tv));

        // Row positions follow AccountActivity's list: 1 sex, 2 birthday, 3 email, 4 phone, 5 time
        // zone.
        row(account, 5); // time zone
        ListView codes = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // This clicks item 8 of the dialog's list (position 8, id 8), with a null view.
        codes.performItemClick(null, 8, 8); // +81
        awaitRow(account, 5, "+81");
        row(account, 4); // phone first: the later edits keep the new one
        ((EditText) find(dialogView(), EditText.class)).setText("13900139000");
        yes();
        awaitRow(account, 4, "13900139000");
        row(account, 1); // sex
        ((Spinner) find(dialogView(), Spinner.class)).setSelection(1);
        yes();
        awaitRow(account, 1, "female");
        row(account, 2); // birthday
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so updateDate(1990, 4, 17) is 17 May 1990, which the
        // row shows as "19900517".
        date.updateDate(1990, 4, 17);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitRow(account, 2, "19900517");
        row(account, 3); // email
        ((EditText) find(dialogView(), EditText.class)).setText(EMAIL);
        yes();
        awaitRow(account, 3, EMAIL);
        account.findViewById(R.id.edit_tv).performClick(); // name
        ((EditText) find(dialogView(), EditText.class)).setText("Bea");
        yes();
        await(() -> "Bea".equals(text(account, R.id.account_first_name_tv)));
        // All six cloud profile fields are joined into one string, so a failure shows the whole
        // profile at once.
        assertEquals("Bea female 19900517 " + EMAIL + " 13900139000 +81", user.profile.get("first_name") + " "
                + user.profile.get("gender") + " " + user.profile.get("birthday") + " " + user.profile.get("email")
                + " " + user.profile.get("mobile") + " " + user.profile.get("timezone"));
    }

    @Test
    public void profileReadBeforeTheUserIsFoundFailsOnce() {
        appStarted();
        List<String> errors = new ArrayList<>();
        // GetUserInfo is called with only appStarted done, before any login has found the user.
        new GetUserInfo(app, new DataCallBack<Object>() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onError(String message) {
                errors.add(message);
            }
        }, EMAIL, "email").check();
        // After 500 ms of settling, onError must have fired exactly once, not zero or repeated
        // times.
        Host.settle(500);
        assertEquals(1, errors.size());
    }

    // ---- A8 settings and logout ----

    @Test
    public void logoutFromSettings() {
        StandIns.cloud().addUser("email", EMAIL, "pw1");
        logInByEmail();
        SettingActivity setting = start(SettingActivity.class, null);
        click(setting, R.id.unlogin_tv);
        // The confirm button is found in the dialog by its unlogin text.
        clickText(dialogView(), app.getString(R.string.unlogin));
        started(LoginEmailActivity.class);
        assertTrue(setting.isFinishing());
        // Logout sends the user to email login, finishes the settings screen and clears the stored
        // account id to "".
        assertEquals("", new UserInfo(app).getAccountId());
    }

    // ---- A9 account manager ----

    @Test
    public void changePasswordThenLogIn() {
        CloudState.User user = StandIns.cloud().addUser("email", EMAIL, "pw1");
        logInByEmail();
        // The modify screen is built from the intent that the account manager row launched.
        ModityPwdLoginActivity modify = start(ModityPwdLoginActivity.class, fromManager(R.id.modify_pwd_tv, ModityPwdLoginActivity.class));
        type(modify, R.id.old_pwd_et, "pw1");
        type(modify, R.id.new_pwd_et, "pw2");
        type(modify, R.id.new_pwd_again_et, "pw2");
        click(modify, R.id.round_text);
        // After the change, the app returns to email login; building it from that intent shows the
        // email already filled in.
        LoginEmailActivity login = start(LoginEmailActivity.class, started(LoginEmailActivity.class));
        assertEquals("pw2", user.password);
        assertEquals(EMAIL, text(login, R.id.phone_et));
        type(login, R.id.pwd_et, "pw2");
        click(login, R.id.round_text);
        started(MainActivity.class);
    }

    @Test
    public void changePasswordRefusesPasswordsThatDoNotMatch() {
        CloudState.User user = StandIns.cloud().addUser("email", EMAIL, "pw1");
        logInByEmail();
        ModityPwdLoginActivity modify = start(ModityPwdLoginActivity.class, null);
        type(modify, R.id.old_pwd_et, "pw1");
        type(modify, R.id.new_pwd_et, "pw2");
        type(modify, R.id.new_pwd_again_et, "pw3");
        click(modify, R.id.round_text);
        // The mismatch toast is checked synchronously. After settling, the cloud password must
        // still be the old one.
        assertEquals(app.getString(R.string.pwd_not_match), ShadowToast.getTextOfLatestToast());
        Host.settle(200);
        assertEquals("pw1", user.password);
    }

    @Test
    public void changeEmailThenLogInWithIt() {
        CloudState.User user = StandIns.cloud().addUser("email", EMAIL, "pw1");
        logInByEmail();
        // On this email account, the manager row with id bind_phone_tv opens BindEmailActivity,
        // which started waits for.
        BindEmailActivity bind = start(BindEmailActivity.class, fromManager(R.id.bind_phone_tv, BindEmailActivity.class));
        assertEquals(EMAIL, text(bind, R.id.email_et));
        click(bind, R.id.code_tv);
        awaitCodeSent();
        // The new address goes into the field whose id is pwd_et; the code comes from the one sent
        // to the old address.
        type(bind, R.id.pwd_et, "bea@mail.example");
        type(bind, R.id.identify_code_et, StandIns.lastCode(EMAIL));
        click(bind, R.id.round_text);
        LoginEmailActivity login = start(LoginEmailActivity.class, started(LoginEmailActivity.class));
        // The cloud user's id becomes the new address, the login screen shows it, and the old
        // password still logs in.
        assertEquals("bea@mail.example", user.id);
        assertEquals("bea@mail.example", text(login, R.id.phone_et));
        type(login, R.id.pwd_et, "pw1");
        click(login, R.id.round_text);
        started(MainActivity.class);
    }

    @Test
    public void changePhoneThenLogInWithIt() {
        CloudState.User user = StandIns.cloud().addUser("mobile", PHONE, "pw1");
        logInByPhone();
        BindPhoneActivity bind = start(BindPhoneActivity.class, null);
        assertEquals(PHONE, text(bind, R.id.phone_et));
        click(bind, R.id.code_tv);
        assertNotNull(SMSSDK.lastCode(PHONE));
        type(bind, R.id.pwd_et, "13900139000");
        type(bind, R.id.identify_code_et, SMSSDK.lastCode(PHONE));
        click(bind, R.id.round_text);
        // The login intent carries the new number under "phone".
        Intent next = started(LoginActivity.class);
        assertEquals("13900139000", user.id);
        assertEquals("13900139000", next.getStringExtra("phone"));
        LoginActivity login = start(LoginActivity.class, next);
        type(login, R.id.phone_et, "13900139000");
        type(login, R.id.pwd_et, "pw1");
        click(login, R.id.round_text);
        started(MainActivity.class);
    }

    @Test
    public void unregister() {
        StandIns.cloud().addUser("email", EMAIL, "pw1");
        logInByEmail();
        AccountManagerActivity manager = start(AccountManagerActivity.class, null);
        click(manager, R.id.unregist_tv);
        clickText(dialogView(), app.getString(R.string.yes));
        started(LoginEmailActivity.class);
        // Confirming the unregister dialog removes the user from the cloud and returns to email
        // login.
        assertNull(StandIns.cloud().user("email", EMAIL));
    }

    // ---- A10 account calls without a screen ----

    @Test
    @SuppressWarnings("unchecked")
    public void accountCallsWithoutAScreen() throws Exception {
        CloudState.User user = StandIns.cloud().addUser("email", EMAIL, "pw1");
        JsonObject phone = new JsonObject();
        phone.addProperty("device_name", "Pixel");
        user.devices.put("phone-1", phone);
        logInByEmail();

        List<Object> got = new ArrayList<>();
        // into records only successes and ignores errors, so a failing call shows up as an await
        // timeout.
        new GetDevices(app, into(got)).check();
        await(() -> !got.isEmpty());
        assertEquals("phone-1", ((List<GetDevicesBean>) got.get(0)).get(0).getDevice_uuid());
        // The devices call both returns its beans and caches the list in BaseApplication.
        assertEquals("phone-1", BaseApplication.getInstance().getGetDevicesBeans().get(0).getDevice_uuid());

        got.clear();
        new LoginToken(app, into(got), EMAIL, "email").check();
        await(() -> !got.isEmpty());
        assertEquals(user.loginToken, ((LoginTokenBean) got.get(0)).getLogin_token());

        // WebJsLoginState (package web) reports a failed login on the bus as event 2.
        EventBus.getDefault().register(this);
        // The class is loaded by name, and its first declared constructor is made accessible and
        // called with a single null argument.
        Constructor<?> c = Class.forName("com.lanmerix.soft.route_new.web.WebJsLoginState").getDeclaredConstructors()[0];
        c.setAccessible(true);
        // A wrong password makes the login fail, and that failure must reach the bus.
        new LoginByEmail(app, "email", EMAIL, "wrong").login((Login.LoginState) c.newInstance(new Object[]{null}));
        await(() -> events.contains(2));
    }

    /**
     * Receives bus events only while this instance is registered, which happens just before the
     * login at 503.
     */
    @Subscribe
    public void onEvent(MessageEvent event) {
        events.add(event.getState());
    }

    // ---- issue 6: the pre-login chain ----

    @Test
    public void preLoginChainGetsItsBeansFromTheCloud() {
        CloudState.User user = StandIns.cloud().addUser("email", EMAIL, "pw1");
        boolean[] done = new boolean[1];
        // PreLogin runs its chain. When it finishes, BaseApplication holds the beans compared
        // below against the cloud's records for this phone's UUID and for the user.
        new PreLogin(app, EMAIL, "email").login(state(done, new String[1]));
        await(() -> done[0]);
        CloudState.Client client = StandIns.cloud().client(Uuid.getUUid(app));
        assertEquals(client.key, BaseApplication.getInstance().getServiceCodeBean().getKey());
        assertEquals(client.sessionKey, BaseApplication.getInstance().getSessionKeyBean().getSession_key());
        assertEquals(user.userKey, BaseApplication.getInstance().getFindUserBean().getUser_key());
        assertEquals(user.randomKey, BaseApplication.getInstance().getFindUserBean().getRandom_key());
    }

    @Test
    public void preLoginOfAnUnknownAccountFails() {
        String[] failure = new String[1];
        // For an unknown account, the chain reports a failure mentioning 404 and leaves no
        // find-user bean cached.
        new PreLogin(app, "nobody@mail.example", "email").login(state(new boolean[1], failure));
        await(() -> failure[0] != null);
        assertTrue(failure[0], failure[0].contains("404"));
        assertNull(BaseApplication.getInstance().getFindUserBean());
    }

    // ---- helpers ----

    /** What the start (SplashActivity's LoginerAuto) leaves for the screens: a service code and session key. */
    private void appStarted() {
        // One-element arrays let the callback set a flag the lambda can read, since captured
        // locals must be effectively final.
        boolean[] done = new boolean[1];
        LoginerAuto auto = new LoginerAuto(app);
        auto.setDeviceType(-1); // the account only
        auto.login(state(done, new String[1]));
        await(() -> done[0]);
    }

    /**
     * Expects a cloud user EMAIL/"pw1" to exist already; it returns once the MainActivity launch
     * is consumed.
     */
    private void logInByEmail() {
        LoginEmailActivity login = start(LoginEmailActivity.class, null);
        type(login, R.id.phone_et, EMAIL);
        type(login, R.id.pwd_et, "pw1");
        click(login, R.id.round_text);
        started(MainActivity.class);
    }

    /**
     * Same as logInByEmail for the phone account PHONE/"pw1".
     */
    private void logInByPhone() {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.phone_et, PHONE);
        type(login, R.id.pwd_et, "pw1");
        click(login, R.id.round_text);
        started(MainActivity.class);
    }

    /** Settings -> account manager -> the row; the screen that row opens. */
    private Intent fromManager(int row, Class<? extends Activity> opens) {
        // Each screen is built fresh. The manager is built from the intent that the settings tap
        // launched, and the returned intent belongs to the screen the row opens.
        click(start(SettingActivity.class, null), R.id.account_manager_tv);
        AccountManagerActivity manager = start(AccountManagerActivity.class, started(AccountManagerActivity.class));
        click(manager, row);
        return started(opens);
    }

    private void platform(LoginActivity login, int position) {
        // getChildAt indexes laid-out children, so position counts visible items only.
        android.support.v7.widget.RecyclerView list = login.findViewById(R.id.recycler_view);
        list.getChildAt(position).performClick();
    }

    /**
     * setup drives the activity through create, start, resume and visible. A null intent leaves
     * the default launch intent.
     */
    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * setText writes the field directly; no key events or IME run.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A tap; ButterKnife takes the next tap only once the main looper has run. */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Running the posted main-looper tasks here keeps the next click from being dropped.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void await(java.util.function.BooleanSupplier condition) {
        // A false result from Host.await is treated as a timeout and fails the test.
        assertTrue("timed out", Host.await(condition));
    }

    private void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void awaitToastContaining(String text) {
        await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains(text));
    }

    /** The app has the verification code's key (the user has the code by mail). */
    private static void awaitCodeSent() {
        await(() -> BaseApplication.getInstance().getSendVerificationCodeBean().getVerification_key() != null);
    }

    /** AccountActivity shows a row's new value once the cloud has taken it. */
    private static void awaitRow(AccountActivity account, int position, String value) {
        // Every row shows its value in a view with id phone_tv, whatever field the row edits.
        ListView list = account.findViewById(R.id.list_view);
        await(() -> value.equals(((TextView) list.getChildAt(position).findViewById(R.id.phone_tv)).getText().toString()));
    }

    /** Waits for the app to start an activity of this class and gives its intent. */
    private Intent started(Class<? extends Activity> cls) {
        Intent[] found = new Intent[1];
        await(() -> {
            Intent i;
            while ((i = shadowOf(app).getNextStartedActivity()) != null) {
                if (cls.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Unlike started, this does not wait: it reports only launches already queued, and it also
     * empties the queue.
     */
    private boolean startedAny(Class<? extends Activity> cls) {
        Intent i;
        while ((i = shadowOf(app).getNextStartedActivity()) != null) {
            if (cls.getName().equals(i.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** Taps a row of AccountActivity's list (0 is the header). */
    private static void row(AccountActivity account, int position) {
        ListView list = account.findViewById(R.id.list_view);
        list.getChildAt(position).performClick();
    }

    /**
     * Asserts that the latest dialog is showing, then returns its decor view for text and type
     * searches.
     */
    private static View dialogView() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d.getWindow().getDecorView();
    }

    private void yes() {
        clickText(dialogView(), app.getString(R.string.yes));
    }

    /**
     * The matched text may be a label inside a clickable row or button, so it climbs to the
     * nearest ancestor that has a click listener.
     */
    private static void clickText(View root, String text) {
        View v = findText(root, text);
        assertNotNull(text, v);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /**
     * Depth-first, in child order; the first TextView whose text equals exactly wins.
     */
    private static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search for the first view of the given class, including the root itself.
     */
    private static View find(View v, Class<? extends View> cls) {
        if (cls.isInstance(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T> DataCallBack<T> into(List<Object> results) {
        return new DataCallBack<T>() {
            @Override
            public void onSuccess(T result) {
                results.add(result);
            }

            @Override
            public void onError(String message) {
            }
        };
    }

    /**
     * The arrays act as out-parameters: success sets done[0], and failure stores its message in
     * failure[0].
     */
    private static Login.LoginState state(boolean[] done, String[] failure) {
        return new Login.LoginState() {
            @Override
            public void loginSuccess(long id) {
                done[0] = true;
            }

            @Override
            public void loginFail(String message) {
                failure[0] = message;
            }
        };
    }

    /**
     * The field is static, so the instance argument to set is null.
     */
    private static void clearStatic(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }
}

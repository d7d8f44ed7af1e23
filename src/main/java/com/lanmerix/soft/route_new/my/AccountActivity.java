/*
 * Shows the signed-in user's profile and lets the user edit it, sending each change to the cloud
 * API as an update_user command. initData builds one list row per editable field from the cached
 * GetUserBean held by BaseApplication, and initView puts a header with the account id and first
 * name above those rows. Tapping the header's edit control or a row opens a dialog, and confirming
 * calls updateUser or updateData. Both rebuild the whole user record from the cache, swap in the
 * new value, sign the request through getAuth and post it off the main thread. On success the
 * screen and the cached bean are both updated, so later requests carry the new value.
 */
package com.lanmerix.soft.route_new.my;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanmerix.soft.common.BaseActivity;
import com.lanmerix.soft.common.utils.CommAdapter.BaseViewHolder;
import com.lanmerix.soft.common.utils.CommAdapter.CommonAdapter;
import com.lanmerix.soft.common.utils.LogUtil;
import com.lanmerix.soft.common.utils.StringUtil;
import com.lanmerix.soft.common.utils.ToastUtil;
import com.lanmerix.soft.route_new.BaseApplication;
import com.lanmerix.soft.route_new.Login.MCountryPager;
import com.lanmerix.soft.route_new.R;
import com.lanmerix.soft.route_new.bean.GetUserBean;
import com.lanmerix.soft.route_new.bean.ItemDto;
import com.lanmerix.soft.route_new.bean.ServiceCodeBean;
import com.lanmerix.soft.route_new.bean.SessionKeyBean;
import com.lanmerix.soft.route_new.net.NetWork;
import com.lanmerix.soft.route_new.utils.AuthUtils;
import com.lanmerix.soft.route_new.utils.TimeUtils;
import com.lanmerix.soft.route_new.utils.UserInfo;
import com.lanmerix.soft.route_new.utils.view.AlertEditDialog;
import com.lanmerix.soft.route_new.utils.view.EditDialog;
import com.lanmerix.soft.route_new.utils.view.SpinnerDialog;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends BaseActivity {


    @BindView(R.id.list_view)
    ListView listView;
    /**
     * Edit control inside the header view, so it is looked up from headerView rather than injected
     * by ButterKnife.
     */
    TextView editTv;

    /**
     * Header row added above the profile rows; it holds the account id, first name and edit
     * control.
     */
    View headerView;

    /**
     * Created in initData; initView, updateUser, updateData and getAuth all read it, so initData
     * must have run before any of them.
     */
    UserInfo userInfo;
    TextView head_first_name_tv;
    TextView accountIdTv;
    MCountryPager countryPage;
    /**
     * Sent as account_type in every request body and also concatenated into the auth signature, so
     * both must see the same value.
     */
    String account_type = "";
    /**
     * Rows in display order: sex, birthday, email, phone, time zone. The adapter reads each row's
     * name, image, hint and nameID from this list.
     */
    List<ItemDto> datas = new ArrayList<>();
    /**
     * Built in initData; it stays null until then, so setAdapter in initView only gets rows if
     * initData ran first.
     */
    CommonAdapter<ItemDto> adapter;

    @Override
    public int initLayout() {
        return R.layout.activity_account;
    }

    @Override
    public void initView() {
        // Injects listView; it must run before listView is used below.
        ButterKnife.bind(this);
        // Inflated with no parent and then added as the list header. It is added before setAdapter
        // because ListView before API level 19 rejects header views added after an adapter has
        // been set.
        headerView = LayoutInflater.from(this).inflate(R.layout.account_header_layout, null);
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);
        editTv = headerView.findViewById(R.id.edit_tv);
        editTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog starts with empty text, and whatever is in it on confirm, including
                // an empty string, is sent by updateUser as the new first name.
                final AlertEditDialog alertDialog = new AlertEditDialog(AccountActivity.this);
                alertDialog.builder().setMsg("")
                        .setTitle("setName")
                        .setPositiveButton(AccountActivity.this.getResources().getString(R.string.yes), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String s = alertDialog.getMsg();
                                updateUser(s);
                            }
                        })
                        .setNegativeButton(AccountActivity.this.getResources().getString(R.string.cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
            }
        });
        accountIdTv = headerView.findViewById(R.id.account_id_tv);
        // Reads the account id from userInfo, which initData must already have created.
        accountIdTv.setText(userInfo.getAccountId());
        head_first_name_tv = headerView.findViewById(R.id.account_first_name_tv);
        GetUserBean getUserBean = BaseApplication.getInstance().getGetUserBean();
        // Initial first name comes from the cached bean; a successful updateUser replaces both
        // this text and the cached value.
        head_first_name_tv.setText(getUserBean.getFirst_name());
    }


    private void updateUser(final String nickname) {
        // Sends an update_user request that changes only the first name. Every other profile field
        // is copied from the cached GetUserBean, so the server receives the full record with just
        // first_name replaced by nickname.
        final ServiceCodeBean serviceCodeBean = BaseApplication.getInstance().getServiceCodeBean();
        SessionKeyBean sessionKeyBean = BaseApplication.getInstance().getSessionKeyBean();
        BaseApplication.getInstance().getLoginTokenBean();
        // getAuth must run before "time" is put below, because it is what assigns formatTime; the
        // body and the signature then carry the same time string.
        String auth = getAuth(serviceCodeBean, sessionKeyBean, userInfo.getPhone());
        JSONObject json = new JSONObject();
        GetUserBean getUserBean = BaseApplication.getInstance().getGetUserBean();
        try {
            json.put("service_code", serviceCodeBean.getService_code());
            json.put("api_key", sessionKeyBean.getKey());
            json.put("time", formatTime);
            json.put("command", "update_user");
            json.put("account_type", account_type);
            // The phone goes out as account_id, the same value getAuth just signed, so the signed
            // string and the body agree.
            json.put("account_id", userInfo.getPhone());
            json.put("user_key", userInfo.getUserKey());
            json.put("login_token", userInfo.getLoginToken());
            json.put("first_name", nickname);
            json.put("last_name", getUserBean.getLast_name());
            json.put("gender", getUserBean.getGender());
            json.put("timezone", getUserBean.getTimezone());
            json.put("email", getUserBean.getEmail());
            json.put("mobile", getUserBean.getMobile());
            json.put("birthday", getUserBean.getBirthday());
            json.put("auth", auth);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.e("发送json", json.toString());
        // The loading indicator shown here is dismissed on each way the request can end: onNext,
        // onError and onComplete.
        showLoading();
        RequestBody body = RequestBody.create(MediaType.
                parse("Content-Type, application/json"), json.toString());
        Observable<ResponseBody> updateUserRequest = NetWork.getInstance()
                .getCloudApi(false)
                .updateUser(serviceCodeBean.getUuid(), body);
        // The request runs on the io scheduler, and results come back on the main thread because
        // the callbacks change views and show toasts.
        updateUserRequest.subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResponseBody body) {
                dismissLoading();
                LogUtil.e("Update Account", body.toString());
                ToastUtil.showShort(AccountActivity.this, R.string.modify_success);
                // Updates the header and the cached bean together, so a later updateData copies
                // the new first name instead of the old one.
                head_first_name_tv.setText(nickname);
                getUserBean.setFirst_name(nickname);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // String.valueOf turns a null message into "null", so contains never throws. Codes
                // are matched as substrings in the order 401, 400, 402, 500. For example, a
                // message like "HTTP 402 ..." shows "Invalid api key". A message with none of the
                // four codes shows no toast but still hides the loading indicator.
                String errorMsg = String.valueOf(e.getMessage());
                if (errorMsg.contains("401")) {
                    ToastUtil.showShort(AccountActivity.this, "Invalid login token");
                } else if (errorMsg.contains("400")) {
                    ToastUtil.showShort(AccountActivity.this, "Invalid Message Format or Service Code");
                } else if (errorMsg.contains("402")) {
                    ToastUtil.showShort(AccountActivity.this, "Invalid api key");
                } else if (errorMsg.contains("500")) {
                    ToastUtil.showShort(AccountActivity.this, "Internal System error");
                }
                dismissLoading();
            }

            @Override
            public void onComplete() {
                dismissLoading();
            }
        });
    }

    @Override
    public void initData() {
        // Created first because the rows below and initView both depend on it.
        userInfo = new UserInfo(AccountActivity.this);
        account_type = "email";
        // This overrides the "email" set just above, so account_type ends up as whatever UserInfo
        // returns.
        account_type = userInfo.getAccountType();
        GetUserBean getUserBean = BaseApplication.getInstance().getGetUserBean();
        // Each row keeps four values. The name is the row title. nameID picks both the edit dialog
        // and the JSON field to change. The image is shown beside the title. The hint is the
        // current value shown on the right.
        ItemDto item = new ItemDto();
        item.setName(getResources().getString(R.string.sex));
        item.setNameID(R.string.sex);
        item.setImagID(R.mipmap.axa);
        item.setHint(getUserBean.getGender());
        datas.add(item);

        item = new ItemDto();
        item.setName("生日");
        item.setName(getResources().getString(R.string.birthday));
        item.setNameID(R.string.birthday);
        item.setImagID(R.mipmap.axa);
        item.setHint(getUserBean.getBirthday());
        datas.add(item);

        item = new ItemDto();
        item.setName("邮箱");
        item.setName(getResources().getString(R.string.email));
        item.setNameID(R.string.email);
        item.setImagID(R.mipmap.axa);
        item.setHint(getUserBean.getEmail());
        datas.add(item);

        item = new ItemDto();
        item.setName("电话");
        item.setName(getResources().getString(R.string.phone));
        item.setNameID(R.string.phone);
        item.setImagID(R.mipmap.axa);
        item.setHint(getUserBean.getMobile());
        datas.add(item);

        item = new ItemDto();
        item.setName("时区");
        item.setName(getResources().getString(R.string.timeZone));
        item.setNameID(R.string.timeZone);
        item.setImagID(R.mipmap.axa);
        item.setHint(getUserBean.getTimezone());
        datas.add(item);
        // Binds each row and attaches its click editor. Listeners capture the helper and item from
        // the bind call, so a confirmed edit writes back into that helper's row view.
        adapter = new CommonAdapter<ItemDto>(AccountActivity.this, datas, R.layout.account_item_layout) {
            @Override
            public void convert(final BaseViewHolder helper, final ItemDto item) {
                helper.setText(R.id.title_tv, item.getName());
                helper.setImageResource(R.id.image_iv, item.getImagID());
                helper.setText(R.id.phone_tv, item.getHint());
                // The captured values are fixed at bind time. The title shown in the dialogs is
                // the modigy string followed by the row name.
                final String hint = item.getHint();
                final String title = getResources().getString(R.string.modigy) + item.getName();
                final String name = item.getName();
                helper.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a row first flashes its current value.
                        ToastUtil.showShort(AccountActivity.this, hint);
                        // nameID selects the editor. Birthday gets a date picker, phone and email
                        // get a text dialog, sex gets a two-choice spinner and time zone gets
                        // MCountryPager. Any other id does nothing.
                        switch (item.getNameID()) {
                            case R.string.birthday: {
                                final StringUtil stringUtil = new StringUtil();
                                Calendar calendar = Calendar.getInstance();
                                // The picker opens on the current date, not on the stored
                                // birthday.
                                Dialog dialog = new DatePickerDialog(AccountActivity.this, new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                        // Joins year, month and day in that order with no
                                        // separators, each passed to FormateNumber with a width of
                                        // 4, 2 and 2 and a "0" fill character. The month is raised
                                        // by one first, so a picked month index of 0 is formatted
                                        // as 1.
                                        StringBuffer date = new StringBuffer("");
                                        date.append(stringUtil.FormateNumber(year, 4, "0"));
                                        // DatePicker months are zero-based
                                        date.append(stringUtil.FormateNumber(month + 1, 2, "0"));
                                        date.append(stringUtil.FormateNumber(dayOfMonth, 2, "0"));
                                        ToastUtil.showShort(AccountActivity.this, date);
                                        updateData(helper, item.getNameID(), date.toString());
                                    }
                                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                                dialog.setTitle("请选择日期");
                                dialog.show();
                            }
                            break;
                            case R.string.phone: {
                                final EditDialog editDialog = new EditDialog(AccountActivity.this);
                                // The dialog is prefilled with the row's current value (hint); the
                                // confirmed text goes to updateData keyed by the phone id.
                                editDialog.builder().setMsg("")
                                        .setLable_name(name)
                                        .setInit_value(hint)
                                        .setTitle(title)
                                        .setPositiveButton(AccountActivity.this.getResources().getString(R.string.yes), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                String s = editDialog.getMsg();
                                                updateData(helper, item.getNameID(), s);
                                            }
                                        })
                                        .setNegativeButton(AccountActivity.this.getResources().getString(R.string.cancel), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                            }
                                        }).show();
                            }
                            break;
                            case R.string.email: {
                                final EditDialog editDialog = new EditDialog(AccountActivity.this);
                                // Same dialog as the phone row, but keyed by the email id, so
                                // updateData writes the "email" field.
                                editDialog.builder().setMsg("")
                                        .setLable_name(name)
                                        .setInit_value(hint)
                                        .setTitle(title)
                                        .setPositiveButton(AccountActivity.this.getResources().getString(R.string.yes), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                String s = editDialog.getMsg();
                                                updateData(helper, item.getNameID(), s);
                                            }
                                        })
                                        .setNegativeButton(AccountActivity.this.getResources().getString(R.string.cancel), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                            }
                                        }).show();
                            }
                            break;
                            case R.string.sex: {
                                // Only these two strings can be chosen, and the chosen string
                                // itself is what updateData sends as gender.
                                final String[] genders = {"male", "female"};
                                final SpinnerDialog spinDialog = new SpinnerDialog(AccountActivity.this, genders);
                                spinDialog.builder()
                                        .setTitle(title)
                                        .setCancelable(true)
                                        .setNegativeButton(AccountActivity.this.getResources().getString(R.string.cancel), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                            }
                                        })
                                        .setPositiveButton(AccountActivity.this.getResources().getString(R.string.yes), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                String s = spinDialog.getMsg();
                                                updateData(helper, item.getNameID(), s);
                                            }
                                        }).show();
                            }
                            break;
                            case R.string.timeZone:
                                // The code the pager reports goes straight into the timezone field
                                // through updateData.
                                countryPage = new MCountryPager(new MCountryPager.CountryCodeListener() {
                                    @Override
                                    public void itemCode(String code) {
                                        ToastUtil.showShort(AccountActivity.this, code);
                                        updateData(helper, item.getNameID(), code);
                                    }
                                });
                                // The pager always opens with this fixed id, whatever time zone is
                                // currently stored.
                                countryPage.setCountryId("+86");
                                countryPage.show(AccountActivity.this, null);
                            default:
                                break;
                        }
                    }
                });
            }
        };
    }

    /**
     * 修改数据
     */
    private void updateData(final BaseViewHolder helper, final int id, final String value) {
        // Sends update_user for one profile row. It copies the full cached record, then replaces
        // the single field chosen by id with value. On success it writes the value into that row's
        // view and into the cached bean.
        final ServiceCodeBean serviceCodeBean = BaseApplication.getInstance().getServiceCodeBean();
        SessionKeyBean sessionKeyBean = BaseApplication.getInstance().getSessionKeyBean();
        BaseApplication.getInstance().getLoginTokenBean();
        // Must run before "time" is put, because getAuth sets formatTime.
        String auth = getAuth(serviceCodeBean, sessionKeyBean, userInfo.getPhone());
        JSONObject json = new JSONObject();
        final GetUserBean getUserBean = BaseApplication.getInstance().getGetUserBean();
        try {
            json.put("service_code", serviceCodeBean.getService_code());
            json.put("api_key", sessionKeyBean.getKey());
            json.put("time", formatTime);
            json.put("command", "update_user");
            json.put("account_type", account_type);
            json.put("account_id", userInfo.getPhone());
            json.put("user_key", userInfo.getUserKey());
            json.put("login_token", userInfo.getLoginToken());
            // Base record from the cache; the switch below replaces one of these keys.
            json.put("first_name", getUserBean.getFirst_name());
            json.put("last_name", getUserBean.getLast_name());
            json.put("gender", getUserBean.getGender());
            json.put("timezone", getUserBean.getTimezone());
            json.put("email", getUserBean.getEmail());
            json.put("mobile", getUserBean.getMobile());
            json.put("birthday", getUserBean.getBirthday());
            // JSONObject.put replaces an existing key. For example, an id of R.string.email
            // replaces the cached email with value, and every other field is sent unchanged. An id
            // not listed here sends the cached record as is.
            switch (id) {
                case R.string.phone:
                    json.put("mobile", value);
                    break;
                case R.string.email:
                    json.put("email", value);
                    break;
                case R.string.sex:
                    json.put("gender", value);
                    break;
                case R.string.birthday:
                    json.put("birthday", value);
                    break;
                case R.string.timeZone:
                    json.put("timezone", value);
                    break;
            }
            json.put("auth", auth);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.e("发送json", json.toString());
        // Hidden again in onNext, onError and onComplete.
        showLoading();
        RequestBody body = RequestBody.create(MediaType.
                parse("Content-Type, application/json"), json.toString());
        Observable<ResponseBody> updateUserRequest = NetWork.getInstance().
                getCloudApi(false).updateUser(serviceCodeBean.getUuid(), body);
        updateUserRequest.subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResponseBody body) {
                dismissLoading();
                LogUtil.e("Update Account", body.toString());
                ToastUtil.showShort(AccountActivity.this, R.string.modify_success);
                // Writes the new value into the value text of the row view held by helper, the row
                // whose dialog was confirmed.
                TextView textView = helper.getConvertView().findViewById(R.id.phone_tv);
                textView.setText(value);
                // Keeps the cache current for phone, email, sex, birthday and time zone, so later
                // requests send the new values.
                switch (id) {
                    case R.string.phone:
                        getUserBean.setMobile(value);
                        break;
                    case R.string.email:
                        getUserBean.setEmail(value);
                        break;
                    case R.string.sex:
                        getUserBean.setGender(value);
                        break;
                    case R.string.birthday:
                        getUserBean.setBirthday(value);
                        break;
                    case R.string.timeZone:
                        getUserBean.setTimezone(value);
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // Same substring mapping as updateUser: 401, 400, 402 and 500 in that order. A
                // message that matches none shows no toast, but the loading indicator is still
                // hidden.
                String errorMsg = String.valueOf(e.getMessage());
                if (errorMsg.contains("401")) {
                    ToastUtil.showShort(AccountActivity.this, "Invalid login token");
                } else if (errorMsg.contains("400")) {
                    ToastUtil.showShort(AccountActivity.this, "Invalid Message Format or Service Code");
                } else if (errorMsg.contains("402")) {
                    ToastUtil.showShort(AccountActivity.this, "Invalid api key");
                } else if (errorMsg.contains("500")) {
                    ToastUtil.showShort(AccountActivity.this, "Internal System error");
                }
                dismissLoading();
            }

            @Override
            public void onComplete() {
                dismissLoading();
            }
        });
    }

    private String formatTime; // the time getAuth signs, sent as "time"
    /**
     * Concatenates, with no separators, the current time, the session api key, the service code,
     * the literal command "update_user", account_type and the phone. The result is passed with the
     * service secret to AuthUtils.HMAC_MD5. These match the time, api_key, service_code, command,
     * account_type and account_id values the callers put in the body. Storing the time in
     * formatTime is a side effect callers rely on.
     */
    private String getAuth(ServiceCodeBean serviceCodeBean, SessionKeyBean sessionKeyBean, String phone) {
        String toEncrypt = (formatTime = TimeUtils.formatTime()) + sessionKeyBean.getKey() + serviceCodeBean.getService_code() + "update_user" +
                account_type + phone;
        return AuthUtils.HMAC_MD5(toEncrypt, serviceCodeBean.getSecret());
    }
}

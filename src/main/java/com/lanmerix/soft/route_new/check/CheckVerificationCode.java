/*
 * Checks an email verification code against the cloud API and passes the returned bean to a
 * DataCallBack. check() signs a check_verification_code command and posts it with the account id,
 * the code, and the verification key held in BaseApplication's SendVerificationCodeBean. The reply
 * is stored on BaseApplication before the callback runs. The request is subscribed on an IO thread
 * and its results are delivered on the main thread.
 */
package com.lanmerix.soft.route_new.check;

import android.content.Context;

import com.lanmerix.soft.common.utils.LogUtil;
import com.lanmerix.soft.route_new.BaseApplication;
import com.lanmerix.soft.route_new.bean.CheckVerificationCodeBean;
import com.lanmerix.soft.route_new.bean.ServiceCodeBean;
import com.lanmerix.soft.route_new.bean.SessionKeyBean;
import com.lanmerix.soft.route_new.net.NetWork;
import com.lanmerix.soft.route_new.utils.AuthUtils;
import com.lanmerix.soft.route_new.utils.TimeUtils;
import com.lanmerix.soft.route_new.utils.Uuid;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckVerificationCode implements CheckData {
	private Context context;
	private DataCallBack dataCallBack;
	private Disposable disposable;
	/**
	 * Set to "email" by the constructor. It only feeds the signature, while the body writes the
	 * literal "email", so the two must stay equal for the signed and sent values to match.
	 */
	private String accountType;
	private String accountId;
	String verification_code;

	public CheckVerificationCode(Context context, DataCallBack dataCallBack, String accountId,  String verification_code) {
		this.context = context;
		this.dataCallBack = dataCallBack;
		this.accountId = accountId;
		this.accountType="email";
		this.verification_code = verification_code;
	}

	@Override
	public void check() {
		ServiceCodeBean serviceCodeBean = BaseApplication.getInstance().getServiceCodeBean();
		SessionKeyBean sessionKeyBean = BaseApplication.getInstance().getSessionKeyBean();
		// Without both beans there is no key or secret to sign with, so "401" is reported and
		// nothing is sent.
		if (serviceCodeBean == null || sessionKeyBean == null) {
			dataCallBack.onError("401");
			return;
		}
		// Called first because it fills formatTime, which the "time" field then sends.
		String auth = getAuth(serviceCodeBean, sessionKeyBean);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("service_code", serviceCodeBean.getService_code());
			// The api_key sent here comes from the session key bean, the same key getAuth puts
			// into the signed text.
			jsonObject.put("api_key", sessionKeyBean.getKey());
			jsonObject.put("time", formatTime);
			jsonObject.put("command", "check_verification_code");
			jsonObject.put("account_type", "email");
			jsonObject.put("account_id", accountId);
			// Needs a SendVerificationCodeBean already set on BaseApplication; if it is null, this
			// line throws NullPointerException, which the JSONException catch does not handle.
			jsonObject.put("verification_key", BaseApplication.getInstance().getSendVerificationCodeBean().getVerification_key());
			jsonObject.put("verification_code", verification_code);
			jsonObject.put("auth", auth);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		LogUtil.e("发送json", jsonObject.toString());
		String json = jsonObject.toString();
		RequestBody body = RequestBody.create(MediaType.parse("Content-Type, application/json"), (json));
		NetWork.getInstance().getCloudApi(false).checkVerificationCode(Uuid.getUUid(context), body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<CheckVerificationCodeBean>() {
					@Override
					public void onSubscribe(Disposable d) {
						disposable = d;
					}

					@Override
					public void onNext(CheckVerificationCodeBean checkVerificationCodeBean) {
						// Logs only the bean's key field.
						LogUtil.e("返回", checkVerificationCodeBean.getKey());
						BaseApplication.getInstance().setCheckVerificationCodeBean(checkVerificationCodeBean);
						if (dataCallBack != null)
							dataCallBack.onSuccess(checkVerificationCodeBean);
					}

					@Override
					public void onError(Throwable e) {
						if (dataCallBack != null)
							dataCallBack.onError(e.getMessage());
						e.printStackTrace();
						if (disposable != null)
							disposable.dispose();
					}

					@Override
					public void onComplete() {
						// Completion without onNext sends no callback here; only onNext and
						// onError reach dataCallBack.
						if (disposable != null)
							disposable.dispose();
					}
				});
	}

	private String formatTime; // the time getAuth signs, sent as "time"
	/**
	 * HMAC-MD5 over time + session key bean's key + service code + "check_verification_code" +
	 * "email" + account id, keyed by the service code's secret rather than the session key; for
	 * account X, the text ends in "check_verification_codeemailX".
	 */
	private String getAuth(ServiceCodeBean serviceCodeBean, SessionKeyBean sessionKeyBean) {
		return AuthUtils.HMAC_MD5((formatTime = TimeUtils.formatTime()) + sessionKeyBean.getKey() + serviceCodeBean.getService_code() + "check_verification_code" + accountType + accountId, serviceCodeBean.getSecret());

	}
}

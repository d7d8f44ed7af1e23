/*
 * Sends a signed checkDeviceLive command, carrying a caller-supplied JSON array of devices, to the
 * proxy API and hands the parsed reply to a DataCallBack. check() first needs the service code and
 * session key beans held by BaseApplication. It signs the request through getAuth, builds the JSON
 * body, and subscribes on an IO thread, with results delivered on the Android main thread. A reply
 * is stored on BaseApplication before the callback hears of it.
 */
package com.lanmerix.soft.route_new.check;

import android.content.Context;

import com.lanmerix.soft.common.utils.LogUtil;
import com.lanmerix.soft.route_new.BaseApplication;
import com.lanmerix.soft.route_new.bean.CheckDeviceLiveBean;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckDeviceLive implements CheckData {
	private Context context;
	private DataCallBack dataCallBack;
	private Disposable disposable;
	/**
	 * Refilled on each check() from Uuid.getUUid(context) and passed alongside the body to the
	 * proxy API call.
	 */
	String app_uuid;
	/**
	 * Starts as an empty array, so without setJsonArrayCheckDeviceLive the request carries
	 * "checkDeviceLive": [].
	 */
	private JSONArray jsonArrayCheckDeviceLive = new JSONArray();

	/**
	 * Set by onNext and read by onComplete to tell a stream that produced a reply from one that
	 * ended empty; nothing here sets it back to false.
	 */
	boolean isNext = false;

	/**
	 * Leaves context and callback null; set both through the setters before check(), which uses
	 * them without checking.
	 */
	public CheckDeviceLive() {

	}

	public CheckDeviceLive(Context context, DataCallBack dataCallBack) {
		this.context = context;
		this.dataCallBack = dataCallBack;

	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setDataCallBack(DataCallBack dataCallBack) {
		this.dataCallBack = dataCallBack;
	}

	public void setJsonArrayCheckDeviceLive(JSONArray jsonArrayCheckDeviceLive) {
		this.jsonArrayCheckDeviceLive = jsonArrayCheckDeviceLive;
	}

	@Override
	public void check() {
		ServiceCodeBean serviceCodeBean = BaseApplication.getInstance().getServiceCodeBean();
		SessionKeyBean sessionKeyBean = BaseApplication.getInstance().getSessionKeyBean();
		// Either bean missing means there is nothing to sign with, so the callback gets "401" and
		// no request is sent.
		if(serviceCodeBean==null||sessionKeyBean==null){
			dataCallBack .onError("401");
			return;
		}
		// getAuth must run before the JSON is built: it stores the timestamp it signs in
		// formatTime, which the "time" field reads, so the server gets the same time that was
		// signed.
		String auth = getAuth(serviceCodeBean, sessionKeyBean);
		app_uuid = Uuid.getUUid(context);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("time", formatTime);
			jsonObject.put("service_code", serviceCodeBean.getService_code());
			jsonObject.put("api_key", serviceCodeBean.getKey());
			jsonObject.put("command", "checkDeviceLive");

			jsonObject.put("auth", auth);
			jsonObject.put("checkDeviceLive", jsonArrayCheckDeviceLive);
		} catch (Exception e) {
			e.printStackTrace();
			if (dataCallBack != null)
				dataCallBack.onError(e.getMessage());
		}
		LogUtil.e("发送json", jsonObject.toString());
		String json = jsonObject.toString();
		RequestBody body = RequestBody.create(MediaType.parse("Content-Type, application/json"), (json));
		NetWork.getInstance().getProxyApi(false, context).checkDeviceLive(app_uuid, body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<CheckDeviceLiveBean>() {
					@Override
					public void onSubscribe(Disposable d) {
						disposable = d;
					}

					@Override
					public void onNext(CheckDeviceLiveBean checkDeviceLiveBean) {
						try {
							isNext = true;
							LogUtil.e("CheckDeviceLiveBean", checkDeviceLiveBean.toString());
							// Stored before the callback so a listener reading BaseApplication
							// inside onSuccess already sees the new bean.
							BaseApplication.getInstance().setCheckDeviceLiveBean(checkDeviceLiveBean);
						} catch (Exception e) {
							e.printStackTrace();
						}

						if (dataCallBack != null)
							dataCallBack.onSuccess(checkDeviceLiveBean);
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
						// A stream that completes without any onNext is reported as "not next"
						// instead of ending silently.
						if (isNext == false)
							dataCallBack.onError("not next");

						if (disposable != null)
							disposable.dispose();
					}
				});
	}

	private String formatTime; // the time getAuth signs, sent as "time"
	/**
	 * HMAC-MD5 over time + service code + "checkDeviceLive" + app UUID + api key, joined with no
	 * separators and keyed by the session key; with time T, code C, uuid U and key K the input
	 * text is "TCcheckDeviceLiveUK".
	 */
	private String getAuth(ServiceCodeBean serviceCodeBean, SessionKeyBean sessionKeyBean) {

		return AuthUtils.HMAC_MD5((formatTime = TimeUtils.formatTime()) + serviceCodeBean.getService_code() + "checkDeviceLive" + Uuid.getUUid(context) + serviceCodeBean.getKey(), sessionKeyBean.getSession_key());

	}
}

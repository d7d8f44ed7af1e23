/*
 * Fetches the content behind a shared URL from the cloud API and returns it as a JSONObject
 * through a DataCallBack. check() acts only when the type given to the constructor equals
 * Url_Shared (1); any other type returns with no request and no callback. The raw response text is
 * also kept on BaseApplication as the response string, before it is parsed.
 */
package com.lanmerix.soft.route_new.check;

import android.content.Context;

import com.lanmerix.soft.route_new.BaseApplication;
import com.lanmerix.soft.route_new.bean.ServiceCodeBean;
import com.lanmerix.soft.route_new.bean.SessionKeyBean;
import com.lanmerix.soft.route_new.net.NetWork;
import com.lanmerix.soft.route_new.utils.AuthUtils;
import com.lanmerix.soft.route_new.utils.Uuid;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class ContentFromUrl implements CheckData {
    private Context context;
    private DataCallBack dataCallBack;
    Disposable disposable;
    /**
     * Compared with Url_Shared in check(); only the value 1 leads to a request.
     */
    int Url_type = 0;
    final int Url_Shared = 1;
    private String url;

    public ContentFromUrl(Context context, DataCallBack dataCallBack, String url, int url_type) {
        this.context = context;
        this.dataCallBack = dataCallBack;
        this.url = url;
        this.Url_type = url_type;
    }

    @Override
    public void check() {
        if (Url_type == Url_Shared) {
            checkShared();
        }
    }

    boolean isNext = false;

    private void checkShared() {
        ServiceCodeBean serviceCodeBean = BaseApplication.getInstance().getServiceCodeBean();
        SessionKeyBean sessionKeyBean = BaseApplication.getInstance().getSessionKeyBean();
        // Missing beans mean nothing to sign with, so "401" is reported and no request is made.
        if(serviceCodeBean==null||sessionKeyBean==null){
            dataCallBack .onError("401");
            return;
        }
        // The signature covers only the URL text, keyed by the session key.
        String auth = getAuth(url, sessionKeyBean);
        String app_uuid = Uuid.getUUid(context);
        // The URL, service code, app UUID, api key and signature go to getShared as separate
        // arguments; there is no JSON body.
        NetWork.getInstance().getCloudApi(true).getShared(url, serviceCodeBean.getService_code(), app_uuid, serviceCodeBean.getKey(), auth).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    isNext = true;
                    // ResponseBody.string() consumes the body, so it is read once and the same
                    // text is both stored and parsed.
                    String str = responseBody.string();
                    BaseApplication.getInstance().setResponseString(str);
                    JSONObject jsonObject = new JSONObject(str);

                    // A body that is not a JSON object throws in the constructor above and reaches
                    // onError with the parser's message instead.
                    dataCallBack.onSuccess(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                    dataCallBack.onError(e.getMessage());
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                dataCallBack.onError(e.getMessage());
                if (!disposable.isDisposed()) disposable.dispose();

            }

            @Override
            public void onComplete() {
                // A stream that completes without any reply is reported as "not next".
                if (isNext == false)
                    dataCallBack.onError("not next");
                if (!disposable.isDisposed()) disposable.dispose();

            }
        });
    }

    /**
     * Appending "" turns a null URL into the text "null" before signing.
     */
    private String getAuth(String cmd_content, SessionKeyBean sessionKeyBean) {
        return AuthUtils.HMAC_MD5(cmd_content + "", sessionKeyBean.getSession_key());
    }
}

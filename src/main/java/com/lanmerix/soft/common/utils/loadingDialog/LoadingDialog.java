/*
 * A progress dialog that shows a spinning image and an optional message. createDialog builds it
 * with the proDialog theme and the loading_dialog layout, centers it, lets the back key or an
 * outside touch cancel it, and stores it in a static field. The focus callback and setMessage both
 * act on that static instance, so they reach the most recently created dialog rather than
 * necessarily this one.
 */
package com.lanmerix.soft.common.utils.loadingDialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmerix.soft.common.R;

/**
 * 自定义加载用的dialog
 */
public class LoadingDialog extends Dialog {

    private Context context = null;
    private static LoadingDialog customProgressDialog = null;

    public LoadingDialog(Context context) {
        super(context);
        this.context = context;
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    //加载dialog的构造方法
    public static LoadingDialog createDialog(Context context) {
        customProgressDialog = new LoadingDialog(context, R.style.proDialog);
        customProgressDialog.setContentView(R.layout.loading_dialog);
        customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        customProgressDialog.setCancelable(true); //点返回键取消加载
        customProgressDialog.setCanceledOnTouchOutside(true); //点外部取消加载
        return customProgressDialog;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        // Returns early while no dialog has been created. The callback runs on every focus change,
        // gained or lost, and restarts the animation each time.
        if (customProgressDialog == null) {
            return;
        }

        try {
            ImageView imageView = customProgressDialog.findViewById(R.id.loadingImageView2); //圈圈变圈
            imageView.setVisibility(View.VISIBLE);
            Animation rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_anim);
            // A linear interpolator keeps the rotation at constant speed instead of easing.
            rotateAnimation.setInterpolator(new LinearInterpolator());
            imageView.startAnimation(rotateAnimation);
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    public LoadingDialog setTitile(String strTitle) {
        return customProgressDialog;
    }

    //文字说明
    public LoadingDialog setMessage(String strMessage) {
        TextView tvMsg = customProgressDialog.findViewById(R.id.state);

        // findViewById yields null when the layout has no state view, and the text is then
        // skipped.
        if (tvMsg != null) {
            tvMsg.setText(strMessage);
            tvMsg.setVisibility(View.VISIBLE);
        }

        return customProgressDialog;
    }
}

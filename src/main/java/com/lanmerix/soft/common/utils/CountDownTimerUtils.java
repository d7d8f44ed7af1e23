package com.lanmerix.soft.common.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Counts down on a TextView (for example a "get code" button): while counting it shows the
 * seconds left and is disabled; at the end its former text comes back and it is enabled again.
 */
public class CountDownTimerUtils extends CountDownTimer {

    private final TextView textView;
    private final CharSequence text;

    public CountDownTimerUtils(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
        this.text = textView.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        textView.setEnabled(false);
        textView.setText(millisUntilFinished / 1000 + "s");
    }

    @Override
    public void onFinish() {
        textView.setText(text);
        textView.setEnabled(true);
    }
}

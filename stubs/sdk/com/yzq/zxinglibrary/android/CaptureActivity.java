package com.yzq.zxinglibrary.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.lanmerix.soft.route_new.R;
import com.yzq.zxinglibrary.bean.ZxingConfig;

/**
 * Stand-in for the QR-scanner library's scan screen; there is no camera. It shows the layout
 * sdk_capture (label at the top, bottomLayout with a flash toggle at the bottom, hidden when the
 * "zxingConfig" extra says so) and, once resumed, hands back as its result (RESULT_OK, extra
 * "codedContent") the text the host gives it: the launching intent's own "codedContent" extra, or
 * the text passed to scanned(String), which goes to the resumed scan screen or, if there is none,
 * to the next one.
 */
public class CaptureActivity extends AppCompatActivity {
    private static final String EXTRA_CONFIG = "zxingConfig";
    private static final String EXTRA_CODED_CONTENT = "codedContent";
    private static final int FLASH_CLOSE = 0;
    private static final int FLASH_OPEN = 1;

    private static CaptureActivity resumed;
    private static String pending;

    private View flashView;
    private int flashState = FLASH_CLOSE;

    /** The host's part of a scan: the text read from a code. */
    public static void scanned(String text) {
        if (resumed != null) {
            resumed.deliver(text);
        } else {
            pending = text;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_capture);
        ZxingConfig config = (ZxingConfig) getIntent().getSerializableExtra(EXTRA_CONFIG);
        if (config == null) {
            config = new ZxingConfig();
        }
        findViewById(R.id.bottomLayout)
                .setVisibility(config.isShowbottomLayout() ? View.VISIBLE : View.GONE);
        flashView = findViewById(R.id.sdk_capture_flash);
        flashView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flashState = flashState == FLASH_OPEN ? FLASH_CLOSE : FLASH_OPEN;
                switchFlashImg(flashState);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = this;
        String text = getIntent().getStringExtra(EXTRA_CODED_CONTENT);
        if (text == null) {
            text = pending;
            pending = null;
        }
        if (text != null) {
            deliver(text);
        }
    }

    @Override
    protected void onPause() {
        if (resumed == this) {
            resumed = null;
        }
        super.onPause();
    }

    /** Shows the flash toggle as on (FLASH_OPEN) or off. */
    public void switchFlashImg(int flashState) {
        flashView.setSelected(flashState == FLASH_OPEN);
    }

    private void deliver(String text) {
        Intent data = new Intent();
        data.putExtra(EXTRA_CODED_CONTENT, text);
        setResult(RESULT_OK, data);
        finish();
    }
}

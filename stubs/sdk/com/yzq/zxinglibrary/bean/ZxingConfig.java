package com.yzq.zxinglibrary.bean;

import java.io.Serializable;

/**
 * Stand-in for the QR-scanner library's options, passed to CaptureActivity as the extra
 * "zxingConfig": only whether the bottom bar (bottomLayout) is shown, true by default.
 */
public class ZxingConfig implements Serializable {
    private boolean showbottomLayout = true;

    public boolean isShowbottomLayout() {
        return showbottomLayout;
    }

    public void setShowbottomLayout(boolean showbottomLayout) {
        this.showbottomLayout = showbottomLayout;
    }
}

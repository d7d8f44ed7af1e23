package com.lanmerix.soft.route_new.utils.view;

/**
 * A menu row: its title (string resource) and its icon (drawable resource).
 */
public class ButtonItem {

    private int titleId;
    private int imgId;

    public int getTitleId() {
        return titleId;
    }

    public void setTitleId(int titleId) {
        this.titleId = titleId;
    }

    public int getImgId() {
        return imgId;
    }

    public void setImgId(int imgId) {
        this.imgId = imgId;
    }
}

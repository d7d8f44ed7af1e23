package com.lanmerix.soft.route_new.adddevice.model;

/**
 * One cell of the add-device grid: the name shown, the code passed on to the login screen, its
 * icon and whether the icon shows.
 */
public class SubDeviceContentItem {

    private String title;
    private String code;
    private int imgId;
    private boolean showImg;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getImgId() {
        return imgId;
    }

    public void setImgId(int imgId) {
        this.imgId = imgId;
    }

    public boolean isShowImg() {
        return showImg;
    }

    public void setShowImg(boolean showImg) {
        this.showImg = showImg;
    }
}

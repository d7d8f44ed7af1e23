/*
 * Holds a platform's name, code and tile strings, all mutable through setters.
 */
package com.lanmerix.soft.route_new.bean;

//第三方登录
public class LoginPlatBean{
    private String platName; // 平台名字
    private String PlatCode; //平台代码
    private String PlatTile; //平台Tile


    /**
     * Arguments come in code, name, tile order while the fields list the name first, so the code
     * must be passed first; a swapped call still compiles since all three are strings.
     */
    public LoginPlatBean(String platCode, String platName, String platTile) {
        this.platName = platName;
        PlatCode = platCode;
        PlatTile = platTile;
    }

    public LoginPlatBean() {
    }

    public String getPlatName() {
        return platName;
    }

    public void setPlatName(String platName) {
        this.platName = platName;
    }

    public String getPlatCode() {
        return PlatCode;
    }

    public void setPlatCode(String platCode) {
        PlatCode = platCode;
    }

    public String getPlatTile() {
        return PlatTile;
    }

    public void setPlatTile(String platTile) {
        PlatTile = platTile;
    }
}

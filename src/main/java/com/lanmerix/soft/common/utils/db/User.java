package com.lanmerix.soft.common.utils.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The saved login of the device admin page: the password and whether to remember it.
 */
@DatabaseTable(tableName = "user")
public class User {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String pwd;
    @DatabaseField
    private boolean rember;

    /**
     * For ORMLite, which builds rows read from the table.
     */
    public User() {
    }

    public User(String pwd, boolean rember) {
        this.pwd = pwd;
        this.rember = rember;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public boolean isRember() {
        return rember;
    }

    public void setRember(boolean rember) {
        this.rember = rember;
    }
}

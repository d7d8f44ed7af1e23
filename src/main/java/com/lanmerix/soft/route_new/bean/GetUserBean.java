/*
 * Carries the profile as plain strings with accessors. Every field except last_name has a setter,
 * so last_name holds only what the reply gave. toString prints all seven fields in declaration
 * order.
 */
package com.lanmerix.soft.route_new.bean;

/**
 * Holds the get_user reply: the profile fields that AccountActivity shows and sends back with
 * update_user. All are strings; birthday is yyyyMMdd.
 */
public class GetUserBean {

    private String first_name;
    /**
     * No setter, so edits to the profile cannot change it before it is sent back.
     */
    private String last_name;
    private String gender;
    private String timezone;
    private String email;
    private String mobile;
    private String birthday;

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    @Override
    public String toString() {
        // String concatenation prints a missing field as null inside the quotes, for example
        // first_name='null'.
        return "GetUserBean{" +
                "first_name='" + first_name + '\'' +
                ", last_name='" + last_name + '\'' +
                ", gender='" + gender + '\'' +
                ", timezone='" + timezone + '\'' +
                ", email='" + email + '\'' +
                ", mobile='" + mobile + '\'' +
                ", birthday='" + birthday + '\'' +
                '}';
    }
}

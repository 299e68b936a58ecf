/*
 * A user as the backend sends it and as the user table's JSON stores it. It is Serializable so
 * that AuthBean can write it into a Parcel.
 */
package com.evratix.thinksnsplus.data.beans;

import java.io.Serializable;

public class UserInfoBean implements Serializable {
    public long id;
    public String name;
    public String phone;
    public String invite_code;
    /** 1 once the user has an inviter */
    public int inviter;
    /** null when the user never was a member */
    public VipBean vip;

    public static class VipBean implements Serializable {
        /** "low", "middle" or "high" */
        public String level;
        /** UTC, yyyy-MM-dd HH:mm:ss */
        public String end_time;
    }
}

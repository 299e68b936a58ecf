/*
 * A login that can travel in a Parcel. The no-arg constructor makes the empty login that
 * AppApplication returns when nobody is logged in, with all fields null.
 */
package com.evratix.thinksnsplus.data.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A login: the token, the user and the user's permissions.
 */
public class AuthBean implements Parcelable {
    private String token;
    private UserInfoBean user;
    private List<String> userPermissions;

    public AuthBean() {
    }

    protected AuthBean(Parcel in) {
        token = in.readString();
        // Reads must follow writeToParcel's order exactly: token, user, then permissions.
        user = (UserInfoBean) in.readSerializable();
        // Gives null back when a null list was written, so the permissions stay null across the
        // round trip.
        userPermissions = in.createStringArrayList();
    }

    public String getToken() {
        return token;
    }

    public UserInfoBean getUser() {
        return user;
    }

    public List<String> getUserPermissions() {
        return userPermissions;
    }

    public void setUserPermissions(List<String> userPermissions) {
        this.userPermissions = userPermissions;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
        // The user goes in as Serializable, which needs UserInfoBean and its VipBean to be
        // Serializable.
        dest.writeSerializable(user);
        dest.writeStringList(userPermissions);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AuthBean> CREATOR = new Creator<AuthBean>() {
        @Override
        public AuthBean createFromParcel(Parcel in) {
            return new AuthBean(in);
        }

        @Override
        public AuthBean[] newArray(int size) {
            return new AuthBean[size];
        }
    };
}

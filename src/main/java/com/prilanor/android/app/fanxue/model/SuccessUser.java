package com.prilanor.android.app.fanxue.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 红包抢到的用户，随 HBModel 一起传递
 */
public class SuccessUser implements Parcelable {

    public String nickname;
    public String username;
    /**头像*/
    public String face;

    public SuccessUser() {

    }

    protected SuccessUser(Parcel in) {
        nickname = in.readString();
        username = in.readString();
        face = in.readString();
    }

    public String getNickname() {
        return nickname;
    }

    public String getUsername() {
        return username;
    }

    public String getFace() {
        return face;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nickname);
        dest.writeString(username);
        dest.writeString(face);
    }

    public static final Creator<SuccessUser> CREATOR = new Creator<SuccessUser>() {
        @Override
        public SuccessUser createFromParcel(Parcel in) {
            return new SuccessUser(in);
        }

        @Override
        public SuccessUser[] newArray(int size) {
            return new SuccessUser[size];
        }
    };
}

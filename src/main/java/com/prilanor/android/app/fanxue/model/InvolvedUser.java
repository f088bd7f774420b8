/*
 * Holds one user's display strings and packs them into a Parcel, so the object can travel inside
 * Intents or Bundles. The Parcel constructor reads the three strings in the same order
 * writeToParcel writes them.
 */
package com.prilanor.android.app.fanxue.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 红包参与的用户，随 HBModel 一起传递
 */
public class InvolvedUser implements Parcelable {

    public String nickname;
    public String username;
    /**头像*/
    public String face;

    public InvolvedUser() {

    }

    /**
     * The read order must match writeToParcel; the constructor is protected so SuccessUser can
     * reuse it.
     */
    protected InvolvedUser(Parcel in) {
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

    /**
     * Required by Parcelable; rebuilds each instance through the Parcel constructor above.
     */
    public static final Creator<InvolvedUser> CREATOR = new Creator<InvolvedUser>() {
        @Override
        public InvolvedUser createFromParcel(Parcel in) {
            return new InvolvedUser(in);
        }

        @Override
        public InvolvedUser[] newArray(int size) {
            return new InvolvedUser[size];
        }
    };
}

/*
 * Same fields and Parcel layout as InvolvedUser. Its own CREATOR makes unparcelling produce a
 * SuccessUser instead of the parent type.
 */
package com.prilanor.android.app.fanxue.model;

import android.os.Parcel;

/**
 * 红包抢到的用户，随 HBModel 一起传递；字段与参与的用户相同
 */
public class SuccessUser extends InvolvedUser {

    public SuccessUser() {

    }

    protected SuccessUser(Parcel in) {
        super(in);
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

/*
 * Realm-stored record holding a string payload named byteStr and an int type, each reached through
 * a getter and setter pair.
 */
package com.prilanor.android.app.fanxue.model;

import io.realm.RealmObject;

public class HomePageImgCache extends RealmObject {
    private String byteStr;

    public String getByteStr() {
        return byteStr;
    }

    public void setByteStr(String byteStr) {
        this.byteStr = byteStr;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    private int type;
}

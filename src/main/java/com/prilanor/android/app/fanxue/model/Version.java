/*
 * Carries an int method, a url string and an int version.
 */
package com.prilanor.android.app.fanxue.model;

public class Version {
    public int method;
    public String url;
    public int version;

}

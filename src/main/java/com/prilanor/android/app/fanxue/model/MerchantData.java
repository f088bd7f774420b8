/*
 * Merchant identity record with its user id, names and creation time, all as strings.
 */
package com.prilanor.android.app.fanxue.model;

public class MerchantData {

    public String id;
    public String user_id;
    public String username;
    public String nickname;
    public String create_time;

}

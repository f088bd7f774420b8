/*
 * Response wrapper that carries one MerchantData as its result.
 */
package com.prilanor.android.app.fanxue.model;

public class MerchantModel extends BaseModel {

    public MerchantData result;

}

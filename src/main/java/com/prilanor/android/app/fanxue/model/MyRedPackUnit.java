/*
 * Response wrapper whose result is a list of RedPack entries.
 */
package com.prilanor.android.app.fanxue.model;

import java.util.ArrayList;

public class MyRedPackUnit extends BaseModel{

    public ArrayList<RedPack> result;

}

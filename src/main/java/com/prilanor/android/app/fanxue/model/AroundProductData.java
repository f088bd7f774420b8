/*
 * Groups two separate Product lists that arrive together in one payload.
 */
package com.prilanor.android.app.fanxue.model;

import java.util.ArrayList;

public class AroundProductData {
	
	public ArrayList <Product> list1;
	
	public ArrayList <Product> list2; 
	
}

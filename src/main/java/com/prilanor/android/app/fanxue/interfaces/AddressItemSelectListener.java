/*
 * Callback interface that hands one selected string to its implementer.
 */
package com.prilanor.android.app.fanxue.interfaces;

public interface AddressItemSelectListener {

	public void onItemClick(String s);

}

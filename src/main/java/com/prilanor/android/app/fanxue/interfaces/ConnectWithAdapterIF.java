/*
 * Callback that passes an int code, any object and a view to its implementer.
 */
package com.prilanor.android.app.fanxue.interfaces;

import android.view.View;

public interface ConnectWithAdapterIF {
	
	public void connectWithAdapter(int code, Object content, View view);
	
}

/*
 * Exposes the app's custom permission name as a compile-time string constant.
 */
package com.prilanor.android.app.fanxue;

public final class Manifest {

	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.prilanor.android.app.fanxue.permission.JPUSH_MESSAGE";
	}
}

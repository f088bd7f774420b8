// Stand-in for the fraudmetrix (Tongdun) device-fingerprint SDK (cn.fraudmetrix.android.FMAgent); it does nothing.
package cn.fraudmetrix.android;

import android.content.Context;

public class FMAgent {

    public static void init(Context context, boolean isProduction) {
    }
}

// Stand-in for the QQ open SDK's entry class (com.tencent.tauth.Tencent). There is no QQ here: a share request is
// only kept (lastShareToQQ / lastShareToQzone, the request's parameters) so it can be looked at.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {
    public static volatile Bundle lastShareToQQ;
    public static volatile Bundle lastShareToQzone;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        lastShareToQQ = params;
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        lastShareToQzone = params;
    }
}

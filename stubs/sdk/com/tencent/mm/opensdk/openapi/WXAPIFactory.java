// Stand-in for the WeChat open SDK's factory (com.tencent.mm.opensdk.openapi.WXAPIFactory) and for WeChat itself.
// There is no WeChat here: a pay request is answered at once, as WeChat answers, by starting the app's
// <package>.wxapi.WXPayEntryActivity with the response in the extras, and the answer is "cancelled by the user" (-2),
// so the app's failure path runs. Only tests set nextErrCode: the next answer is that code instead (0 = paid), once;
// the app never sets it. Any other request (a share) is only kept in lastShare so it can be looked at.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

public class WXAPIFactory {
    private static final String ERR_CODE = "_wxapi_baseresp_errcode";

    public static volatile Integer nextErrCode;
    public static volatile BaseReq lastShare;

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!(req instanceof PayReq)) {
                    lastShare = req;
                    return true;
                }
                Integer code = nextErrCode;
                nextErrCode = null;
                Intent answer = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
                answer.putExtra(ERR_CODE, code != null ? code : -2);
                answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(answer);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (!intent.hasExtra(ERR_CODE)) {
                    return false;
                }
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra(ERR_CODE, -1);
                handler.onResp(resp);
                return true;
            }
        };
    }
}

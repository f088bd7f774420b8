// Stand-in for the WeChat open SDK's pay response (com.tencent.mm.opensdk.modelpay.PayResp).
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
}

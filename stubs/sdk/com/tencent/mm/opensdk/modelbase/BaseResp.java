// Stand-in for the WeChat open SDK's response base class (com.tencent.mm.opensdk.modelbase.BaseResp):
// errCode 0 = done, -1 = error, -2 = cancelled by the user.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public int errCode;
}

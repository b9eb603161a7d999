// Stand-in for the WeChat SDK's response base (com.tencent.mm.sdk.modelbase).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public static final int ERR_USER_CANCEL = -2;

    public int errCode;

    public abstract int getType();
}

/*
 * Stand-in (not WeChat's code) of the WeChat SDK's response base class: its result code.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
    }

    public int errCode;
}

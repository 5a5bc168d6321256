/*
 * Stand-in (not WeChat's code) of the WeChat SDK's request base class.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}

/*
 * Stand-in (not QQ's code) of the QQ SDK's callback, with the members the app implements.
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}

/*
 * View contract reporting success or failure of sending a phone code and of binding.
 */
package com.obdetra.sport.ui.view;

public interface BindPhoneView {
    void sendPhoneCodeSuccess();

    void sendPhoneCodeFail();

    void bindSuccess();

    void bindFail();
}

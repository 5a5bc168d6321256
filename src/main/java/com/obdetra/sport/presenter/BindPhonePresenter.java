/*
 * Contract for phone binding: request a verification code, then bind with it.
 */
package com.obdetra.sport.presenter;

public interface BindPhonePresenter extends BasePresenter{

    void sendPhoneCode(String phone);

    void bind(String phone, String code);
}

/*
 * Contract for binding an email address to the current user.
 */
package com.obdetra.sport.presenter;

public interface BindEmailPresenter extends BasePresenter{

    void bind(String email);
}

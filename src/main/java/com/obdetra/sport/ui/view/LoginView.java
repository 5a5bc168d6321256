/*
 * View contract with one callback invoked once login succeeds.
 */
package com.obdetra.sport.ui.view;

public interface LoginView {
    public void loginSuccessAndFinishResult();
}

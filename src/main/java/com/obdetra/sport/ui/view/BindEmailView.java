/*
 * View contract with one callback for a successful email binding.
 */
package com.obdetra.sport.ui.view;

public interface BindEmailView {

    public void showBindEmailSuccess();
}

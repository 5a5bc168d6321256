/*
 * View contract with two callbacks, each showing a not-installed alert for one third-party app.
 */
package com.obdetra.sport.ui.view;

public interface ThirdPartyView {
    void showUninstalledQQAlert();

    void showUninstalledWeChatAlert();
}

/*
 * Stand-in (not QQ's code) of the QQ SDK's error, with the member the app reads.
 */
package com.tencent.tauth;

public class UiError {

    public String errorMessage;

    public UiError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}

/*
 * Response wrapper that adds an AppVersion payload in data to the code from BaseResult.
 */
package com.obdetra.sport.bean.result;

import com.obdetra.sport.bean.AppVersion;

public class AppVersionResult extends BaseResult {
    private AppVersion data;

    public AppVersion getData() {
        return data;
    }

    public void setData(AppVersion data) {
        this.data = data;
    }
}

/*
 * Response wrapper that adds the UserInfo payload in data to the code from BaseResult.
 */
package com.obdetra.sport.bean.result;

import com.obdetra.sport.bean.UserInfo;

public class UserResult extends BaseResult {
    private UserInfo data;

    public UserInfo getData() {
        return data;
    }

    public void setData(UserInfo data) {
        this.data = data;
    }
}

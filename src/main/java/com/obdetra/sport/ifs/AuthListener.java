/*
 * Callbacks reporting QQ authorization: success with open id and user info, failure, or cancel.
 */
package com.obdetra.sport.ifs;

import com.obdetra.sport.bean.QQUserInfo;

public interface AuthListener {

    void qqAuthSuccess(String openId, QQUserInfo userInfo);

    void qqAuthFail();

    void qqAuthCancel();
}

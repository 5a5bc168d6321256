package com.obdetra.sport.constant;

import android.os.Environment;

/**
 * 常量
 */
public interface IConstants {
    /** 应用文件根目录（以 / 结尾），如裁剪后的头像 */
    String FILE_ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Sport/";
    /** 微信开放平台应用的 AppID 和 AppSecret（微信登录） */
    String WX_APP_ID = "YOUR_WX_APP_ID";
    String WX_APP_SECRET = "YOUR_WX_APP_SECRET";
}

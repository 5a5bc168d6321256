/*
 * Read-only update record with version name, release text and download url, all strings with
 * getters only.
 */
package com.obdetra.sport.bean;

/**
 * App 新版本信息
 */
public class AppVersion {
    private String versionName;
    private String content;
    private String url;

    public String getVersionName() {
        return versionName;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}

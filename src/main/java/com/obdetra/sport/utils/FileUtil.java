/*
 * Creates a directory and any missing parents when the path does not exist yet.
 */
package com.obdetra.sport.utils;

import java.io.File;

/**
 * 文件操作
 */
public class FileUtil {

    /**
     * 目录不存在时创建（含上级目录）
     */
    public static void createDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
}

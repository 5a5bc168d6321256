/*
 * Response base class holding the code as a nullable Integer, so a null check must come before
 * comparing it.
 */
package com.obdetra.sport.bean.result;

/**
 * 接口返回结果基类，code 为 0 表示成功
 */
public class BaseResult {
    private Integer code;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }
}

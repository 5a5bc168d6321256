/*
 * Response holder whose data field carries a single HeartRateDetailModel, on top of whatever
 * BaseResult supplies.
 */
package com.obdetra.sport.bean.result;

import com.obdetra.sport.bean.HeartRateDetailModel;

/**
 * 获取用户心率信息返回数据
 *
 */
public class HeartRateDetailResult extends BaseResult {
    private HeartRateDetailModel data;

    public HeartRateDetailModel getData() {
        return data;
    }

    public void setData(HeartRateDetailModel data) {
        this.data = data;
    }
}

/*
 * Response holder whose data field carries a list of SleepDetail entries, on top of whatever
 * BaseResult supplies.
 */
package com.obdetra.sport.bean.result;

import com.obdetra.sport.bean.SleepDetail;

import java.util.List;

public class SleepDetailResult extends BaseResult {
    private List<SleepDetail> data;

    public List<SleepDetail> getData() {
        return data;
    }

    public void setData(List<SleepDetail> data) {
        this.data = data;
    }
}

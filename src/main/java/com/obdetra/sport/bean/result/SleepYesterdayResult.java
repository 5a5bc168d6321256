/*
 * Response holder whose data field carries one SleepYesterday object, on top of whatever
 * BaseResult supplies.
 */
package com.obdetra.sport.bean.result;

import com.obdetra.sport.bean.SleepYesterday;

public class SleepYesterdayResult extends BaseResult {
    private SleepYesterday data;

    public SleepYesterday getData() {
        return data;
    }

    public void setData(SleepYesterday data) {
        this.data = data;
    }
}

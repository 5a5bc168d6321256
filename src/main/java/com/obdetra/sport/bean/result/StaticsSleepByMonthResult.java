/*
 * Response holder whose data field carries a list of StaticsSleepByMonth entries, on top of
 * whatever BaseResult supplies.
 */
package com.obdetra.sport.bean.result;

import com.obdetra.sport.bean.StaticsSleepByMonth;

import java.util.List;

public class StaticsSleepByMonthResult extends BaseResult {
    private List<StaticsSleepByMonth> data;

    public List<StaticsSleepByMonth> getData() {
        return data;
    }

    public void setData(List<StaticsSleepByMonth> data) {
        this.data = data;
    }
}

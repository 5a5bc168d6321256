/*
 * Response holder whose data field carries a list of StaticsSleepByWeek entries, on top of
 * whatever BaseResult supplies.
 */
package com.obdetra.sport.bean.result;

import com.obdetra.sport.bean.StaticsSleepByWeek;

import java.util.List;

public class StaticsSleepByWeekResult extends BaseResult {
    private List<StaticsSleepByWeek> data;

    public List<StaticsSleepByWeek> getData() {
        return data;
    }

    public void setData(List<StaticsSleepByWeek> data) {
        this.data = data;
    }
}

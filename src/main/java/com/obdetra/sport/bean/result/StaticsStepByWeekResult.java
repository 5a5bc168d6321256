/*
 * Response holder whose data field carries a list of StaticsStepByWeek entries, on top of whatever
 * BaseResult supplies.
 */
package com.obdetra.sport.bean.result;

import com.obdetra.sport.bean.StaticsStepByWeek;

import java.util.List;

public class StaticsStepByWeekResult extends BaseResult {
    private List<StaticsStepByWeek> data;

    public List<StaticsStepByWeek> getData() {
        return data;
    }

    public void setData(List<StaticsStepByWeek> data) {
        this.data = data;
    }
}

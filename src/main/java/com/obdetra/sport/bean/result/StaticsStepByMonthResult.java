/*
 * Response holder whose data field carries a list of StaticsStepByMonth entries, on top of
 * whatever BaseResult supplies.
 */
package com.obdetra.sport.bean.result;

import com.obdetra.sport.bean.StaticsStepByMonth;

import java.util.List;

public class StaticsStepByMonthResult extends BaseResult {
    private List<StaticsStepByMonth> data;

    public List<StaticsStepByMonth> getData() {
        return data;
    }

    public void setData(List<StaticsStepByMonth> data) {
        this.data = data;
    }
}

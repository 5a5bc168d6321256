/*
 * Response holder whose data field carries a list of StatisticHeartRate entries, on top of
 * whatever BaseResult supplies.
 */
package com.obdetra.sport.bean.result;

import com.obdetra.sport.bean.StatisticHeartRate;

import java.util.List;

public class StaticsHeartRateDayResult extends BaseResult {
    private List<StatisticHeartRate> data;

    public List<StatisticHeartRate> getData() {
        return data;
    }

    public void setData(List<StatisticHeartRate> data) {
        this.data = data;
    }
}

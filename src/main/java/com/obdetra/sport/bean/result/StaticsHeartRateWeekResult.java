/*
 * Response holder whose data field carries a list of StatisticHeartRateWeek entries, on top of
 * whatever BaseResult supplies.
 */
package com.obdetra.sport.bean.result;

import com.obdetra.sport.bean.StatisticHeartRateWeek;

import java.util.List;

public class StaticsHeartRateWeekResult extends BaseResult {
    private List<StatisticHeartRateWeek> data;

    public List<StatisticHeartRateWeek> getData() {
        return data;
    }

    public void setData(List<StatisticHeartRateWeek> data) {
        this.data = data;
    }
}

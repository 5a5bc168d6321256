/*
 * Response holder whose data field carries a list of StaticsStep entries, on top of whatever
 * BaseResult supplies.
 */
package com.obdetra.sport.bean.result;

import com.obdetra.sport.bean.StaticsStep;

import java.util.List;

public class StaticsStepResult extends BaseResult {
    private List<StaticsStep> data;

    public List<StaticsStep> getData() {
        return data;
    }

    public void setData(List<StaticsStep> data) {
        this.data = data;
    }
}

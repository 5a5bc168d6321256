/*
 * Response holder whose data field carries a list of StaticsSleep entries, on top of whatever
 * BaseResult supplies.
 */
package com.obdetra.sport.bean.result;

import com.obdetra.sport.bean.StaticsSleep;

import java.util.List;

public class StaticsSleepResult extends BaseResult {
    private List<StaticsSleep> data;

    public List<StaticsSleep> getData() {
        return data;
    }

    public void setData(List<StaticsSleep> data) {
        this.data = data;
    }
}

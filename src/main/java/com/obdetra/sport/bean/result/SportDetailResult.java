/*
 * Response holder whose data field carries a list of SportDetail entries, on top of whatever
 * BaseResult supplies.
 */
package com.obdetra.sport.bean.result;

import com.obdetra.sport.bean.SportDetail;

import java.util.List;

public class SportDetailResult extends BaseResult {
    private List<SportDetail> data;

    public List<SportDetail> getData() {
        return data;
    }

    public void setData(List<SportDetail> data) {
        this.data = data;
    }
}

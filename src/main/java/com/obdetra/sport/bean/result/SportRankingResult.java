/*
 * Response holder whose data field carries one SportRanking object, on top of whatever BaseResult
 * supplies.
 */
package com.obdetra.sport.bean.result;

import com.obdetra.sport.bean.SportRanking;

public class SportRankingResult extends BaseResult {
    private SportRanking data;

    public SportRanking getData() {
        return data;
    }

    public void setData(SportRanking data) {
        this.data = data;
    }
}

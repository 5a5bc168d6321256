/*
 * View contract that receives a loaded SportRanking object.
 */
package com.obdetra.sport.ui.view;

import com.obdetra.sport.bean.SportRanking;

public interface SportRankingView {

    public void loadRankingSuccess(SportRanking sportRanking);
}

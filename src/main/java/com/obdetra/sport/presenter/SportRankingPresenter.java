/*
 * Contract for loading today's step ranking.
 */
package com.obdetra.sport.presenter;

public interface SportRankingPresenter extends BasePresenter{

    void loadRanking();
}

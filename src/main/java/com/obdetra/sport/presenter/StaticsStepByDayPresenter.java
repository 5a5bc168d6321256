/*
 * Contract for loading daily step statistics and one date's sport detail.
 */
package com.obdetra.sport.presenter;

public interface StaticsStepByDayPresenter {

    void loadStaticsSport();

    void loadSportDetail(String date);
}

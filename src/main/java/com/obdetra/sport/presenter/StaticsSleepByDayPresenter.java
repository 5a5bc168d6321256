/*
 * Contract for loading daily sleep statistics and one date's sleep detail.
 */
package com.obdetra.sport.presenter;

public interface StaticsSleepByDayPresenter {

    void loadSleep();

    void loadSleepDetail(String date);
}

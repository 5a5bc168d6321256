/*
 * Heart-rate statistics contract: per-date detail, overall data, and the description screen.
 */
package com.obdetra.sport.presenter;

public interface StaticsHeartRatePresenter extends BasePresenter{

    void loadHeartRateDetail(String date);

    void loadHeartRate();

    void toHeartRateDescribe();
}

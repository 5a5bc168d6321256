/*
 * Contract for uploading the running step, mileage and calorie totals.
 */
package com.obdetra.sport.presenter;

public interface HomeStepPresenter extends BasePresenter{

    void uploadConstantlySport(int allSteps, int cumulateMileage, int cumulateCalories);
}

/*
 * View contract receiving a list of heart-rate statistics and, separately, a single detail model.
 */
package com.obdetra.sport.ui.view;

import com.obdetra.sport.bean.HeartRateDetailModel;
import com.obdetra.sport.bean.StatisticHeartRate;

import java.util.List;

public interface StaticsHeartRateByDayView {
        void loadHeartRateSuccess(List<StatisticHeartRate> results);
        void loadHeartRateDetailSuccess(HeartRateDetailModel heartRateDetail);
    }

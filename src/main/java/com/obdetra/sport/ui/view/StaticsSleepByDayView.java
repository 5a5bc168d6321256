/*
 * View contract receiving loaded sleep summaries and, separately, a list of sleep detail records.
 */
package com.obdetra.sport.ui.view;

import com.obdetra.sport.bean.SleepDetail;
import com.obdetra.sport.bean.StaticsSleep;

import java.util.List;

public interface StaticsSleepByDayView {

    void loadSleepSuccess(List<StaticsSleep> data);

    void loadSleepDetailSuccess(List<SleepDetail> data);
}

/*
 * View contract receiving loaded step summaries and, separately, a list of sport detail records.
 */
package com.obdetra.sport.ui.view;

import com.obdetra.sport.bean.SportDetail;
import com.obdetra.sport.bean.StaticsStep;

import java.util.List;

public interface StaticsStepByDayView {

    void loadStaticsSportSuccess(List<StaticsStep> data);

    void loadSportDetailSuccess(List<SportDetail> data);
}

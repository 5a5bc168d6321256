/*
 * Lets the user pick a daily step target from a wheel of 30 values. The pick is saved to
 * preferences and, if a user is stored, to that user's info. The activity then finishes with
 * RESULT_OK.
 */
package com.obdetra.sport.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.obdetra.sport.R;
import com.obdetra.sport.bean.UserInfo;
import com.obdetra.sport.sp.AppSP;
import com.obdetra.sport.sp.UserSP;
import com.obdetra.sport.utils.StringUtil;
import com.obdetra.sport.view.WheelView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_set_sport_target)
public class SetSportTargetActivity extends TitleActivity {

    @ViewInject(R.id.wv_sport)
    private WheelView wvSport;

    private List<String> targetList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(this, R.string.title_set_sport_target);
        targetList = new ArrayList<>();
        int target = 2000;
        int selectedIndex = -1;
        int stepTarget = AppSP.getSportTargetStep(this);
        for(int i = 0; i < 30; i++){
            targetList.add(StringUtil.formatInteger(target));
            target = target + 1000;
            // The check runs after the increment, so it matches the next entry. For example, a
            // stepTarget of 5000 matches at i=2, and index 3 holds 5000, hence selectedIndex + 1
            // below. No match leaves -1, which selects index 0 (2000).
            if(target == stepTarget){
                selectedIndex = i;
            }
        }

        wvSport.setOffset(2);
        wvSport.setItems(targetList);
        wvSport.setSelection(selectedIndex + 1);
    }

    @Event(R.id.btn_done)
    private void onDone(View view){
        // Removes any commas in the displayed value so Integer.valueOf can parse it.
        String strSportTarget = wvSport.getSelectedItem().replace(",","");
        AppSP.setSportTargetStep(this, Integer.valueOf(strSportTarget));
        UserInfo bean = UserSP.getUserInfo(getBaseContext());
        // With no stored user, only the preference is updated.
        if(bean != null) {
            Gson gson = new Gson();
            bean.setActivityTarget(Integer.valueOf(strSportTarget));
            UserSP.setUserInfo(getBaseContext(), gson.toJson(bean));
        }
        setResult(RESULT_OK);
        finish();
    }

}

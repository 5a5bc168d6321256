/*
 * Base fragment that gives subclasses the App object, xUtils view injection and page analytics.
 * onCreateView inflates and injects through xUtils and marks the fragment as injected.
 * onViewCreated injects into the existing view only when a subclass supplied its own view and
 * skipped that path. onResume and onPause report page start and end to Umeng under the concrete
 * class's simple name, together with the activity's resume and pause.
 */
package com.obdetra.sport.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdetra.sport.application.App;
import com.obdetra.sport.ifs.ResultIfs;
import com.umeng.analytics.MobclickAgent;

import org.xutils.x;

public class BaseFragment extends Fragment implements ResultIfs {
    protected App app;
    private boolean injected = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the fragment to be attached, and assumes the application class is App.
        this.app = (App) getActivity().getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before inject so that onViewCreated does not inject a second time into the view
        // returned here.
        injected = true;
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!injected) {
            x.view().inject(this, this.getView());
        }
    }
    /**
     * 友盟统计
     */
    @Override
    public void onResume() {
        super.onResume();
        // The runtime subclass name is used, so each subclass is counted as a separate page;
        // onPause must use the same name to close it.
        String pageName = getClass().getSimpleName();
        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        String pageName = getClass().getSimpleName();
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(getActivity());
    }
}

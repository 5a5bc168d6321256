/*
 * Shows a step ranking: a header view holds the top three entries and the current user's own rank,
 * and the ListView below lists everyone from fourth place on. onCreate inflates the header, keeps
 * references to its widgets, attaches it, reads the stored user once and asks
 * SportRankingPresenterImpl to load. The presenter reports back through loadRankingSuccess, which
 * fills the header and rebuilds the adapter. The user read in onCreate is the one every later
 * callback uses.
 */
package com.obdetra.sport.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdetra.sport.R;
import com.obdetra.sport.bean.SportRanking;
import com.obdetra.sport.bean.UserInfo;
import com.obdetra.sport.presenter.SportRankingPresenter;
import com.obdetra.sport.presenter.SportRankingPresenterImpl;
import com.obdetra.sport.sp.UserSP;
import com.obdetra.sport.ui.adapter.SportRankingAdapter;
import com.obdetra.sport.ui.view.SportRankingView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_sport_ranking)
public class SportRankingActivity extends BaseActivity implements SportRankingView {

    @ViewInject(R.id.lv_content)
    ListView lvContent;
    ImageOptions imageOptions;

    ImageView imgvRanking1;
    ImageView imgvRanking2;
    ImageView imgvRanking3;

    TextView tvNickname1;
    TextView tvNickname2;
    TextView tvNickname3;

    TextView tvStep1;
    TextView tvStep2;
    TextView tvStep3;

    ImageView imgvUserHead;
    TextView tvUserRanking;
    TextView tvUserStep;
    TextView tvUserNickname;
    TextView tvUserNotOnRanking;

    SportRankingPresenter sportRankingPresenter;
    SportRankingAdapter sportRankingAdapter;

    List<SportRanking.UserStepsBean> userStepsBeanList;

    UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shared by every avatar in the header: drawn as a circle, cropped to fill, with the
        // default head image shown while loading and when loading fails.
        imageOptions = new ImageOptions.Builder().setCircular(true)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawableId(R.mipmap.img_default_head)
                .setFailureDrawableId(R.mipmap.img_default_head)
                .build();

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent because it is handed to the ListView as a header; the widgets
        // below are looked up in this header, not in the activity layout.
        View viewHeader = inflater.inflate(R.layout.view_sport_ranking_header, null);

        imgvRanking1 = (ImageView) viewHeader.findViewById(R.id.imgv_ranking1);
        imgvRanking2 = (ImageView) viewHeader.findViewById(R.id.imgv_ranking2);
        imgvRanking3 = (ImageView) viewHeader.findViewById(R.id.imgv_ranking3);

        tvNickname1 = (TextView) viewHeader.findViewById(R.id.tv_nickname1);
        tvNickname2 = (TextView) viewHeader.findViewById(R.id.tv_nickname2);
        tvNickname3 = (TextView) viewHeader.findViewById(R.id.tv_nickname3);

        tvStep1 = (TextView) viewHeader.findViewById(R.id.tv_step1);
        tvStep2 = (TextView) viewHeader.findViewById(R.id.tv_step2);
        tvStep3 = (TextView) viewHeader.findViewById(R.id.tv_step3);

        imgvUserHead = (ImageView) viewHeader.findViewById(R.id.imgv_user_head);
        tvUserRanking = (TextView) viewHeader.findViewById(R.id.tv_user_ranking);
        tvUserStep = (TextView) viewHeader.findViewById(R.id.tv_user_step);
        tvUserNickname = (TextView) viewHeader.findViewById(R.id.tv_user_nickname);
        tvUserNotOnRanking = (TextView) viewHeader.findViewById(R.id.tv_not_on_ranking);

        // Added before setAdapter, which older platform versions require for header views.
        lvContent.addHeaderView(viewHeader);

        sportRankingPresenter = new SportRankingPresenterImpl(this, this);
        // userStepsBeanList has not been assigned yet here; loadRankingSuccess replaces this
        // adapter with one over the loaded rows.
        sportRankingAdapter = new SportRankingAdapter(this, userStepsBeanList);

        lvContent.setAdapter(sportRankingAdapter);

        userInfo = UserSP.getUserInfo(this);

        sportRankingPresenter.loadRanking();
    }

    @Event(R.id.ib_title_bar_back)
    private void onBack(View view) {
        finish();
    }

    @Override
    public void loadRankingSuccess(SportRanking sportRanking) {

        // Three cases for the user block. With no stored user, the not-logged-in text is shown. A
        // rank above zero shows the rank number and hides the notice. A rank of zero or below
        // clears the rank and shows the not-on-ranking notice. Both logged-in cases take the
        // avatar and nickname from the stored user, not from the response.
        if (userInfo == null) {
            tvUserStep.setText("0");
            tvUserNotOnRanking.setText(R.string.ranking_not_log_in);
            tvUserNotOnRanking.setVisibility(View.VISIBLE);
        } else if (sportRanking.getRanking() > 0) {
            tvUserRanking.setText(String.valueOf(sportRanking.getRanking()));
            tvUserNotOnRanking.setVisibility(View.GONE);

            x.image().bind(imgvUserHead, userInfo.getAvatar(), imageOptions);
            tvUserNickname.setText(userInfo.getNickname());
        } else {
            tvUserRanking.setText("");
            tvUserNotOnRanking.setText(R.string.not_on_ranking_alert);
            tvUserNotOnRanking.setVisibility(View.VISIBLE);

            x.image().bind(imgvUserHead, userInfo.getAvatar(), imageOptions);
            tvUserNickname.setText(userInfo.getNickname());
        }

        List<SportRanking.UserStepsBean> sportRankingList = sportRanking.getUserSteps();

        // Set after the branches above, so this response value is what tvUserStep shows in all
        // three cases, replacing the "0" written when no user is stored.
        tvUserStep.setText(String.valueOf(sportRanking.getStep()));

        // Each podium slot has its own size check. With 2 entries, slots 1 and 2 are filled, while
        // slot 3 shows an empty nickname and "?" above the step unit, and its avatar is not
        // rebound.
        if (sportRankingList.size() > 0) {
            SportRanking.UserStepsBean userRankingBean0 = sportRankingList.get(0);
            x.image().bind(imgvRanking1, userRankingBean0.getHeadImg(), imageOptions);

            tvNickname1.setText(userRankingBean0.getNickname());
            // Step count and unit go on two lines, e.g. 8000, a newline, then the unit string.
            tvStep1.setText(String.valueOf(userRankingBean0.getStep()) + "\n" + getString(R.string.unit_step));

        } else {
            tvNickname1.setText("");
            tvStep1.setText("?" + "\n" + getString(R.string.unit_step));
        }
        if (sportRankingList.size() > 1) {
            SportRanking.UserStepsBean userRankingBean1 = sportRankingList.get(1);
            x.image().bind(imgvRanking2, userRankingBean1.getHeadImg(), imageOptions);

            tvNickname2.setText(userRankingBean1.getNickname());
            tvStep2.setText(String.valueOf(userRankingBean1.getStep()) + "\n" + getString(R.string.unit_step));

        } else {
            tvNickname2.setText("");
            tvStep2.setText("?" + "\n" + getString(R.string.unit_step));
        }

        if (sportRankingList.size() > 2) {
            SportRanking.UserStepsBean userRankingBean2 = sportRankingList.get(2);
            x.image().bind(imgvRanking3, userRankingBean2.getHeadImg(), imageOptions);

            tvNickname3.setText(userRankingBean2.getNickname());
            tvStep3.setText(String.valueOf(userRankingBean2.getStep()) + "\n" + getString(R.string.unit_step));

        } else {
            tvNickname3.setText("");
            tvStep3.setText("?" + "\n" + getString(R.string.unit_step));
        }

        // Entries from index 3 on fill the list because the first three are in the header; with 5
        // entries, subList(3, 5) gives 2 rows. subList is a view backed by the response list.
        // Three or fewer entries give an empty list.
        if (sportRankingList.size() > 3) {
            userStepsBeanList = sportRankingList.subList(3, sportRankingList.size());
        } else {
            userStepsBeanList = new ArrayList<>();
        }

        sportRankingAdapter = new SportRankingAdapter(this, userStepsBeanList);
        lvContent.setAdapter(sportRankingAdapter);
    }
}

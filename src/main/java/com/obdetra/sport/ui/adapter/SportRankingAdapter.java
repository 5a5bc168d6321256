/*
 * Binds each entry of a step ranking into a list row showing a rank number, nickname, step count
 * and a circular head image loaded through xUtils. Rows are inflated once and then recycled
 * through a view holder whose fields xUtils fills from its annotations. The rank shown is the list
 * position plus four, so the first item reads 4.
 */
package com.obdetra.sport.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdetra.sport.R;
import com.obdetra.sport.bean.SportRanking;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SportRankingAdapter extends SportBaseAdapter<SportRanking.UserStepsBean> {

    /**
     * Shared by every row: the image is cropped to a circle, and the default head drawable shows
     * both while loading and when loading fails.
     */
    ImageOptions imageOptions=new ImageOptions.Builder()
            .setCircular(true)
            .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
            .setLoadingDrawableId(R.mipmap.img_default_head)
            .setFailureDrawableId(R.mipmap.img_default_head)
            .build();

    public SportRankingAdapter(Context context, List<SportRanking.UserStepsBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sport_ranking, viewGroup, false);
            holder = new ViewHolder();
            // Fills the holder's annotated fields from the new row; storing the holder as the tag
            // lets recycled rows skip inflation and view lookup.
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SportRanking.UserStepsBean userStepsBean=(SportRanking.UserStepsBean)getItem(i);
        // The rank is derived from the position, not read from the bean: position 0 shows "4" and
        // position 5 shows "9".
        holder.tvRanking.setText(String.valueOf(i+4));
        holder.tvNickname.setText(userStepsBean.getNickname());
        holder.tvStep.setText(String.valueOf(userStepsBean.getStep()));
        x.image().bind(holder.imgvHead, userStepsBean.getHeadImg(), this.imageOptions);
        return convertView;
    }

    class ViewHolder {
        @ViewInject(R.id.tv_ranking)
        TextView tvRanking;
        @ViewInject(R.id.imgv_head)
        ImageView imgvHead;
        @ViewInject(R.id.tv_nickname)
        TextView tvNickname;
        @ViewInject(R.id.tv_step)
        TextView tvStep;
    }
}

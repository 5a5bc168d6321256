/*
 * Sets a ListView's height to the sum of every item's measured height plus the dividers between
 * items, so that all rows fit without the list scrolling.
 */
package com.obdetra.sport.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ViewUtil {
    public static void setListViewHeightBasedOnChildren(ListView listView) {
// 获取listview的adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
// 计算子项view 的宽高
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height. A
            // fresh view is built for every item.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
// listView.getDividerHeight()获取子项间分隔符占用的高度
// params.height最后得到整个ListView完整显示需要的高度
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, so 3 rows of 40 px with a 1 px divider give 122. With no
        // rows, max(...,0) keeps the height at 0.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
        listView.setLayoutParams(params);
    }
}

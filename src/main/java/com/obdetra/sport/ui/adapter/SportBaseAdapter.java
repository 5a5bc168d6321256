/*
 * Base for list adapters that holds the context and the data list for subclasses, which supply
 * getView.
 */
package com.obdetra.sport.ui.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器的基类：保存 context 和数据列表，列表可以为 null（按空列表处理）
 */
public abstract class SportBaseAdapter<T> extends BaseAdapter {

    protected Context context;

    protected List<T> dataList;

    public SportBaseAdapter(Context context, List<T> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list shows empty.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when the data changes.
        return position;
    }
}

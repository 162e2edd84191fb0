package com.wt.weiutils.base;

import android.content.Context;

import java.util.List;

/** BaseAdapter for lists whose rows need no shared View.OnClickListener. */
public abstract class ProBaseAdapter<T> extends BaseAdapter<T> {

    public ProBaseAdapter(Context context, List<T> list) {
        super(context, list, null);
    }
}

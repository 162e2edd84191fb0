package com.wt.weiutils.listener;

/** Row taps of a BaseAdapter / ProBaseAdapter list, by adapter position. */
public interface ItemClickListener {
    void onItemClick(int position);

    void onLongClick(int position);
}

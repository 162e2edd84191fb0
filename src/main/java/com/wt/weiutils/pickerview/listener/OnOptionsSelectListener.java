package com.wt.weiutils.pickerview.listener;

import android.view.View;

/** Submit of an OptionsPickerView: the chosen index on each wheel (0 for an empty wheel). */
public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}

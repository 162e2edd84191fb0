/*
 * Receives the zero-based index of the WheelView row a user taps.
 */
package com.wt.weiutils.contrarywind.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}

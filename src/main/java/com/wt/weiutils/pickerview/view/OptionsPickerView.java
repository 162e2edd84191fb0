/*
 * Builds a dialog pinned to the bottom of the screen with three cascading wheels and Cancel/Submit
 * buttons. setPicker stores the second- and third-level lists and fills wheel 1, then fill2 and
 * fill3 refill the lower wheels from the current indices. The selection listeners on wheels 1 and
 * 2 re-run that cascade. Submit passes the three current indices to the listener and then
 * dismisses.
 */
package com.wt.weiutils.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.wt.weiutils.R;
import com.wt.weiutils.contrarywind.view.WheelView;
import com.wt.weiutils.pickerview.adapter.ArrayWheelAdapter;
import com.wt.weiutils.pickerview.listener.OnOptionsSelectListener;

import java.util.Collections;
import java.util.List;

/**
 * A bottom sheet with three linked wheels (e.g. province, city, district) and Cancel/Submit.
 * Choosing on wheel 1 refills wheels 2 and 3 from its entry, choosing on wheel 2 refills wheel 3.
 * Submit reports the three chosen indices (0 for an empty wheel) and closes the sheet.
 */
public class OptionsPickerView<T> {
    private final Dialog dialog;
    private final WheelView wheel1;
    private final WheelView wheel2;
    private final WheelView wheel3;
    /**
     * Null until setPicker runs; level treats a null list as an empty level.
     */
    private List<List<T>> items2;
    private List<List<List<T>>> items3;

    public OptionsPickerView(Context context, final OnOptionsSelectListener listener, String titleText, int titleColor,
                             int submitColor, int cancelColor, int dividerColor, int textColorCenter, int textSize) {
        dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.pickerview_options);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        wheel1 = dialog.findViewById(R.id.options1);
        wheel2 = dialog.findViewById(R.id.options2);
        wheel3 = dialog.findViewById(R.id.options3);
        for (WheelView wheel : new WheelView[]{wheel1, wheel2, wheel3}) {
            wheel.setDividerColor(dividerColor);
            wheel.setTextColorCenter(textColorCenter);
            wheel.setTextSize(textSize);
        }
        // A change on wheel 1 refills wheel 2 and fills wheel 3 for wheel 2's first entry under
        // the new choice.
        wheel1.setOnItemSelectedListener(this::fill2);
        // Wheel 1's current item is read when the event fires, so wheel 3 follows the branch that
        // is chosen now.
        wheel2.setOnItemSelectedListener(index -> fill3(wheel1.getCurrentItem(), index));

        TextView title = dialog.findViewById(R.id.tvTitle);
        title.setText(titleText);
        title.setTextColor(titleColor);
        TextView cancel = dialog.findViewById(R.id.btnCancel);
        cancel.setTextColor(cancelColor);
        cancel.setOnClickListener(v -> dialog.dismiss());
        TextView submit = dialog.findViewById(R.id.btnSubmit);
        submit.setTextColor(submitColor);
        submit.setOnClickListener(v -> {
            // Only indices are reported, so the caller maps them back through the lists it gave
            // setPicker.
            listener.onOptionsSelect(wheel1.getCurrentItem(), wheel2.getCurrentItem(), wheel3.getCurrentItem(), v);
            dialog.dismiss();
        });
    }

    /** Wheel 2 shows options2Items[i1], wheel 3 options3Items[i1][i2]. */
    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        items2 = options2Items;
        items3 = options3Items;
        wheel1.setAdapter(new ArrayWheelAdapter<>(options1Items));
        // With items2 = [[a, b], [c]], wheel 2 shows a and b, and wheel 3 shows items3[0][0].
        fill2(0);
    }

    public void show() {
        dialog.show();
    }

    private void fill2(int i1) {
        wheel2.setAdapter(new ArrayWheelAdapter<>(level(items2, i1)));
        fill3(i1, 0);
    }

    private void fill3(int i1, int i2) {
        wheel3.setAdapter(new ArrayWheelAdapter<>(level(level(items3, i1), i2)));
    }

    /**
     * Returns levels[index], or an empty list when the list is null, the index is past the end or
     * the entry is null. For example, index 2 of [[x], [y, z]] gives empty. Nesting works because
     * an empty outer level makes any inner lookup empty too.
     */
    private static <E> List<E> level(List<List<E>> levels, int index) {
        return levels != null && index < levels.size() && levels.get(index) != null
                ? levels.get(index) : Collections.<E>emptyList();
    }
}

/*
 * Shows a three-level linked options picker in a Robolectric activity and drives it by clicking
 * row views inside each WheelView. Choosing a row in one wheel must refill the next wheel from the
 * nested lists given to setPicker. Submit must report the three selected indices through the
 * builder's listener, which stores them in chosen, and must close the dialog. Each test calls
 * showPicker first, since the row helpers look up wheels in the dialog it returns.
 */
package com.wt.weiutils.pickerview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wt.weiutils.R;
import com.wt.weiutils.contrarywind.view.WheelView;
import com.wt.weiutils.pickerview.builder.OptionsPickerBuilder;
import com.wt.weiutils.pickerview.view.OptionsPickerView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OptionsPickerTest {
    /**
     * Written only by the select listener when submit is clicked; null until then.
     */
    private int[] chosen;

    /**
     * Relies on a WheelView's first child being a ViewGroup with one clickable view per row, in
     * row order.
     */
    private static void tapRow(Dialog dialog, int wheelId, int row) {
        WheelView wheel = dialog.findViewById(wheelId);
        ((ViewGroup) wheel.getChildAt(0)).getChildAt(row).performClick();
    }

    /**
     * Same layout as tapRow, with each row view being a TextView.
     */
    private static String rowText(Dialog dialog, int wheelId, int row) {
        WheelView wheel = dialog.findViewById(wheelId);
        return ((TextView) ((ViewGroup) wheel.getChildAt(0)).getChildAt(row)).getText().toString();
    }

    private Dialog showPicker() {
        // setup() takes the activity through create, start and resume, so the picker's dialog can
        // be shown from it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OptionsPickerView<String> picker = new OptionsPickerBuilder(activity, (o1, o2, o3, v) -> chosen = new int[]{o1, o2, o3})
                .setTitleText("city")
                .build();
        List<String> provinces = Arrays.asList("P0", "P1");
        List<List<String>> cities = Arrays.asList(Arrays.asList("C00"), Arrays.asList("C10", "C11"));
        // Indexed by province, then city: P1's first city C10 has an empty area list, which
        // anEmptyLevelReportsZero uses.
        List<List<List<String>>> areas = Arrays.asList(
                Collections.singletonList(Arrays.asList("A000")),
                Arrays.asList(Collections.<String>emptyList(), Arrays.asList("A110", "A111")));
        picker.setPicker(provinces, cities, areas);
        picker.show();
        // The picker appears as a Dialog; the shadow hands back the most recently shown one, which
        // is this picker.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void submitReportsTheChosenIndicesOfTheLinkedWheels() {
        Dialog dialog = showPicker();
        tapRow(dialog, R.id.options1, 1);
        // Row 1 of wheel 2 exists only after the refill, since P0 has a single city.
        assertEquals("C11", rowText(dialog, R.id.options2, 1)); // wheel 2 refilled from P1
        tapRow(dialog, R.id.options2, 1);
        assertEquals("A111", rowText(dialog, R.id.options3, 1)); // wheel 3 refilled from C11
        tapRow(dialog, R.id.options3, 1);

        dialog.findViewById(R.id.btnSubmit).performClick();
        // Traced: P1 is index 1, C11 is index 1, A111 is index 1.
        assertArrayEquals(new int[]{1, 1, 1}, chosen);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void anEmptyLevelReportsZero() {
        Dialog dialog = showPicker();
        tapRow(dialog, R.id.options1, 1);
        tapRow(dialog, R.id.options2, 1);
        tapRow(dialog, R.id.options3, 1);
        // Expected result: P1 stays 1, C10 gives 0, and the emptied third wheel reports 0 instead
        // of its earlier 1.
        tapRow(dialog, R.id.options2, 0); // C10 has no areas: wheel 3 empties

        dialog.findViewById(R.id.btnSubmit).performClick();
        assertArrayEquals(new int[]{1, 0, 0}, chosen);
    }
}

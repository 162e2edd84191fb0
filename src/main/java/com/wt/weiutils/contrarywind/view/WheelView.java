/*
 * Shows adapter items as a vertical LinearLayout of TextViews inside a ScrollView. setAdapter
 * rebuilds every row, and each row's click handler calls select with its own index. select sets
 * currentItem, reapplies the styling and notifies the listener. Every style setter stores its
 * value and then calls restyle, which reapplies size, padding, colour and typeface to all rows, so
 * setters work before or after setAdapter.
 */
package com.wt.weiutils.contrarywind.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.wt.weiutils.contrarywind.adapter.WheelAdapter;
import com.wt.weiutils.contrarywind.interfaces.IPickerViewData;
import com.wt.weiutils.contrarywind.listener.OnItemSelectedListener;

/**
 * A one-column picker: a scrolling list of text rows, one of them selected (index 0 at first).
 * Tapping a row selects it and reports its index. The selected row is drawn in the center
 * colour and typeface, the others in the outer ones.
 */
public class WheelView extends ScrollView {
    /**
     * The ScrollView's single child; every row is a TextView inside it, which restyle relies on
     * when it casts.
     */
    private final LinearLayout rows;
    private WheelAdapter<?> adapter;
    private OnItemSelectedListener onItemSelectedListener;
    /**
     * Set only by setAdapter (to 0) and select (to a row's index).
     */
    private int currentItem;
    private int textColorOut = 0xFFA8A8A8;
    private int textColorCenter = 0xFF2A2A2A;
    private Typeface outerTypeface = Typeface.DEFAULT;
    private Typeface centerTypeface = Typeface.DEFAULT;
    /**
     * Text size in sp, and the base for the row padding in restyle.
     */
    private float textSizeSp = 18;
    private float lineSpacingMultiplier = 1.6f;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Resets the selection to 0 without telling the listener; a null adapter fails at
     * getItemsCount.
     */
    public void setAdapter(WheelAdapter<?> adapter) {
        this.adapter = adapter;
        currentItem = 0;
        rows.removeAllViews();
        for (int i = 0; i < adapter.getItemsCount(); i++) {
            // Each row captures its own index for its click handler.
            final int index = i;
            TextView row = new TextView(getContext());
            row.setGravity(Gravity.CENTER);
            // Row texts are read only here, so later changes to the adapter's data are not shown
            // until setAdapter is called again.
            row.setText(textOf(adapter.getItem(i)));
            row.setOnClickListener(v -> select(index));
            rows.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        // New rows pick up the current size, colours and typefaces.
        restyle();
        // Returns to the top, since the old scroll offset may exceed the new content.
        scrollTo(0, 0);
    }

    public WheelAdapter<?> getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    /** A list has no ends to join, so it is never cyclic: the rows are shown once. */
    public void setCyclic(boolean cyclic) {
    }

    public void setLineSpacingMultiplier(float lineSpacingMultiplier) {
        this.lineSpacingMultiplier = lineSpacingMultiplier;
        restyle();
    }

    public void setTextSize(float sp) {
        this.textSizeSp = sp;
        restyle();
    }

    public void setTextColorOut(int color) {
        this.textColorOut = color;
        restyle();
    }

    public void setTextColorCenter(int color) {
        this.textColorCenter = color;
        restyle();
    }

    public void setOuterTypeface(Typeface typeface) {
        this.outerTypeface = typeface;
        restyle();
    }

    public void setCenterTypeface(Typeface typeface) {
        this.centerTypeface = typeface;
        restyle();
    }

    /** Colour of the line between rows. */
    public void setDividerColor(int color) {
        // A 1×1 drawable; LinearLayout draws it as a 1 px line between rows, not before the first
        // row or after the last.
        GradientDrawable line = new GradientDrawable();
        line.setColor(color);
        line.setSize(1, 1);
        rows.setDividerDrawable(line);
        rows.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
    }

    /**
     * Fires the listener even when the tapped row is already selected.
     */
    private void select(int index) {
        currentItem = index;
        restyle();
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(index);
        }
    }

    private void restyle() {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp, getResources().getDisplayMetrics());
        // Splits the extra line height between top and bottom. For 18 sp at a scale of 2 the text
        // is 36 px, and a multiplier of 1.6 gives 36 × 0.6 / 2 = 10.8, which is cut to 10 px on
        // each side.
        int pad = (int) (px * (lineSpacingMultiplier - 1) / 2);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView row = (TextView) rows.getChildAt(i);
            // Only the row at currentItem gets the center colour and typeface; every other row
            // gets the outer ones.
            boolean selected = i == currentItem;
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
            row.setPadding(0, pad, 0, pad);
            row.setTextColor(selected ? textColorCenter : textColorOut);
            row.setTypeface(selected ? centerTypeface : outerTypeface);
        }
    }

    /**
     * Items that implement IPickerViewData supply their own text; any other item uses
     * String.valueOf, which turns null into "null".
     */
    private static String textOf(Object item) {
        return item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
    }
}

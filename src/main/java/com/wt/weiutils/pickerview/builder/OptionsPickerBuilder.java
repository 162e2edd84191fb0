/*
 * Stores picker settings in fields that start with defaults, and each setter returns the builder
 * so calls chain. build passes the current values, in a fixed order, to one OptionsPickerView
 * constructor. Nothing is validated, and each build call creates a new view that shares the same
 * listener.
 */
package com.wt.weiutils.pickerview.builder;

import android.content.Context;

import com.wt.weiutils.pickerview.listener.OnOptionsSelectListener;
import com.wt.weiutils.pickerview.view.OptionsPickerView;

/** Sets up an OptionsPickerView: title, colours and text size, and who hears Submit. */
public class OptionsPickerBuilder {
    private final Context context;
    private final OnOptionsSelectListener listener;
    /**
     * The title is empty unless it is set.
     */
    private String titleText = "";
    /**
     * Colours are ARGB ints; the 0xFF top byte makes each default fully opaque.
     */
    private int titleColor = 0xFF000000;
    private int submitColor = 0xFF057DFF;
    private int cancelColor = 0xFF057DFF;
    private int dividerColor = 0xFFD5D5D5;
    private int textColorCenter = 0xFF2A2A2A;
    /**
     * In sp; the default of 18 matches WheelView's own default text size.
     */
    private int contentTextSize = 18;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public OptionsPickerBuilder setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }

    public OptionsPickerBuilder setTitleColor(int titleColor) {
        this.titleColor = titleColor;
        return this;
    }

    public OptionsPickerBuilder setSubmitColor(int submitColor) {
        this.submitColor = submitColor;
        return this;
    }

    public OptionsPickerBuilder setCancelColor(int cancelColor) {
        this.cancelColor = cancelColor;
        return this;
    }

    public OptionsPickerBuilder setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        return this;
    }

    public OptionsPickerBuilder setTextColorCenter(int textColorCenter) {
        this.textColorCenter = textColorCenter;
        return this;
    }

    /** Text size of the wheel rows, in sp. */
    public OptionsPickerBuilder setContentTextSize(int contentTextSize) {
        this.contentTextSize = contentTextSize;
        return this;
    }

    /**
     * The item type T is inferred from the caller's assignment, because the builder itself holds
     * no items.
     */
    public <T> OptionsPickerView<T> build() {
        // All of these colour arguments are ints, so swapping two of them would still compile;
        // their order must follow the constructor's parameter order.
        return new OptionsPickerView<>(context, listener, titleText, titleColor, submitColor, cancelColor,
                dividerColor, textColorCenter, contentTextSize);
    }
}

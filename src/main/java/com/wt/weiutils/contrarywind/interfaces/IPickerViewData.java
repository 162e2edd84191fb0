package com.wt.weiutils.contrarywind.interfaces;

/** An item that tells a WheelView the text of its row. */
public interface IPickerViewData {
    String getPickerViewText();
}

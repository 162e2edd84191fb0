// Stand-in for SmartRefreshLayout 1.x's DefaultRefreshFooterCreator.
package com.scwang.smartrefresh.layout.api;

import android.content.Context;
import android.view.View;

/** Builds the view shown at the bottom while a load-more runs. */
public interface DefaultRefreshFooterCreator {
    View createRefreshFooter(Context context, RefreshLayout layout);
}

// Stand-in for SmartRefreshLayout 1.x's DefaultRefreshHeaderCreator.
package com.scwang.smartrefresh.layout.api;

import android.content.Context;
import android.view.View;

/** Builds the view shown at the top while a refresh runs. */
public interface DefaultRefreshHeaderCreator {
    View createRefreshHeader(Context context, RefreshLayout layout);
}

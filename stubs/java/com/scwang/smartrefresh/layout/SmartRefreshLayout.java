// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh:SmartRefreshLayout, not served by the registry).
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Holds the content view given in XML and runs the refresh and load-more listeners.
 * A refresh or load-more is started by autoRefresh()/autoLoadMore() (there is no drag gesture);
 * the header or footer from the default creators shows until the matching finish call.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static DefaultRefreshHeaderCreator headerCreator;
    private static DefaultRefreshFooterCreator footerCreator;

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableLoadMore = true;
    private boolean noMoreData;
    private boolean refreshing;
    private boolean loading;
    private View header;
    private View footer;

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        headerCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        footerCreator = creator;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
    }

    /** Starts a refresh (as a pull down would): shows the header and calls the refresh listener. */
    public void autoRefresh() {
        if (refreshing || loading) {
            return;
        }
        refreshing = true;
        // A refresh starts the list again, so load-more may run again afterwards.
        noMoreData = false;
        if (header == null && headerCreator != null) {
            header = headerCreator.createRefreshHeader(getContext(), this);
            addView(header, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        }
        show(header, true);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    /**
     * Starts a load-more (as a pull up at the end would): shows the footer and calls the
     * load-more listener, unless load-more is disabled or there is no more data.
     */
    public void autoLoadMore() {
        if (refreshing || loading || !enableLoadMore || noMoreData) {
            return;
        }
        loading = true;
        if (footer == null && footerCreator != null) {
            footer = footerCreator.createRefreshFooter(getContext(), this);
            if (footer.getLayoutParams() == null) {
                footer.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
            }
            addView(footer);
        }
        show(footer, true);
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(this);
        }
    }

    public void finishRefresh() {
        refreshing = false;
        show(header, false);
    }

    public void finishLoadMore() {
        loading = false;
        show(footer, false);
    }

    /** Ends the load-more and refuses further ones until the next refresh. */
    public void finishLoadMoreWithNoMoreData() {
        finishLoadMore();
        noMoreData = true;
    }

    private static void show(View view, boolean shown) {
        if (view != null) {
            view.setVisibility(shown ? VISIBLE : GONE);
        }
    }
}

// Stand-in for XBanner androidx (com.github.xiaohaibin:XBanner, not served by the registry): a ViewPager of banner pages.
package com.stx.xhb.androidx;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.stx.xhb.androidx.entity.BaseBannerInfo;
import com.stx.xhb.androidx.transformers.Transformer;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one page per item of the data given to setBannerData: the item layout given there, or an
 * ImageView. The XBannerAdapter fills each page; a tap on a page goes to the OnItemClickListener.
 * Animation and auto-play settings are only kept (pages change by swiping).
 */
public class XBanner extends FrameLayout {

    public interface XBannerAdapter {
        void loadBanner(XBanner banner, Object model, View view, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(XBanner banner, Object model, View view, int position);
    }

    private final ViewPager pager;
    private final List<View> pages = new ArrayList<>();
    private List<? extends BaseBannerInfo> data = new ArrayList<>();
    private XBannerAdapter adapter;
    private OnItemClickListener itemClickListener;
    private Transformer transformer;
    private int pageChangeDuration;
    private int autoPlayTime;
    private int slideScrollMode;
    private boolean allowUserScrollable;
    private boolean autoPlayAble;

    public XBanner(Context context) {
        this(context, null);
    }

    public XBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setBannerData(List<? extends BaseBannerInfo> models) {
        setBannerData(0, models);
    }

    /** Builds one page per model from layoutRes (0: an ImageView) and shows the first. */
    public void setBannerData(int layoutRes, List<? extends BaseBannerInfo> models) {
        data = models;
        pages.clear();
        for (int i = 0; i < models.size(); i++) {
            View page;
            if (layoutRes != 0) {
                page = LayoutInflater.from(getContext()).inflate(layoutRes, pager, false);
            } else {
                ImageView image = new ImageView(getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                page = image;
            }
            final int position = i;
            page.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(this, data.get(position), v, position);
                }
            });
            pages.add(page);
        }
        bindPages();
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = pages.get(position);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    public void loadImage(XBannerAdapter adapter) {
        this.adapter = adapter;
        bindPages();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Only stored here: this stub's ViewPager never gets a page transformer, whereas XBanner
     * applies the chosen Transformer as the page-change animation.
     */
    public void setPageTransformer(Transformer transformer) {
        this.transformer = transformer;
    }

    public void setPageChangeDuration(int duration) {
        pageChangeDuration = duration;
    }

    public void setAutoPalyTime(int time) {
        autoPlayTime = time;
    }

    public void setSlideScrollMode(int mode) {
        slideScrollMode = mode;
    }

    /**
     * Only stored here: swiping stays possible even when false, unlike XBanner, which then blocks
     * the user from scrolling the pages.
     */
    public void setAllowUserScrollable(boolean allow) {
        allowUserScrollable = allow;
    }

    /**
     * Only stored here: pages never turn by themselves in this stub, while XBanner turns them on a
     * timer when auto-play is on.
     */
    public void setAutoPlayAble(boolean autoPlay) {
        autoPlayAble = autoPlay;
    }

    private void bindPages() {
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < pages.size(); i++) {
            adapter.loadBanner(this, data.get(i), pages.get(i), i);
        }
    }
}

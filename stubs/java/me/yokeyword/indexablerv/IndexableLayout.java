// Stand-in for IndexableRecyclerView's IndexableLayout (me.yokeyword:indexablerecyclerview, not served by the registry).
package me.yokeyword.indexablerv;

import android.content.Context;
import android.graphics.Color;
import android.icu.text.AlphabeticIndex;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A RecyclerView of the header adapters' rows, then the adapter's items grouped under a title row
 * per index letter, with an index bar on the right that scrolls to a group. The letter is the
 * initial of getFieldIndexBy() in pinyin order (Android's ICU alphabetic index for Chinese), or "#"
 * when it is not a letter; "#" comes last.
 */
public class IndexableLayout extends FrameLayout {

    public static final int MODE_FAST = 0;

    private static final int TYPE_TITLE = Integer.MAX_VALUE;
    private static final int TYPE_CONTENT = Integer.MAX_VALUE - 1;

    private final RecyclerView recycler;
    private final LinearLayout indexBar;
    private final List<Row> rows = new ArrayList<>();
    private final Map<String, Integer> indexPositions = new LinkedHashMap<>();
    private final List<IndexableHeaderAdapter<?>> headers = new ArrayList<>();
    private final RowAdapter rowAdapter = new RowAdapter();
    private IndexableAdapter<?> adapter;
    private TextView overlay;
    private final Runnable hideOverlay = () -> overlay.setVisibility(GONE);
    private int compareMode = MODE_FAST;

    private static class Row {
        int type;
        String title;
        Object entity;
        int originalPosition;
    }

    public IndexableLayout(Context context) {
        this(context, null);
    }

    public IndexableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        recycler = new RecyclerView(context);
        addView(recycler, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indexBar = new LinearLayout(context);
        indexBar.setOrientation(LinearLayout.VERTICAL);
        addView(indexBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.CENTER_VERTICAL));
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recycler.setLayoutManager(layoutManager);
    }

    public <T extends IndexableEntity> void setAdapter(IndexableAdapter<T> adapter) {
        this.adapter = adapter;
        adapter.layout = this;
        recycler.setAdapter(rowAdapter);
        rebuild();
    }

    public <T> void addHeaderAdapter(IndexableHeaderAdapter<T> header) {
        headers.add(header);
        rebuild();
    }

    /**
     * Kept but ignored: rebuild() always groups by initial letter and keeps the input order within
     * a letter, which matches the library's MODE_FAST; any other mode changes nothing in this
     * stub.
     */
    public void setCompareMode(int mode) {
        compareMode = mode;
    }

    /** Shows the tapped index letter large in the middle for a moment. */
    public void setOverlayStyle_Center() {
        if (overlay != null) {
            return;
        }
        overlay = new TextView(getContext());
        overlay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        overlay.setTextColor(Color.WHITE);
        overlay.setBackgroundColor(Color.parseColor("#99000000"));
        overlay.setGravity(Gravity.CENTER);
        overlay.setVisibility(GONE);
        int size = dp(72);
        addView(overlay, new LayoutParams(size, size, Gravity.CENTER));
    }

    /** Lays the rows out again from the header adapters and the adapter's items. */
    void rebuild() {
        rows.clear();
        indexPositions.clear();
        for (IndexableHeaderAdapter<?> header : headers) {
            indexPositions.put(header.index, rows.size());
            if (adapter != null && header.indexTitle != null) {
                rows.add(titleRow(header.indexTitle));
            }
            for (Object item : header.datas) {
                Row row = new Row();
                row.type = header.getItemViewType();
                row.entity = item;
                row.originalPosition = -1;
                rows.add(row);
            }
        }
        if (adapter != null) {
            List<Integer> order = new ArrayList<>();
            List<String> letters = new ArrayList<>();
            for (int i = 0; i < adapter.datas.size(); i++) {
                IndexableEntity entity = adapter.datas.get(i);
                String letter = letterOf(entity.getFieldIndexBy());
                entity.setFieldPinyinIndexBy(letter);
                letters.add(letter);
                order.add(i);
            }
            // Stable: items keep their order within a letter.
            Collections.sort(order, (a, b) -> sortKey(letters.get(a)).compareTo(sortKey(letters.get(b))));
            String previous = null;
            for (int i : order) {
                String letter = letters.get(i);
                if (!letter.equals(previous)) {
                    indexPositions.put(letter, rows.size());
                    rows.add(titleRow(letter));
                    previous = letter;
                }
                Row row = new Row();
                row.type = TYPE_CONTENT;
                row.entity = adapter.datas.get(i);
                row.originalPosition = i;
                rows.add(row);
            }
        }
        rowAdapter.notifyDataSetChanged();
        buildIndexBar();
    }

    private static String letterOf(String text) {
        if (text == null || text.isEmpty()) {
            return "#";
        }
        String label = PINYIN.getBucket(PINYIN.getBucketIndex(text)).getLabel();
        return label.length() == 1 && label.charAt(0) >= 'A' && label.charAt(0) <= 'Z' ? label : "#";
    }

    private static String sortKey(String letter) {
        return "#".equals(letter) ? "\uffff" : letter;
    }

    private static final AlphabeticIndex.ImmutableIndex<?> PINYIN =
            new AlphabeticIndex<>(Locale.SIMPLIFIED_CHINESE).buildImmutableIndex();

    private static Row titleRow(String title) {
        Row row = new Row();
        row.type = TYPE_TITLE;
        row.title = title;
        return row;
    }

    private void buildIndexBar() {
        indexBar.removeAllViews();
        for (Map.Entry<String, Integer> entry : indexPositions.entrySet()) {
            TextView letter = new TextView(getContext());
            letter.setText(entry.getKey());
            letter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            letter.setGravity(Gravity.CENTER);
            letter.setPadding(dp(6), dp(2), dp(6), dp(2));
            int position = entry.getValue();
            // Each letter reacts only to a tap, so sliding a finger along the bar does nothing
            // here, unlike the library's index bar, which follows the finger.
            letter.setOnClickListener(v -> {
                scrollTo(position);
                showOverlay(entry.getKey());
            });
            indexBar.addView(letter);
        }
    }

    private void scrollTo(int position) {
        RecyclerView.LayoutManager layoutManager = recycler.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            recycler.scrollToPosition(position);
        }
    }

    private void showOverlay(String letter) {
        if (overlay == null) {
            return;
        }
        overlay.setText(letter);
        overlay.setVisibility(VISIBLE);
        removeCallbacks(hideOverlay);
        postDelayed(hideOverlay, 500);
    }

    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return rows.size();
        }

        @Override
        public int getItemViewType(int position) {
            return rows.get(position).type;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_TITLE) {
                return adapter.onCreateTitleViewHolder(parent);
            }
            if (viewType == TYPE_CONTENT) {
                return adapter.onCreateContentViewHolder(parent);
            }
            return headerOfType(viewType).onCreateContentViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Row row = rows.get(position);
            if (row.type == TYPE_TITLE) {
                adapter.onBindTitleViewHolder(holder, row.title);
            } else if (row.type == TYPE_CONTENT) {
                IndexableAdapter typed = adapter;
                typed.onBindContentViewHolder(holder, (IndexableEntity) row.entity);
                holder.itemView.setOnClickListener(v -> {
                    if (typed.contentClickListener != null) {
                        typed.contentClickListener.onItemClick(v, row.originalPosition,
                                holder.getAdapterPosition(), row.entity);
                    }
                });
            } else {
                IndexableHeaderAdapter header = headerOfType(row.type);
                header.onBindContentViewHolder(holder, row.entity);
            }
        }

        private IndexableHeaderAdapter<?> headerOfType(int viewType) {
            for (IndexableHeaderAdapter<?> header : headers) {
                if (header.getItemViewType() == viewType) {
                    return header;
                }
            }
            throw new IllegalStateException("no header adapter of view type " + viewType);
        }
    }
}

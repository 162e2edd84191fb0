// Stand-in for IndexableRecyclerView's IndexableAdapter (me.yokeyword:indexablerecyclerview, not served by the registry).
package me.yokeyword.indexablerv;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** The items of an IndexableLayout: title rows (one per index letter) and content rows. */
public abstract class IndexableAdapter<T extends IndexableEntity> {

    public interface OnItemContentClickListener<T> {
        void onItemClick(View v, int originalPosition, int currentPosition, T entity);
    }

    List<T> datas = new ArrayList<>();
    OnItemContentClickListener<T> contentClickListener;
    IndexableLayout layout;

    public abstract RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent);

    public abstract void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle);

    public abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, T entity);

    /** Replaces the items; the layout groups them again. */
    public void setDatas(List<T> datas) {
        this.datas = datas;
        if (layout != null) {
            layout.rebuild();
        }
    }

    public void setOnItemContentClickListener(OnItemContentClickListener<T> listener) {
        contentClickListener = listener;
    }
}

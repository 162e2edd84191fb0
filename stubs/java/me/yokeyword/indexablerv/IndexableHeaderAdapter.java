// Stand-in for IndexableRecyclerView's IndexableHeaderAdapter (me.yokeyword:indexablerecyclerview, not served by the registry).
package me.yokeyword.indexablerv;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Rows shown above the indexed list under their own title row (indexTitle) and index-bar entry
 * (index). getItemViewType() must differ between header adapters of one layout.
 */
public abstract class IndexableHeaderAdapter<T> {

    final String index;
    final String indexTitle;
    final List<T> datas;

    public IndexableHeaderAdapter(String index, String indexTitle, List<T> datas) {
        this.index = index;
        this.indexTitle = indexTitle;
        this.datas = datas;
    }

    public abstract int getItemViewType();

    public abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent);

    public abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, T entity);
}

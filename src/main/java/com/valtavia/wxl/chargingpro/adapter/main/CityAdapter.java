/*
 * Supplies row views for an indexed city list, where the IndexableAdapter base asks for two kinds
 * of holder: title rows showing an index string and content rows showing one city's name. Each
 * onCreate method inflates its own layout and wraps it in a matching private holder. Each onBind
 * method casts the holder back to that type, so the casts hold only while the base adapter passes
 * title holders to the title bind and content holders to the content bind.
 */
package com.valtavia.wxl.chargingpro.adapter.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtavia.wxl.chargingpro.R;
import com.valtavia.wxl.chargingpro.info.CityInfo;

import me.yokeyword.indexablerv.IndexableAdapter;

public class CityAdapter extends IndexableAdapter<CityInfo.ListDTO.CityDTO> {

    private LayoutInflater mInflater;

    public CityAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent) {
        // Passing the parent with attachToRoot false gives the row layout parameters from the
        // RecyclerView without adding it, because the RecyclerView attaches rows itself.
        View view = mInflater.inflate(R.layout.item_contact_index, parent, false);
        return new IndexVH(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
        View view = mInflater.inflate(R.layout.item_contact, parent, false);
        return new ContentVH(view);
    }

    @Override
    public void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle) {
        ((IndexVH) holder).tv.setText(indexTitle);
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, CityInfo.ListDTO.CityDTO city) {
        // The cast depends on this holder having been built by onCreateContentViewHolder.
        ContentVH vh = (ContentVH) holder;
        vh.tvName.setText(city.getName());
    }

    private class IndexVH extends RecyclerView.ViewHolder {

        TextView tv;

        public IndexVH(View itemView) {
            super(itemView);
            // The label is looked up once here, so each rebind of a recycled row only sets text.
            tv = itemView.findViewById(R.id.tv_index);
        }
    }

    private class ContentVH extends RecyclerView.ViewHolder {

        TextView tvName;

        public ContentVH(View itemView) {
            super(itemView);
            // The label is looked up once per holder, so binding a recycled row costs one setText.
            tvName = itemView.findViewById(R.id.tv_name);
        }
    }
}

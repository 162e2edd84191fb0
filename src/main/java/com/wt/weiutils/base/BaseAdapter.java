package com.wt.weiutils.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.wt.weiutils.listener.ItemClickListener;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

/**
 * RecyclerView adapter over the list the screen passes in. The screen keeps that list and reads it
 * by position, so updateDataClear / updateData change that very list and never swap it.
 * A bind with payloads (notifyItemChanged(pos, payload)) goes to onUpdateHolder; a full bind to
 * onBindViewHolder(holder, position). Row taps go to the ItemClickListener set by getListener.
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<T> list;
    private final View.OnClickListener click;
    private final LayoutInflater inflater;
    private final DecimalFormat df = new DecimalFormat("#0.00000");
    private ItemClickListener listener;

    public BaseAdapter(Context context, List<T> list, View.OnClickListener click) {
        this.context = context;
        this.list = list;
        this.click = click;
        this.inflater = LayoutInflater.from(context);
        df.setRoundingMode(RoundingMode.UP);
    }

    public abstract RecyclerView.ViewHolder onCreateView(ViewGroup parent, int viewType);

    public abstract void onUpdateHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads);

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder holder = onCreateView(parent, viewType);
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getBindingAdapterPosition();
            if (listener != null && pos != RecyclerView.NO_POSITION) {
                listener.onItemClick(pos);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            int pos = holder.getBindingAdapterPosition();
            if (listener == null || pos == RecyclerView.NO_POSITION) {
                return false;
            }
            listener.onLongClick(pos);
            return true;
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            onUpdateHolder(holder, position, payloads);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /** Replaces the rows: the screen's list is cleared and refilled (unless it is the same list). */
    public void updateDataClear(List<T> data) {
        if (data != list) {
            list.clear();
            if (data != null) {
                list.addAll(data);
            }
        }
        notifyDataSetChanged();
    }

    /** Appends a page of rows to the screen's list. */
    public void updateData(List<T> data) {
        if (data != null) {
            list.addAll(data);
        }
        notifyDataSetChanged();
    }

    /** Sets the row tap listener (the name is the library's). */
    public void getListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public Context getContext() {
        return context;
    }

    public List<T> getList() {
        return list;
    }

    public View.OnClickListener getClick() {
        return click;
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    /** Five decimals, rounded away from zero (as ProActivity.df). */
    public DecimalFormat getDf() {
        return df;
    }
}

package com.lanmerix.soft.route_new.utils.adpater;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A RecyclerView adapter with one row layout for every item of a list: subclasses fill a row in
 * convert. The list is kept by reference, so changes to it show after notifyDataSetChanged.
 */
public abstract class RecyclerCommonAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {

    private final Context adapterContext;
    private final int adapterLayoutId;
    private final List<T> adapterDatas;
    private OnItemClickListener adapterItemClickListener;

    public RecyclerCommonAdapter(Context context, int layoutId, List<T> datas) {
        adapterContext = context;
        adapterLayoutId = layoutId;
        adapterDatas = datas;
    }

    public abstract void convert(RecyclerViewHolder holder, T t);

    @Override
    public RecyclerViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(adapterContext).inflate(adapterLayoutId, parent, false);
        final RecyclerViewHolder holder = new RecyclerViewHolder(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (adapterItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    adapterItemClickListener.onItemClick(parent, v, position);
                }
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                if (adapterItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    return adapterItemClickListener.onItemLongClick(parent, v, position);
                }
                return false;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        convert(holder, adapterDatas.get(position));
    }

    @Override
    public int getItemCount() {
        return adapterDatas == null ? 0 : adapterDatas.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        adapterItemClickListener = onItemClickListener;
    }
}

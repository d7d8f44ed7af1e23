/*
 * Fills each list row from an ItemDto. Rows with a nonzero image id get a white background and a
 * visible more arrow; rows whose image id is 0 get a grey background with the arrow hidden. Both
 * kinds set the same text and image views.
 */
package com.lanmerix.soft.route_new.my;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.lanmerix.soft.common.utils.CommAdapter.BaseViewHolder;
import com.lanmerix.soft.common.utils.CommAdapter.CommonAdapter;
import com.lanmerix.soft.route_new.R;
import com.lanmerix.soft.route_new.bean.ItemDto;

import java.util.List;

/**
 * 列表适配器
 */
public class MyAdapter extends CommonAdapter<ItemDto>{
    Context context;
    public MyAdapter(Context context, List<ItemDto> list, int layoutId) {
        super(context, list, layoutId);
        this.context=context;
    }

    static  class Item{

        /**
         * ITEM and SECTION are the two type values named here; the constructor takes any int, and
         * sectionPosition and listPosition stay 0 until set.
         */
        public static final int ITEM = 0;
        public static final int SECTION = 1;

        public final int type;
        public final String text;

        public int sectionPosition;
        public int listPosition;

        public Item(int type, String text) {
            this.type = type;
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    @Override
    public void convert(BaseViewHolder holder, ItemDto name) {

        // The image id alone chooses the row style; the name is shown the same way in both
        // branches.
        if(name.getImagID()!=0){
            holder.setText(R.id.tv_list_item,name.getName());
            holder.setImageResource(R.id.iv_list_item,name.getImagID());
            holder.getView(R.id.rl_list_item).setBackgroundColor(Color.parseColor("#FFFFFF"));
            holder.getView(R.id.iv_list_item_more).setVisibility(View.VISIBLE);
        }else{
            holder.setText(R.id.tv_list_item,name.getName());
            holder.setImageResource(R.id.iv_list_item,name.getImagID());
            // INVISIBLE rather than GONE keeps the arrow's space in the row.
            holder.getView(R.id.iv_list_item_more).setVisibility(View.INVISIBLE);
            holder.getView(R.id.rl_list_item).setBackgroundColor(Color.parseColor("#ebebeb"));
        }

    }
}

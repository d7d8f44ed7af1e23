/*
 * Builds a new list of two ItemDto entries on each call, each created by getItem from a caption
 * and a drawable id. Both entries use the setting string and the launcher background drawable.
 */
package com.lanmerix.soft.route_new.utils;

import android.content.Context;

import com.lanmerix.soft.route_new.R;
import com.lanmerix.soft.route_new.bean.ItemDto;

import java.util.ArrayList;

public class ItemDataManager {

    public ArrayList<ItemDto> getDataItems(Context context){
        ArrayList<ItemDto> list = new ArrayList<>();
        list.add(getItem(context.getResources().getString(R.string.setting), R.drawable.ic_launcher_background));
        list.add(getItem(context.getResources().getString(R.string.setting), R.drawable.ic_launcher_background));
        return  list;
    }

    private ItemDto getItem(String caption, int iconID){
        ItemDto dto = new ItemDto();
        dto.setName(caption);
        dto.setImagID(iconID);
        return  dto;
    }
}

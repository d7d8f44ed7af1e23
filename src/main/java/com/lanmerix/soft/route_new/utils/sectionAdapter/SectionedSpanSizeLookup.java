package com.lanmerix.soft.route_new.utils.sectionAdapter;

import android.support.v7.widget.GridLayoutManager;

/**
 * Gives section headers of a BaseEntityAdapter the whole row of the grid, and items one span.
 */
public class SectionedSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private final BaseEntityAdapter adapter;
    private final GridLayoutManager layoutManager;

    public SectionedSpanSizeLookup(BaseEntityAdapter adapter, GridLayoutManager layoutManager) {
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    @Override
    public int getSpanSize(int position) {
        return adapter.isHeader(position) ? layoutManager.getSpanCount() : 1;
    }
}

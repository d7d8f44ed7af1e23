package com.lanmerix.soft.route_new.utils.sectionAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanmerix.soft.route_new.utils.sectionAdapter.entity.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter for sections: each section shows a header row (headerLayout) followed
 * by its item rows (itemLayout). Folded, a section shows at most itemCountForSection items;
 * unfolded, all of them. Subclasses fill headers in convertHeader and items in convertDesc.
 *
 * @param <H> the header type of the sections
 * @param <D> the item type of the sections
 */
public abstract class BaseEntityAdapter<H, D> extends RecyclerView.Adapter<BaseEntityHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private final Context adapterContext;
    private ArrayList<BaseEntity.SectionEntity> adapterSections;
    private final int headerLayout;
    private final int itemLayout;
    private int itemCountForSection = Integer.MAX_VALUE;
    private boolean unfold = true;

    public BaseEntityAdapter(Context context, ArrayList<BaseEntity.SectionEntity> allSectionList,
                             int headerLayout, int itemLayout) {
        this.adapterContext = context;
        this.adapterSections = allSectionList;
        this.headerLayout = headerLayout;
        this.itemLayout = itemLayout;
    }

    public abstract void convertHeader(BaseEntityHolder holder, H header);

    /**
     * @param sectionPos index of the section in the list
     * @param childPos   index of the item within its section
     */
    public abstract void convertDesc(BaseEntityHolder holder, D item, int sectionPos, int childPos);

    /**
     * The number of items a section shows while folded.
     */
    public void setItemCountForSection(int count) {
        this.itemCountForSection = count;
    }

    /**
     * true shows every item of each section, false at most setItemCountForSection items.
     */
    public void setUnfold(boolean unfold) {
        this.unfold = unfold;
    }

    /**
     * Replaces the sections; call notifyDataSetChanged afterwards.
     */
    public void setData(ArrayList<BaseEntity.SectionEntity> allSectionList) {
        this.adapterSections = allSectionList;
    }

    private int shownItemCount(BaseEntity.SectionEntity section) {
        List items = section.getTagInfoList();
        int size = items == null ? 0 : items.size();
        return unfold ? size : Math.min(size, itemCountForSection);
    }

    /**
     * Finds the row at position: {sectionPos, childPos}, where childPos is -1 for the header.
     */
    private int[] locate(int position) {
        int start = 0;
        for (int s = 0; s < adapterSections.size(); s++) {
            int count = shownItemCount(adapterSections.get(s));
            if (position == start) {
                return new int[]{s, -1};
            }
            if (position <= start + count) {
                return new int[]{s, position - start - 1};
            }
            start += count + 1;
        }
        throw new IndexOutOfBoundsException("position " + position);
    }

    /**
     * True when the row at position is a section header.
     */
    public boolean isHeader(int position) {
        return locate(position)[1] == -1;
    }

    @Override
    public int getItemCount() {
        if (adapterSections == null) {
            return 0;
        }
        int count = 0;
        for (BaseEntity.SectionEntity section : adapterSections) {
            count += 1 + shownItemCount(section);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public BaseEntityHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? headerLayout : itemLayout;
        View view = LayoutInflater.from(adapterContext == null ? parent.getContext() : adapterContext)
                .inflate(layout, parent, false);
        return new BaseEntityHolder(view);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(BaseEntityHolder holder, int position) {
        int[] at = locate(position);
        BaseEntity.SectionEntity section = adapterSections.get(at[0]);
        if (at[1] == -1) {
            convertHeader(holder, (H) section.getHeader());
        } else {
            convertDesc(holder, (D) section.getTagInfoList().get(at[1]), at[0], at[1]);
        }
    }
}

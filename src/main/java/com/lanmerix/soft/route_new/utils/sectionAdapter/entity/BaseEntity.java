package com.lanmerix.soft.route_new.utils.sectionAdapter.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The data of a sectioned list: an ordered list of sections, each a header with its items.
 * getAllSectionList gives the live list, so additions to it are seen by whoever holds it.
 */
public class BaseEntity {

    protected ArrayList<SectionEntity> allSectionList;

    public BaseEntity() {
        allSectionList = new ArrayList<>();
    }

    public BaseEntity(ArrayList<SectionEntity> allSectionList) {
        this.allSectionList = allSectionList;
    }

    public ArrayList<SectionEntity> getAllSectionList() {
        return allSectionList;
    }

    /**
     * Appends a section and returns this entity, so calls can be chained.
     */
    public BaseEntity addSectionEntity(SectionEntity sectionEntity) {
        allSectionList.add(sectionEntity);
        return this;
    }

    /**
     * One section: its header object and the list of its items (kept by reference).
     */
    public static class SectionEntity<H, D> {
        private H header;
        private List<D> tagInfoList;

        public SectionEntity(H header, List<D> tagInfoList) {
            this.header = header;
            this.tagInfoList = tagInfoList;
        }

        public H getHeader() {
            return header;
        }

        public List<D> getTagInfoList() {
            return tagInfoList;
        }
    }
}

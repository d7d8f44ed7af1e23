package com.lanmerix.soft.route_new.bean;

/**
 * List-row data object holding a display name string, an integer name id, an image id, a hint text
 * and a boolean dis_ic_right flag.
 */
public class ItemDto {
    public ItemDto() {
    }

    private String name;
    private int imagID;
    private String hint;
    private int nameID;
    /**
     * Explicitly false, matching the boolean default, so a new ItemDto has it false unless
     * setDis_ic_right(true) is called.
     */
    private boolean dis_ic_right=false;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getImagID() {
        return imagID;
    }

    public void setImagID(int imagID) {
        this.imagID = imagID;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public int getNameID() {
        return nameID;
    }

    public void setNameID(int nameID) {
        this.nameID = nameID;
    }

    public boolean isDis_ic_right() {
        return dis_ic_right;
    }

    public void setDis_ic_right(boolean dis_ic_right) {
        this.dis_ic_right = dis_ic_right;
    }
}

/*
 * Mutable holder for one menu entry: an int icon value, its label text, and a flag for whether it
 * is marked new.
 */
package cn.dorralia.mooc.entities;

/**
 * description：空间菜单项
 */
public class MoocSpcEntiy {

    private int icon;
    private String text;
    private boolean isNew;

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        this.isNew = aNew;
    }
}

/*
 * A teaching resource entry with a name, an id, a type code, a url and a check flag. The url and
 * check have setters, so a caller can swap the address or mark the entry as selected.
 */
package cn.dorralia.mooc.model;

/**
 * description：教学视频
 */
public class LessonVideoModel {

    private String name;
    private String resId;
    // 2 视频
    private String type;
    private String resUrl;
    private boolean check;

    public String getName() {
        return name;
    }

    public String getResId() {
        return resId;
    }

    public String getType() {
        return type;
    }

    public String getResUrl() {
        return resUrl;
    }

    public void setResUrl(String resUrl) {
        this.resUrl = resUrl;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}

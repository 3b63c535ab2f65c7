/*
 * One row of a profile or security list: display name, value, hint text and the id of the chosen
 * option. All four are strings with getters and setters, so callers build and change rows
 * directly.
 */
package cn.dorralia.mooc.model;

/**
 * description：资料/安全列表的一行：名称、值、提示文字和选中项的id
 */
public class MyAccountBean {

    private String id;
    private String name;
    private String value;
    private String hintVal;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getHintVal() {
        return hintVal;
    }

    public void setHintVal(String hintVal) {
        this.hintVal = hintVal;
    }
}

/*
 * A class group or exam type with a string id, two name fields and a check flag.
 */
package cn.dorralia.mooc.model;

/**
 * description：班级（群组）或考试类型
 */
public class GroupInClassModel {

    private String id;
    private String gName;
    private String name;
    /**
     * The only field with a setter. It is false until setCheck is called.
     */
    private boolean check;

    public String getId() {
        return id;
    }

    public String getgName() {
        return gName;
    }

    public String getName() {
        return name;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}

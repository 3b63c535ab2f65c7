/*
 * Plain Serializable holder for four String fields about a group, each with a getter and a setter
 * that do no checks, so any field may be null.
 */
package cn.dorralia.mooc.model;

import java.io.Serializable;

public class GroupDetailModel implements Serializable {

    private String dynamicCode;
    private String gName;
    private String groupType;
    private String groupQr;

    public String getDynamicCode() {
        return dynamicCode;
    }

    public void setDynamicCode(String dynamicCode) {
        this.dynamicCode = dynamicCode;
    }

    /**
     * The accessor names keep the field's lowercase g, as getgName and setgName.
     */
    public String getgName() {
        return gName;
    }

    public void setgName(String gName) {
        this.gName = gName;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public String getGroupQr() {
        return groupQr;
    }

    public void setGroupQr(String groupQr) {
        this.groupQr = groupQr;
    }
}

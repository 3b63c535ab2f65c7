/*
 * Carries the identifiers and labels of one in-class exercise: subject name, device name, sub3Id,
 * partId, chapterId and isSpecial, all as Strings with plain accessors.
 */
package cn.dorralia.mooc.model;

import java.io.Serializable;

/**
 * description：随堂练习
 */

public class ExerciseModel implements Serializable {

    private String subjectName;
    private String deviceName;
    private String sub3Id;
    private String partId;
    private String chapterId;

    public String getIsSpecial() {
        return isSpecial;
    }

    public void setIsSpecial(String isSpecial) {
        this.isSpecial = isSpecial;
    }

    /**
     * isSpecial is a String, not a boolean, so callers test it by string comparison, and it is
     * null when unset.
     */
    private String isSpecial;

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getPartId() {
        return partId;
    }

    public void setPartId(String partId) {
        this.partId = partId;
    }

    public String getSub3Id() {
        return sub3Id;
    }

    public void setSub3Id(String sub3Id) {
        this.sub3Id = sub3Id;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

}

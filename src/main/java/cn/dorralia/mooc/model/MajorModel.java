/*
 * Read-only pair of a major's id and name. Nothing in the class assigns the private fields, so
 * they stay null unless set reflectively or by deserialization.
 */
package cn.dorralia.mooc.model;

import java.io.Serializable;

public class MajorModel implements Serializable {
    private String majorId;
    private String majorName;

    public String getMajorId() {
        return majorId;
    }

    public String getMajorName() {
        return majorName;
    }
}

/*
 * Read-only department record: departmentName and id have getters but no setters, so only
 * reflection-based binding fills them.
 */
package cn.dorralia.mooc.model;

import java.io.Serializable;

/**
 * Description: 学院
 */
public class FacultyModel implements Serializable {

    private String departmentName;

    public String getDepartmentName() {
        return departmentName;
    }

    public int getId() {
        return id;
    }

    private int id;
}

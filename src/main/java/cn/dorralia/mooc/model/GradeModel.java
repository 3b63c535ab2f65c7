/*
 * A grade or category option: a string id and a display name, both read-only.
 */
package cn.dorralia.mooc.model;

/**
 * description：年级/分类
 */
public class GradeModel {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

/*
 * A search filter category with an int id, a name and an isMajor flag, all read-only. isMajor
 * stays 0 until filled.
 */
package cn.dorralia.mooc.model;

/**
 * description：搜索筛选：分类
 */
public class SearchKindBean {

    private int id;
    private String name;
    // 1 可选
    private int isMajor;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIsMajor() {
        return isMajor;
    }
}

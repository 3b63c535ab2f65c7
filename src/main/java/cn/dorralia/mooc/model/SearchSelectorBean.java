/*
 * A grade option in search filters: an int id and a name, both read-only.
 */
package cn.dorralia.mooc.model;

/**
 * description：搜索筛选：年级
 */
public class SearchSelectorBean {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

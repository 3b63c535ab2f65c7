/*
 * A major option in search filters with an int id, a name and a cover image url, all read-only.
 */
package cn.dorralia.mooc.model;

/**
 * description：搜索筛选：专业
 */
public class SearchSelectorMajorBean {

    private int id;
    private String name;
    private String coverUrl;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCoverUrl() {
        return coverUrl;
    }
}

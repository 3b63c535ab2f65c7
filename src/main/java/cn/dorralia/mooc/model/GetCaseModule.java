/*
 * A case question's title and its analysis text, both read-only strings.
 */
package cn.dorralia.mooc.model;

/**
 * description：案例题目及解析
 */
public class GetCaseModule {

    private String title;
    private String analysis;

    public String getTitle() {
        return title;
    }

    public String getAnalysis() {
        return analysis;
    }
}

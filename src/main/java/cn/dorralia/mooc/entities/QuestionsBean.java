/*
 * Holds a question title that is exposed through a getter only.
 */
package cn.dorralia.mooc.entities;

/**
 * description：解析列表中的题目
 */
public class QuestionsBean {

    private String title;

    public String getTitle() {
        return title;
    }
}

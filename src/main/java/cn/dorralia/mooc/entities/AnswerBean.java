/*
 * Serializable pair of a question id and the chosen answer. A null answer marks the question as
 * unanswered, which is how the answer-card grid reads it.
 */
package cn.dorralia.mooc.entities;

import java.io.Serializable;

/**
 * description：题目id及作答答案
 */
public class AnswerBean implements Serializable {

    private String qId;
    private String answer;

    public String getqId() {
        return qId;
    }

    public void setqId(String qId) {
        this.qId = qId;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}

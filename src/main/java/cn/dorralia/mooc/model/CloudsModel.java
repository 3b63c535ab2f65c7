/*
 * Models a paper as nested lists. A CloudsModel with paperId and two subject-type ids holds
 * PaperRuleLineList groups, and each group holds TpaperSubjectLineList questions with content,
 * type code, options and id as strings. The nested types are inner, not static, classes, so each
 * instance is tied to an enclosing instance, and plain code must create one through its enclosing
 * object, for example outer.new PaperRuleLineList().
 */
package cn.dorralia.mooc.model;

import java.io.Serializable;
import java.util.List;

/**
 * description：试卷实体
 */

public class CloudsModel implements Serializable {
    private String subjectTypeParentIdFour;
    private String subjectTypeParentIdFive;

    public String getSubjectTypeParentIdFour() {
        return subjectTypeParentIdFour;
    }

    public void setSubjectTypeParentIdFour(String subjectTypeParentIdFour) {
        this.subjectTypeParentIdFour = subjectTypeParentIdFour;
    }

    public String getSubjectTypeParentIdFive() {
        return subjectTypeParentIdFive;
    }

    public void setSubjectTypeParentIdFive(String subjectTypeParentIdFive) {
        this.subjectTypeParentIdFive = subjectTypeParentIdFive;
    }

    public List<PaperRuleLineList> getPaperRuleLineList() {
        return paperRuleLineList;
    }

    public void setPaperRuleLineList(List<PaperRuleLineList> paperRuleLineList) {
        this.paperRuleLineList = paperRuleLineList;
    }

    private List<PaperRuleLineList> paperRuleLineList;

    public String getPaperId() {
        return paperId;
    }

    public void setPaperId(String paperId) {
        this.paperId = paperId;
    }

    private String paperId;

    /**
     * Non-static inner class: Java serialization of it also writes its enclosing CloudsModel, and
     * this succeeds only because that class is Serializable as well.
     */
    public class PaperRuleLineList implements Serializable {
        public List<TpaperSubjectLineList> getTpaperSubjectLineList() {
            return tpaperSubjectLineList;
        }

        public void setTpaperSubjectLineList(List<TpaperSubjectLineList> tpaperSubjectLineList) {
            this.tpaperSubjectLineList = tpaperSubjectLineList;
        }

        private List<TpaperSubjectLineList> tpaperSubjectLineList;

        /**
         * Inner class of PaperRuleLineList, so each question holds a reference to its rule-line
         * group, which in turn holds one to the paper.
         */
        public class TpaperSubjectLineList implements Serializable {
            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            private String content;

            public String getSubjectType() {
                return subjectType;
            }

            public void setSubjectType(String subjectType) {
                this.subjectType = subjectType;
            }

            /**
             * 题目类型
             * {A:单选题   B:填空题   C:多选题   D:判断题  J:简答题}
             */

            private String subjectType;

            /**
             * Options are kept as one string; this class does not split or parse them, so their
             * format is whatever the source sent.
             */
            public String getSubjectOptions() {
                return subjectOptions;
            }

            public void setSubjectOptions(String subjectOptions) {
                this.subjectOptions = subjectOptions;
            }

            private String subjectOptions;

            public String getSubjectId() {
                return subjectId;
            }

            public void setSubjectId(String subjectId) {
                this.subjectId = subjectId;
            }

            private String subjectId;
        }
    }
}

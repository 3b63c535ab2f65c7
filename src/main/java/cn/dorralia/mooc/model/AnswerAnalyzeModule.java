/*
 * Holds an answered paper's analysis as a three-level tree: paper score and rule fields here, a
 * list of RuleDetailsModule entries, and in each entry a list of QuestionsModule entries that pair
 * the question's answer with the user's answer and a correctness flag. The static objectFromData
 * methods parse JSON into the lower two levels with Gson. Gson fills fields by their declared
 * names and, through the List<QuestionsModule> field type, builds a rule detail's questions in the
 * same pass. No type computes anything; accessors only read and write fields.
 */
package cn.dorralia.mooc.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**
 * description：解析答案Module
 */

public class AnswerAnalyzeModule implements Serializable {

    /**
     * 试卷ID
     */
    private String tId;
    /**
     * 试卷得分
     */
    private int uScore;
    /**
     * 评分标准ID
     */
    private String ruleId;
    /**
     * 规则类型
     */
    private String ruleCode;
    /**
     * 题目总数
     */
    private int qTotal;
    /**
     * 如果规则类型为T类型说明需要将以下条目进行比较获得最后得分
     */
    private String qCompare;
    /**
     * 如果是混合评分规则，这里是数字型
     */
    private Object qNumber;
    /**
     * 规则详情
     */
    private List<RuleDetailsModule> ruleDetails;

    public String getTId() {
        return tId;
    }

    public void setTId(String tId) {
        this.tId = tId;
    }

    /**
     * When bound by Gson, uScore as an int stays 0 if the key is absent, and a fractional value
     * such as 85.5 causes a parse error rather than being rounded.
     */
    public int getUScore() {
        return uScore;
    }

    public void setUScore(int uScore) {
        this.uScore = uScore;
    }

    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public String getRuleCode() {
        return ruleCode;
    }

    public void setRuleCode(String ruleCode) {
        this.ruleCode = ruleCode;
    }

    /**
     * Shares its name with RuleDetailsModule.qTotal but is a separate field; nothing here links,
     * copies or sums the two.
     */
    public int getQTotal() {
        return qTotal;
    }

    public void setQTotal(int qTotal) {
        this.qTotal = qTotal;
    }

    /**
     * Typed String here, while RuleDetailsModule.qCompare is Object, so the same key name is read
     * as text at paper level and as any JSON type at detail level.
     */
    public String getQCompare() {
        return qCompare;
    }

    public void setQCompare(String qCompare) {
        this.qCompare = qCompare;
    }

    /**
     * Declared Object, so under Gson's default mapping a JSON number arrives as a Double (3
     * becomes 3.0), a string as String and a nested object as a map. Check the runtime type before
     * casting; the nested RuleDetailsModule.qNumber is an int instead.
     */
    public Object getQNumber() {
        return qNumber;
    }

    public void setQNumber(Object qNumber) {
        this.qNumber = qNumber;
    }

    /**
     * Returns the stored list itself, not a copy, so edits through it change this object; it is
     * null when never set or absent from the JSON.
     */
    public List<RuleDetailsModule> getRuleDetails() {
        return ruleDetails;
    }

    public void setRuleDetails(List<RuleDetailsModule> ruleDetails) {
        this.ruleDetails = ruleDetails;
    }

    /**
     * Static nested class, so it can be built without an enclosing AnswerAnalyzeModule. Being
     * Serializable like its parent lets the whole tree go through Java serialization, as long as
     * the List and Object fields hold serializable values at runtime.
     */
    public static class RuleDetailsModule implements Serializable {

        /**
         * 详情ID
         */
        private String id;
        /**
         * 评分标准ID
         */
        private String ruleId;
        /**
         * 题目类型C 多选, D判断
         */
        private String qType;
        /**
         * 题目类型名
         */
        private Object qTypeName;
        /**
         * 数字型占比
         */
        private int qNumber;
        /**
         * 题目满分值
         */
        private int qScore;
        /**
         * U用户得分比较值
         */
        private Object qCompare;
        /**
         * U用户得分
         */
        private int qTotal;
        /**
         * 题目解析集合
         */
        private List<QuestionsModule> questions;

        /**
         * @return the 详情ID
         */
        public String getId() {
            return id;
        }

        /**
         * @param id 详情ID
         */
        public void setId(String id) {
            this.id = id;
        }

        /**
         * @return the 评分标准ID
         */
        public String getRuleId() {
            return ruleId;
        }

        /**
         * @param ruleId 评分标准ID
         */
        public void setRuleId(String ruleId) {
            this.ruleId = ruleId;
        }

        /**
         * @return the 题目类型C 多选, D判断
         */
        public String getQType() {
            return qType;
        }

        /**
         * @param qType 题目类型C 多选, D判断
         */
        public void setQType(String qType) {
            this.qType = qType;
        }

        /**
         * @return the 题目类型名
         */
        public Object getQTypeName() {
            return qTypeName;
        }

        /**
         * @param qTypeName 题目类型名
         */
        public void setQTypeName(Object qTypeName) {
            this.qTypeName = qTypeName;
        }

        /**
         * @return the 数字型占比
         */
        public int getQNumber() {
            // Unlike the parent's Object qNumber this is a primitive int, so an absent key reads
            // as 0.
            return qNumber;
        }

        /**
         * @param qNumber 数字型占比
         */
        public void setQNumber(int qNumber) {
            this.qNumber = qNumber;
        }

        /**
         * @return the 题目满分值
         */
        public int getQScore() {
            return qScore;
        }

        /**
         * @param qScore 题目满分值
         */
        public void setQScore(int qScore) {
            this.qScore = qScore;
        }

        /**
         * @return the U用户得分比较值
         */
        public Object getQCompare() {
            // Object-typed, so it keeps whatever JSON type the payload used (String, Double, map
            // or list under Gson) and may be null.
            return qCompare;
        }

        /**
         * @param qCompare U用户得分比较值
         */
        public void setQCompare(Object qCompare) {
            this.qCompare = qCompare;
        }

        /**
         * @return the U用户得分
         */
        public int getQTotal() {
            return qTotal;
        }

        /**
         * @param qTotal U用户得分
         */
        public void setQTotal(int qTotal) {
            this.qTotal = qTotal;
        }

        /**
         * @return the 题目解析
         */
        public List<QuestionsModule> getQuestions() {
            // Returns the stored list directly; Gson fills it with QuestionsModule objects chosen
            // from the generic element type and leaves it null when the key is missing.
            return questions;
        }

        /**
         * @param questions 题目解析
         */
        public void setQuestions(List<QuestionsModule> questions) {
            this.questions = questions;
        }

        /**
         * Parses one rule detail, nested questions included, from a JSON string. Malformed JSON
         * raises Gson's JsonSyntaxException, and keys that match no field are ignored.
         */
        public static RuleDetailsModule objectFromData(String str) {

            // A new Gson is created on each call, so no parser state is shared between calls, at
            // the cost of rebuilding its adapters each time.
            return new Gson().fromJson(str, RuleDetailsModule.class);
        }


        /**
         * Leaf of the tree: one question with its own answer, the user's answer and the
         * correctness flag, all filled from JSON by field name.
         */
        public static class QuestionsModule implements Serializable {

            /**
             * 题目ID
             */
            private String qId;
            /**
             * 题目
             */
            private String title;
            /**
             * 题目选项集合
             */
            private String options;
            /**
             * 题目答案
             */
            private String qAnswer;
            /**
             * 用户答案
             */
            private String uAnswer;
            /**
             * 用户答案是否正确
             */
            private boolean qResult;
            /**
             * 题目解析
             */
            private Object analysis;
            /**
             * 题目类型
             */
            private String qType;
            /**
             * 题目创建时间
             */
            private long createDate;

            /**
             * @return the 题目ID
             */
            public String getQId() {
                return qId;
            }

            /**
             * @param qId 题目ID
             */
            public void setQId(String qId) {
                this.qId = qId;
            }

            /**
             * @return the 题目
             */
            public String getTitle() {
                return title;
            }

            /**
             * @param title 题目
             */
            public void setTitle(String title) {
                this.title = title;
            }

            /**
             * @return the 题目选项集合
             */
            public String getOptions() {
                return options;
            }

            /**
             * @param options 题目选项集合
             */
            public void setOptions(String options) {
                this.options = options;
            }

            /**
             * @return the 题目答案
             */
            public String getQAnswer() {
                return qAnswer;
            }

            /**
             * @param qAnswer 题目答案
             */
            public void setQAnswer(String qAnswer) {
                this.qAnswer = qAnswer;
            }

            /**
             * @return the 用户答案
             */
            public String getUAnswer() {
                return uAnswer;
            }

            /**
             * @param uAnswer 用户答案
             */
            public void setUAnswer(String uAnswer) {
                this.uAnswer = uAnswer;
            }

            /**
             * @return the 用户答案是否正确
             */
            public boolean isQResult() {
                // A missing qResult key leaves the primitive false, so an entry without the flag
                // reads as not correct; nothing here compares qAnswer and uAnswer to derive it.
                return qResult;
            }

            /**
             * @param qResult 用户答案是否正确
             */
            public void setQResult(boolean qResult) {
                this.qResult = qResult;
            }

            /**
             * @return the 题目解析
             */
            public Object getAnalysis() {
                return analysis;
            }

            /**
             * @param analysis 题目解析
             */
            public void setAnalysis(Object analysis) {
                this.analysis = analysis;
            }

            /**
             * @return the 题目类型
             */
            public String getQType() {
                return qType;
            }

            /**
             * @param qType 题目类型
             */
            public void setQType(String qType) {
                this.qType = qType;
            }

            /**
             * @return the 题目创建时间
             */
            public long getCreateDate() {
                // A long, so values above 2147483647 fit without overflow; it is returned as
                // stored, with no conversion to a date type.
                return createDate;
            }

            /**
             * @param createDate 题目创建时间
             */
            public void setCreateDate(long createDate) {
                this.createDate = createDate;
            }

            /**
             * Same Gson parsing as RuleDetailsModule.objectFromData, for a single question. Gson
             * binds keys to fields such as qId and uAnswer, not to accessor names like getQId.
             */
            public static QuestionsModule objectFromData(String str) {

                return new Gson().fromJson(str, QuestionsModule.class);
            }
        }
    }
}

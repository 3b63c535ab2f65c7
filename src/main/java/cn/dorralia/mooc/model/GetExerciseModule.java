/*
 * Holds one exercise result as a three-level tree. The outer object carries totals and a rule
 * reference, each RuleDetailsModule carries a qType with counts, a score and its own question
 * list, and each QuestionsModule stores one question with its answers and a boolean result flag.
 * The two nested classes can be built straight from JSON with objectFromData. That method uses
 * Gson's default field mapping, so JSON keys must match field names exactly, such as "qTotal" or
 * "qAnswer". All three levels are Serializable, so a whole tree can be passed on as one object.
 */
package cn.dorralia.mooc.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

public class GetExerciseModule implements Serializable {
    private String tId;
    /**
     * Declared Object rather than a number, so it may hold any type or null; callers must check
     * the runtime type before casting.
     */
    private Object uScore;
    private String ruleId;
    private String ruleCode;
    private int qTotal;
    /**
     * qCompare is a String here but an Object in RuleDetailsModule.
     */
    private String qCompare;
    /**
     * Typed Object here but int in RuleDetailsModule, so the same name carries a different value
     * shape at the two levels.
     */
    private Object qNumber;
    /**
     * Null until set; getRuleDetails returns this same list, so changes made through it change the
     * model.
     */
    private List<RuleDetailsModule> ruleDetails;


    public String getTId() {
        return tId;
    }

    public void setTId(String tId) {
        this.tId = tId;
    }

    public Object getUScore() {
        return uScore;
    }

    public void setUScore(Object uScore) {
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

    public int getQTotal() {
        return qTotal;
    }

    public void setQTotal(int qTotal) {
        this.qTotal = qTotal;
    }

    public String getQCompare() {
        return qCompare;
    }

    public void setQCompare(String qCompare) {
        this.qCompare = qCompare;
    }

    public Object getQNumber() {
        return qNumber;
    }

    public void setQNumber(Object qNumber) {
        this.qNumber = qNumber;
    }


    public List<RuleDetailsModule> getRuleDetails() {
        return ruleDetails;
    }

    public void setRuleDetails(List<RuleDetailsModule> ruleDetails) {
        this.ruleDetails = ruleDetails;
    }

    /**
     * One entry of ruleDetails. Its ruleId shares the outer field's name, but nothing in the code
     * links or checks the two.
     */
    public static class RuleDetailsModule implements Serializable {
        private String id;
        private String ruleId;
        private String qType;
        /**
         * Object fields in this class take whatever JSON type Gson finds: a number becomes a
         * Double, text a String, an object a map, and null stays null.
         */
        private Object qTypeName;
        /**
         * int fields stay 0 when the key is absent, and a non-integer JSON value such as 2.5 makes
         * Gson throw instead.
         */
        private int qNumber;
        private int qScore;
        private Object qCompare;
        private int qTotal;
        private List<QuestionsModule> questions;

        /**
         * Parses one JSON object into a new instance with a fresh Gson on each call. Entries under
         * "questions" become QuestionsModule objects because Gson reads the field's generic type;
         * a null argument yields null, and malformed JSON throws JsonSyntaxException.
         */
        public static RuleDetailsModule objectFromData(String str) {

            return new Gson().fromJson(str, RuleDetailsModule.class);
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getRuleId() {
            return ruleId;
        }

        public void setRuleId(String ruleId) {
            this.ruleId = ruleId;
        }

        public String getQType() {
            return qType;
        }

        public void setQType(String qType) {
            this.qType = qType;
        }

        public Object getQTypeName() {
            return qTypeName;
        }

        public void setQTypeName(Object qTypeName) {
            this.qTypeName = qTypeName;
        }

        public int getQNumber() {
            return qNumber;
        }

        public void setQNumber(int qNumber) {
            this.qNumber = qNumber;
        }

        public int getQScore() {
            return qScore;
        }

        public void setQScore(int qScore) {
            this.qScore = qScore;
        }

        public Object getQCompare() {
            return qCompare;
        }

        public void setQCompare(Object qCompare) {
            this.qCompare = qCompare;
        }

        public int getQTotal() {
            return qTotal;
        }

        public void setQTotal(int qTotal) {
            this.qTotal = qTotal;
        }

        public List<QuestionsModule> getQuestions() {
            return questions;
        }

        public void setQuestions(List<QuestionsModule> questions) {
            this.questions = questions;
        }

        /**
         * A single question; options and qAnswer are plain strings, so any inner structure they
         * carry is left for the caller to parse.
         */
        public static class QuestionsModule implements Serializable {
            private String qId;
            private String title;
            private String options;
            private String qAnswer;
            private Object uAnswer;
            /**
             * Primitive boolean, so an absent key reads as false rather than as unknown.
             */
            private boolean qResult;
            private Object analysis;
            private String qType;
            /**
             * A long, so numeric values past the int range, such as 3000000000, fit without
             * overflow.
             */
            private long createDate;

            /**
             * Same parsing as RuleDetailsModule.objectFromData, applied to a single question
             * object on its own.
             */
            public static QuestionsModule objectFromData(String str) {

                return new Gson().fromJson(str, QuestionsModule.class);
            }

            public String getQId() {
                return qId;
            }

            public void setQId(String qId) {
                this.qId = qId;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getOptions() {
                return options;
            }

            public void setOptions(String options) {
                this.options = options;
            }

            public String getQAnswer() {
                return qAnswer;
            }

            public void setQAnswer(String qAnswer) {
                this.qAnswer = qAnswer;
            }

            public Object getUAnswer() {
                return uAnswer;
            }

            public void setUAnswer(Object uAnswer) {
                this.uAnswer = uAnswer;
            }

            public boolean isQResult() {
                return qResult;
            }

            public void setQResult(boolean qResult) {
                this.qResult = qResult;
            }

            public Object getAnalysis() {
                return analysis;
            }

            public void setAnalysis(Object analysis) {
                this.analysis = analysis;
            }

            public String getQType() {
                return qType;
            }

            public void setQType(String qType) {
                this.qType = qType;
            }

            public long getCreateDate() {
                return createDate;
            }

            public void setCreateDate(long createDate) {
                this.createDate = createDate;
            }
        }
    }
}

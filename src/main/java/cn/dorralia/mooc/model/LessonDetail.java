/*
 * Serializable bundle of a course's details, all stored as Strings: descriptive text, publish and
 * check state, tea-prefixed profile fields, and counters. Every field has a getter. cName alone
 * also has a setter, so the rest are assigned only from this package, by reflection or by
 * deserialization.
 */
package cn.dorralia.mooc.model;

import java.io.Serializable;

public class LessonDetail implements Serializable {
    String id;
    String oType;
    /**
     * orgName, cName, cPublishTime, cInfo, target and createTime start as empty strings rather
     * than null, so they can be read without a null check when nothing assigns them.
     */
    String orgName = "";
    String cName = "";
    String cPublishTime = "";
    /**
     * cTag and every other field without an initializer start as null, so readers must check for
     * it.
     */
    String cTag;
    String cGrade;
    String teachVideoType;
    String cMajorName;
    String teachBook;
    String cInfo = "";
    String target = "";
    String coverUrl;
    /**
     * Counters are Strings starting at "0", so numeric use needs parsing: Integer.parseInt("0")
     * gives 0. studyTime below follows the same rule.
     */
    String studyCount = "0";
    String createTime = "";
    String teaStatus;
    String teaHeadImgUrl;
    String teaName;
    String teaOrgName;
    String teaInfo;
    String cKind;

    String unionProduce;
    String suitableFor;
    String supportingMaterials;
    String userDefinedBookName;
    String cPublishUserId;
    String cPublishState;
    String cCheckState;
    String cCheckUserId;
    String cCheckTime;
    String cCheckMsg;
    String catalogType;
    String studyTime = "0";
    String createUserName;
    String cPublishMsg; // 审核意见
    String cCreateType;
    String cCheckUserName;

    /**
     * Getters hand back the stored references directly; because String is immutable, callers can't
     * change the model through them.
     */
    public String getTeaHeadImgUrl() {
        return teaHeadImgUrl;
    }

    public String getTeaName() {
        return teaName;
    }

    public String getTeaOrgName() {
        return teaOrgName;
    }

    public String getTeaStatus() {
        return teaStatus;
    }

    public String getTeaInfo() {
        return teaInfo;
    }

    public String getUnionProduce() {
        return unionProduce;
    }

    public String getSuitableFor() {
        return suitableFor;
    }

    public String getSupportingMaterials() {
        return supportingMaterials;
    }

    public String getcKind() {
        return cKind;
    }


    public String getStudyTime() {
        return studyTime;
    }

    public String getcPublishMsg() {
        return cPublishMsg;
    }

    public String getCatalogType() {
        return catalogType;
    }

    public String getcCreateType() {
        return cCreateType;
    }

    public String getcCheckTime() {
        return cCheckTime;
    }

    public String getcCheckUserId() {
        return cCheckUserId;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public String getcMajorName() {
        return cMajorName;
    }

    public String getoType() {
        return oType;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getTeachVideoType() {
        return teachVideoType;
    }

    public String getcCheckUserName() {
        return cCheckUserName;
    }

    public String getcPublishUserId() {
        return cPublishUserId;
    }

    public String getcName() {
        return cName;
    }

    /**
     * The only mutator in the class; passing null replaces the empty-string default with null.
     */
    public void setcName(String cName) {
        this.cName = cName;
    }

    public String getcCheckState() {
        return cCheckState;
    }

    public String getcTag() {
        return cTag;
    }

    public String getId() {
        return id;
    }

    public String getTeachBook() {
        return teachBook;
    }

    public String getcPublishTime() {
        return cPublishTime;
    }

    public String getcInfo() {
        return cInfo;
    }

    public String getTarget() {
        return target;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getcCheckMsg() {
        return cCheckMsg;
    }

    public String getStudyCount() {
        return studyCount;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getcGrade() {
        return cGrade;
    }

    public String getUserDefinedBookName() {
        return userDefinedBookName;
    }

    public String getcPublishState() {
        return cPublishState;
    }
}

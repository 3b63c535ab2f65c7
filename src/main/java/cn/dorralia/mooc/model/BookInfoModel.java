/*
 * Holds one textbook record as fourteen String fields with no logic. Eleven of them have only
 * getters, so outside this class they can be filled only by reflection-based binding such as JSON
 * parsing, or by deserialization. cGrade, cKind and bTeachSteeCom also have setters.
 */
package cn.dorralia.mooc.model;

import java.io.Serializable;

/**
 * description：户外教材
 */

public class BookInfoModel implements Serializable {
	/**
	 * No field is parsed or checked here; each getter returns the stored string, or null when
	 * nothing filled it.
	 */
	private String cPublishTime;
	private String bPaginalNump;
	private String orgName;
	private String bPublishCompany;
	private String bName;
	private String bTag;
	private String cMajorName;
	private String bChiefEditor;
	private String bInfo;
	private String bNumber;
	private String bEdition;
	private String cKind;
	private String cGrade;
	private String bTeachSteeCom;

	public String getcPublishTime() {
		return cPublishTime;
	}

	public String getbPaginalNump() {
		return bPaginalNump;
	}

	public String getOrgName() {
		return orgName;
	}

	public String getbPublishCompany() {
		return bPublishCompany;
	}

	public String getbName() {
		return bName;
	}

	public String getbTag() {
		return bTag;
	}

	public String getcMajorName() {
		return cMajorName;
	}

	public String getbChiefEditor() {
		return bChiefEditor;
	}

	public String getbInfo() {
		return bInfo;
	}

	public String getbNumber() {
		return bNumber;
	}

	public String getbEdition() {
		return bEdition;
	}

	public String getcGrade() {
		return cGrade;
	}

	public void setcGrade(String cGrade) {
		this.cGrade = cGrade;
	}

	public String getcKind() {
		return cKind;
	}

	public void setcKind(String cKind) {
		this.cKind = cKind;
	}

	public String getbTeachSteeCom() {
		return bTeachSteeCom;
	}

	public void setbTeachSteeCom(String bTeachSteeCom) {
		this.bTeachSteeCom = bTeachSteeCom;
	}


}

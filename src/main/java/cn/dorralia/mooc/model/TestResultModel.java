/*
 * Holds a test result as an id string and an int userStatus. Both fields are public and there are
 * no accessors.
 */
package cn.dorralia.mooc.model;

public class TestResultModel {
    public String id;
    public int userStatus;
}

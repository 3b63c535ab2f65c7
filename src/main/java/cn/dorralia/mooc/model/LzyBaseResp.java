/*
 * Common response envelope holding a result code, a message, counts and a status. All are public
 * fields with no accessors.
 */
package cn.dorralia.mooc.model;

import java.io.Serializable;

public class LzyBaseResp implements Serializable {

    public int resCode;//返回码
    public String resMsg;//返回信息
    public int score;
    public int total;
    public int records;

    public String status;
}

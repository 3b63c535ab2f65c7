/*
 * Details of a scanned resource, Serializable, with int and String fields only. Server values come
 * out through getters. requestCode is the one field set locally, through setRequestCode.
 */
package cn.dorralia.mooc.model;

import java.io.Serializable;

/**
 * description：扫码资源详情
 */
public class ScanDetailModel implements Serializable {

    /**
     * id, type, catalogId and bookId are ints, while resType, visitState and resId are Strings. A
     * visitState of "2" must therefore be compared as text, not as the number 2.
     */
    private int id;
    private int type;
    private String resType;
    // 1 登录并校验章节权益，2 免登录，3 需要登录
    private String visitState;
    private int catalogId;
    private int bookId;
    private String resId;
    private String url;
    private String actionUrl;
    private String yuntiId;
    // 本地使用：登录提示的请求码
    private int requestCode;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getResType() {
        return resType;
    }

    public String getVisitState() {
        return visitState;
    }

    public int getCatalogId() {
        return catalogId;
    }

    public int getBookId() {
        return bookId;
    }

    public String getResId() {
        return resId;
    }

    public String getUrl() {
        return url;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public String getYuntiId() {
        return yuntiId;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }
}

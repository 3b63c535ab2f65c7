/*
 * Holds one message entry: an id, a title, a start-time string, a read marker, sysMsg text, a type
 * code and a pos value, each with a plain getter and setter. NoticeModule has the same fields and
 * accessors, and no conversion between the two exists here.
 */
package cn.dorralia.mooc.model;

import java.io.Serializable;

public class MessageModule implements Serializable {
    /**
     * pos is set by callers through setPos; the class never derives it from the other fields.
     */
    private int pos;
    private int newsId;
    private String msgTitle;
    private String beginTime;
    /**
     * newsRead and sMsgType are ints that read 0 when never set; the class gives their values no
     * meaning of its own.
     */
    private int newsRead;
    private String sysMsg;
    private int sMsgType;

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public int getNewsId() {
        return newsId;
    }

    public void setNewsId(int newsId) {
        this.newsId = newsId;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public int getNewsRead() {
        return newsRead;
    }

    public void setNewsRead(int newsRead) {
        this.newsRead = newsRead;
    }

    public String getSysMsg() {
        return sysMsg;
    }

    public void setSysMsg(String sysMsg) {
        this.sysMsg = sysMsg;
    }

    public int getSMsgType() {
        return sMsgType;
    }

    public void setSMsgType(int sMsgType) {
        this.sMsgType = sMsgType;
    }
}

/*
 * Holds the text of one decoded code; the contents stay null until set.
 */
package cn.dorralia.library.other.zxing;

/**
 * One decoded code: its text.
 */
public class Result {
    private String mContents;

    public void setContents(String contents) {
        mContents = contents;
    }

    public String getContents() {
        return mContents;
    }
}

/*
 * Holds one search-history entry, built from the text that was searched.
 */
package cn.dorralia.mooc.model;

public class SearchHistoryModel {
    String historyId;
    public String historyName;//历史搜索

    public SearchHistoryModel(String s){
        historyName=s;
    }
}

/*
 * Keeps search keywords as one string set in DorraliaPrefs under SEARCH_HISTORY_LIST.
 * savedSearchHistory adds to the set and getSearchHistory copies it into a list.
 */
package cn.dorralia.mooc.utils;

import cn.dorralia.mooc.net.DorraliaPrefs;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 *  搜索记录工具
 */

public class SearchHistoryHelper {

    public static final String SEARCH_HISTORY_LIST = "searchHistoryList";
    /**
     * Returns null, not an empty list, when nothing has been saved. The list follows the set's
     * iteration order, which need not be the order the keywords were saved in.
     */
    public static List<String> getSearchHistory() {
        Set<String> set = DorraliaPrefs.getPref().getStringSet(SEARCH_HISTORY_LIST);
        List<String> historyList = null;
        if (set != null) {
            historyList = new ArrayList<>();
            for (String aSet : set) {
                historyList.add(aSet);
            }
        }
        return historyList;
    }

    public static void savedSearchHistory(String keyword) {
        Set<String> set = DorraliaPrefs.getPref().getStringSet(SEARCH_HISTORY_LIST);
        if (set == null) {
            set = new HashSet<>();
        }
        // A keyword already present is stored only once, because adding it to the set changes
        // nothing.
        set.add(keyword);
        DorraliaPrefs.getPref().putStringSet(SEARCH_HISTORY_LIST, null);
        DorraliaPrefs.getPref().putStringSet(SEARCH_HISTORY_LIST, set);
    }
}

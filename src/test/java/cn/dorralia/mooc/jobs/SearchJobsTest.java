/*
 * Robolectric tests of search, reached through the home screen's search box. openSearch starts the
 * home screen once per test and opens a search screen from it. search types a keyword and fires
 * the keyboard's search action, then returns the results list. result reads the content text of
 * one result row, and courseName takes the course name from the intent a tapped result starts.
 * Tests check result counts, the history kept by SearchHistoryHelper, hot searches, and the filter
 * screen whose result is handed back through receiveResult.
 */
package cn.dorralia.mooc.jobs;

import static cn.dorralia.mooc.AppDriver.row;
import static cn.dorralia.mooc.AppDriver.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.dorralia.mooc.AppDriver;
import cn.dorralia.mooc.MainActivity;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.activity.SearchActivity;
import cn.dorralia.mooc.activity.SearchSelectorActivity;
import cn.dorralia.mooc.fragment.FragLessonEntry;
import cn.dorralia.mooc.model.CourseClassifyModel;
import cn.dorralia.mooc.utils.SearchHistoryHelper;

/** Search: J63–J65. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    /**
     * JUnit makes a new instance for each test, so the home screen is shared only between the
     * openSearch calls of one test.
     */
    private MainActivity main;

    /** Taps the search box of the home screen (started once per test) and shows the search screen. */
    private SearchActivity openSearch() {
        // Created on first use, so a second openSearch reuses the same home screen and sees the
        // history left by the first search.
        if (main == null) main = AppDriver.startMain().get();
        main.findViewById(R.id.home_search).performClick();
        return AppDriver.follow();
    }

    private static RecyclerView search(SearchActivity screen, String keyword) {
        EditText box = (EditText) screen.findViewById(R.id.search_keyword);
        box.setText(keyword);
        // Sends the search action as the keyboard's search key would, so the listener attached to
        // the box runs the query.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppDriver.settle();
        return (RecyclerView) screen.findViewById(R.id.search_result_recycler_view);
    }

    private static String result(RecyclerView results, int position) {
        // Reads item_search_result_content of the row at that position.
        return ((TextView) row(results, position).findViewById(R.id.item_search_result_content)).getText().toString();
    }

    /** The course name that a tapped result hands on to the course screen. */
    private static String courseName(Intent lesson) {
        // flag_data must hold a CourseClassifyModel; getcName is the model's own name accessor.
        return ((CourseClassifyModel) lesson.getBundleExtra("bundle_flag").getSerializable("flag_data")).getcName();
    }

    @Test
    public void j63_searchCoursesByKeywordAndOpenOne() {
        SearchActivity screen = openSearch();
        RecyclerView results = search(screen, "计算机");
        // The keyword matches exactly one course.
        assertEquals(1, results.getAdapter().getItemCount());
        assertEquals("计算机应用基础", result(results, 0));
        // Running a search also records the keyword in the history.
        assertTrue(SearchHistoryHelper.getSearchHistory().contains("计算机"));
        row(results, 0).performClick();
        // getNextStartedActivity consumes the intent, so the next call sees only the second tap's
        // intent.
        Intent lesson = shadowOf(screen).getNextStartedActivity();
        assertEquals(FragLessonEntry.class, lesson.getSerializableExtra("frag_content"));
        // Forces the rows to be rebound. Tapping again afterwards must still hand over the same
        // course, so the click uses the rebound data.
        results.getAdapter().notifyDataSetChanged();
        row(results, 0).performClick();
        assertEquals(courseName(lesson), courseName(shadowOf(screen).getNextStartedActivity()));

        search(screen, "没有这门课");
        // A keyword with no match shows the empty-result view.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.search_not_result).getVisibility());
    }

    @Test
    public void j64_hotSearchesAndHistoryLeadToResultsAndHistoryClears() {
        search(openSearch(), "机械");
        // A second search screen from the same home screen lists the history recorded by the first
        // one.
        SearchActivity screen = openSearch();
        RecyclerView hot = (RecyclerView) screen.findViewById(R.id.search_hot_recycler_view);
        // Six hot searches are shown.
        assertEquals(6, hot.getAdapter().getItemCount());
        RecyclerView history = (RecyclerView) screen.findViewById(R.id.search_history_recycler_view);
        assertTrue(screen(row(history, 0)).contains("机械"));

        // Clearing asks for confirmation, and the positive button of that dialog is pressed next.
        screen.findViewById(R.id.search_history_clear).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        // After clearing, the history is null rather than an empty list, and the history block is
        // hidden.
        assertNull(SearchHistoryHelper.getSearchHistory());
        assertEquals(View.GONE, screen.findViewById(R.id.search_history_layout).getVisibility());

        // Tapping a hot search runs it: the item at position 1 produces results headed by 数据结构与算法.
        row(hot, 1).performClick();
        AppDriver.settle();
        RecyclerView results = (RecyclerView) screen.findViewById(R.id.search_result_recycler_view);
        assertEquals("数据结构与算法", result(results, 0));
    }

    @Test
    public void j65_gradeKindAndMajorFiltersNarrowTheNextSearch() {
        SearchActivity screen = openSearch();
        // Without filters, the keyword matches two courses.
        assertEquals(2, search(screen, "技术").getAdapter().getItemCount());

        screen.findViewById(R.id.search_selector).performClick();
        // The start intent is kept so it can serve as the request when the selector's result is
        // handed back.
        Intent pick = shadowOf(screen).getNextStartedActivity();
        SearchSelectorActivity selector = AppDriver.follow(pick);
        // A grade is picked first because the kind list is filled for the chosen grade, and the
        // major list in turn for the chosen kind.
        row((RecyclerView) selector.findViewById(R.id.search_selector_grade_list), 1).performClick();
        AppDriver.settle();
        RecyclerView kinds = (RecyclerView) selector.findViewById(R.id.search_selector_kind_list);
        assertTrue(screen(row(kinds, 2)).contains("专业课"));
        row(kinds, 2).performClick();
        AppDriver.settle();
        RecyclerView majors = (RecyclerView) selector.findViewById(R.id.search_selector_major_list);
        assertTrue(screen(row(majors, 2)).contains("机械设计制造"));
        row(majors, 2).performClick();
        // The finish menu item closes the selector with result code 200, which is checked instead
        // of RESULT_OK.
        shadowOf(selector).clickMenuItem(R.id.action_search_selector_finish);
        assertEquals(200, shadowOf(selector).getResultCode());
        // Delivering the selector's result stores the filters on the search screen, so only the
        // next search is narrowed.
        shadowOf(screen).receiveResult(pick, 200, shadowOf(selector).getResultIntent());

        RecyclerView results = search(screen, "技术");
        assertEquals(1, results.getAdapter().getItemCount());
        assertEquals("数控加工技术", result(results, 0));
    }

    @Test
    public void j65_theFilterScreenStillShowsItsListsAfterRotation() {
        AppDriver.server();
        // Built directly, without the home screen. recreate reruns the activity as after a
        // rotation, and the grade list must still hold more than one entry.
        ActivityController<SearchSelectorActivity> selector = Robolectric.buildActivity(SearchSelectorActivity.class).setup();
        AppDriver.settle();
        selector.recreate();
        AppDriver.settle();
        RecyclerView grades = (RecyclerView) selector.get().findViewById(R.id.search_selector_grade_list);
        assertTrue(grades.getAdapter().getItemCount() > 1);
    }
}

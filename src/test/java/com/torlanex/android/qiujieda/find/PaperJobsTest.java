/*
 * Exercises the Find tab's paper screens under Robolectric against a BackendServer started once
 * for the class. It uses DailyJobsTest.findTab and open to tap a cell of the paper grid and build
 * the screen that tap starts. waitForPapers polls a list until its PaperItem names equal an exact
 * ordered list, filter ticks rows of a range panel and confirms it, and select moves a spinner and
 * idles the main looper. The tests check list contents, empty states, search input handling, a
 * paper's question rows and the server's visit counts.
 */
package com.torlanex.android.qiujieda.find;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.model.PaperItem;
import com.torlanex.android.qiujieda.view.home.ResultDetailsActivity;
import com.torlanex.android.qiujieda.view.paper.PaperDetailsActivity;
import com.torlanex.android.qiujieda.view.paper.PaperGeneralAndSchoolActivity;
import com.torlanex.android.qiujieda.view.paper.PaperSearchActivity;
import com.torlanex.android.qiujieda.view.paper.PaperSearchResultActivity;
import com.torlanex.android.qiujieda.view.paper.PaperTopAndLatestActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import backend.FindApi;

import static com.torlanex.android.qiujieda.TestSupport.visibleTexts;
import static com.torlanex.android.qiujieda.TestSupport.waitFor;
import static com.torlanex.android.qiujieda.find.DailyJobsTest.findTab;
import static com.torlanex.android.qiujieda.find.DailyJobsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Find tab's papers: lists, filters, search and a paper's questions, through the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaperJobsTest {

    /**
     * A separate instance from DailyJobsTest's, started before and stopped after this class's
     * tests.
     */
    static BackendServer server;

    @BeforeClass
    public static void startServer() {
        server = BackendServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Returns a plain ListView as it is, or the inner list of a PullToRefreshListView; any other
     * view type fails the cast.
     */
    static ListView list(Activity screen, int id) {
        View v = screen.findViewById(id);
        return v instanceof ListView ? (ListView) v
                : ((com.handmark.pulltorefresh.library.PullToRefreshListView) v).getRefreshableView();
    }

    /** The paper names a list shows, once they are the expected ones. */
    static void waitForPapers(Activity screen, int listId, String... names) throws Exception {
        final ListView list = list(screen, listId);
        final List<String> expected = Arrays.asList(names);
        final List<String> shown = new ArrayList<>();
        try {
            // Each poll rebuilds shown from scratch and skips items that are not PaperItems, so
            // order and count must match exactly; with no names given, it waits for an empty list.
            waitFor(() -> {
                shown.clear();
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    Object item = list.getAdapter().getItem(i);
                    if (item instanceof PaperItem) shown.add(((PaperItem) item).displayName);
                }
                return shown.equals(expected);
            });
        } catch (AssertionError e) {
            // Replaces waitFor's failure with the last names seen, so a mismatch reports both
            // lists.
            throw new AssertionError("shown " + shown + ", expected " + expected);
        }
    }

    /** Ticks the given rows of a screen's filter panel and confirms it. */
    static void filter(Activity screen, int buttonId, int panelListId, int confirmId, int... rows) {
        screen.findViewById(buttonId).performClick();
        ListView panel = (ListView) screen.findViewById(panelListId);
        // Rows are clicked with a null view and with position and id equal, in the given order,
        // all before the confirm tap.
        for (int row : rows) panel.performItemClick(null, row, row);
        screen.findViewById(confirmId).performClick();
    }

    static void select(Activity screen, int spinnerId, int position) {
        ((Spinner) screen.findViewById(spinnerId)).setSelection(position);
        // Idling runs the spinner's selection callback, so the reload has begun before the caller
        // waits.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void latestAndTop_byLevelSubjectAndExamType() throws Exception {
        // Cell 0 opens the latest-papers screen.
        PaperTopAndLatestActivity latest = open(findTab().get(), R.id.find_paper_gridview, 0, PaperTopAndLatestActivity.class);
        waitForPapers(latest, R.id.paper_tl_listview, "初二下学期期末考试数学试卷", "2017年北京市中考数学真题",
                "人大附中初二期中考试数学试卷", "全国初中数学联赛试题");
        // Range row 3 narrows the list to one paper, and a second pass with rows 3 and 8 leaves a
        // different single paper.
        filter(latest, R.id.paper_top_and_latest_range, R.id.paper_tl_range_listview, R.id.paper_tl_range_select, 3);
        waitForPapers(latest, R.id.paper_tl_listview, "人大附中初二期中考试数学试卷");
        filter(latest, R.id.paper_top_and_latest_range, R.id.paper_tl_range_listview, R.id.paper_tl_range_select, 3, 8);
        waitForPapers(latest, R.id.paper_tl_listview, "全国初中数学联赛试题");

        // Grade position 1 replaces the list with another level's papers; subject position 1 then
        // empties it.
        select(latest, R.id.paper_tl_spinner_grade, 1);
        waitForPapers(latest, R.id.paper_tl_listview, "北京四中高一期末数学试卷", "2017年全国高考数学真题");
        select(latest, R.id.paper_tl_spinner_subject, 1);
        waitForPapers(latest, R.id.paper_tl_listview);
        // An empty result shows the l3_no_paper text instead of rows.
        assertTrue(visibleTexts(latest.getWindow().getDecorView()).contains(latest.getString(R.string.l3_no_paper)));

        // Cell 1 builds the same activity with a different order, and its rows show their visit
        // counts.
        PaperTopAndLatestActivity top = open(findTab().get(), R.id.find_paper_gridview, 1, PaperTopAndLatestActivity.class);
        waitForPapers(top, R.id.paper_tl_listview, "2017年北京市中考数学真题", "人大附中初二期中考试数学试卷",
                "全国初中数学联赛试题", "初二下学期期末考试数学试卷");
        assertTrue(visibleTexts(top.getWindow().getDecorView()).contains("浏览次数：320"));
    }

    @Test
    public void generalSchoolAndContest_eachItsOwnPapers() throws Exception {
        // Cells 2, 3 and 4 all open PaperGeneralAndSchoolActivity; only the intent differs, and
        // each shows its own papers.
        PaperGeneralAndSchoolActivity general = open(findTab().get(), R.id.find_paper_gridview, 2, PaperGeneralAndSchoolActivity.class);
        waitForPapers(general, R.id.paper_gs_listview, "初二下学期期末考试数学试卷", "2017年北京市中考数学真题");
        filter(general, R.id.paper_gs_range, R.id.paper_gs_range_listview, R.id.paper_gs_range_select, 1);
        waitForPapers(general, R.id.paper_gs_listview, "2017年北京市中考数学真题");
        // everything is loaded; a pull-down still reloads from the top and ends
        PullToRefreshListView pull = (PullToRefreshListView) general.findViewById(R.id.paper_gs_listview);
        // A pull-down reloads from the first page, keeps the range chosen before it and ends.
        pull.setRefreshing();
        waitFor(() -> !pull.isRefreshing());
        waitForPapers(general, R.id.paper_gs_listview, "2017年北京市中考数学真题");

        PaperGeneralAndSchoolActivity school = open(findTab().get(), R.id.find_paper_gridview, 3, PaperGeneralAndSchoolActivity.class);
        waitForPapers(school, R.id.paper_gs_listview, "人大附中初二期中考试数学试卷");
        filter(school, R.id.paper_gs_range, R.id.paper_gs_range_listview, R.id.paper_gs_range_select, 1);
        // The same range row on the school list leaves it empty.
        waitForPapers(school, R.id.paper_gs_listview);

        PaperGeneralAndSchoolActivity contest = open(findTab().get(), R.id.find_paper_gridview, 4, PaperGeneralAndSchoolActivity.class);
        waitForPapers(contest, R.id.paper_gs_listview, "全国初中数学联赛试题");
        // The contest list has no range button.
        assertEquals(View.GONE, contest.findViewById(R.id.paper_gs_range).getVisibility());
    }

    @Test
    public void searchPapers_byName() throws Exception {
        PaperSearchActivity search = open(findTab().get(), R.id.find_paper_gridview, 5, PaperSearchActivity.class);
        EditText input = (EditText) search.findViewById(R.id.paper_search_input);
        // The search button stays disabled while the input is empty, but the keyboard's search
        // action still runs and answers with a toast.
        assertFalse(search.findViewById(R.id.paper_search_btn_search).isEnabled());
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(search.getString(R.string.search_paper_no_input), ShadowToast.getTextOfLatestToast());

        // The spaces around the word are trimmed before it is sent as searchWord.
        input.setText(" 期末 ");
        search.findViewById(R.id.paper_search_btn_search).performClick();
        Intent toResults = shadowOf(search).getNextStartedActivity();
        assertEquals("期末", toResults.getStringExtra("searchWord"));
        PaperSearchResultActivity results = Robolectric.buildActivity(PaperSearchResultActivity.class, toResults).setup().get();
        waitForPapers(results, R.id.paper_search_listview, "初二下学期期末考试数学试卷");
    }

    @Test
    public void aPapersQuestions_answersAndExercises() throws Exception {
        PaperTopAndLatestActivity top = open(findTab().get(), R.id.find_paper_gridview, 1, PaperTopAndLatestActivity.class);
        waitForPapers(top, R.id.paper_tl_listview, "2017年北京市中考数学真题", "人大附中初二期中考试数学试卷",
                "全国初中数学联赛试题", "初二下学期期末考试数学试卷");
        // Tapping position 0 opens the first paper; the server then counts one visit for paper
        // 101.
        list(top, R.id.paper_tl_listview).performItemClick(null, 0, 0);
        Intent toPaper = shadowOf(top).getNextStartedActivity();
        final PaperDetailsActivity paper = Robolectric.buildActivity(PaperDetailsActivity.class, toPaper).setup().get();
        final ListView questions = list(paper, R.id.paper_details_listview);
        // The adapter ends up with 3 rows, and child 1 is a question row with a preview and a
        // rating.
        waitFor(() -> questions.getAdapter().getCount() == 3);
        assertEquals(1, server.api(FindApi.class).paperVisits("101"));
        List<String> texts = visibleTexts(paper.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("2017年北京市中考数学真题", "一、选择题", "二、解答题")));

        View row = questions.getChildAt(1);
        WebView preview = (WebView) row.findViewById(R.id.listitem_paper_item_preview);
        // The rating must be exactly 2, with a delta of 0.
        assertEquals(2f, ((RatingBar) row.findViewById(R.id.listitem_paper_item_ratingBar)).getRating(), 0f);
        // The preview's HTML defines answer_open, which the watch-answer button calls through a
        // javascript: URL.
        assertTrue(shadowOf(preview).getLastLoadDataWithBaseURL().data.contains("function answer_open()"));
        row.findViewById(R.id.listitem_paper_item_watch_answer).performClick();
        assertEquals("javascript:answer_open()", shadowOf(preview).getLastLoadedUrl());

        long now = SystemClock.uptimeMillis();
        // A lone ACTION_UP at (1,1) counts as a tap on the preview, and that tap starts exercise
        // E1.
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        Intent toExercise = shadowOf(paper).getNextStartedActivity();
        assertEquals(ResultDetailsActivity.class.getName(), toExercise.getComponent().getClassName());
        assertEquals("E1", toExercise.getStringExtra("questionid"));

        Bundle range = new Bundle();
        range.putInt("grade", 2);
        // Unknown id 999 with a grade-2 range makes the details screen show its error toast and
        // finish.
        Intent unknown = new Intent(RuntimeEnvironment.getApplication(), PaperDetailsActivity.class)
                .putExtra("id", "999").putExtra("searchrange", range);
        final PaperDetailsActivity missing = Robolectric.buildActivity(PaperDetailsActivity.class, unknown).setup().get();
        // Polls isFinishing through a method reference until the screen has closed itself.
        waitFor(missing::isFinishing);
        assertEquals(missing.getString(R.string.paper_error_tishi), ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Drives the search screens end to end under Robolectric, against one BackendServer started for
 * the whole class, and checks what each screen shows and sends. Every test follows the same path:
 * tap a control, take the intent the screen recorded, build that activity with setup, then poll
 * with waitFor until background loads fill a list or a fragment. The helpers ids, history and
 * pickRange read the result adapters, the autocomplete history adapter and the range pager. The
 * server is static and this class never resets it, so data one test adds, such as exercises or
 * filed reports, is still there for later tests.
 */
package com.torlanex.android.qiujieda.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torlanex.android.qiujieda.QiuJieDaApp;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.TestSupport;
import com.torlanex.android.qiujieda.adapter.SearchResultsListAdapter;
import com.torlanex.android.qiujieda.model.SearchHistoryItem;
import com.torlanex.android.qiujieda.view.MainTabActivity;
import com.torlanex.android.qiujieda.view.daily.ArticleDetailsActivity;
import com.torlanex.android.qiujieda.view.favorites.FavoritesEditActivity;
import com.torlanex.android.qiujieda.view.home.AnalysisActivity;
import com.torlanex.android.qiujieda.view.home.ResultDetailsActivity;
import com.torlanex.android.qiujieda.view.home.SearchQuestionActivityNew;
import com.torlanex.android.qiujieda.view.home.SearchQuestionResultsActivity;
import com.torlanex.android.qiujieda.view.home.SearchQuestionVoiceActivity;
import com.torlanex.android.qiujieda.view.home.SearchQuestionVoiceEditActivityNew;
import com.torlanex.android.qiujieda.view.home.SearchRankListActivityNew2;
import com.torlanex.android.qiujieda.view.home.WriteInputActivity;
import com.torlanex.android.qiujieda.view.login.LoginActivity;
import com.torlanex.android.qiujieda.view.paper.PaperDetailsActivity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import backend.QuestionApi;
import backend.SearchApi;
import cn.sharesdk.framework.ShareSDK;
import kankan.wheel.widget.WheelView;

import static com.torlanex.android.qiujieda.TestSupport.visibleTexts;
import static com.torlanex.android.qiujieda.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search, exercise pages, rank lists and analysis, from the Home tab through the real screens and the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    /**
     * Static, so startServer and stopServer bracket all tests of the class and no test gets a
     * fresh server.
     */
    private static BackendServer server;

    @BeforeClass
    public static void startServer() {
        server = BackendServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    // ---- helpers

    private static MainTabActivity home() {
        // setup runs create, start and resume, so each call gives a new resumed main screen with
        // its own empty queue of started intents.
        return Robolectric.buildActivity(MainTabActivity.class).setup().get();
    }

    /** Taps a Home button and builds the screen it starts. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T fromHome(int button) throws Exception {
        MainTabActivity main = home();
        // A click only records the intent in the shadow activity; nothing is launched until the
        // intent is built into an activity below.
        main.findViewById(button).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The class comes from the recorded intent, so the caller's T must be that activity or the
        // assignment at the call site throws ClassCastException.
        return Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next).setup().get();
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the queue, so a second call returns the
        // following one, or null, which makes the next line throw.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static QiuJieDaApp app() {
        return (QiuJieDaApp) RuntimeEnvironment.getApplication();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static ListView rows(View root, int id) {
        // The id names the pull-to-refresh wrapper; rows, adapters and clicks belong to the
        // ListView it wraps.
        return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
    }

    /** The exercise ids a result list shows. */
    private static List<String> ids(ListView list) {
        ListAdapter a = list.getAdapter();
        // When the list carries header or footer views, its adapter is a HeaderViewListAdapter;
        // unwrapping it means the ids cover data rows only.
        SearchResultsListAdapter results = (SearchResultsListAdapter) (a instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
        List<String> ids = new ArrayList<>();
        // Reads each row's id in adapter order, so a list with 4 results gives 4 ids and an empty
        // list gives an empty one.
        for (int i = 0; i < results.getCount(); i++) ids.add(results.getItem(i).id);
        return ids;
    }

    /**
     * The typed text goes into the keyword field before the tap, because the search button reads
     * it at click time.
     */
    private static SearchQuestionResultsActivity search(SearchQuestionActivityNew screen, String text) {
        ((EditText) screen.findViewById(R.id.search_question_input_keyword)).setText(text);
        screen.findViewById(R.id.search_question_btn_search).performClick();
        return next(screen, SearchQuestionResultsActivity.class);
    }

    private static void idle() throws InterruptedException {
        // Twenty passes with 10 ms sleeps, about 200 ms in all, so results posted from background
        // threads between passes still reach the main looper.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Opens the range panel, picks a grade page and taps a subject of its grid. */
    private static void pickRange(Activity screen, int rangeButton, int grade, int subject) throws Exception {
        screen.findViewById(rangeButton).performClick();
        idle();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.search_question_range_vPager);
        // grade counts from 1, the pager from 0, so grade 3 selects page 2.
        pager.setCurrentItem(grade - 1, false);
        idle();
        // The number of subject tiles expected on each grade page: 1, then 5, then 4.
        int[] subjects = {1, 5, 4};
        // The pager keeps neighbouring pages as children in no fixed order, so the right grid is
        // found by its tile count; for grade 3, subject 1 it is the grid with 4 items, and
        // position 0 is clicked.
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView grid = (GridView) pager.getChildAt(i);
            if (grid.getAdapter().getCount() == subjects[grade - 1]) {
                grid.performItemClick(null, subject - 1, subject - 1);
                return;
            }
        }
        // Reached when no page child has the expected count, for example when the pager has not
        // yet built that page.
        throw new AssertionError("grade page " + grade + " not shown");
    }

    /** What the history dropdown offers for the typed text. */
    private static List<String> history(SearchQuestionActivityNew screen, String typed) throws Exception {
        AutoCompleteTextView input = (AutoCompleteTextView) screen.findViewById(R.id.search_question_input_keyword);
        // A one-element array so the anonymous observer can set the flag the waiting lambda reads.
        final boolean[] filtered = {false};
        // Registered before setText, so the change notification that the typed text causes cannot
        // be missed.
        input.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                filtered[0] = true;
            }
        });
        input.setText(typed);
        // Filtering runs off the main thread and ends with onChanged, so the adapter's contents
        // are read only after that.
        waitFor(() -> filtered[0]);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < input.getAdapter().getCount(); i++) {
            // Each entry is a SearchHistoryItem; only its search content is kept, in the order the
            // dropdown lists it.
            shown.add(((SearchHistoryItem) input.getAdapter().getItem(i)).getSearchContent());
        }
        return shown;
    }

    private static String post(String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // With a body, setDoOutput and writing the stream make the request a POST; with null it
        // stays a plain GET, which analysis uses to fetch a page.
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) text.write(b, 0, n);
        }
        // The whole response is decoded as UTF-8, so Chinese text in it can be matched directly.
        return text.toString("UTF-8");
    }

    private static Fragment shown(FragmentActivity a, int container) {
        // Null until the activity's asynchronous load has attached a fragment to that container.
        return a.getSupportFragmentManager().findFragmentById(container);
    }

    private static void clickDialogButton(DialogFragment dialog, int button) {
        // The buttons live in the dialog's own window, so they are looked up through getDialog
        // rather than the fragment.
        dialog.getDialog().findViewById(button).performClick();
    }

    private static ResultDetailsActivity openFirstResult(SearchQuestionResultsActivity results) throws Exception {
        final ListView list = rows(results.getWindow().getDecorView(), R.id.search_question_results_list);
        waitFor(() -> !ids(list).isEmpty());
        // Click positions count the header rows that ids leaves out; position 1 is the row these
        // tests treat as the first result.
        list.performItemClick(null, 1, 1);
        ResultDetailsActivity details = next(results, ResultDetailsActivity.class);
        // The details screen attaches its fragment only once the exercise has loaded, so the wait
        // keeps callers from reading a null fragment.
        waitFor(() -> shown(details, R.id.result_details_container) != null);
        return details;
    }

    // ---- jobs

    @Test
    public void textSearch_showsTheMatchesAndKeepsTheSearchInHistory() throws Exception {
        SearchQuestionActivityNew screen = fromHome(R.id.home_btn_search_keyword);
        SearchQuestionResultsActivity results = search(screen, "二次函数");
        final ListView list = rows(results.getWindow().getDecorView(), R.id.search_question_results_list);
        waitFor(() -> !ids(list).isEmpty());
        // The order is the server's ranking for the query, with E2 first, not the order of the
        // ids.
        assertEquals(Arrays.asList("E2", "E1", "E5", "E6"), ids(list));
        // With no range picked, the title is the default range label 初中数学 followed by the
        // search_result string.
        assertEquals("初中数学" + string(R.string.search_result),
                ((TextView) results.findViewById(R.id.search_question_results_title)).getText().toString());

        // A new search screen reads the saved history; typing the prefix 二次 offers the earlier
        // query.
        SearchQuestionActivityNew again = fromHome(R.id.home_btn_search_keyword);
        assertEquals(Arrays.asList("二次函数"), history(again, "二次"));

        // a subset-or-equal sign is sent as such, not as a proper subset
        String sent = search(fromHome(R.id.home_btn_search_keyword), "A⊆B").getIntent().getStringExtra("original_content");
        assertTrue(sent, sent.contains("\\subseteq") && !sent.contains("neq"));
    }

    @Test
    public void handwrittenFormula_becomesAChipOfTheQuery() throws Exception {
        SearchQuestionActivityNew screen = fromHome(R.id.home_btn_search_keyword);
        screen.findViewById(R.id.search_question_btn_insert).performClick();
        ShadowActivity.IntentForResult toWrite = shadowOf(screen).getNextStartedActivityForResult();
        // The writing screen is started for a result; its intent is needed later to hand the
        // result back with receiveResult.
        assertEquals(2000, toWrite.requestCode);
        ActivityController<WriteInputActivity> controller = Robolectric.buildActivity(WriteInputActivity.class, toWrite.intent).setup();
        // Window focus is not delivered by setup, so it is sent before the panel's loaded URL is
        // checked.
        controller.windowFocusChanged(true);
        final WriteInputActivity write = controller.get();
        WebView panel = (WebView) write.findViewById(R.id.write_input_write_panel);
        assertEquals("http://www.app-service.example/apiv3/handwriting", shadowOf(panel).getLastLoadedUrl());

        // The page's part: strokes "x", "-", "1" sent for recognition, its answer handed to demo.getString
        JSONObject answer = new JSONObject(post("http://www.app-service.example/apiv3/handwriting/recognize",
                "{\"strokes\":[[[0,0],[20,20]],[[30,10],[50,10]],[[60,0],[60,20]]]}")).getJSONObject("payload");
        assertEquals("x-1", answer.getString("latex"));
        // The bridge object the screen registered under the name "demo"; getString is invoked as
        // the page would invoke it, with an int, the LaTeX and the image URL.
        Object demo = shadowOf(panel).getJavascriptInterface("demo");
        Method getString = demo.getClass().getMethod("getString", int.class, String.class, String.class);
        getString.setAccessible(true);
        getString.invoke(demo, 2, answer.getString("latex"), answer.getString("imageUrl"));
        waitFor(write::isFinishing);
        // The writing screen finishes itself with result code 2010 after the bridge call.
        assertEquals(2010, shadowOf(write).getResultCode());

        // Handing the result back under the original request intent makes the search screen add
        // the formula as one chip.
        shadowOf(screen).receiveResult(toWrite.intent, 2010, shadowOf(write).getResultIntent());
        assertEquals(1, ((ListView) screen.findViewById(R.id.search_question_list_formulas)).getAdapter().getCount());
        // Search is enabled with no typed text at all, because the formula chip alone makes a
        // query.
        assertTrue(screen.findViewById(R.id.search_question_btn_search).isEnabled());
        screen.findViewById(R.id.search_question_btn_search).performClick();
        SearchQuestionResultsActivity results = next(screen, SearchQuestionResultsActivity.class);
        final ListView list = rows(results.getWindow().getDecorView(), R.id.search_question_results_list);
        waitFor(() -> !ids(list).isEmpty());
        assertEquals("ex102", ids(list).get(0));
    }

    @Test
    public void voiceSearch_heardTextIsEditedAndSearched() throws Exception {
        SearchQuestionVoiceActivity voice = fromHome(R.id.home_btn_search_voice);
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // The voice screen created a recognizer on start and began listening with an intent.
        assertNotNull(shadowOf(recognizer).getLastRecognizerIntent());
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("解方程")));
        // Simulates the recognizer delivering one candidate, which the voice screen passes on to
        // the edit screen.
        shadowOf(recognizer).triggerOnResults(heard);

        SearchQuestionVoiceEditActivityNew edit = next(voice, SearchQuestionVoiceEditActivityNew.class);
        assertEquals("解方程", ((EditText) edit.findViewById(R.id.search_question_voice_input_keyword)).getText().toString());
        edit.findViewById(R.id.search_question_voice_btn_search).performClick();
        // peek leaves the intent in the queue, so next can still consume and build it on the
        // following line.
        Intent toResults = shadowOf(edit).peekNextStartedActivity();
        assertTrue(toResults.getBooleanExtra("search_from_voice", false));
        SearchQuestionResultsActivity results = next(edit, SearchQuestionResultsActivity.class);
        final ListView list = rows(results.getWindow().getDecorView(), R.id.search_question_results_list);
        waitFor(() -> !ids(list).isEmpty());
        assertEquals(Arrays.asList("ex101", "ex102"), ids(list));
    }

    @Test
    public void filterResults_byTypeAndDifficulty() throws Exception {
        final SearchQuestionResultsActivity results = search(fromHome(R.id.home_btn_search_keyword), "二次函数");
        final ListView list = rows(results.getWindow().getDecorView(), R.id.search_question_results_list);
        // All 4 matches must be in before the filters are applied, so later counts reflect only
        // the filters.
        waitFor(() -> ids(list).size() == 4);
        results.findViewById(R.id.search_question_results_range).performClick();
        ExpandableListView panel = (ExpandableListView) results.findViewById(R.id.search_question_results_range_expandlist);
        ExpandableListAdapter filters = panel.getExpandableListAdapter();
        // Group 0 of the filter panel is question type; child 2 is the choice-question option.
        filters.getChildView(0, 2, false, null, panel).performClick(); // choice questions
        // Group 1 is difficulty; child 0 is 'all' and children 1 to 5 are the levels.
        for (int hard = 1; hard <= 5; hard++) filters.getChildView(1, hard, false, null, panel).performClick();
        // rangeOpt is a static array on the activity, so the test reads the ticks there instead of
        // from the views.
        assertTrue("every difficulty ticked ticks 'all'", SearchQuestionResultsActivity.rangeOpt[1][0]);
        filters.getChildView(1, 0, false, null, panel).performClick(); // 'all' again clears the row
        for (int hard = 0; hard <= 5; hard++) assertFalse(SearchQuestionResultsActivity.rangeOpt[1][hard]);
        // Choice questions at level 4 only; applying that leaves no match and the no-result view
        // appears.
        filters.getChildView(1, 4, false, null, panel).performClick(); // harder
        results.findViewById(R.id.search_question_results_range_select).performClick();
        waitFor(() -> results.findViewById(R.id.no_search_result).getVisibility() == View.VISIBLE);

        results.findViewById(R.id.search_question_results_range).performClick();
        // Clicking level 4 again unticks it, so only level 2 is left with the choice type, which
        // matches E1 alone.
        filters.getChildView(1, 4, false, null, panel).performClick();
        filters.getChildView(1, 2, false, null, panel).performClick(); // easier
        results.findViewById(R.id.search_question_results_range_select).performClick();
        waitFor(() -> ids(list).size() == 1);
        assertEquals(Arrays.asList("E1"), ids(list));
    }

    @Test
    public void readAnExercise_solutionsTabsShareReportAndCollect() throws Exception {
        // The user logs in first, so the filed report carries this phone and collecting opens the
        // book picker.
        TestSupport.logIn("13800000001", "pass1234");
        final ResultDetailsActivity details = openFirstResult(search(fromHome(R.id.home_btn_search_keyword), "顶点坐标"));
        SearchApi bank = server.api(SearchApi.class);
        View page = shown(details, R.id.result_details_container).getView();
        assertEquals(1 + 2, ((ListView) page.findViewById(R.id.result_details_answer_list)).getAdapter().getCount());
        // The shown count is the server's openings for E2 plus 480, read at assert time, so
        // openings counted by earlier tests are included.
        assertEquals(string(R.string.searchresult_number) + (480 + bank.openings("E2")),
                ((TextView) page.findViewById(R.id.result_details_score)).getText().toString());
        // The question is rendered with loadDataWithBaseURL, so its formula is checked in the
        // loaded data.
        assertTrue(shadowOf((WebView) page.findViewById(R.id.result_details_question)).getLastLoadDataWithBaseURL()
                .data.contains("y=x^2-4x+3"));

        details.findViewById(R.id.result_btn_similar).performClick();
        // Each tab button replaces the fragment in the same container; idle lets that transaction
        // run before the new view is read.
        idle();
        ListView similar = (ListView) shown(details, R.id.result_details_container).getView().findViewById(R.id.fragment_similar_list);
        assertEquals(Arrays.asList("E1", "E5", "E6"), ids(similar));

        details.findViewById(R.id.result_btn_knowledge).performClick();
        idle();
        ListView tree = (ListView) shown(details, R.id.result_details_container).getView().findViewById(R.id.fragmetn_knowledge_point_listview);
        assertEquals(Arrays.asList("数学", "函数", "二次函数", "顶点与对称轴"), visibleTexts(tree));   // one root, the subject
        // Clicking the root row collapses the tree to that single row.
        tree.performItemClick(null, 0, 0);
        assertEquals(1, tree.getAdapter().getCount());

        details.findViewById(R.id.result_btn_relate).performClick();
        idle();
        ListView related = (ListView) shown(details, R.id.result_details_container).getView().findViewById(R.id.fragmetn_relate_listview);
        int last = related.getAdapter().getCount() - 1; // papers holding E2, then its link
        // Position 1 is the first paper holding E2 and opens the paper screen with its id.
        related.performItemClick(null, 1, 1);
        Intent paper = shadowOf(details).getNextStartedActivity();
        assertEquals(PaperDetailsActivity.class.getName(), paper.getComponent().getClassName());
        assertEquals("101", paper.getStringExtra("id"));
        related.performItemClick(null, last, last);
        Intent link = shadowOf(details).getNextStartedActivity();
        assertEquals(ArticleDetailsActivity.class.getName(), link.getComponent().getClassName());
        assertTrue(link.getStringExtra("url").endsWith("/topics/quadratic.html"));

        details.findViewById(R.id.result_more_btn_share).performClick();
        AlertDialog share = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Item 0 of the share dialog shares through the first platform; index 2 of its last share
        // holds the exercise's page URL.
        shadowOf(share).clickOnItem(0);
        assertEquals("http://www.qa-app.example/exercise/E2", ShareSDK.getPlatformList()[0].getLastShare()[2]);

        details.findViewById(R.id.result_more_btn_bugreport).performClick();
        idle();
        DialogFragment report = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag("search question");
        ((EditText) report.getDialog().findViewById(R.id.bug_report_input)).setText("答案的对称轴写错了");
        // The count is taken before filing, so the new report is found at that index whatever
        // reports earlier tests left.
        int reports = bank.reports().size();
        clickDialogButton(report, R.id.sdl__positive_button);
        waitFor(() -> bank.reports().size() > reports);
        SearchApi.Report filed = bank.reports().get(reports);
        assertEquals("E2", filed.exerciseId);
        assertEquals("13800000001", filed.phone);

        details.findViewById(R.id.result_more_btn_collect).performClick();
        // With a logged-in user, collect shows the book dialog under this tag.
        waitFor(() -> details.getSupportFragmentManager().findFragmentByTag("result details activity") != null);
    }

    @Test
    public void rankLists_byTimeAndByGradeAndSubject() throws Exception {
        final SearchRankListActivityNew2 ranks = fromHome(R.id.home_btn_search_top);
        final ViewPager times = (ViewPager) ranks.findViewById(R.id.search_rank_pager);
        // Rank pages load in the background, so the wait repeats the lookup until the current
        // page's list has rows.
        waitFor(() -> !ids(rankRows(ranks, times)).isEmpty());
        List<String> daily = ids(rankRows(ranks, times));
        assertEquals("E2", daily.get(0)); // 9 visits today
        assertEquals(6, daily.size());

        // Switching pages is asynchronous; idle attaches the page fragment, then the wait covers
        // its load.
        times.setCurrentItem(4); // recommended
        idle();
        waitFor(() -> ids(rankRows(ranks, times)).size() == 6);
        assertEquals(Arrays.asList("E5", "E1", "E2", "ex102", "ex101", "E6"), ids(rankRows(ranks, times)));

        pickRange(ranks, R.id.search_rank_btn_show_subject, 3, 1); // senior maths
        waitFor(() -> ids(rankRows(ranks, times)).contains("E4"));
        // After a range is picked, the current page reloads with senior maths only, giving E4 then
        // E7.
        assertEquals(Arrays.asList("E4", "E7"), ids(rankRows(ranks, times)));
    }

    private static ListView rankRows(SearchRankListActivityNew2 ranks, ViewPager times) {
        // The pager keeps fragments for several pages; the current one is matched by its
        // "position" argument, and fragments without a view yet are skipped.
        for (Fragment f : ranks.getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("position", -1) == times.getCurrentItem() && f.getView() != null) {
                return rows(f.getView(), R.id.search_rank_list_listview);
            }
        }
        throw new AssertionError("no rank page " + times.getCurrentItem());
    }

    @Test
    public void analysis_afterLogIn_showsTheUsersReport() throws Exception {
        MainTabActivity main = home();
        main.findViewById(R.id.home_btn_diagnostic_analysis).performClick();
        // Without a token, the analysis button starts login for a result instead of opening
        // analysis.
        ShadowActivity.IntentForResult toLogin = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
        // Removes the login intent from the plain started queue as well, so next below sees the
        // analysis intent instead.
        shadowOf(main).getNextStartedActivity();

        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin.intent).setup().get();
        ((EditText) login.findViewById(R.id.login_input_phonenum)).setText("13800000001");
        ((EditText) login.findViewById(R.id.login_input_password)).setText("pass1234");
        login.findViewById(R.id.login_login_now).performClick();
        waitFor(login::isFinishing);
        // Passing the login result back makes the main screen start analysis.
        shadowOf(main).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

        AnalysisActivity analysis = next(main, AnalysisActivity.class);
        idle();
        WebView first = null;
        for (Fragment f : analysis.getSupportFragmentManager().getFragments()) {
            // The first page is the fragment whose "num" argument is 0; its WebView is its first
            // child.
            if (f instanceof AnalysisActivity.AnalysisFragment && f.getArguments().getInt("num") == 0) {
                first = (WebView) ((ViewGroup) f.getView()).getChildAt(0);
            }
        }
        String url = shadowOf(first).getLastLoadedUrl();
        assertTrue(url.endsWith("AppTracking1.jsp?usertoken=" + app().getUserToken()));
        int asked = server.api(QuestionApi.class).questionsOf("13800000001").size();
        // The WebView fetches nothing here, so the page is fetched with a GET and must state the
        // number of questions the server holds for this user.
        assertTrue(post(url, null).contains("共提问 " + asked + " 道")); // the WebView's part
    }

    // ---- rules

    @Test
    public void history_followsTheChosenGradeAndIgnoresCase_andResultsArePaged() throws Exception {
        SearchApi bank = server.api(SearchApi.class);
        // 25 junior biology exercises, more than one page of 20, so the paging below is exercised.
        for (int i = 1; i <= 25; i++) bank.addExercise("B" + i, "js", "biology", "blank", 2, "细胞分裂与DNA复制 第" + i + "题");
        SearchQuestionActivityNew screen = fromHome(R.id.home_btn_search_keyword);
        pickRange(screen, R.id.search_question_btn_range, 2, 4); // junior biology
        SearchQuestionResultsActivity results = search(screen, "细胞分裂DNA");
        final PullToRefreshListView pull = (PullToRefreshListView) results.findViewById(R.id.search_question_results_list);
        waitFor(() -> ids(pull.getRefreshableView()).size() == 20);
        // loadMore fetches the next page, adding the remaining 5.
        pull.loadMore();
        waitFor(() -> ids(pull.getRefreshableView()).size() == 25);

        SearchQuestionActivityNew again = fromHome(R.id.home_btn_search_keyword);
        pickRange(again, R.id.search_question_btn_range, 2, 4);
        // History matching ignores case: the typed "dna" offers the saved "细胞分裂DNA".
        assertEquals(Arrays.asList("细胞分裂DNA"), history(again, "dna"));
        // History is kept per grade and subject; junior maths offers nothing for the same prefix.
        pickRange(again, R.id.search_question_btn_range, 2, 1); // junior maths: not there
        assertEquals(new ArrayList<String>(), history(again, "dn"));
    }

    @Test
    public void emptyQuery_noMatch_andUnknownExercise() throws Exception {
        SearchQuestionActivityNew screen = fromHome(R.id.home_btn_search_keyword);
        // An empty query shows the nothing toast and starts no activity.
        screen.findViewById(R.id.search_question_btn_search).performClick();
        assertEquals(string(R.string.search_question_nothing), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        final SearchQuestionResultsActivity results = search(screen, "量子纠缠");
        waitFor(() -> results.findViewById(R.id.no_search_result).getVisibility() == View.VISIBLE);

        Bundle range = new Bundle();
        range.putInt("grade", 2);
        range.putString("subject", "math");
        // Built directly with a questionid the server does not know and a searchrange bundle, so
        // the error view and toast come from the details screen itself.
        final ResultDetailsActivity details = Robolectric.buildActivity(ResultDetailsActivity.class,
                new Intent().putExtra("questionid", "no-such").putExtra("searchrange", range)).setup().get();
        waitFor(() -> details.findViewById(R.id.question_error_tishi).getVisibility() == View.VISIBLE);
        assertEquals(string(R.string.exer_resource_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void report_refusesAShortTextAndADeadToken() throws Exception {
        ResultDetailsActivity details = openFirstResult(search(fromHome(R.id.home_btn_search_keyword), "二次函数"));
        int reports = server.api(SearchApi.class).reports().size();
        // The server does not accept this token, so the report cannot be filed.
        app().setUserToken("expired");
        details.findViewById(R.id.result_more_btn_bugreport).performClick();
        idle();
        DialogFragment report = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag("search question");
        EditText text = (EditText) report.getDialog().findViewById(R.id.bug_report_input);
        // A short text is refused on the device with the bugreport_short toast, before any
        // request.
        text.setText("错了");
        clickDialogButton(report, R.id.sdl__positive_button);
        assertEquals(string(R.string.bugreport_short), ShadowToast.getTextOfLatestToast());
        text.setText("第二问的答案不对");
        clickDialogButton(report, R.id.sdl__positive_button);
        // The longer text is sent but refused, which shows the network-question toast and adds no
        // report.
        waitFor(() -> string(R.string.bug_report_net_question).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(reports, server.api(SearchApi.class).reports().size());
    }

    @Test
    public void collectAPrimaryExercise_newBookIsForPrimary() throws Exception {
        TestSupport.logIn("13800000002", "abc12345");
        SearchQuestionActivityNew screen = fromHome(R.id.home_btn_search_keyword);
        // Primary maths, so the first result and the new book belong to primary.
        pickRange(screen, R.id.search_question_btn_range, 1, 1); // primary maths
        final ResultDetailsActivity details = openFirstResult(search(screen, "苹果"));
        details.findViewById(R.id.result_more_btn_collect).performClick();
        waitFor(() -> details.getSupportFragmentManager().findFragmentByTag("result details activity") != null);
        DialogFragment books = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag("result details activity");
        WheelView wheel = (WheelView) books.getDialog().findViewById(R.id.favorites);
        wheel.setCurrentItem(Integer.MAX_VALUE); // the last: "new book"
        clickDialogButton(books, R.id.sdl__positive_button);
        // Choosing the new-book entry opens the favorites editor for the grade and exercise being
        // collected.
        Intent create = shadowOf(details).getNextStartedActivity();
        assertEquals(FavoritesEditActivity.class.getName(), create.getComponent().getClassName());
        assertEquals("primary", create.getStringExtra("grade"));
        assertEquals("E8", create.getStringExtra("exerid"));
    }
}

/*
 * Tests the "my questions" tab and the screens it opens: details, comment, follow-up, image and
 * voice playback, the tutor profile and the coin-paid hurry-up. Each test starts its own backend
 * server and logs in as ME, so the seeded questions q1, q2 and q3, the coins and the votes all
 * start fresh. The helpers navigate the UI: myQuestionsTab switches to tab 1 and waits for rows,
 * rows unwraps header adapters, openRow taps a row and builds the details screen, and answers
 * finds the visible answer list. Assertions check both the UI (toasts, started intents, row
 * counts) and the server's records through QuestionApi. Static app state, such as the filter array
 * and the camera and coin flags, outlives a test and is set or reset explicitly where it matters.
 */
package com.torlanex.android.qiujieda.question;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.github.mikephil.charting.charts.RadarChart;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torlanex.android.qiujieda.QiuJieDaApp;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.TestSupport;
import com.torlanex.android.qiujieda.fragment.MyQuestionFragment;
import com.torlanex.android.qiujieda.model.ProblemItem;
import com.torlanex.android.qiujieda.view.MainTabActivity;
import com.torlanex.android.qiujieda.view.coin.CoinActivity;
import com.torlanex.android.qiujieda.view.home.ResultDetailsActivity;
import com.torlanex.android.qiujieda.view.login.LoginActivity;
import com.torlanex.android.qiujieda.component.camera.CropActivity;
import com.torlanex.android.qiujieda.view.myquestion.AskMoreActivity;
import com.torlanex.android.qiujieda.view.myquestion.AskMoreAddVoiceActivity;
import com.torlanex.android.qiujieda.view.myquestion.AudioPlayClickListener;
import com.torlanex.android.qiujieda.view.myquestion.AskMoreImageBrowserActivity;
import com.torlanex.android.qiujieda.view.myquestion.MyQuestionComment;
import com.torlanex.android.qiujieda.view.myquestion.MyQuestionDetailsActivity;
import com.torlanex.android.qiujieda.view.xiaobian.XiaoBianDetailsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Map;

import backend.BackendServer;
import backend.QuestionApi;

import static com.torlanex.android.qiujieda.TestSupport.waitFor;
import static com.torlanex.android.qiujieda.TestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My questions: list, filter, delete, details, vote, comment, images and voice, tutor, follow-up, hurry-up. */
@RunWith(RobolectricTestRunner.class)
public class MyQuestionJobsTest {

    /**
     * The only user these tests log in as and look up on the server.
     */
    private static final String ME = "13800000001";
    /**
     * One server per test instance, unlike AskQuestionTest, so every test sees the same seeded
     * data.
     */
    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start();
        // Logs in only after the server is up, since logging in needs it.
        TestSupport.logIn(ME, "pass1234");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static QiuJieDaApp app() {
        return (QiuJieDaApp) RuntimeEnvironment.getApplication();
    }

    private QuestionApi questions() {
        return server.api(QuestionApi.class);
    }

    private static String string(int id) {
        // Resolves the app's own string resources, so toast and dialog checks compare against the
        // exact texts the app shows.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** MainTabActivity's second tab, once its list has loaded. */
    private static MyQuestionFragment myQuestionsTab(MainTabActivity main) throws Exception {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // Running pending main-thread work commits the tab switch, so the fragment exists before
        // it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        // The tab's fragment is tagged with the text of the question navigation item.
        MyQuestionFragment tab = (MyQuestionFragment) main.getSupportFragmentManager()
                .findFragmentByTag(string(R.string.nav_switcher_item_question));
        // Waits for the first load to show at least one row; a user with no questions would make
        // this wait never succeed.
        waitFor(() -> rows(tab).getCount() > 0);
        return tab;
    }

    private static ListAdapter rows(Fragment tab) {
        ListView list = ((PullToRefreshListView) tab.getView().findViewById(R.id.my_question_list)).getRefreshableView();
        ListAdapter a = list.getAdapter();
        // A ListView with headers or footers wraps its adapter in HeaderViewListAdapter;
        // unwrapping makes counts and positions refer to questions only, so three questions plus a
        // pull header count as 3.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** A row of the tab, as the list shows it. */
    private static View row(Fragment tab, int position) {
        // Asks the adapter for a new row view instead of the one on screen; clicks on it still run
        // the listeners the adapter attached.
        return rows(tab).getView(position, null, ((PullToRefreshListView) tab.getView().findViewById(R.id.my_question_list)).getRefreshableView());
    }

    /** Taps row position of the list and builds the details screen it opens. */
    private static MyQuestionDetailsActivity openRow(MainTabActivity main, Fragment tab, int position) throws Exception {
        PullToRefreshListView list = (PullToRefreshListView) tab.getView().findViewById(R.id.my_question_list);
        ListView lv = list.getRefreshableView();
        // Item positions include header rows: with one header, row 0 is clicked at list position
        // 1.
        int header = lv.getHeaderViewsCount();
        lv.performItemClick(null, position + header, position + header);
        Intent toDetails = started(MyQuestionDetailsActivity.class);
        MyQuestionDetailsActivity details = Robolectric.buildActivity(MyQuestionDetailsActivity.class, toDetails).setup().get();
        // The answer fragment is added only after the details load, so the screen is returned once
        // it is in place.
        waitFor(() -> details.getSupportFragmentManager().findFragmentById(R.id.my_question_details_answer_container) != null);
        return details;
    }

    private static void showTutorsTab(MyQuestionDetailsActivity details) {
        details.findViewById(R.id.my_question_details_human_result).performClick();
        // Idling commits the fragment switch that the tutors button started.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list of the shown answer tab (search results or tutors' answers). */
    private static ListView answers(MyQuestionDetailsActivity details) {
        for (Fragment f : details.getSupportFragmentManager().getFragments()) {
            // Only a visible fragment counts, so with both answer tabs created, the one currently
            // shown is the one whose list is returned.
            if (f.isVisible() && f.getView() != null && f.getView().findViewById(R.id.result_details_answer_list) != null) {
                return (ListView) f.getView().findViewById(R.id.result_details_answer_list);
            }
        }
        throw new AssertionError("no answer tab shown");
    }

    private static int answerCount(MyQuestionDetailsActivity details) {
        // The cast expects the answer list to carry a header or footer; the count is the wrapped
        // adapter's, so it leaves out the follow-up footer used in the follow-up test.
        return ((HeaderViewListAdapter) answers(details).getAdapter()).getWrappedAdapter().getCount();
    }

    private static MainTabActivity main() {
        return Robolectric.buildActivity(MainTabActivity.class).setup().get();
    }

    private static ProblemItem item(Fragment tab, int position) {
        return (ProblemItem) rows(tab).getItem(position);
    }

    @Test
    public void list_newestFirst_pullUpLoadsTenOlder() throws Exception {
        // Adds ten questions 1000 ms apart (base + i*1000), so the last one added is the newest;
        // with the three seeded ones the user has 13.
        for (int i = 0; i < 10; i++) questions().addQuestion(ME, "junior", "math", 2, 1495000000000L + i * 1000);
        MyQuestionFragment tab = myQuestionsTab(main());
        // The first page holds ten rows.
        assertEquals(10, rows(tab).getCount());
        assertEquals(questions().questionsOf(ME).get(0).id, item(tab, 0).id);
        ((PullToRefreshListView) tab.getView().findViewById(R.id.my_question_list)).loadMore();
        waitFor(() -> rows(tab).getCount() == 13);
        assertEquals("q1", item(tab, 12).id);
    }

    @Test
    public void filter_solvedOnly_thenHardness() throws Exception {
        MyQuestionFragment tab = myQuestionsTab(main());
        assertEquals(3, rows(tab).getCount());
        tab.getView().findViewById(R.id.my_question_range).performClick();
        ExpandableListView groups = (ExpandableListView) tab.getView().findViewById(R.id.my_question_range_expandlist);
        // Child 1 of group 0 selects the "solved" status; the range_select button then applies the
        // filter.
        groups.getExpandableListAdapter().getChildView(0, 1, false, null, groups).performClick();   // status: solved
        tab.getView().findViewById(R.id.my_question_range_select).performClick();
        waitFor(() -> rows(tab).getCount() == 1);
        assertEquals("q1", item(tab, 0).id);

        tab.getView().findViewById(R.id.my_question_range).performClick();
        // Clicking the same child again clears it, so only the hardness filter applies on the
        // second pass.
        groups.getExpandableListAdapter().getChildView(0, 1, false, null, groups).performClick();   // status: any again
        groups.getExpandableListAdapter().getChildView(2, 3, false, null, groups).performClick();   // hardness 3
        tab.getView().findViewById(R.id.my_question_range_select).performClick();
        waitFor(() -> rows(tab).getCount() == 1 && "q3".equals(item(tab, 0).id));
        // rangeopt is a static field, so a fresh all-false array clears this test's selections
        // before other tests in the same process use the tab.
        MyQuestionFragment.rangeopt = new boolean[3][7];
    }

    @Test
    public void delete_aRowGoesFromTheListAndTheServer() throws Exception {
        MainTabActivity main = main();
        MyQuestionFragment tab = myQuestionsTab(main);
        // Row 1 is q2; its id is kept so the server can be checked after the row is gone.
        String id = item(tab, 1).id;
        row(tab, 1).findViewById(R.id.listitem_my_question_result_delete).performClick();
        // The delete button opens a confirmation dialog tagged "delete my question"; the row goes
        // only after OK.
        press(main, "delete my question", OK);
        waitFor(() -> rows(tab).getCount() == 2);
        // The server returns null for a deleted question.
        assertNull(questions().question(id));
        assertEquals(string(R.string.delete_question_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void details_searchResultsAndTutorsAnswers_thenVote() throws Exception {
        MainTabActivity main = main();
        MyQuestionFragment tab = myQuestionsTab(main);
        MyQuestionDetailsActivity details = openRow(main, tab, 2);   // q1, answered by a tutor
        waitFor(() -> answers(details).getAdapter() != null);
        // Tapping the first search result opens that exercise, with its id passed as "questionid".
        answers(details).performItemClick(null, 0, 0);
        Intent toExercise = started(ResultDetailsActivity.class);
        assertEquals("ex101", toExercise.getStringExtra("questionid"));

        showTutorsTab(details);
        ListView answers = answers(details);
        View first = answers.getAdapter().getView(0, null, answers);
        assertEquals("移项得 x = 5 - 2 = 3。",
                ((TextView) first.findViewById(R.id.listitem_my_question_human_result_content)).getText().toString());

        // The zan button records a GOOD vote on the server and then shows the thanks toast.
        details.findViewById(R.id.my_question_details_zan).performClick();
        waitFor(() -> questions().question("q1").voteId == QuestionApi.GOOD);
        waitFor(() -> string(R.string.myquestiondetail_thanks).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void comment_isSavedFromTheMoreMenu() throws Exception {
        MainTabActivity main = main();
        // Row 0 is the newest seeded question.
        MyQuestionDetailsActivity details = openRow(main, myQuestionsTab(main), 0);   // q3
        // The comment button is reached through the more menu, so the menu is opened first.
        details.findViewById(R.id.my_question_details_btn_more).performClick();
        details.findViewById(R.id.my_question_details_btn_comment).performClick();
        Intent toComment = started(MyQuestionComment.class);
        MyQuestionComment comment = Robolectric.buildActivity(MyQuestionComment.class, toComment).setup().get();
        ((EditText) comment.findViewById(R.id.my_question_comment_input)).setText("第二步还是不懂");
        comment.findViewById(R.id.my_question_comment_btn_save).performClick();
        // The comment counts as saved once the server holds the typed text.
        waitFor(() -> "第二步还是不懂".equals(questions().question("q3").comment));
        waitFor(() -> string(R.string.comment_save_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void imagesAndVoice_ofAnAnswer() throws Exception {
        Map<String, Object> answer = questions().question("q1").messagelist.get(0);
        // The voice URL of q1's first answer is read from the server, so the fake player can be
        // given media info for it.
        String voice = (String) answer.get("audioUrl");
        // Without registered info, ShadowMediaPlayer cannot prepare this source; this one lasts
        // 3000 ms with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(3000, 0));
        MainTabActivity main = main();
        MyQuestionDetailsActivity details = openRow(main, myQuestionsTab(main), 2);
        showTutorsTab(details);
        ListView answers = answers(details);
        View first = answers.getAdapter().getView(0, null, answers);

        first.findViewById(R.id.listitem_my_question_human_result_img).performClick();
        Intent toBrowser = started(AskMoreImageBrowserActivity.class);
        assertTrue(toBrowser.getStringExtra("img_path").contains("answer1.jpg"));
        // Building the image browser from the intent checks that it starts with that path.
        Robolectric.buildActivity(AskMoreImageBrowserActivity.class, toBrowser).setup();

        // A one-element array lets the lambda store the player the app creates.
        MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = p);
        first.findViewById(R.id.listitem_my_question_human_result_audio_img).performClick();
        // Idling runs the prepare and start the click posted, so the player has reached STARTED.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player[0]).getState());
        // isPlaying is static state on AudioPlayClickListener, which the second tap sets back to
        // false.
        assertTrue(AudioPlayClickListener.isPlaying);
        first.findViewById(R.id.listitem_my_question_human_result_audio_img).performClick();   // a second tap stops it
        assertFalse(AudioPlayClickListener.isPlaying);
    }

    @Test
    public void tutorsProfile_fromTheSenderLink() throws Exception {
        // Setting the vote before the screen opens is what makes the radar chart show one like.
        questions().question("q1").voteId = QuestionApi.GOOD;
        MainTabActivity main = main();
        MyQuestionDetailsActivity details = openRow(main, myQuestionsTab(main), 2);
        showTutorsTab(details);
        ListView answers = answers(details);
        TextView sender = (TextView) answers.getAdapter().getView(0, null, answers).findViewById(R.id.listitem_my_question_human_result_sender);
        assertEquals("王芳老师的解答", sender.getText().toString());
        // The sender link opens the tutor's profile with the tutor's id, a101.
        sender.performClick();
        Intent toTutor = started(XiaoBianDetailsActivity.class);
        assertEquals("a101", toTutor.getStringExtra("id"));
        XiaoBianDetailsActivity tutor = Robolectric.buildActivity(XiaoBianDetailsActivity.class, toTutor).setup().get();
        // The profile is filled in after its request returns, so the name is polled rather than
        // read at once.
        waitFor(() -> "王芳".equals(((TextView) tutor.findViewById(R.id.xiaobian_details_name)).getText().toString()));
        assertEquals("北京师范大学", ((TextView) tutor.findViewById(R.id.xiaobian_details_school)).getText().toString());
        RadarChart chart = (RadarChart) tutor.findViewById(R.id.xiaobian_answer_info_view);
        // The chart has six axes; value 0 of the first data set counts answers and value 0 of the
        // second counts likes.
        assertEquals(6, chart.getData().getXVals().size());
        assertEquals(1f, chart.getData().getDataSets().get(0).getYVals().get(0).getVal(), 0f);   // one maths answer
        assertEquals(1f, chart.getData().getDataSets().get(1).getYVals().get(0).getVal(), 0f);   // liked once

        XiaoBianDetailsActivity unknown = Robolectric.buildActivity(XiaoBianDetailsActivity.class,
                new Intent().putExtra("id", "a999")).setup().get();
        // For an id the server does not know, the screen must not stay on the fragment tagged "get
        // xiaobian info"; the test ends once that fragment is gone.
        waitFor(() -> unknown.getSupportFragmentManager().findFragmentByTag("get xiaobian info") == null);
    }

    /** The tutors' tab of a question, with the follow-up and hurry-up entries shown (is_remove_qjdb off). */
    private MyQuestionDetailsActivity tutorsTabWithCoinEntries(int row) throws Exception {
        app().setRemoveQJDB(false);
        MainTabActivity main = main();
        MyQuestionDetailsActivity details = openRow(main, myQuestionsTab(main), row);
        showTutorsTab(details);
        return details;
    }

    @Test
    public void followUp_withTextAndAPhoto_isShownInTheAnswers() throws Exception {
        app().setUseSystemCamera(true);
        // Provider registrations last for one test only, so the media lookup is installed again
        // for the follow-up's camera photo.
        Robolectric.setupContentProvider(AskQuestionTest.MediaScanner.class, android.provider.MediaStore.AUTHORITY);
        MyQuestionDetailsActivity details = tutorsTabWithCoinEntries(1);   // q2, not answered yet
        ListView answers = answers(details);
        assertEquals(0, answerCount(details));
        // The last adapter position is the footer; its first child is the follow-up entry.
        View footer = ((android.view.ViewGroup) answers.getAdapter().getView(answers.getAdapter().getCount() - 1, null, answers)).getChildAt(0);
        footer.performClick();
        Intent toAskMore = started(AskMoreActivity.class);
        // The controller is kept so the crop screen's return can later be delivered as a new
        // intent.
        ActivityController<AskMoreActivity> askMore = Robolectric.buildActivity(AskMoreActivity.class, toAskMore).setup();

        askMore.get().findViewById(R.id.ask_more_img1).performClick();   // system camera → crop → back here
        ShadowActivity.IntentForResult camera = shadowOf(askMore.get()).getNextStartedActivityForResult();
        android.net.Uri out = camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        AskQuestionTest.writePhoto(out.getPath(), true);
        shadowOf(askMore.get()).receiveResult(camera.intent, android.app.Activity.RESULT_OK, null);
        Intent toCrop = started(CropActivity.class);
        // "ask_more_img" marks that this crop came from a follow-up, so OK returns to the
        // follow-up screen instead of sending a question.
        assertTrue(toCrop.getBooleanExtra("ask_more_img", false));
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, toCrop).setup().visible().get();
        crop.findViewById(R.id.crop_btn_ok).performClick();
        // Hands the intent the crop screen started to the existing follow-up screen, which keeps
        // its state and picks up the cropped image.
        askMore.newIntent(started(AskMoreActivity.class));

        ((EditText) askMore.get().findViewById(R.id.ask_more_input)).setText("为什么要移项？");
        askMore.get().findViewById(R.id.ask_more_btn_commit).performClick();
        // The follow-up screen finishes once the server accepts the follow-up.
        waitFor(() -> askMore.get().isFinishing());
        Map<String, Object> asked = questions().question("q2").messagelist.get(0);
        // The follow-up is stored as the first message of q2, with type "askagain", its text and
        // the uploaded image.
        assertEquals("askagain", asked.get("type"));
        assertEquals("为什么要移项？", asked.get("content"));
        String image = (String) ((java.util.List<?>) asked.get("images")).get(0);
        // More than 1000 bytes means a real image reached the server.
        assertTrue(questions().upload(image).length > 1000);

        waitFor(() -> {   // the details screen asks again and lists the follow-up
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            return answerCount(details) == 1;
        });
    }

    @Test
    public void followUp_withAVoiceNote() throws Exception {
        // Opened directly with "problemid", without going through the details screen.
        ActivityController<AskMoreActivity> askMore = Robolectric.buildActivity(AskMoreActivity.class,
                new Intent().putExtra("problemid", "q2")).setup();
        askMore.get().findViewById(R.id.ask_more_voice).performClick();
        Intent toVoice = started(AskMoreAddVoiceActivity.class);
        AskMoreAddVoiceActivity voice = Robolectric.buildActivity(AskMoreAddVoiceActivity.class, toVoice).setup().get();
        voice.findViewById(R.id.ask_more_add_voice_btn_start).performClick();   // record
        // Three seconds of main-looper time pass between start and stop; the stored duration only
        // has to reach 2, which leaves room for rounding.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        voice.findViewById(R.id.ask_more_add_voice_btn_start).performClick();   // stop
        voice.findViewById(R.id.ask_more_add_voice_btn_start).performClick();   // keep it
        // The voice screen returns by starting the follow-up screen, and that intent is delivered
        // to the same instance, which then has the recording.
        askMore.newIntent(started(AskMoreActivity.class));
        askMore.get().findViewById(R.id.ask_more_btn_commit).performClick();
        waitFor(() -> questions().question("q2").messagelist.size() == 1);
        Map<String, Object> asked = questions().question("q2").messagelist.get(0);
        assertTrue((Integer) asked.get("audioDuration") >= 2);
        // The stored audio must be more than 44 bytes long.
        assertTrue(questions().upload((String) asked.get("audioUrl")).length > 44);
    }

    /** Presses a button of the shown styled dialog. */
    private static void press(android.support.v4.app.FragmentActivity a, String tag, int button) throws Exception {
        // Waits for the dialog to be added under its tag, because dialogs can appear only after a
        // request returns.
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null);
        android.support.v4.app.DialogFragment d = (android.support.v4.app.DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        d.getDialog().findViewById(button).performClick();
        // Idling runs whatever the button click posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The styled dialog library's positive button, used as OK.
     */
    private static final int OK = com.lm.android.librarys.styled_dialogs_library.R.id.sdl__positive_button;

    @Test
    public void hurryUp_chargesCoins_orOffersTheCoinShop() throws Exception {
        // The coin balance is read first so the charge can be checked exactly.
        int coins = server.userByPhone(ME).coin;
        MyQuestionDetailsActivity details = tutorsTabWithCoinEntries(0);   // q3
        details.findViewById(R.id.my_question_details_vip_btn).performClick();
        // The hurry-up asks for confirmation; OK charges the coins and marks the question.
        press(details, "simple_dialog", OK);
        waitFor(() -> questions().question("q3").hurryup);
        // The balance drops by exactly HURRY_COST.
        assertEquals(coins - QuestionApi.HURRY_COST, server.userByPhone(ME).coin);

        // One coin short of the price, so the next hurry-up cannot be paid.
        server.userByPhone(ME).coin = QuestionApi.HURRY_COST - 1;
        details = tutorsTabWithCoinEntries(1);   // q2
        details.findViewById(R.id.my_question_details_vip_btn).performClick();
        press(details, "simple_dialog", OK);
        // An effectively final copy for the lambda, since details is reassigned above.
        MyQuestionDetailsActivity shown = details;
        // The shortfall reuses the "simple_dialog" tag, so the wait also checks the message text
        // to tell the new dialog from the confirmation.
        waitFor(() -> shown.getSupportFragmentManager().findFragmentByTag("simple_dialog") != null
                && string(R.string.need_more_qjdb).equals(((TextView) ((android.support.v4.app.DialogFragment) shown.getSupportFragmentManager()
                .findFragmentByTag("simple_dialog")).getDialog().findViewById(com.lm.android.librarys.styled_dialogs_library.R.id.sdl__message)).getText().toString()));
        // OK on the shortfall dialog opens the coin shop, and q2 stays unmarked.
        press(details, "simple_dialog", OK);
        started(CoinActivity.class);
        assertFalse(questions().question("q2").hurryup);
    }

    @Test
    public void rules_followUpTooShort_tooLate_usedUp_andAnExpiredToken() throws Exception {
        AskMoreActivity askMore = Robolectric.buildActivity(AskMoreActivity.class, new Intent().putExtra("problemid", "q1")).setup().get();
        ((EditText) askMore.findViewById(R.id.ask_more_input)).setText("为什么");
        // A short follow-up is refused at once with a toast, without waiting for any request.
        askMore.findViewById(R.id.ask_more_btn_commit).performClick();
        assertEquals(string(R.string.ask_more_writ_short), ShadowToast.getTextOfLatestToast());
        ((EditText) askMore.findViewById(R.id.ask_more_input)).setText("为什么要这样移项？");
        // The longer text is sent, and the server refuses it because q1's answer is too old.
        askMore.findViewById(R.id.ask_more_btn_commit).performClick();   // q1 was answered in 2017
        waitFor(() -> string(R.string.ask_more_over_time).equals(ShadowToast.getTextOfLatestToast()));

        for (int i = 0; i < QuestionApi.MAX_ASKS; i++) {
            // Fills q2 with MAX_ASKS follow-ups, each a mutable map so the list holds its own
            // entries, leaving no follow-ups left.
            questions().question("q2").messagelist.add(new java.util.HashMap<String, Object>(java.util.Collections.singletonMap("type", "askagain")));
        }
        AskMoreActivity onQ2 = Robolectric.buildActivity(AskMoreActivity.class, new Intent().putExtra("problemid", "q2")).setup().get();
        ((EditText) onQ2.findViewById(R.id.ask_more_input)).setText("还有一个问题要问");
        onQ2.findViewById(R.id.ask_more_btn_commit).performClick();
        waitFor(() -> string(R.string.volleybase_my_question_has_ask_too_manay).equals(ShadowToast.getTextOfLatestToast()));
        // The refused follow-up was not stored, so the count is still MAX_ASKS.
        assertEquals(QuestionApi.MAX_ASKS, questions().question("q2").messagelist.size());

        // With a token the server rejects, opening the questions tab leads to the login screen.
        app().setUserToken("expired");
        MainTabActivity main = main();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        started(LoginActivity.class);
    }
}

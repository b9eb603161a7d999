/*
 * Drives the exercise-book (favourites) feature end to end under Robolectric. Each test logs in,
 * reaches screens by clicking real views, and rebuilds every started activity from the intent the
 * shadow recorded. It then checks both on-screen texts and what the FavoriteApi client `books`
 * reports from the server. A BackendServer is started before each test and stopped after it. The
 * home() and openBook() helpers keep the activity controllers in fields, so tests can pause and
 * resume a screen to make it reload, or recreate it as on rotation. Answers from the server arrive
 * asynchronously, so results are awaited with waitFor.
 */
package com.torlanex.android.qiujieda.favorite;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torlanex.android.qiujieda.QiuJieDaApp;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.TestSupport;
import com.torlanex.android.qiujieda.component.DeleteFavoriteDialogFragment;
import com.torlanex.android.qiujieda.component.DeleteOptDialogFragment;
import com.torlanex.android.qiujieda.component.FavoritDialogFragment;
import com.torlanex.android.qiujieda.component.FavoriteOptDialogFragment;
import com.torlanex.android.qiujieda.fragment.FavoriteContentFragment;
import com.torlanex.android.qiujieda.model.ExerciseItemInfo;
import com.torlanex.android.qiujieda.view.MainTabActivity;
import com.torlanex.android.qiujieda.view.favorites.FavoritesEditActivity;
import com.torlanex.android.qiujieda.view.favorites.FavoritesHomeActivity;
import com.torlanex.android.qiujieda.view.favorites.FavoritesViewActivity;
import com.torlanex.android.qiujieda.view.home.ResultDetailsActivity;
import com.torlanex.android.qiujieda.view.login.LoginActivity;
import com.torlanex.android.qiujieda.view.myquestion.MyQuestionDetailsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import backend.FavoriteApi;
import backend.QuestionApi;
import kankan.wheel.widget.WheelView;

import static com.torlanex.android.qiujieda.TestSupport.visibleTexts;
import static com.torlanex.android.qiujieda.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Exercise books: from Home's "my favourites" through the real screens to the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteJobsTest {

    /**
     * Phone number used both to log in and as the owner key in FavoriteApi lookups such as
     * bookId(ME, name).
     */
    private static final String ME = "13800000001";
    /**
     * Started in startServer before every test and stopped in stopServer after it.
     */
    private BackendServer server;
    private FavoriteApi books;
    /**
     * Set by home(), so it stays null in a test until myBooks, home or openBook has run.
     */
    private ActivityController<FavoritesHomeActivity> homeController;
    /**
     * Set only by openBook(); tests use it to pause, resume or recreate the open book.
     */
    private ActivityController<FavoritesViewActivity> bookController;

    @Before
    public void startServer() {
        // Each test talks to the server it started here, and `books` is a client bound to that
        // server.
        server = BackendServer.start();
        books = server.api(FavoriteApi.class);
    }

    @After
    public void stopServer() throws InterruptedException {
        // let requests still on their way finish while the server is up, so none fails into the next test
        Thread.sleep(300);
        // Runs main-looper callbacks queued by late answers while the server is still up, before
        // it is stopped.
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    // ---- jobs

    @Test
    public void myBooks_afterLogIn_showsTheBooksOfEachLevelBySubject() throws Exception {
        // setup() runs the activity through create, start and resume; no one is logged in yet.
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, new Intent()).setup().get();
        main.findViewById(R.id.home_btn_my_favorites).performClick();
        // The favourites button must first ask for a login; started() fails the test if
        // LoginActivity was not launched.
        Intent login = started(main, LoginActivity.class);
        TestSupport.logIn(ME, "pass1234");
        // Hands the login screen's answer back with result code 102 and an empty intent, after
        // which the main screen goes on to start FavoritesHomeActivity.
        shadowOf(main).receiveResult(login, 102, new Intent());
        FavoritesHomeActivity home = home(started(main, FavoritesHomeActivity.class));
        // Page 2 is the junior level; each row of a page holds one subject's books.
        View junior = page(home, 2);
        // titles() drops empty titles, so the "+" tile at the end of each row is not counted.
        assertEquals(Arrays.asList("错题本", "方程"), titles(row(junior, 0)));
        assertEquals(Arrays.asList("力学"), titles(row(junior, 1)));
        // Each book tile shows its item count, for example 共2题 for a book with two items.
        assertTrue(visibleTexts(junior).containsAll(Arrays.asList("共2题", "共1题", "共0题")));
        // A primary-level book must not leak onto the junior page; it appears only on page 1, as
        // the next line checks.
        assertFalse(visibleTexts(junior).contains("口算"));
        assertEquals(Arrays.asList("口算"), titles(row(page(home, 1), 0)));
    }

    @Test
    public void createEditAndDeleteABook() throws Exception {
        // myBooks logs in before opening Home, so no login screen comes in between.
        FavoritesHomeActivity home = myBooks(ME, "pass1234");
        RecyclerView physics = row(page(home, 2), 1);
        // The last child of a row is the "+" tile, which opens the edit screen in create mode.
        physics.getChildAt(physics.getChildCount() - 1).performClick();   // the "+" tile
        FavoritesEditActivity create = next(home, FavoritesEditActivity.class);
        name(create, "电学");
        GridView covers = (GridView) create.findViewById(R.id.favorite_cover_gridview);
        // Picks grid position 4, which the assertion below expects to show as colour
        // favorite_cover5.
        covers.performItemClick(covers.getChildAt(4), 4, 4);
        create.findViewById(R.id.favorite_edit_save).performClick();
        // The screen finishes only after the server accepted the new book, so this waits out the
        // round trip.
        waitFor(create::isFinishing);
        assertEquals(string(R.string.favorite_edit_create), ShadowToast.getTextOfLatestToast());
        // Home reloads its lists on resume; without this the new book would not appear.
        homeController.pause().resume();
        waitFor(() -> titles(row(page(home, 2), 1)).contains("电学"));
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.favorite_cover5),
                ((ColorDrawable) tile(page(home, 2), "电学").findViewById(R.id.exercies_book_item_cover).getBackground()).getColor());

        // In edit mode, tapping a tile opens the edit screen for that book instead of the book
        // itself; idle() lets the mode switch redraw the tiles first.
        home.findViewById(R.id.favorite_btn_edit).performClick();
        idle();
        tile(page(home, 2), "电学").performClick();
        FavoritesEditActivity edit = next(home, FavoritesEditActivity.class);
        // The edit screen arrives pre-filled with the book's current name.
        assertEquals("电学", ((EditText) edit.findViewById(R.id.favorite_edit_input_name)).getText().toString());
        name(edit, "电磁学");
        edit.findViewById(R.id.favorite_edit_save).performClick();
        waitFor(edit::isFinishing);
        assertEquals(string(R.string.favorite_edit_input_change), ShadowToast.getTextOfLatestToast());
        homeController.pause().resume();
        waitFor(() -> titles(row(page(home, 2), 1)).contains("电磁学"));

        // A long click opens the options dialog, whose delete entry leads to a confirmation naming
        // the book.
        tile(page(home, 2), "电磁学").performLongClick();
        dialog(home, FavoriteOptDialogFragment.class).getView().findViewById(R.id.dialog_favorite_opt_delete).performClick();
        DeleteOptDialogFragment confirm = dialog(home, DeleteOptDialogFragment.class);
        assertTrue(visibleTexts(confirm.getView()).contains("确定删除收藏夹“电磁学”吗？"));
        confirm.getView().findViewById(R.id.sdl__positive_button).performClick();
        // Only 力学 may remain in the physics row once the delete answer has been handled.
        waitFor(() -> titles(row(page(home, 2), 1)).equals(Arrays.asList("力学")));
        // The book must be gone on the server too, not just from the screen.
        assertNull(books.bookId(ME, "电磁学"));
    }

    @Test
    public void deleteABook_failingClosesTheSpinner_andAnAnswerAfterLeavingIsDropped() throws Exception {
        FavoritesHomeActivity home = myBooks(ME, "pass1234");
        tile(page(home, 2), "力学").performLongClick();
        dialog(home, FavoriteOptDialogFragment.class).getView().findViewById(R.id.dialog_favorite_opt_delete).performClick();
        DeleteOptDialogFragment confirm = dialog(home, DeleteOptDialogFragment.class);
        // The old proxy port is kept so that it can be put back in the finally block.
        String proxyPort = System.getProperty("http.proxyPort");
        // Binds a free port and closes the socket at once, leaving a port with nothing listening,
        // so requests sent through that proxy port cannot connect.
        try (ServerSocket nobody = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(nobody.getLocalPort()));
        }
        try {
            // This delete request fails to connect, and the screen shows the network error toast.
            confirm.getView().findViewById(R.id.sdl__positive_button).performClick();
            waitFor(() -> string(R.string.network_connection_error).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("http.proxyPort", proxyPort);
        }
        // The progress dialog tagged "delete favorite book" must be dismissed on failure, not left
        // spinning.
        assertNull(home.getSupportFragmentManager().findFragmentByTag("delete favorite book"));

        // the screen is left after the server has deleted the book, before its answer is handled
        confirm.getView().findViewById(R.id.sdl__positive_button).performClick();
        while (books.bookId(ME, "力学") != null) Thread.sleep(5);
        // pause, stop, then destroy, in lifecycle order; the late answer then reaches a destroyed
        // activity.
        homeController.pause().stop().destroy();
        // Gives the answer time to arrive, and idle() delivers it; the test passes if handling it
        // on the dead screen throws nothing.
        Thread.sleep(300);
        idle();
    }

    @Test
    public void addAQuestionToABook_fromItsDetails() throws Exception {
        // The third and fourth arguments come back in the details bundle as "hard" (3) and "time"
        // (1500000000000L), as checked below.
        QuestionApi.Question asked = server.api(QuestionApi.class).addQuestion(ME, "junior", "math", 3, 1500000000000L);
        // Stored with type "problem", which opens the question-details screen rather than the
        // exercise screen.
        books.add(books.bookId(ME, "错题本"), "problem", asked.id);
        FavoritesViewActivity book = openBook("错题本");
        // Items are listed newest first, so the question added just now is row 0.
        click(book, 0);   // the question asked now (newest first)
        MyQuestionDetailsActivity details = next(book, MyQuestionDetailsActivity.class);
        Bundle question = details.getIntent().getBundleExtra("questioninfo");
        assertEquals(asked.id, question.getString("problemid"));
        assertEquals(1500000000000L, question.getLong("time"));
        assertEquals(3, question.getInt("hard"));
        details.findViewById(R.id.my_question_details_btn_more).performClick();
        details.findViewById(R.id.my_question_details_btn_collect).performClick();
        FavoritDialogFragment pick = dialog(details, FavoritDialogFragment.class);
        // The wheel lists the books of the same level and subject, marks the one already holding
        // the item, and ends with a 新建收藏夹 entry; wheel index 1 is therefore 方程.
        assertEquals(Arrays.asList("收藏到", "错题本（已收藏）", "方程", "新建收藏夹", "取消", "确定"),
                visibleTexts(pick.getView()));
        ((WheelView) pick.getView().findViewById(R.id.favorites)).setCurrentItem(1);
        pick.getView().findViewById(R.id.sdl__positive_button).performClick();
        waitFor(() -> string(R.string.favorit_dialog_contant_ok).equals(ShadowToast.getTextOfLatestToast()));
        // The new question is listed ahead of ex102, which 方程 already held.
        assertEquals(Arrays.asList(asked.id, "ex102"), books.items(books.bookId(ME, "方程")));
    }

    @Test
    public void addAnExerciseToANewBook_fromItsDetails() throws Exception {
        // Row 0 of 方程 is the exercise ex102, which opens ResultDetailsActivity.
        FavoritesViewActivity book = openBook("方程");
        click(book, 0);
        ResultDetailsActivity details = next(book, ResultDetailsActivity.class);
        details.findViewById(R.id.result_more_btn_collect).performClick();
        FavoritDialogFragment pick = dialog(details, FavoritDialogFragment.class);
        ((WheelView) pick.getView().findViewById(R.id.favorites)).setCurrentItem(2);   // new book
        // With the new-book entry chosen, confirming starts the edit screen instead of saving at
        // once.
        pick.getView().findViewById(R.id.sdl__positive_button).performClick();
        FavoritesEditActivity create = next(details, FavoritesEditActivity.class);
        name(create, "一元一次");
        create.findViewById(R.id.favorite_edit_save).performClick();
        waitFor(create::isFinishing);
        // After the book is created the item is added to it, so the last toast is the
        // collect-success text, not the create text.
        assertEquals(string(R.string.favorit_dialog_contant_ok), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("ex102"), books.items(books.bookId(ME, "一元一次")));
    }

    @Test
    public void viewABook_twentyThenTenMore() throws Exception {
        String id = books.bookId(ME, "力学");
        // Adds x1 to x25 to 力学; x25 is the newest and is listed first.
        for (int i = 1; i <= 25; i++) books.add(id, "exercise", "x" + i);
        FavoritesViewActivity book = openBook("力学");
        // The first load shows 20 rows; the other 5 need a load-more.
        assertEquals(20, rows(book));
        ((PullToRefreshListView) book.findViewById(R.id.favorites_result_list)).loadMore();
        // The second page brings the count to 20 + 5 = 25.
        waitFor(() -> rows(book) == 25);
        // Newest first puts x1, the first one added, at the end of the list.
        assertEquals("x1", ((ExerciseItemInfo) list(book).getItemAtPosition(25)).exerid);
    }

    @Test
    public void removeAndMoveItems() throws Exception {
        books.add(books.bookId(ME, "错题本"), "exercise", "ex102");
        // Newest first: the ex102 just added, then the book's existing q1 and ex101.
        FavoritesViewActivity book = openBook("错题本");   // ex102, q1, ex101
        // Delete on row 0 (ex102) asks for confirmation in a DeleteFavoriteDialogFragment.
        button(book, 0, R.id.listitem_favorite_item_delete).performClick();
        dialog(book, DeleteFavoriteDialogFragment.class).getView().findViewById(R.id.sdl__positive_button).performClick();
        waitFor(() -> rows(book) == 2);
        // The server keeps q1 and ex101 in the same order.
        assertEquals(Arrays.asList("q1", "ex101"), books.items(books.bookId(ME, "错题本")));

        // After the delete, row 1 is ex101; wheel entry 2 is the new-book choice.
        button(book, 1, R.id.listitem_favorite_item_move).performClick();
        FavoritDialogFragment toNew = dialog(book, FavoritDialogFragment.class);
        ((WheelView) toNew.getView().findViewById(R.id.favorites)).setCurrentItem(2);
        toNew.getView().findViewById(R.id.sdl__positive_button).performClick();
        FavoritesEditActivity create = next(book, FavoritesEditActivity.class);
        name(create, "待复习");
        create.findViewById(R.id.favorite_edit_save).performClick();
        waitFor(create::isFinishing);
        // Returning from the edit screen (pause, resume) closes the move dialog and reloads, so
        // ex101 leaves this book.
        bookController.pause().resume();   // back from the edit screen: the dialog goes
        waitFor(() -> rows(book) == 1);
        assertEquals(string(R.string.favorite_move_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("ex101"), books.items(books.bookId(ME, "待复习")));

        // Row 0 is now q1; this time it moves to an existing book.
        button(book, 0, R.id.listitem_favorite_item_move).performClick();
        FavoritDialogFragment move = dialog(book, FavoritDialogFragment.class);
        // The same dialog class is titled 移动到 when moving, rather than 收藏到 when collecting.
        assertEquals("移动到", ((TextView) move.getView().findViewById(R.id.favorite_opt_title)).getText().toString());
        ((WheelView) move.getView().findViewById(R.id.favorites)).setCurrentItem(1);   // 方程
        move.getView().findViewById(R.id.sdl__positive_button).performClick();
        waitFor(() -> rows(book) == 0);
        // With no rows left, the empty-book hint is shown.
        assertTrue(book.findViewById(R.id.favorites_no_result_tishi).isShown());
        assertEquals(Arrays.asList("q1", "ex102"), books.items(books.bookId(ME, "方程")));
        // 方程 now holds q1 ahead of ex102, and 错题本 is left empty.
        assertEquals(Arrays.asList(), books.items(books.bookId(ME, "错题本")));
    }

    @Test
    public void moveDialog_closesWhenTheTurnedScreenIsRebuilt() throws Exception {
        FavoritesViewActivity book = openBook("错题本");
        button(book, 0, R.id.listitem_favorite_item_move).performClick();
        dialog(book, FavoritDialogFragment.class);
        // recreate() rebuilds the activity as a configuration change would, and returns a new
        // instance.
        FavoritesViewActivity turned = bookController.recreate().get();
        waitFor(() -> rows(turned) > 0);
        // The move dialog must not be restored into the rebuilt screen.
        assertTrue(turned.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof FavoritDialogFragment));
    }

    // ---- rules and error paths

    @Test
    public void bookNames_areUniquePerLevelAndSubject_andOnlyTheOwnerMayEdit() throws Exception {
        FavoritesHomeActivity home = myBooks(ME, "pass1234");
        RecyclerView math = row(page(home, 2), 0);
        // The "+" tile of the junior maths row.
        math.getChildAt(math.getChildCount() - 1).performClick();
        FavoritesEditActivity create = next(home, FavoritesEditActivity.class);
        name(create, "方程");
        create.findViewById(R.id.favorite_edit_save).performClick();
        // A name already used in the same level and subject is refused by the server; the screen
        // stays open.
        waitFor(() -> string(R.string.favorite_book_name_error).equals(ShadowToast.getTextOfLatestToast()));
        // A blank name and an 11-character name are refused before any request is sent, so the
        // toasts are checked without waiting.
        name(create, " ");
        create.findViewById(R.id.favorite_edit_save).performClick();
        assertEquals("请输入收藏夹名称", ShadowToast.getTextOfLatestToast());
        name(create, "一二三四五六七八九十一");
        create.findViewById(R.id.favorite_edit_save).performClick();
        assertEquals("收藏夹名称最多10个字", ShadowToast.getTextOfLatestToast());
        // None of the three refusals closed the screen.
        assertFalse(create.isFinishing());

        // Opens the edit screen directly with level and subject extras, bypassing Home.
        Intent physics = new Intent().putExtra("grade", "junior").putExtra("subject", "physics");
        FavoritesEditActivity other = Robolectric.buildActivity(FavoritesEditActivity.class, physics).setup().get();
        // The same name in junior physics is accepted, so uniqueness is scoped to level and
        // subject.
        name(other, "方程");   // the same name in another subject is fine
        other.findViewById(R.id.favorite_edit_save).performClick();
        waitFor(other::isFinishing);

        // Edit mode (create_favorite_book false) on a book owned by the second user, while ME is
        // logged in.
        Intent theirs = new Intent().putExtra("create_favorite_book", false).putExtra("name", "函数")
                .putExtra("cover", "favorite_cover1_2_81x94").putExtra("id", books.bookId("13800000002", "函数"));
        FavoritesEditActivity edit = Robolectric.buildActivity(FavoritesEditActivity.class, theirs).setup().get();
        name(edit, "我的");
        edit.findViewById(R.id.favorite_edit_save).performClick();
        // The server refuses the save and the book keeps its old name, as the next line confirms.
        waitFor(() -> string(R.string.favorite_save_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(books.bookId("13800000002", "我的"));
    }

    @Test
    public void allThreeLevelsTakeTheEditMode_andAStaleTokenAsksForLogin() throws Exception {
        // This user's books are on the senior page (3), so the junior and primary pages are never
        // opened.
        FavoritesHomeActivity home = myBooks("13800000002", "abc12345");   // a senior pupil
        waitFor(() -> titles(row(page(home, 3), 0)).equals(Arrays.asList("函数")));
        // Edit mode is switched on while the primary page has never been shown; it must still
        // apply there.
        home.findViewById(R.id.favorite_btn_edit).performClick();   // the primary page was never shown
        idle();
        // Only the 函数 tile is left; edit mode removes the "+" tile.
        assertEquals(1, row(page(home, 3), 0).getChildCount());   // the "+" tile is gone
        // The primary row holds no book, so with the "+" tile removed it has no children.
        assertEquals(0, row(page(home, 1), 0).getChildCount());

        // An unknown token makes the reload on resume fail authentication.
        app().setUserToken("stale");
        homeController.pause().resume();
        // The app then clears the token, shows the not-logged-in toast, and starts LoginActivity.
        waitFor(() -> app().getUserToken() == null);
        assertEquals(string(R.string.volleybase_no_ligin), ShadowToast.getTextOfLatestToast());
        started(home, LoginActivity.class);
    }

    // ---- helpers

    private FavoritesHomeActivity myBooks(String phone, String password) throws Exception {
        // Logs in through TestSupport before Home exists, so the favourites click goes straight to
        // FavoritesHomeActivity.
        TestSupport.logIn(phone, password);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, new Intent()).setup().get();
        // The button only skips the login screen once the user info has loaded.
        waitFor(() -> app().getUserInfo() != null);
        main.findViewById(R.id.home_btn_my_favorites).performClick();
        return home(started(main, FavoritesHomeActivity.class));
    }

    /**
     * Builds Home from the intent it was started with and keeps its controller in homeController.
     */
    private FavoritesHomeActivity home(Intent intent) throws Exception {
        homeController = Robolectric.buildActivity(FavoritesHomeActivity.class, intent).setup();
        FavoritesHomeActivity home = homeController.get();
        // Every page's first row has at least its "+" tile once its load is done, so children on
        // all three pages mark the end of loading.
        waitFor(() -> row(page(home, 1), 0).getChildCount() > 0 && row(page(home, 2), 0).getChildCount() > 0
                && row(page(home, 3), 0).getChildCount() > 0);
        return home;
    }

    /**
     * Always opens a junior book of ME; the controller is kept in bookController for lifecycle
     * moves.
     */
    private FavoritesViewActivity openBook(String name) throws Exception {
        FavoritesHomeActivity home = myBooks(ME, "pass1234");
        tile(page(home, 2), name).performClick();
        bookController = Robolectric.buildActivity(FavoritesViewActivity.class, started(home, FavoritesViewActivity.class)).setup();
        FavoritesViewActivity book = bookController.get();
        // Waits for the first page of items, so the book must not be empty.
        waitFor(() -> rows(book) > 0);
        return book;
    }

    private static void name(Activity edit, String name) {
        ((EditText) edit.findViewById(R.id.favorite_edit_input_name)).setText(name);
    }

    /**
     * The cast relies on the test application being QiuJieDaApp, which holds the user token and
     * user info.
     */
    private static QiuJieDaApp app() {
        return (QiuJieDaApp) RuntimeEnvironment.getApplication();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Drains the queue of started activities until one targets `type`; intents for other types
     * taken on the way are lost. Fails if none matches.
     */
    private static Intent started(Activity from, Class<?> type) {
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (i.getComponent().getClassName().equals(type.getName())) return i;
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    /**
     * Builds and sets up the activity that `from` started, with the same intent.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    /** The view of the level's page (1 primary, 2 junior, 3 senior). */
    private static View page(FragmentActivity home, int grade) {
        // Pages are told apart by their "grade" argument, not by their order in the fragment
        // manager.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof FavoriteContentFragment && f.getArguments().getInt("grade") == grade) return f.getView();
        }
        throw new AssertionError("no page " + grade);
    }

    /** The books of the page's n-th subject. */
    private static RecyclerView row(View page, int n) {
        // Each child of favorites_list_layout is one subject row, which holds its books'
        // RecyclerView.
        ViewGroup rows = (ViewGroup) page.findViewById(R.id.favorites_list_layout);
        return (RecyclerView) rows.getChildAt(n).findViewById(R.id.exercise_book_list);
    }

    /**
     * Reads only the tiles that are laid out as children at this moment.
     */
    private static List<String> titles(RecyclerView row) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            String name = ((TextView) row.getChildAt(i).findViewById(R.id.exercies_book_item_title)).getText().toString();
            // The "+" tile has an empty title and is skipped here.
            if (!name.isEmpty()) names.add(name);
        }
        return names;
    }

    /**
     * Searches every subject row of the page and returns the first tile whose title matches
     * exactly.
     */
    private static View tile(View page, String name) {
        ViewGroup rows = (ViewGroup) page.findViewById(R.id.favorites_list_layout);
        for (int n = 0; n < rows.getChildCount(); n++) {
            RecyclerView row = row(page, n);
            for (int i = 0; i < row.getChildCount(); i++) {
                TextView title = (TextView) row.getChildAt(i).findViewById(R.id.exercies_book_item_title);
                if (title.getText().toString().equals(name)) return row.getChildAt(i);
            }
        }
        // Thrown when the name is on no laid-out tile of any row.
        throw new AssertionError("no book " + name);
    }

    /**
     * Waits until an instance of `type` is added and has a view; if several match, the last in the
     * fragment list wins.
     */
    private static <T extends DialogFragment> T dialog(FragmentActivity activity, Class<T> type) throws Exception {
        // A one-element array, because a lambda cannot assign to a local variable.
        final Object[] found = new Object[1];
        waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.isAdded() && f.getView() != null) found[0] = f;
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    private static ListView list(FavoritesViewActivity book) {
        // PullToRefreshListView wraps the real ListView; positions and headers belong to that
        // inner view.
        return ((PullToRefreshListView) book.findViewById(R.id.favorites_result_list)).getRefreshableView();
    }

    private static int rows(FavoritesViewActivity book) {
        // The adapter count includes header views, so they are subtracted to count item rows.
        return list(book).getAdapter().getCount() - list(book).getHeaderViewsCount();
    }

    private static void click(FavoritesViewActivity book, int row) {
        ListView list = list(book);
        // The list position includes the headers, while getChildAt needs an index counted from the
        // first visible row.
        int position = row + list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
    }

    private static View button(FavoritesViewActivity book, int row, int id) {
        // Idles first so that rows changed by an earlier step are laid out before one is looked
        // up.
        idle();
        ListView list = list(book);
        return list.getChildAt(row + list.getHeaderViewsCount() - list.getFirstVisiblePosition()).findViewById(id);
    }
}

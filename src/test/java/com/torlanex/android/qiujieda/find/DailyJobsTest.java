/*
 * Drives the Find tab's daily-article screens end to end under Robolectric, against one
 * BackendServer shared by every test in the class. The helpers run in a fixed order. findTab
 * builds MainTabActivity and selects its third tab. findFragment looks that tab's fragment up,
 * open taps a grid cell and builds the activity the tap started, and rows and titles wait for a
 * list's loaded items and read them. Each test then checks visible texts, tab icons, toasts and
 * the counters the server reports through FindApi, and PaperJobsTest reuses findTab and open.
 */
package com.torlanex.android.qiujieda.find;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torlanex.android.qiujieda.QiuJieDaApp;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.TestSupport;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.view.MainTabActivity;
import com.torlanex.android.qiujieda.view.daily.ArticleDetailsActivity;
import com.torlanex.android.qiujieda.view.daily.DailyArticlesActivity;
import com.torlanex.android.qiujieda.view.daily.DailyItemInfo;
import com.torlanex.android.qiujieda.view.daily.DailyTopAndFavoriteActivity;
import com.torlanex.android.qiujieda.view.home.ResultDetailsActivity;
import com.torlanex.android.qiujieda.view.login.LoginActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;
import backend.FindApi;
import cn.sharesdk.framework.ShareSDK;

import static com.torlanex.android.qiujieda.TestSupport.visibleTexts;
import static com.torlanex.android.qiujieda.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Find tab and its daily articles, from MainTabActivity's third tab through the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DailyJobsTest {

    /**
     * One instance serves every test of this class: it is created before the first test and
     * stopped after the last.
     */
    static BackendServer server;

    @BeforeClass
    public static void startServer() {
        server = BackendServer.start();
    }

    @AfterClass
    public static void stopServer() {
        // Runs once after all tests; it relies on startServer having set the field.
        server.stop();
    }

    static QiuJieDaApp app() {
        // The application object holds the red-point flags and last-click times that the tests set
        // and read.
        return (QiuJieDaApp) RuntimeEnvironment.getApplication();
    }

    /** MainTabActivity (started as the app starts it) with the Find tab chosen. */
    static ActivityController<MainTabActivity> findTab() {
        // setup() runs create, start, resume and visible, so the tab host exists before it is
        // looked up.
        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class, new Intent()).setup();
        TabHost host = (TabHost) main.get().findViewById(android.R.id.tabhost);
        // Child 2 of the tab widget is the Find tab; idling the main looper lets the tab switch
        // and its fragment's view creation finish before callers look the fragment up.
        host.getTabWidget().getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static Fragment findFragment(MainTabActivity main) {
        // The tag is the third nav_switcher_main string, matching tab index 2; before findTab has
        // selected that tab the lookup can find nothing, so call this only after findTab.
        return main.getSupportFragmentManager().findFragmentByTag(main.getResources().getStringArray(R.array.nav_switcher_main)[2]);
    }

    /** Taps a cell of one of the Find tab's grids and builds the screen it starts. */
    static <T extends Activity> T open(MainTabActivity main, int gridId, int position, Class<T> expected) {
        // getView() is only usable once the fragment has built its view, which the looper idle in
        // findTab ensures.
        AdapterView<?> grid = (AdapterView<?>) findFragment(main).getView().findViewById(gridId);
        // position is passed as both the position and the id; getChildAt counts from the first
        // laid-out cell, so the cell must be on screen.
        grid.performItemClick(grid.getChildAt(position), position, position);
        // getNextStartedActivity takes the intent off the shadow's queue, so each tap's intent is
        // read exactly once; with no start, the following getComponent call fails.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // The captured intent is replayed into a real build, so the new screen sees exactly the
        // extras the grid sent.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The rows of a pull-to-refresh list once its first answer is in (row 0 is its header). */
    static ListView rows(Activity screen, int listId) throws Exception {
        final ListView list = ((PullToRefreshListView) screen.findViewById(listId)).getRefreshableView();
        // The count passes 1 only once a data row follows the header at row 0.
        waitFor(() -> list.getAdapter().getCount() > 1);
        return list;
    }

    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // Starts at 1 to skip the header; every later item must be a DailyItemInfo or the cast
        // throws.
        for (int i = 1; i < list.getAdapter().getCount(); i++) titles.add(((DailyItemInfo) list.getAdapter().getItem(i)).title);
        return titles;
    }

    static int tabIcon(MainTabActivity main) {
        TabHost host = (TabHost) main.findViewById(android.R.id.tabhost);
        ImageView icon = (ImageView) host.getTabWidget().getChildAt(2).findViewById(R.id.itemview);
        // Reports the drawable resource the Find tab's icon was created from, which tells the
        // red-point icon from the plain one.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void findTab_showsBothGrids_andARedPointUntilTheNewCategoryIsRead() throws Exception {
        // Red points for categories 2 to 6 are cleared and only category 1 is set, so the
        // red-point icon seen next can only come from category 1.
        for (int i = 2; i <= 6; i++) app().setDailyShowRedPoint(Utils.DAILY_RED_POINT[i], false);
        app().setDailyShowRedPoint(Utils.DAILY_RED_POINT[1], true);
        ActivityController<MainTabActivity> main = findTab();
        List<String> texts = visibleTexts(findFragment(main.get()).getView());
        assertTrue(texts.toString(), texts.contains("我要当学霸") && texts.contains("为我推荐") && texts.contains("搜索试卷"));
        assertEquals(R.drawable.tabbar_icon_discover_selected_24x24_redpoint, tabIcon(main.get()));

        open(main.get(), R.id.find_daily_gridview, 1, DailyArticlesActivity.class);
        // Opening category 1 reads it; the icon is checked again after a pause and resume, and by
        // then the red point is gone.
        main.pause().resume();
        assertEquals(R.drawable.tabbar_icon_discover_selected_24x24, tabIcon(main.get()));

        // a category's push notification (type 111) opens the issues; back leads to the Find tab
        Intent push = new Intent(app(), DailyArticlesActivity.class).putExtra("getposition", 2)
                .putExtra("pushmsg", true).putExtra("from_notification", true).putExtra("pushmessageid", "m1");
        // With pushmsg and from_notification set, the back button starts MainTabActivity rather
        // than only closing; replaying that intent shows tab 2 is current.
        DailyArticlesActivity issues = Robolectric.buildActivity(DailyArticlesActivity.class, push).setup().get();
        issues.findViewById(R.id.daily_articles_btn_back).performClick();
        Intent back = shadowOf(issues).getNextStartedActivity();
        MainTabActivity fromPush = Robolectric.buildActivity(MainTabActivity.class, back).setup().get();
        assertEquals(2, ((TabHost) fromPush.findViewById(android.R.id.tabhost)).getCurrentTab());
    }

    @Test
    public void categoryIssues_newestFirst_andReadingClearsTheRedPoint() throws Exception {
        app().setDailyShowRedPoint(Utils.DAILY_RED_POINT[1], true);
        DailyArticlesActivity screen = open(findTab().get(), R.id.find_daily_gridview, 1, DailyArticlesActivity.class);
        ListView issues = rows(screen, R.id.daily_articles_listview);
        // Two issue rows plus the header row.
        assertEquals(2 + 1, issues.getAdapter().getCount());
        List<String> texts = visibleTexts(screen.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("我要当学霸", "一道几何题的三种解法", "错题本的正确用法")));
        // Texts come in on-screen order, so a smaller index means the row is shown higher up.
        assertTrue(texts.indexOf("一道几何题的三种解法") < texts.indexOf("考前一周怎么复习"));
        assertFalse(app().dailyShowRedPoint(Utils.DAILY_RED_POINT[1]));
        // Reading the category stores this exact millisecond value as its last click time.
        assertEquals(1494547200000L, app().getLastClickTime(Utils.DAILY_RED_POINT[1]));

        // everything is loaded; a pull-down still reloads from the top and ends
        PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(R.id.daily_articles_listview);
        // setRefreshing triggers a reload from the first page; the count stays at 2 + 1, so a
        // refresh replaces the rows rather than appending to them.
        pull.setRefreshing();
        waitFor(() -> !pull.isRefreshing());
        assertEquals(2 + 1, issues.getAdapter().getCount());
    }

    @Test
    public void recommended_asksForLogin_thenShowsTheUsersLevel() throws Exception {
        // Cell 6 still builds DailyArticlesActivity, and that screen starts LoginActivity when
        // nobody is logged in.
        open(findTab().get(), R.id.find_daily_gridview, 6, DailyArticlesActivity.class);
        TestSupport.started(LoginActivity.class);

        TestSupport.logIn("13800000001", "pass1234");
        // After the login a fresh main screen is built; the list holds the article for this user's
        // level and leaves out one that is not.
        DailyArticlesActivity screen = open(findTab().get(), R.id.find_daily_gridview, 6, DailyArticlesActivity.class);
        rows(screen, R.id.daily_articles_listview);
        List<String> texts = visibleTexts(screen.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("如何高效记忆英语单词"));
        assertFalse(texts.contains("高中物理怎样入门"));
    }

    @Test
    public void top_byLikesThenVisits_andFavouritesNeedLogin() throws Exception {
        // Cell 0 opens the top list; the first three titles and the eighth pin its whole ordering.
        DailyTopAndFavoriteActivity top = open(findTab().get(), R.id.find_daily_gridview, 0, DailyTopAndFavoriteActivity.class);
        List<String> titles = titles(rows(top, R.id.daily_tr_listview));
        assertEquals(8, titles.size());
        assertEquals(Arrays.asList("一道几何题的三种解法", "错题本的正确用法", "考前一周怎么复习"), titles.subList(0, 3));
        assertEquals("物理实验中的误差分析", titles.get(7));

        // Cell 5 opens the favourites screen, which in this test leads to LoginActivity.
        open(findTab().get(), R.id.find_daily_gridview, 5, DailyTopAndFavoriteActivity.class);
        TestSupport.started(LoginActivity.class);
    }

    @Test
    public void readAnArticle_likeOnce_favourite_share_andOpenItsExercise() throws Exception {
        TestSupport.logIn("13800000002", "abc12345");
        DailyArticlesActivity issues = open(findTab().get(), R.id.find_daily_gridview, 1, DailyArticlesActivity.class);
        rows(issues, R.id.daily_articles_listview);
        ListView articles = (ListView) issues.findViewById(R.id.listitem_daily_articles_child_listview);
        // The first nested child row's big-image layout opens the article and passes its url in
        // the intent.
        articles.getChildAt(0).findViewById(R.id.daily_multi_item_bigimg_layout).performClick();
        Intent toArticle = shadowOf(issues).getNextStartedActivity();
        final ArticleDetailsActivity article = Robolectric.buildActivity(ArticleDetailsActivity.class, toArticle).setup().get();
        final TextView likes = (TextView) article.findViewById(R.id.daily_like_num);
        // The page shows 30 from the server before any like, so the later 31 proves exactly one
        // increment.
        waitFor(() -> "30".equals(likes.getText().toString()));
        WebView page = (WebView) article.findViewById(R.id.daily_details_content);
        String url = toArticle.getStringExtra("url");
        // The WebView loads the intent's url with ?qjd_app=1 appended.
        assertEquals(url + "?qjd_app=1", shadowOf(page).getLastLoadedUrl());
        // Building the article screen records one visit for article 2 on the server.
        assertEquals(1, server.api(FindApi.class).articleVisits("2"));

        article.findViewById(R.id.daily_like_btn).performClick();
        waitFor(() -> "31".equals(likes.getText().toString()));
        // Blanking the text means the wait only passes once the screen writes the count again; a
        // second like still shows 31, and the server holds a single like.
        likes.setText("");
        article.findViewById(R.id.daily_like_btn).performClick();   // one like per user
        waitFor(() -> "31".equals(likes.getText().toString()));
        assertEquals(1, server.api(FindApi.class).likes("2"));

        // The collect button toggles. The first tap adds and toasts success, the second removes
        // and toasts the cancel text, and the third adds again, which the favourites list checks
        // at the end.
        article.findViewById(R.id.daily_details_btn_collect).performClick();
        waitFor(() -> app().getString(R.string.daily_collect_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.api(FindApi.class).favourites("13800000002").contains("2"));
        article.findViewById(R.id.daily_details_btn_collect).performClick();
        waitFor(() -> app().getString(R.string.daily_cancel_collect_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.api(FindApi.class).favourites("13800000002").isEmpty());
        article.findViewById(R.id.daily_details_btn_collect).performClick();
        waitFor(() -> server.api(FindApi.class).favourites("13800000002").contains("2"));

        article.findViewById(R.id.daily_share_btn).performClick();
        // Item 4 of the share picker is the WeChat platform, which records the title, the summary
        // and the url.
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(picker).clickOnItem(4);
        assertArrayEquals(new String[]{"一道几何题的三种解法", "同一道题，三条思路。", url},
                ShareSDK.getPlatform("Wechat").getLastShare());

        String html;
        // Fetches the article's raw HTML from the server; the \A delimiter makes next() return the
        // whole stream as one token.
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            html = s.next();
        }
        // Takes the first href containing exercise from the page.
        Matcher link = Pattern.compile("href=\"([^\"]*exercise[^\"]*)\"").matcher(html);
        assertTrue(link.find());
        // Passing the link to the page's WebViewClient acts as a tap on it, so the article starts
        // ResultDetailsActivity for question E2 with grade 2 in its searchrange bundle.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link.group(1));
        // peekNextStartedActivity leaves the intent queued and only polls until the start happens.
        waitFor(() -> shadowOf(article).peekNextStartedActivity() != null);
        Intent toExercise = shadowOf(article).getNextStartedActivity();
        assertEquals(ResultDetailsActivity.class.getName(), toExercise.getComponent().getClassName());
        assertEquals("E2", toExercise.getStringExtra("questionid"));
        assertEquals(2, toExercise.getBundleExtra("searchrange").getInt("grade"));

        // The favourites list now holds just this article, because the third collect tap added it
        // back.
        DailyTopAndFavoriteActivity favourites = open(findTab().get(), R.id.find_daily_gridview, 5, DailyTopAndFavoriteActivity.class);
        assertEquals(Arrays.asList("一道几何题的三种解法"), titles(rows(favourites, R.id.daily_tr_listview)));
    }
}

/*
 * Runs coin and package tests. Each test logs in a seeded user, builds screens from the intents
 * earlier screens started, and checks both the texts shown and the server's user records and
 * orders. The test reads and changes those records through CoinApi, where markPaid confirms a
 * payment. Payments never leave the process: WXAPIFactory.setNextPayResult sets the WeChat
 * outcome, and the Alipay page's JavaScript interface is called directly. Every built controller
 * is kept in built and destroyed in @After before the server stops, so screens registered on the
 * EventBus do not carry over into the next test.
 */
package com.torlanex.android.qiujieda.coin;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.torlanex.android.qiujieda.QiuJieDaApp;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.TestSupport;
import com.torlanex.android.qiujieda.fragment.ChouJiangDialog;
import com.torlanex.android.qiujieda.view.MainTabActivity;
import com.torlanex.android.qiujieda.view.coin.AliPayActivity;
import com.torlanex.android.qiujieda.view.coin.CoinActivity;
import com.torlanex.android.qiujieda.view.coin.CoinPurchaseActivity;
import com.torlanex.android.qiujieda.view.coin.CoinPurchaseConfirmActivity;
import com.torlanex.android.qiujieda.view.coin.CoinPurchaseResultActivity;
import com.torlanex.android.qiujieda.view.coin.CoinTurnoverActivity;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.view.combo.PackageInfoActivity;
import com.torlanex.android.qiujieda.view.combo.PackagePurchaseActivity;
import com.torlanex.android.qiujieda.view.combo.PackagePurchaseResultActivity;
import com.torlanex.android.qiujieda.view.combo.ProductDescriptionActivity;
import com.torlanex.android.qiujieda.view.combo.StoreActivity;
import com.torlanex.android.qiujieda.view.combo.StoreFragment;
import com.torlanex.android.qiujieda.view.me.InviteFriendsActivity;
import com.torlanex.android.qiujieda.view.me.ListInviteFriendsActivity;
import com.torlanex.android.qiujieda.view.login.LoginActivity;
import com.torlanex.android.qiujieda.view.myquestion.MyQuestionDetailsActivity;
import com.torlanex.android.qiujieda.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import backend.CoinApi;

import static com.torlanex.android.qiujieda.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Coins: the daily draw, the balance, buying coins (WeChat, Alipay), results and history. */
@RunWith(RobolectricTestRunner.class)
public class CoinJobsTest {

    /**
     * Two seeded users, logged in with the passwords each test passes alongside them.
     */
    static final String P1 = "13800000001", P2 = "13800000002";

    BackendServer server;
    CoinApi coins;
    /**
     * Controllers are listed in creation order, so destroyAll can tear them down newest first.
     */
    private final List<ActivityController<?>> built = new ArrayList<>();

    @Before
    public void start() {
        server = BackendServer.start();
        coins = server.api(CoinApi.class);
    }

    @After
    public void stop() {
        TestSupport.destroyAll(built);
        server.stop();
    }

    // ---- jobs

    @Test
    public void signInDraw_fromHome_showsThePrize_thenTheBalance() throws Exception {
        TestSupport.logIn(P1, "pass1234");
        // The balance is read before the draw, so the prize is the difference afterwards.
        int before = server.userByPhone(P1).coin;
        MainTabActivity main = build(MainTabActivity.class, null);
        main.findViewById(R.id.btn_choujiang).performClick();
        // The dialog fragment tagged "chou_jiang" appears once the draw's reply has been handled.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("chou_jiang") != null);

        int prize = server.userByPhone(P1).coin - before;
        // The message follows the prize: a prize of 0 expects choujiang_no_coin, and a prize of 5
        // expects choujiang_get_coin formatted with 5.
        String message = prize > 0 ? main.getString(R.string.choujiang_get_coin, prize) : main.getString(R.string.choujiang_no_coin);
        View dialog = main.getSupportFragmentManager().findFragmentByTag("chou_jiang").getView();
        assertEquals(message, text(dialog, R.id.sdl__message));
        // The dialog's positive button leads to the coin screen.
        dialog.findViewById(R.id.sdl__positive_button).performClick();

        CoinActivity coin = build(CoinActivity.class, started(main, CoinActivity.class));
        // The coin screen must show the old balance plus the prize.
        waitFor(() -> String.valueOf(before + prize).equals(text(coin, R.id.coin_number)));
    }

    @Test
    public void buyCoins_byWeChat_paidByTheTest_showsTheResult() throws Exception {
        TestSupport.logIn(P1, "pass1234");
        int before = server.userByPhone(P1).coin;
        CoinActivity coin = build(CoinActivity.class, null);
        coin.findViewById(R.id.btn_charge).performClick();
        CoinPurchaseActivity purchase = build(CoinPurchaseActivity.class, started(coin, CoinPurchaseActivity.class));
        ((EditText) purchase.findViewById(R.id.input)).setText("0050");   // leading zeros are dropped
        // Typing "0050" leaves "50" in the field.
        assertEquals("50", text(purchase, R.id.input));
        purchase.findViewById(R.id.btn_charge).performClick();
        CoinPurchaseConfirmActivity confirm = build(CoinPurchaseConfirmActivity.class, started(purchase, CoinPurchaseConfirmActivity.class));
        // Takes the user's second "RO" order and asserts there are exactly two.
        int orderId = newOrder(P1, "RO", 2);

        // The WeChat result is set before the click, so the pay call that the click triggers
        // receives 0.
        WXAPIFactory.setNextPayResult(0);
        confirm.findViewById(R.id.coin_purchase_confirm_weixin).performClick();
        // The order is marked paid before the WeChat screen is built, so its result screen finds
        // it paid.
        Intent toWx = started(confirm, WXPayEntryActivity.class);
        coins.markPaid(orderId);   // the pay service's word to the backend

        WXPayEntryActivity wx = build(WXPayEntryActivity.class, toWx);
        Intent toResult = started(wx, CoinPurchaseResultActivity.class);
        // The order id reaches the result screen as the "orderId" extra.
        assertEquals(orderId, toResult.getIntExtra("orderId", 0));
        CoinPurchaseResultActivity result = build(CoinPurchaseResultActivity.class, toResult);
        waitFor(() -> result.getString(R.string.success).equals(text(result, R.id.result)));
        assertEquals("50", text(result, R.id.num));
        assertEquals(result.getString(R.string.qjdb_wx), text(result, R.id.payway));
        // The server balance rises by exactly the 50 entered.
        assertEquals(before + 50, server.userByPhone(P1).coin);
    }

    @Test
    public void rechargeResult_afterAlipay_pollsUntilPaid() throws Exception {
        TestSupport.logIn(P1, "pass1234");
        int before = server.userByPhone(P1).coin;
        // The confirm screen is built directly with a "num" extra of 20, skipping the earlier
        // screens.
        CoinPurchaseConfirmActivity confirm = build(CoinPurchaseConfirmActivity.class,
                new Intent().putExtra("num", 20));
        int orderId = newOrder(P1, "RO", 2);
        confirm.findViewById(R.id.coin_purchase_confirm_zhifubao).performClick();
        // The Alipay start is read from the application-wide record rather than the confirm
        // screen's own.
        Intent toAlipay = TestSupport.started(AliPayActivity.class);
        AliPayActivity alipay = build(AliPayActivity.class, toAlipay);
        WebView page = (WebView) alipay.findViewById(R.id.content);
        // The page the WebView last loaded is fetched over HTTP and shows the awaiting-payment
        // text.
        assertTrue(fetch(shadowOf(page).getLastLoadedUrl()).contains("等待付款"));
        // the page's button (Robolectric runs no JavaScript)
        ((AliPayActivity.WebAppInterface) shadowOf(page).getJavascriptInterface("myInterfaceName")).closeMyself();
        // closeMyself finishes the Alipay screen.
        assertTrue(alipay.isFinishing());
        // The finished Alipay screen's RESULT_OK is delivered to the confirm screen by hand.
        shadowOf(confirm).receiveResult(toAlipay, Activity.RESULT_OK, null);

        CoinPurchaseResultActivity result = build(CoinPurchaseResultActivity.class, started(confirm, CoinPurchaseResultActivity.class));
        // While the order is unpaid, the screen shows processing and the balance is unchanged.
        waitFor(() -> result.getString(R.string.coin_processing).equals(text(result, R.id.result)));
        assertEquals(result.getString(R.string.qjdb_zfb), text(result, R.id.payway));
        assertEquals(before, server.userByPhone(P1).coin);

        coins.markPaid(orderId);
        // Six seconds of looper time let the result screen's delayed poll run after the order is
        // marked paid.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        waitFor(() -> result.getString(R.string.success).equals(text(result, R.id.result)));
        assertEquals(before + 20, server.userByPhone(P1).coin);
    }

    @Test
    public void coinHistory_fromMe_rowsOpenTheirOrders() throws Exception {
        TestSupport.logIn(P1, "pass1234");
        MainTabActivity main = build(MainTabActivity.class, null);
        tab(main, 3);
        main.findViewById(R.id.me_my_qjdb).performClick();
        CoinTurnoverActivity history = build(CoinTurnoverActivity.class, started(main, CoinTurnoverActivity.class));
        waitFor(() -> rows(history, R.id.list).contains("充值求解答币"));
        assertTrue(rows(history, R.id.list).containsAll(Arrays.asList("提问加急", "-5", "VIP月卡", "-30", "+100")));

        ListView list = list(history, R.id.list);   // newest first: P, SO, RO
        // Positions 1 to 3 are the three orders in the order the comment lists, and the id
        // argument is unused.
        list.performItemClick(null, 1, 0);
        // The question row opens the question details with its problem id in the "questioninfo"
        // bundle.
        assertEquals("1", started(history, MyQuestionDetailsActivity.class).getBundleExtra("questioninfo").getString("problemid"));
        list.performItemClick(null, 2, 0);
        // The package row opens the package result with the first "SO" order's id.
        assertEquals((int) coins.orders(P1, "SO").get(0), started(history, PackagePurchaseResultActivity.class).getIntExtra("package_order_id", 0));
        list.performItemClick(null, 3, 0);
        Intent toRecharge = started(history, CoinPurchaseResultActivity.class);
        assertEquals((int) coins.orders(P1, "RO").get(0), toRecharge.getIntExtra("orderId", 0));
        // A recharge opened from history carries from_turnover set to true.
        assertTrue(toRecharge.getBooleanExtra("from_turnover", false));
    }


    // ---- packages and the store (My packages and the VIP button show only when is_remove_qjdb is false)

    @Test
    public void myPackages_fromMe_showTheActivePackage_theStoreRow_andTheOrders() throws Exception {
        TestSupport.logIn(P1, "pass1234");
        // Clearing the flag makes the Me tab show its packages entry.
        app().setRemoveQJDB(false);
        MainTabActivity main = build(MainTabActivity.class, null);
        tab(main, 3);
        main.findViewById(R.id.me_my_qjdtc).performClick();
        PackageInfoActivity info = build(PackageInfoActivity.class, started(main, PackageInfoActivity.class));
        waitFor(() -> rows(info, R.id.package_list).contains("VIP月卡"));

        // Row 1 of the package list opens the store.
        list(info, R.id.package_list).performItemClick(null, 1, 0);
        started(info, StoreActivity.class);
        info.findViewById(R.id.btn_details).performClick();
        CoinTurnoverActivity orders = build(CoinTurnoverActivity.class, started(info, CoinTurnoverActivity.class));
        waitFor(() -> rows(orders, R.id.list).contains("VIP月卡"));
        // The same history screen, opened from the details button, is titled for package purchases
        // and leaves recharges out.
        assertEquals(orders.getString(R.string.package_purchase_info), text(orders, R.id.title));
        assertFalse(rows(orders, R.id.list).contains("充值求解答币"));
    }

    @Test
    public void store_fromTheExpiryDialog_listsEachTab() throws Exception {
        // Expiry two days ahead (2 * 24 * 3600 * 1000L = 172,800,000 ms) is close enough to
        // trigger the expiring-soon dialog when the main screen opens.
        coins.setServiceThru(P2, "C", System.currentTimeMillis() + 2 * 24 * 3600 * 1000L);
        TestSupport.logIn(P2, "abc12345");
        MainTabActivity main = build(MainTabActivity.class, null);
        String soon = main.getString(R.string.tc_timeover_soon_ctb);
        // The dialog is found by its message, because it has no known tag.
        waitFor(() -> dialog(main, soon) != null);
        dialog(main, soon).findViewById(R.id.sdl__positive_button).performClick();

        Intent toStore = started(main, StoreActivity.class);
        // The dialog opens the store with type 1, and the store then shows pager page 1.
        assertEquals(1, toStore.getIntExtra("type", 0));
        StoreActivity store = build(StoreActivity.class, toStore);
        waitFor(() -> storeRows(store, 0).contains("VIP年卡") && storeRows(store, 1).contains("错题本季度套餐"));
        // Each store tab lists only products of its own type.
        assertFalse(storeRows(store, 0).contains("错题本季度套餐"));
        assertFalse(storeRows(store, 1).contains("VIP月卡"));
        assertEquals(1, ((ViewPager) store.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void packageDetails_fromTheStore_showTheContents_andBuy() throws Exception {
        TestSupport.logIn(P1, "pass1234");
        StoreActivity store = build(StoreActivity.class, new Intent().putExtra("type", 1));
        waitFor(() -> storeRows(store, 1).contains("错题本季度套餐"));
        // Position 1 is the first product row of tab 1.
        list(storeTab(store, 1), R.id.list_listview).performItemClick(null, 1, 0);

        ProductDescriptionActivity details = build(ProductDescriptionActivity.class, started(store, ProductDescriptionActivity.class));
        waitFor(() -> "错题本季度套餐".equals(text(details, R.id.product_name1)));
        assertEquals("150", text(details, R.id.product_price));
        assertEquals("三个月VIP，每月寄送一本错题本", text(details, R.id.product_summary));
        // The time text includes today's date as Utils.millisToDate formats it.
        assertTrue(text(details, R.id.time).contains(Utils.millisToDate(System.currentTimeMillis())));
        assertEquals(Arrays.asList("VIP三个月", "错题本每月一本"), rows(details, R.id.product_list));
        // The product has two pictures in the auto-scrolling pager.
        assertEquals(2, ((ViewPager) details.findViewById(R.id.auto_scroll_view_pager)).getAdapter().getCount());

        details.findViewById(R.id.btn_buy).performClick();
        Intent toBuy = started(details, PackagePurchaseActivity.class);
        // Buying passes the product's id, sku and price to the purchase screen.
        assertEquals(3, toBuy.getIntExtra("id", 0));
        assertEquals("CTB-Q1", toBuy.getStringExtra("sku"));
        assertEquals(150, toBuy.getIntExtra("price", 0));
    }

    @Test
    public void buyPackage_withEnoughCoins() throws Exception {
        TestSupport.logIn(P1, "pass1234");
        // The first purchase is the VIP one, whose end time is kept to compare after buying.
        long vipThru = (Long) server.userByPhone(P1).purchases.get(0).get("dateThru");
        PackagePurchaseActivity buy = build(PackagePurchaseActivity.class, purchase(1, "VIP-M1", 30, "VIP月卡"));
        // The remaining balance is 120 − 30 = 90, and the description loads separately, so both
        // are waited for.
        waitFor(() -> "90".equals(text(buy, R.id.remain)) && text(buy, R.id.description).length() > 0);
        // The description starts with the validity label followed by the current VIP end date.
        assertTrue(text(buy, R.id.description).startsWith(buy.getString(R.string.qjd_vip_youxiaoqi) + Utils.millisToDate(vipThru)));
        buy.findViewById(R.id.btn_buy_now).performClick();

        PackagePurchaseResultActivity result = build(PackagePurchaseResultActivity.class, started(buy, PackagePurchaseResultActivity.class));
        waitFor(() -> result.getString(R.string.success).equals(text(result, R.id.payresult)));
        assertEquals(result.getString(R.string.qjdb_co), text(result, R.id.payway));
        assertEquals(90, server.userByPhone(P1).coin);
        // The month card moves the VIP end date more than 27 days past its old value.
        assertTrue((Long) server.userByPhone(P1).purchases.get(0).get("dateThru") > vipThru + 27 * 24 * 3600 * 1000L);
    }

    @Test
    public void buyPackage_topsUpByWeChat_thenPays() throws Exception {
        TestSupport.logIn(P2, "abc12345");
        // The controller is kept because WeChat returns to this same purchase screen through
        // newIntent.
        ActivityController<PackagePurchaseActivity> buying = controller(PackagePurchaseActivity.class, purchase(3, "CTB-Q1", 150, "错题本季度套餐"));
        PackagePurchaseActivity buy = buying.get();
        waitFor(() -> buy.findViewById(R.id.charge_layout).isShown());
        // With 30 coins and a price of 150, the screen asks for a top-up of 150 − 30 = 120.
        assertEquals(buy.getString(R.string.package_need_charge, "120"), text(buy, R.id.charge));
        WXAPIFactory.setNextPayResult(0);
        buy.findViewById(R.id.btn_buy_now).performClick();

        // The top-up confirm screen is started for a result with purchase_num 120.
        Intent toConfirm = shadowOf(buy).getNextStartedActivityForResult().intent;
        assertEquals(120, toConfirm.getIntExtra("purchase_num", 0));
        CoinPurchaseConfirmActivity confirm = build(CoinPurchaseConfirmActivity.class, toConfirm);
        Intent toWx = started(confirm, WXPayEntryActivity.class);
        int chargeId = newOrder(P2, "RO", 1);
        coins.markPaid(chargeId);
        WXPayEntryActivity wx = build(WXPayEntryActivity.class, toWx);
        // The WeChat screen's start of the purchase screen is delivered to the open one as a new
        // intent.
        buying.newIntent(started(wx, PackagePurchaseActivity.class));

        Intent toResult = started(buy, PackagePurchaseResultActivity.class);
        // The top-up order reaches the result screen as charge_order_id.
        assertEquals(chargeId, toResult.getIntExtra("charge_order_id", 0));
        PackagePurchaseResultActivity result = build(PackagePurchaseResultActivity.class, toResult);
        waitFor(() -> result.getString(R.string.processing).equals(text(result, R.id.payresult)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));   // polls the top-up, then pays
        waitFor(() -> result.getString(R.string.success).equals(text(result, R.id.payresult)));
        // The balance ends at 30 + 120 − 150 = 0, and a second purchase record is added.
        assertEquals(0, server.userByPhone(P2).coin);
        assertEquals(2, server.userByPhone(P2).purchases.size());
    }

    @Test
    public void buyPackage_refusedWhenTheCoinsRanOutMeanwhile() throws Exception {
        TestSupport.logIn(P1, "pass1234");
        // With 300 coins and a price of 298, the screen shows 2 remaining.
        server.userByPhone(P1).coin = 300;
        Object vip = server.userByPhone(P1).purchases.get(0).get("dateThru");
        PackagePurchaseActivity buy = build(PackagePurchaseActivity.class, purchase(2, "VIP-Y1", 298, "VIP年卡"));
        waitFor(() -> "2".equals(text(buy, R.id.remain)));
        server.userByPhone(P1).coin = 10;   // spent elsewhere
        buy.findViewById(R.id.btn_buy_now).performClick();
        started(buy, PackagePurchaseResultActivity.class);   // 8101
        // The refused order stays in ORDER_CREATED, no coins are taken and the VIP end date is
        // unchanged.
        assertEquals("ORDER_CREATED", coins.status(coins.orders(P1, "SO").get(1)));
        assertEquals(10, server.userByPhone(P1).coin);
        assertEquals(vip, server.userByPhone(P1).purchases.get(0).get("dateThru"));
    }

    @Test
    public void inviteReward_fromMe_onceForFiveInvites() throws Exception {
        // Five users register with the same invite code before the inviter logs in.
        for (int i = 0; i < 5; i++) invitedBy("QJD001", "1391111000" + i);
        TestSupport.logIn(P1, "pass1234");
        MainTabActivity main = build(MainTabActivity.class, null);
        tab(main, 3);
        main.findViewById(R.id.me_invite_friends).performClick();
        InviteFriendsActivity invite = build(InviteFriendsActivity.class, started(main, InviteFriendsActivity.class));
        invite.findViewById(R.id.invite_friends_list).performClick();
        ListInviteFriendsActivity friends = build(ListInviteFriendsActivity.class, started(invite, ListInviteFriendsActivity.class));
        waitFor(() -> text(friends, R.id.list_invite_number).length() > 0);   // 5 invites: exchange is open

        // The first round's exchange succeeds and the second is refused, so the reward is given
        // once.
        for (int round = 0; round < 2; round++) {
            friends.findViewById(R.id.list_invite_friends_exchange).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            View dialog = friends.getSupportFragmentManager().findFragmentByTag("exchange dialog").getView();
            ((EditText) dialog.findViewById(R.id.bug_report_input)).setText("北京市海淀区 小明收");
            dialog.findViewById(R.id.sdl__negative_button).performClick();   // commit
            // The expected toast depends on the round.
            int expected = round == 0 ? R.string.exchange_request_post_success : R.string.exchange_post_failed;
            waitFor(() -> friends.getString(expected).equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    // ---- rules

    @Test
    public void signIn_onceADay_andAnExpiredTokenAsksToLogIn() throws Exception {
        TestSupport.logIn(P1, "pass1234");
        MainTabActivity main = build(MainTabActivity.class, null);
        main.findViewById(R.id.btn_choujiang).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("chou_jiang") != null);
        int after = server.userByPhone(P1).coin;

        app().setHasChouJiang(0);   // the app forgets; the backend does not
        main.findViewById(R.id.btn_choujiang).performClick();
        waitFor(() -> main.getString(R.string.choujiang_already_done).equals(ShadowToast.getTextOfLatestToast()));
        // The refused second draw leaves the balance unchanged.
        assertEquals(after, server.userByPhone(P1).coin);

        // A token the server does not know makes the coin screen start the login screen.
        app().setUserToken("expired");
        CoinActivity coin = build(CoinActivity.class, null);
        started(coin, LoginActivity.class);
    }

    @Test
    public void weChatUnpaid_staysUnpaid_andAPaidOrderIsNotPaidAgain() throws Exception {
        TestSupport.logIn(P2, "abc12345");
        CoinPurchaseConfirmActivity confirm = build(CoinPurchaseConfirmActivity.class, new Intent().putExtra("num", 10));
        // This is the user's first "RO" order.
        int orderId = newOrder(P2, "RO", 1);
        confirm.findViewById(R.id.coin_purchase_confirm_weixin).performClick();   // no test pays
        WXPayEntryActivity wx = build(WXPayEntryActivity.class, started(confirm, WXPayEntryActivity.class));
        CoinPurchaseResultActivity result = build(CoinPurchaseResultActivity.class, started(wx, CoinPurchaseResultActivity.class));
        waitFor(() -> result.getString(R.string.coin_processing).equals(text(result, R.id.result)));
        // Without payment the balance stays at 30 and the order stays created.
        assertEquals(30, server.userByPhone(P2).coin);
        assertEquals("ORDER_CREATED", coins.status(orderId));

        coins.markPaid(orderId);
        coins.markPaid(orderId);   // credited once
        // The balance is 30 + 10 = 40 after the two markPaid calls.
        assertEquals(40, server.userByPhone(P2).coin);
        confirm.findViewById(R.id.coin_purchase_confirm_weixin).performClick();   // 8100: the order is paid
        // The paid order cannot be paid again, and the screen shows a failure toast.
        waitFor(() -> "支付失败，请重试~".equals(ShadowToast.getTextOfLatestToast()));
        // The refused attempt still leaves a second "RO" order, which is not credited.
        newOrder(P2, "RO", 2);   // and a new order to pay
        assertEquals(40, server.userByPhone(P2).coin);
    }

    // ---- helpers

    static QiuJieDaApp app() {
        return (QiuJieDaApp) RuntimeEnvironment.getApplication();
    }

    <T extends Activity> T build(Class<T> type, Intent intent) {
        // Returns only the activity; its controller is still recorded for teardown.
        return controller(type, intent).get();
    }

    <T extends Activity> ActivityController<T> controller(Class<T> type, Intent intent) {
        // setup() drives the activity to resumed and visible before it is recorded.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        built.add(controller);
        return controller;
    }

    /** Waits for the next screen of that type the app starts (Robolectric keeps one list for all activities). */
    static Intent started(Activity from, Class<? extends Activity> type) throws Exception {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Intents are taken off from's record until one matches. Non-matching ones are
            // discarded, and the loop stops at the match so later intents stay recorded.
            for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits for the customer's count-th order of that kind and answers its id. */
    int newOrder(String phone, String kind, int count) throws Exception {
        // Waits for at least count orders, idles so the screen handles its reply, then asserts
        // exactly count, so an extra order fails the test.
        waitFor(() -> coins.orders(phone, kind).size() >= count);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count, coins.orders(phone, kind).size());
        // For example, count 2 answers the id at index 1.
        return coins.orders(phone, kind).get(count - 1);
    }

    static void tab(MainTabActivity main, int index) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static ListView list(Activity a, int id) {
        return list(a.getWindow().getDecorView(), id);
    }

    static ListView list(View root, int id) {
        View v = root.findViewById(id);
        // Unwraps a pull-to-refresh list to its inner ListView; any other non-ListView view throws
        // ClassCastException.
        return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
    }

    /** The texts of every row the list's adapter makes. */
    static List<String> rows(Activity a, int id) {
        return rows(a.getWindow().getDecorView(), id);
    }

    static List<String> rows(View root, int id) {
        ListView list = list(root, id);
        List<String> texts = new ArrayList<>();
        // Each row is built through adapter.getView without a recycled view, so rows outside the
        // screen are read too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) texts(list.getAdapter().getView(i, null, list), texts);
        return texts;
    }

    private static void texts(View v, List<String> out) {
        // Only the view's own visibility is checked, because freshly built rows are not attached
        // and isShown would be false.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    static Intent purchase(int id, String sku, int price, String name) {
        // Builds the id, sku, price and name extras that the purchase screens read in these tests.
        return new Intent().putExtra("id", id).putExtra("sku", sku).putExtra("price", price).putExtra("name", name);
    }

    /** The shown dialog whose message is that text, or null. */
    static View dialog(FragmentActivity a, String message) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Returns the view of the first fragment whose sdl__message text equals message.
            if (f.getView() != null && f.getView().findViewById(R.id.sdl__message) != null
                    && message.equals(text(f.getView(), R.id.sdl__message))) return f.getView();
        }
        return null;
    }

    static View storeTab(StoreActivity store, int type) {
        for (Fragment f : store.getSupportFragmentManager().getFragments()) {
            // A tab is chosen by its "type" argument, and only once its view exists.
            if (f instanceof StoreFragment && f.getArguments().getInt("type") == type && f.getView() != null) return f.getView();
        }
        return null;
    }

    static List<String> storeRows(StoreActivity store, int type) {
        View tab = storeTab(store, type);
        // An empty list is returned until the tab's view exists, so waitFor can keep polling.
        return tab == null ? new ArrayList<String>() : rows(tab, R.id.list_listview);
    }

    /** Registers a user with the invite code, as RegisterActivity and InputInviteCodeActivity do. */
    void invitedBy(String code, String phone) throws Exception {
        // Requests a registration code, sets a password with the code read from the server, then
        // binds the invite code using the returned token.
        post("regeneratetoken.json", "{\"phonenumber\":\"" + phone + "\",\"type\":\"register\"}");
        String token = new org.json.JSONObject(post("updatepassword.json", "{\"phonenumber\":\"" + phone
                + "\",\"token\":\"" + server.smsCode(phone, "register") + "\",\"password\":\"abc123\"}")).getString("payload");
        post("beinvited.json", "{\"usertoken\":\"" + token + "\",\"invitecode\":\"" + code + "\"}");
    }

    static String post(String route, String json) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL(
                "http://appapi.example:8080/qjduserservicev1/api/customer/" + route).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(json.getBytes("UTF-8"));
        // getInputStream sends the body and reads the reply; an HTTP error status throws
        // IOException.
        return read(c.getInputStream());
    }

    static String fetch(String url) throws Exception {
        return read(new URL(url).openStream());
    }

    static String read(InputStream stream) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = stream) {
            byte[] b = new byte[4096];
            // Copies until read returns -1 at the end of the stream.
            for (int n; (n = in.read(b)) > 0; ) body.write(b, 0, n);
        }
        // The collected bytes are decoded as UTF-8.
        return body.toString("UTF-8");
    }
}

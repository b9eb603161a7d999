/*
 * Shows the outcome of a package order and keeps it current while payment settles. onCreate reads
 * the order ids from the intent, then requestPaymentDetails fetches the order and response fills
 * the screen, polling again through the handler every 3 s while the status is neither paid nor
 * failed. When a separate charge order id is present, refreshChargeResult and TimeCount check that
 * charge after growing delays. Once the charge reports paid, finishPayment asks the server to
 * complete the package order, and the details are fetched again. All requests share one dispatch
 * in response and repeatRequest, keyed by the request-code constants.
 */
package com.torlanex.android.qiujieda.view.combo;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.component.CallHelpDialogFragment;
import com.torlanex.android.qiujieda.component.LoadingDialogFragment;
import com.torlanex.android.qiujieda.event.EventVolleyResponse;
import com.torlanex.android.qiujieda.model.newmodel.CTBShipmentInfo;
import com.torlanex.android.qiujieda.model.newmodel.NewNetResponseSingle;
import com.torlanex.android.qiujieda.model.newmodel.PaymentDetailItem;
import com.torlanex.android.qiujieda.model.newmodel.ServiceInfoItem;
import com.torlanex.android.qiujieda.utils.StringUtils;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.view.VolleyBaseFragmentActivity;
import com.torlanex.android.qiujieda.view.coin.CoinPurchaseResultActivity;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * The request code passed to responseListener for each request comes back as the requestType that
 * response switches on, so every constant below must map to exactly one branch there.
 */
public class PackagePurchaseResultActivity extends VolleyBaseFragmentActivity
        implements View.OnClickListener {

    private ImageButton btn_back;
    private TextView package_id;
    private TextView name;
    private TextView price;
    private LinearLayout package_layout;
    private TextView description;
    private LinearLayout charge_layout;
    private TextView charge_orderid;
    private TextView payway;
    private TextView payresult;
    private TextView paytime;
    private Button btn_watch;
    private TextView call_help;
    private LinearLayout description_ctbjichu_layout;
    private TextView description_ctbjichu;
    private ImageView description_ctbjichu_arrow;
    /**
     * Validity-period text with one line per V or C service item; it is cleared and rebuilt on
     * every details response.
     */
    private String productAttribute = "";
    /**
     * Short form of the shipment text: only the first shipment line of each C item.
     */
    private String productCTBjichuAttribute = "";
    /**
     * Long form of the shipment text: the first shipment line plus every further shipment line.
     */
    private String productCTBjichuAttributeAll = "";

    /**
     * Tracks which of the two shipment texts is on screen; each tap on the shipment row flips it.
     */
    private boolean show_all_attributes = false;
    /**
     * When true, the watch button is hidden, finish skips the jump to PackageInfoActivity, and
     * package_layout opens the product page; payFailed also sets it.
     */
    private boolean from_trunover = false;

    private Gson gson = new Gson();

    private LoadingDialogFragment loadingdialog;
    /**
     * Defaults to 0 when the intent carries no id; the details request is still sent with that
     * value.
     */
    private int packageOrderId;
    /**
     * A value of 0 or below means there is no charge order, so the charge row stays hidden and no
     * charge polling runs.
     */
    private int chargeOrderId;
    /**
     * Stays 0 until the first details response arrives, which keeps package_layout inert until
     * then.
     */
    private int packagePurchaseId;

    /**
     * Counts handler-driven polls and is never reset, so the activity makes the first request plus
     * at most five follow-ups in its lifetime.
     */
    private int requestPaymentDetailsCount = 0;
    // Polls the payment details again, at most 5 times
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PAYMENT_DETAILS:
                    requestPaymentDetailsCount++;
                    // Once the count passes 5, the message is consumed without a new request, and
                    // polling ends.
                    if (requestPaymentDetailsCount <= 5) {
                        requestPaymentDetails(packageOrderId);
                    }
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Used as a case label in the handler and in response, so it must stay a compile-time constant
     * distinct from GPD_ZHIFU and FINISH_PAYMENT.
     */
    private final int PAYMENT_DETAILS = 4808;
    private TimeCount timeCount;
    /**
     * Starts at 1 so that the first refreshChargeResult call picks the 5000 ms delay.
     */
    private int refreshCount = 1;
    private final int GPD_ZHIFU = 1871;
    private final int FINISH_PAYMENT = 4807;

    /**
     * EventBus calls this on the main thread for every posted EventVolleyResponse while the
     * activity is registered.
     */
    public void onEventMainThread(EventVolleyResponse event) {
        switch (event.getResponseType()) {

            // Only response type 8989 is handled: it clears the loading dialog and puts the screen
            // in the failed state. Other types are ignored.
            case 8989:
                // The isAdded check avoids dismissing a dialog that was never shown, and
                // dismissAllowingStateLoss does not throw if the activity state is already saved.
                if (loadingdialog != null){
                    if (loadingdialog.isAdded()){
                        loadingdialog.dismissAllowingStateLoss();
                    }
                }
                payFailed();

                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any request goes out so that no event is missed; onDestroy unregisters
        // it.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_package_purchase_result_layout);
        loadingdialog = LoadingDialogFragment.newInstance(0, true);

        packageOrderId = getIntent().getIntExtra("package_order_id", 0);
        chargeOrderId = getIntent().getIntExtra("charge_order_id", 0);
        from_trunover = getIntent().getBooleanExtra("from_turnover",false);
        initView();

        // Entered from the turnover list, the result screen offers no action button.
        if (from_trunover){
            btn_watch.setVisibility(View.GONE);
        }

        if (chargeOrderId > 0) {
            charge_layout.setVisibility(View.VISIBLE);
            charge_orderid.setText(String.valueOf(chargeOrderId));
        }
        // The details request always goes out; the charge check runs alongside it only when there
        // is a charge order.
        requestPaymentDetails(packageOrderId);
        if (chargeOrderId > 0) {
            // Starts the first 5 s countdown of the charge back-off.
            refreshChargeResult();
        }
    }

    private void initView() {
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        package_id = (TextView) findViewById(R.id.package_id);
        name = (TextView) findViewById(R.id.name);
        price = (TextView) findViewById(R.id.price);
        description = (TextView) findViewById(R.id.description);
        charge_layout = (LinearLayout) findViewById(R.id.charge_layout);
        charge_orderid = (TextView) findViewById(R.id.charge_orderid);
        payway = (TextView) findViewById(R.id.payway);
        paytime = (TextView) findViewById(R.id.paytime);
        payresult = (TextView) findViewById(R.id.payresult);
        btn_watch = (Button) findViewById(R.id.btn_watch);
        call_help = (TextView) findViewById(R.id.call_help);
        package_layout = (LinearLayout) findViewById(R.id.package_layout);
        description = (TextView) findViewById(R.id.description);
        description_ctbjichu_layout = (LinearLayout) findViewById(R.id.description_ctbjichu_layout);
        description_ctbjichu = (TextView) findViewById(R.id.description_ctbjichu);
        description_ctbjichu_arrow = (ImageView) findViewById(R.id.description_ctbjichu_arrow);

        // description_ctbjichu_layout only toggles text; package_layout acts only under the
        // conditions checked in onClick.
        btn_back.setOnClickListener(this);
        charge_layout.setOnClickListener(this);
        description_ctbjichu_layout.setOnClickListener(this);
        call_help.setOnClickListener(this);
        package_layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.call_help:
                CallHelpDialogFragment helpDialog = new CallHelpDialogFragment();
                helpDialog.show(getSupportFragmentManager(), "call help");
                break;
            case R.id.description_ctbjichu_layout:
                // Swaps between the one-line-per-item summary and the full shipment list, and
                // changes the arrow image to match.
                if (show_all_attributes) {
                    show_all_attributes = false;
                    description_ctbjichu.setText(productCTBjichuAttribute);
                    description_ctbjichu_arrow.setImageResource(R.drawable.cygj2_14x10);
                } else {
                    show_all_attributes = true;
                    description_ctbjichu.setText(productCTBjichuAttributeAll);
                    description_ctbjichu_arrow.setImageResource(R.drawable.cygj1_14x10);
                }
                break;
            case R.id.charge_layout:
                // The extra from_package_order tells the coin result screen it was opened from a
                // package order.
                Intent toCharge = new Intent(activity, CoinPurchaseResultActivity.class);
                toCharge.putExtra("orderId", chargeOrderId);
                toCharge.putExtra("from_package_order", true);
                startActivity(toCharge);
                break;
            case R.id.package_layout:
                // Both conditions are needed: the turnover flag, and a purchase id already filled
                // in by a details response.
                if (from_trunover && packagePurchaseId > 0){
                    Intent toPackage = new Intent(activity,ProductDescriptionActivity.class);
                    toPackage.putExtra("id",packagePurchaseId);
                    startActivity(toPackage);
                }
                break;
        }
    }

    @Override
    public void finish() {
        // Every exit path goes through here, including the back button and the button handlers.
        // Unless from_trunover is set, PackageInfoActivity is brought forward with CLEAR_TOP
        // before this screen closes.
        if (!from_trunover){
            Intent intent = new Intent(activity,PackageInfoActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        super.finish();
    }

    private void requestPaymentDetails(int id) {
        // The id goes into the query string, and replies are routed to response with the
        // PAYMENT_DETAILS code.
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                "http://appapi.example:8080/qjduserservicev1/api/purchase/getPaymentDetail" +
                        "?orderId=" + id,
                null, responseListener(PAYMENT_DETAILS), errorListener()
        ) {};
        executeRequest(request);
    }

    @Override
    public void response(String response, int requestType) {
        // Runs for every response type, before the dispatch below.
        if (loadingdialog != null) {
             if (loadingdialog.isAdded()){ loadingdialog.dismissAllowingStateLoss(); }
        }
        switch (requestType) {
            case PAYMENT_DETAILS:
                NewNetResponseSingle<PaymentDetailItem> singleItem = gson.fromJson(
                        response, new TypeToken<NewNetResponseSingle<PaymentDetailItem>>() {}.getType()
                );
                // The payload and its service list are read without null checks, so the body must
                // carry both.
                PaymentDetailItem pditem = singleItem.getPayload();
                List<ServiceInfoItem> serviceInfoItems = pditem.getServiceInfo();
                packagePurchaseId = pditem.getPurchaseId();

                // Cleared first so that repeated polls replace the lines instead of appending
                // duplicates.
                productAttribute = "";
                // First pass: each V item adds its validity range, and items after the first are
                // separated by a newline.
                for (ServiceInfoItem siItem : serviceInfoItems) {
                    if (siItem.getType().equalsIgnoreCase("V")) {
                        if (StringUtils.isEmpty(productAttribute)) {
                            productAttribute += getString(R.string.qjd_vip_youxiaoqi) +
                                    Utils.millisToDate(siItem.getServiceFrom()) + "~" +
                                    Utils.millisToDate(siItem.getServiceThru());
                        } else {
                            productAttribute += "\n" + getString(R.string.qjd_vip_youxiaoqi) +
                                    Utils.millisToDate(siItem.getServiceFrom()) + "~" +
                                    Utils.millisToDate(siItem.getServiceThru());
                        }
                    }
                }

                productCTBjichuAttribute = "";
                productCTBjichuAttributeAll = "";
                // Second pass over C items. Example: one V item, then one C item with 3 shipments.
                // productAttribute gains a newline and the C range; the short text gets shipment
                // 0's line; the long text gets that line plus lines for shipments 1 and 2.
                for (ServiceInfoItem siItem : serviceInfoItems) {
                    if (siItem.getType().equalsIgnoreCase("C")) {
                        // This branch is taken only when no V item and no earlier C item has
                        // written a line yet.
                        if (StringUtils.isEmpty(productAttribute)) {
                            productAttribute += getString(R.string.qjd_ctb_youxiaoqi) +
                                    Utils.millisToDate(siItem.getServiceFrom()) + "~" +
                                    Utils.millisToDate(siItem.getServiceThru());
                            // get(0) assumes each C item has at least one shipment; an empty
                            // shipment list throws.
                            productCTBjichuAttribute += Utils.getCTBMonth(siItem.getCTBShipmentInfo().get(0).getServiceDateFrom()) +
                                    getString(R.string.qjd_ctb_yueyuji) +
                                    Utils.millisToDate(siItem.getCTBShipmentInfo().get(0).getShipDate()) +
                                    getString(R.string.qjd_ctb_jichu);
                            productCTBjichuAttributeAll += productCTBjichuAttribute;
                            // Extra shipments start at index 1 because shipment 0 is already in
                            // the short text.
                            for (int i = 1; i < siItem.getCTBShipmentInfo().size(); i++) {
                                productCTBjichuAttributeAll +=
                                        "\n" +
                                        Utils.getCTBMonth(siItem.getCTBShipmentInfo().get(i).getServiceDateFrom()) +
                                        getString(R.string.qjd_ctb_yueyuji) +
                                        Utils.millisToDate(siItem.getCTBShipmentInfo().get(i).getShipDate()) +
                                        getString(R.string.qjd_ctb_jichu);
                            }
                        } else {
                            productAttribute += "\n" + getString(R.string.qjd_ctb_youxiaoqi) +
                                    Utils.millisToDate(siItem.getServiceFrom()) + "~" +
                                    Utils.millisToDate(siItem.getServiceThru());
                            // Newline separators go only between entries, so the short text never
                            // starts with a blank line.
                            if (StringUtils.isEmpty(productCTBjichuAttribute)){
                                productCTBjichuAttribute += Utils.getCTBMonth(siItem.getCTBShipmentInfo().get(0).getServiceDateFrom()) +
                                        getString(R.string.qjd_ctb_yueyuji) +
                                        Utils.millisToDate(siItem.getCTBShipmentInfo().get(0).getShipDate()) +
                                        getString(R.string.qjd_ctb_jichu);
                            } else {
                                productCTBjichuAttribute += "\n" +
                                        Utils.getCTBMonth(siItem.getCTBShipmentInfo().get(0).getServiceDateFrom()) +
                                        getString(R.string.qjd_ctb_yueyuji) +
                                        Utils.millisToDate(siItem.getCTBShipmentInfo().get(0).getShipDate()) +
                                        getString(R.string.qjd_ctb_jichu);
                            }
                            // The whole short text built so far is appended here, then this item's
                            // extra shipments are added after it.
                            productCTBjichuAttributeAll += productCTBjichuAttribute;
                            for (int i = 1; i < siItem.getCTBShipmentInfo().size(); i++) {
                                productCTBjichuAttributeAll +=
                                        "\n" +
                                        Utils.getCTBMonth(siItem.getCTBShipmentInfo().get(i).getServiceDateFrom()) +
                                        getString(R.string.qjd_ctb_yueyuji) +
                                        Utils.millisToDate(siItem.getCTBShipmentInfo().get(i).getShipDate()) +
                                        getString(R.string.qjd_ctb_jichu);
                            }
                        }
                    }
                }

                // With no attribute text, the shipment row is hidden; otherwise it is shown only
                // if some shipment text exists.
                if (StringUtils.isEmpty(productAttribute)) {
                    description.setText("");
                    description_ctbjichu_layout.setVisibility(View.GONE);
                } else {
                    description.setText(productAttribute);
                    if (StringUtils.isEmpty(productCTBjichuAttribute)) {
                        description_ctbjichu_layout.setVisibility(View.GONE);
                    } else {
                        description_ctbjichu_layout.setVisibility(View.VISIBLE);
                        description_ctbjichu.setText(productCTBjichuAttribute);
                        // The arrow is shown only when the long text adds lines beyond the short
                        // one, so a single shipment per item shows no arrow.
                        if (productCTBjichuAttribute.equalsIgnoreCase(productCTBjichuAttributeAll)) {
                            description_ctbjichu_arrow.setVisibility(View.GONE);
                        } else {
                            description_ctbjichu_arrow.setVisibility(View.VISIBLE);
                        }
                    }
                }
                package_id.setText(String.valueOf(pditem.getOrderId()));
                name.setText(pditem.getName());
                // The price is shown as a whole number through an int cast.
                price.setText(String.valueOf((int) pditem.getPrice()));
                paytime.setText(Utils.millisToDate6(pditem.getTime()));

                // Each payment-method code maps to its own string resource; an empty or unknown
                // code falls back to qjdb_payway_none.
                if (!StringUtils.isEmpty(pditem.getPaymentMethodType())) {
                    if (pditem.getPaymentMethodType().equalsIgnoreCase("CO")) {
                        payway.setText(R.string.qjdb_co);
                    } else if (pditem.getPaymentMethodType().equalsIgnoreCase("WX")) {
                        payway.setText(R.string.qjdb_wx);
                    } else if (pditem.getPaymentMethodType().equalsIgnoreCase("YQ")) {
                        payway.setText(R.string.qjdb_yq);
                    } else if (pditem.getPaymentMethodType().equalsIgnoreCase("AL")){
                        payway.setText(R.string.qjdb_zfb);
                    } else {
                        payway.setText(R.string.qjdb_payway_none);
                    }
                } else {
                    payway.setText(R.string.qjdb_payway_none);
                }

            // An empty status changes nothing and schedules no further poll.
            if (!StringUtils.isEmpty(pditem.getStatus())) {
                if (pditem.getStatus().equalsIgnoreCase("ORDER_PAY_FAILED")) {
                    payresult.setText(R.string.failed);
                    payresult.setTextColor(getResources().getColor(R.color.unlogin_login_btn));
                    // Failure is final, so any queued poll is dropped.
                    handler.removeMessages(PAYMENT_DETAILS);
                } else if (pditem.getStatus().equalsIgnoreCase("ORDER_COMPLETED")
            		|| pditem.getStatus().equalsIgnoreCase("ORDER_PAID")) {
                    // Paid or completed: the result turns green, and the button leads to the
                    // package service screen.
                    payresult.setText(R.string.success);
                    payresult.setTextColor(Color.argb(255, 101, 199, 101));
                    btn_watch.setText("套餐服务");
                    btn_watch.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent toMyPackage = new Intent(activity,PackageInfoActivity.class);
                            toMyPackage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(toMyPackage);
                            finish();
                        }
                    });
                    // Success is final, so any queued poll is dropped.
                    handler.removeMessages(PAYMENT_DETAILS);
                } else {
                    payresult.setText(R.string.processing);
                    // Any other status counts as still processing; the next poll runs in 3 s and
                    // is limited by the handler's counter.
                    handler.sendEmptyMessageDelayed(PAYMENT_DETAILS, 3000);
                }
            }
                break;

            // Status of the separate charge order, read from the same endpoint with the charge id.
            case GPD_ZHIFU :
                //支付查询Response解析
                NewNetResponseSingle<PaymentDetailItem> queryitem = gson.fromJson(
                        response, new TypeToken<NewNetResponseSingle<PaymentDetailItem>>() {}.getType()
                );

                // The status is read without a null check, so the charge payload must carry one.
                String result = queryitem.getPayload().getStatus();

                if (result.equalsIgnoreCase("ORDER_COMPLETED")
                    || result.equalsIgnoreCase("ORDER_PAID")) {
                    finishPayment();
                } else if (result.equalsIgnoreCase("ORDER_PAY_FAILED")) {
                    payFailed();
                } else {
                    // An unsettled charge moves to the next, longer wait in the back-off.
                    refreshChargeResult();
                }
                break;

            // The server has completed the package order, so the details are reloaded to show the
            // new status.
            case FINISH_PAYMENT:
                requestPaymentDetails(packageOrderId);
                btn_watch.setText("套餐服务");
                btn_watch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent toMyPackage = new Intent(activity,PackageInfoActivity.class);
                        toMyPackage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(toMyPackage);
                        finish();
                    }
                });
                break;
        }
    }

    /**
     * Shared failed state, used by the 8989 event and by a failed charge.
     */
    private void payFailed() {
        payresult.setText(R.string.failed);
        payresult.setTextColor(getResources().getColor(R.color.unlogin_login_btn));
        btn_watch.setText("返回商品详情");
        // Setting this makes finish close without reopening PackageInfoActivity, so the button
        // simply returns to the previous screen.
        from_trunover = true;
        btn_watch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void repeatRequest(int requestCode) {
        switch (requestCode) {
            case PAYMENT_DETAILS:
                requestPaymentDetails(packageOrderId);
                break;

            case GPD_ZHIFU:
                requestChargeResult(chargeOrderId);
                break;

            case FINISH_PAYMENT:
                finishPayment();
                break;
        }
    }

    @Override
    public void beforeLogin() {
        if (loadingdialog != null){
        	if (loadingdialog.isAdded()){
        		loadingdialog.dismissAllowingStateLoss();
        	}
        }            
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops the pending poll, so details polling stops once the screen is no longer visible
        // and is not restarted here.
        if (handler != null) {
            handler.removeMessages(PAYMENT_DETAILS);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the EventBus subscription and cancels any running countdown, so no timer
        // fires a request after destruction.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (timeCount != null) {
            timeCount.cancel();
        }
    }

    /**
     * Back-off trace: calls 1 to 5 wait 5, 10, 20, 40 and 80 s (155 s in total). On call 6,
     * refreshCount is 6, no case matches, the counter becomes 7, and no timer starts; the button
     * is enabled with the manual refresh label instead.
     */
    private void refreshChargeResult() {
        int time = 5000;
        switch (refreshCount) {
            case 1:
                time = 5000;
                break;
            case 2:
                time = 10000;
                break;
            case 3:
                time = 20000;
                break;
            case 4:
                time = 40000;
                break;
            case 5:
                time = 80000;
                break;
        }
        refreshCount++;
        // The check runs after the increment, so it first becomes true on the sixth call.
        if (refreshCount > 6) {
            btn_watch.setEnabled(true);
            btn_watch.setText("刷新购买结果");
        } else {
            // The old timer reference is overwritten; only the latest timer can be cancelled in
            // onDestroy.
            timeCount = new TimeCount(time, 1000);
            timeCount.start();
        }
    }

    private void requestChargeResult(int id) {
        // Same endpoint as the details request, but it carries the charge order id and the
        // GPD_ZHIFU code.
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                "http://appapi.example:8080/qjduserservicev1/api/purchase/getPaymentDetail" +
                        "?orderId=" + id,
                null, responseListener(GPD_ZHIFU), errorListener()
        ) {};
        executeRequest(request);
    }

    /**
     * A countdown on the watch button: it stays disabled while counting, then fires one charge
     * status request.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows the remaining whole seconds; for example, 80000 ms left shows 80, and 79400 ms
            // shows 79.
            btn_watch.setText("刷新购买结果(" + millisUntilFinished / 1000 + "S)");
            btn_watch.setEnabled(false);
        }

        @Override
        public void onFinish() {
            btn_watch.setText("购买结果刷新中...");
            btn_watch.setEnabled(true);
            // Each finished countdown sends exactly one charge request, and its reply decides
            // whether another countdown starts.
            requestChargeResult(chargeOrderId);
        }
    }

    private void finishPayment() {
        // The reply comes back with the FINISH_PAYMENT code, which triggers the details reload in
        // response.
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                "http://appapi.example:8080/qjduserservicev1/api/purchase/finishPayment" +
                        "?orderId=" + packageOrderId,
                null, responseListener(FINISH_PAYMENT), errorListener()
        ) {};
        executeRequest(request);
    }
}

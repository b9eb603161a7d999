/*
 * Runs the checkout screen for a package bought with coins. onCreate reads the product extras,
 * shows a loading dialog and creates a service order; that reply starts the payment-detail and
 * coin-balance requests, which fill in the description and the balance rows. Buy now either
 * settles the order at once through finishPayment, when the balance covers the price, or opens
 * CoinPurchaseConfirmActivity to top up the shortfall. After a top-up, three paths can each open
 * PackagePurchaseResultActivity with orderId and charge_order_id and then finish: an EventBus
 * reply, onNewIntent, or onResume. EventBus registration in onCreate is paired with unregistration
 * in onDestroy.
 */
package com.torlanex.android.qiujieda.view.combo;

import android.content.Intent;
import android.os.Bundle;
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
import com.torlanex.android.qiujieda.event.EventChargeOrderId;
import com.torlanex.android.qiujieda.event.EventVolleyResponse;
import com.torlanex.android.qiujieda.model.newmodel.CreateServiceOrderItem;
import com.torlanex.android.qiujieda.model.newmodel.NewNetResponseSingle;
import com.torlanex.android.qiujieda.model.newmodel.PaymentDetailItem;
import com.torlanex.android.qiujieda.model.newmodel.ServiceInfoItem;
import com.torlanex.android.qiujieda.utils.StringUtils;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.view.VolleyBaseFragmentActivity;
import com.torlanex.android.qiujieda.view.coin.CoinPurchaseConfirmActivity;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Each Volley reply arrives in response, keyed by the request code given to responseListener;
 * clicks from all tappable views share the single onClick switch.
 */
public class PackagePurchaseActivity extends VolleyBaseFragmentActivity implements View.OnClickListener{

    private ImageButton btn_back;
    private TextView id;
    private TextView name;
    private TextView price;
    private TextView own;
    private TextView need;
    private LinearLayout charge_layout;
    private TextView charge;
    private TextView remain;

    private LinearLayout pay_select_layout;
    private LinearLayout charge_alipay;
    private ImageView charge_alipay_cover;
    private TextView charge_alipay_name;
    private LinearLayout charge_wxpay;
    private ImageView charge_wxpay_cover;
    private TextView charge_wxpay_name;
    private LinearLayout charge_sjczk;
    private ImageView charge_sjczk_cover;
    private TextView charge_sjczk_name;
    private Button btn_buy_now;
    private TextView call_help;

    private TextView description;
    private ImageView description_ctbjichu_arrow;
    private TextView description_ctbjichu;
    private LinearLayout description_ctbjichu_layout;
    /**
     * Collapsed description text: one line per service with a type of V or C, joined by newlines
     * and built only in the PAYMENT_DETAILS branch.
     */
    private String productAttribute="";
    /**
     * Collapsed shipment text, built from the first shipment of each C service; it is shown by
     * default and whenever show_all_attributes is false.
     */
    private String productCTBjichuAttribute="";
    /**
     * Expanded shipment text, holding every shipment line; it is shown when the shipment row is
     * tapped open.
     */
    private String productCTBjichuAttributeAll ="";
    /**
     * True while the expanded text is on screen; each tap on description_ctbjichu_layout flips it.
     */
    private boolean show_all_attributes =false;

    private String sku;
    /**
     * Package price in coins, taken from the "price" extra; it defaults to 0 when the extra is
     * absent.
     */
    private int coinPrice;
    /**
     * Coin balance, set only by the REQUEST_USER_COIN reply; until then it stays 0.
     */
    private int coinOwn;
    /**
     * Selected payment code, passed to CoinPurchaseConfirmActivity both as the "zhifu_type" extra
     * and as the request code. It starts at 1901 to match charge_wxpay being marked selected when
     * the charge rows appear.
     */
    private int payType = 1901;
    private long txnId;
    private String productName;
    /**
     * Purchase id from the "id" extra, sent when the service order is created.
     */
    private int purchaseId;
    /**
     * Order id from the CREATE_SERVICE_ORDER reply. Both finishPayment and every hand-off to the
     * result screen use it, so it must be set before either runs.
     */
    private int orderId;
    /**
     * Top-up order id, filled either by EventChargeOrderId or by the "orderId" extra in
     * onNewIntent; it stays 0 until one of them arrives.
     */
    private int charge_order_id;

    private LoadingDialogFragment loadingdialog;

    private Gson gson;
    /**
     * These four values tag the Volley requests, so response can tell which call a reply belongs
     * to; they must stay distinct.
     */
    private final int CREATE_SERVICE_ORDER = 4805;
    private final int REQUEST_USER_COIN = 4806;
    private final int FINISH_PAYMENT = 4807;
    private final int PAYMENT_DETAILS = 4808;

    /**
     * Reacts to EventBus replies posted on the main thread. Only response type 8989 is handled: it
     * always drops the loading dialog, and with result 8101 it opens the result screen and
     * finishes this one.
     */
    public void onEventMainThread(EventVolleyResponse event) {
        switch (event.getResponseType()) {
            case 8989:
                if (loadingdialog != null && loadingdialog.isAdded()) {
                    // Uses dismissAllowingStateLoss because the event can arrive after the
                    // activity has saved its state.
                    loadingdialog.dismissAllowingStateLoss();
                }

                if (event.getResult() == 8101) {
                    Intent toResult = new Intent(activity, PackagePurchaseResultActivity.class);
                    toResult.putExtra("package_order_id", orderId);
                    toResult.putExtra("charge_order_id", charge_order_id);
                    startActivity(toResult);
                    PackagePurchaseActivity.this.finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stores the top-up order id so that onResume and the result hand-offs can pass it on.
     */
    public void onEventMainThread(EventChargeOrderId event) {
        charge_order_id = event.getChargeOrderId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers before any request goes out, so that events posted during the flow reach the
        // onEventMainThread methods.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_package_purchase_layout);
        loadingdialog = LoadingDialogFragment.newInstance(0, true);
        gson = new Gson();
        Intent intent = getIntent();
        purchaseId = intent.getIntExtra("id", 0);
        sku = intent.getStringExtra("sku");
        coinPrice = intent.getIntExtra("price", 0);
        productName = intent.getStringExtra("name");
        initView();
        // The dialog stays up until the coin-balance reply, beforeLogin, or a 8989 event dismisses
        // it.
        loadingdialog.show(getSupportFragmentManager(), "package purchase");
        // Only the order request starts here; the payment-detail and balance requests wait for its
        // reply because both need orderId.
        createServiceOrder();
    }

    /**
     * Binds every view and sends all clicks to onClick. It must run before any reply, since
     * response writes into these views.
     */
    private void initView() {
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        id = (TextView) findViewById(R.id.id);
        name = (TextView) findViewById(R.id.name);
        price = (TextView) findViewById(R.id.price);
        own = (TextView) findViewById(R.id.own);
        need = (TextView) findViewById(R.id.need);
        charge_layout = (LinearLayout) findViewById(R.id.charge_layout);
        charge = (TextView) findViewById(R.id.charge);
        remain = (TextView) findViewById(R.id.remain);
        pay_select_layout = (LinearLayout) findViewById(R.id.pay_select_layout);
        charge_alipay = (LinearLayout) findViewById(R.id.charge_alipay);
        charge_alipay_cover = (ImageView) findViewById(R.id.charge_alipay_cover);
        charge_alipay_name = (TextView) findViewById(R.id.charge_alipay_name);
        charge_wxpay = (LinearLayout) findViewById(R.id.charge_wxpay);
        charge_wxpay_cover = (ImageView) findViewById(R.id.charge_wxpay_cover);
        charge_wxpay_name = (TextView) findViewById(R.id.charge_wxpay_name);
        charge_sjczk = (LinearLayout) findViewById(R.id.charge_sjczk);
        charge_sjczk_cover = (ImageView) findViewById(R.id.charge_sjczk_cover);
        charge_sjczk_name = (TextView) findViewById(R.id.charge_sjczk_name);
        btn_buy_now = (Button) findViewById(R.id.btn_buy_now);
        call_help = (TextView) findViewById(R.id.call_help);
        description = (TextView) findViewById(R.id.description);
        description_ctbjichu_layout = (LinearLayout) findViewById(R.id.description_ctbjichu_layout);
        description_ctbjichu = (TextView) findViewById(R.id.description_ctbjichu);
        description_ctbjichu_arrow = (ImageView) findViewById(R.id.description_ctbjichu_arrow);
        btn_back.setOnClickListener(this);
        description_ctbjichu_layout.setOnClickListener(this);
        charge_alipay.setOnClickListener(this);
        charge_wxpay.setOnClickListener(this);
        charge_sjczk.setOnClickListener(this);
        btn_buy_now.setOnClickListener(this);
        call_help.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.call_help:
                CallHelpDialogFragment helpDialog = new CallHelpDialogFragment();
                helpDialog.show(getSupportFragmentManager(), "call help");
                break;
            case R.id.description_ctbjichu_layout:
                // Swaps between the collapsed and expanded shipment texts and flips the arrow
                // image to match.
                if(show_all_attributes){
                    show_all_attributes=false;
                    description_ctbjichu.setText(productCTBjichuAttribute);
                    description_ctbjichu_arrow.setImageResource(R.drawable.cygj2_14x10);
                }else{
                    show_all_attributes=true;
                    description_ctbjichu.setText(productCTBjichuAttributeAll);
                    description_ctbjichu_arrow.setImageResource(R.drawable.cygj1_14x10);
                }
                break;
            // Each payment row sets payType and marks its own row, icon and label as selected
            // while clearing the other two rows. This keeps exactly one visible choice in step
            // with payType.
            case R.id.charge_wxpay:
                payType = 1901;
                charge_alipay.setSelected(false);
                charge_alipay_cover.setSelected(false);
                charge_alipay_name.setSelected(false);
                charge_wxpay.setSelected(true);
                charge_wxpay_cover.setSelected(true);
                charge_wxpay_name.setSelected(true);
                charge_sjczk.setSelected(false);
                charge_sjczk_cover.setSelected(false);
                charge_sjczk_name.setSelected(false);
                break;
            case R.id.charge_alipay:
                payType = 1902;
                charge_alipay.setSelected(true);
                charge_alipay_cover.setSelected(true);
                charge_alipay_name.setSelected(true);
                charge_wxpay.setSelected(false);
                charge_wxpay_cover.setSelected(false);
                charge_wxpay_name.setSelected(false);
                charge_sjczk.setSelected(false);
                charge_sjczk_cover.setSelected(false);
                charge_sjczk_name.setSelected(false);
                break;
            case R.id.charge_sjczk:
                payType = 1903;
                charge_alipay.setSelected(false);
                charge_alipay_cover.setSelected(false);
                charge_alipay_name.setSelected(false);
                charge_wxpay.setSelected(false);
                charge_wxpay_cover.setSelected(false);
                charge_wxpay_name.setSelected(false);
                charge_sjczk.setSelected(true);
                charge_sjczk_cover.setSelected(true);
                charge_sjczk_name.setSelected(true);
                break;
            case R.id.btn_buy_now:
                // With enough coins the order is settled directly. For example, 80 owned against a
                // price of 50 goes to finishPayment, while 30 owned sends 20 to the top-up screen.
                // Before the balance reply arrives, coinOwn is 0, so any positive price takes the
                // top-up branch.
                if(coinOwn-coinPrice>=0){
                    finishPayment();
                }else{
                    Intent intent = new Intent(activity, CoinPurchaseConfirmActivity.class);
                    intent.putExtra("from_package_purchase", true);
                    intent.putExtra("zhifu_type", payType);
                    intent.putExtra("purchase_num", coinPrice-coinOwn);
                    // payType doubles as the request code, so 1901, 1902 or 1903 comes back with
                    // the result.
                    startActivityForResult(intent, payType);
                    // Marks that a top-up screen was opened, so onResume knows to check for a
                    // charge order on return.
                    gotoCharge = true;
                }
                break;
        }
    }

    /**
     * Another path back from the top-up: the new intent's "orderId" extra becomes charge_order_id,
     * with a default of 0 when it is missing. The result screen then opens with both ids and this
     * activity finishes.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        charge_order_id = intent.getIntExtra("orderId", 0);
        Intent toResult = new Intent(activity, PackagePurchaseResultActivity.class);
        toResult.putExtra("package_order_id", orderId);
        toResult.putExtra("charge_order_id", charge_order_id);
        startActivity(toResult);
        PackagePurchaseActivity.this.finish();
    }

    /**
     * Creates a service order for one unit of the purchase id and sku, using the user token; the
     * reply is handled under CREATE_SERVICE_ORDER.
     */
    private void createServiceOrder(){
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                "http://appapi.example:8080/qjduserservicev1/api/purchase/createServiceOrder?token=" + application.getUserToken() + "&quantity=1&purchaseId=" + purchaseId + "&sku=" + sku, null,
                responseListener(CREATE_SERVICE_ORDER),
                errorListener()){};
        executeRequest(jsonObjectRequest);
    }

    /**
     * Fetches the service breakdown for the created order; the PAYMENT_DETAILS branch turns it
     * into the description texts.
     */
    private void requestPaymentDetails(int orderId){
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                "http://appapi.example:8080/qjduserservicev1/api/purchase/getPaymentDetail?orderId=" + orderId, null,
                responseListener(PAYMENT_DETAILS),
                errorListener()){};
        executeRequest(jsonObjectRequest);
    }

    /**
     * POSTs the user token as a JSON body to read the coin balance; the reply is handled under
     * REQUEST_USER_COIN.
     */
    private void requestCoinInfo(){
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                "http://appapi.example:8080/qjduserservicev1/api/customer/coin.json", null,
                responseListener(REQUEST_USER_COIN),
                errorListener()){
            @Override
            public byte[] getBody() {
                // Gson serialises CoinRequest by field name, so the body is a JSON object with a
                // single "usertoken" key.
                Gson gson = new Gson();
                CoinRequest coinRequest = new CoinRequest();
                coinRequest.usertoken = application.getUserToken();
                String requsetBody = gson.toJson(coinRequest);
                byte[] body = null;
                try {
                    // If the UTF-8 conversion throws, body stays null and the request goes out
                    // with no body.
                    body = requsetBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return body;
            }
        };
        executeRequest(jsonObjectRequest);
    }

    /**
     * Settles the order with the existing balance. orderId must already hold the
     * CREATE_SERVICE_ORDER result, otherwise 0 is sent.
     */
    private void finishPayment(){
        JsonObjectRequest jsonObjectRequest =new JsonObjectRequest(Request.Method.GET,
                "http://appapi.example:8080/qjduserservicev1/api/purchase/finishPayment?orderId=" + orderId, null,
                responseListener(FINISH_PAYMENT),
                errorListener()){};
        executeRequest(jsonObjectRequest);
    }

    /**
     * Handles each reply by its request code. CREATE_SERVICE_ORDER fans out to the next two
     * requests; the other codes only update the screen or move on to the result screen.
     */
    @Override
    public void response(String response, int requestCode) {
        switch(requestCode){
            case CREATE_SERVICE_ORDER:
                NewNetResponseSingle<CreateServiceOrderItem> single_order = gson.fromJson(response, new TypeToken<NewNetResponseSingle<CreateServiceOrderItem>>(){}.getType());
                // getPayload is dereferenced directly, so a reply without a payload throws here.
                orderId = single_order.getPayload().getOrderId();
                txnId = single_order.getPayload().getTxnId();
                // The order id is passed as an argument here, but finishPayment later reads it
                // from the orderId field.
                requestPaymentDetails(orderId);
                id.setText(String.valueOf(orderId));
                name.setText(productName);
                price.setText(String.valueOf(coinPrice));
                requestCoinInfo();
                break;
            case REQUEST_USER_COIN:
                if (loadingdialog != null && loadingdialog.isAdded()) {
                    // Dismissing here ends the loading state, so the balance reply is treated as
                    // the point where the screen is ready.
                    loadingdialog.dismiss();
                }
                ResponseCoinInfo responseUserCoin = gson.fromJson(response, new TypeToken<ResponseCoinInfo>(){}.getType());
                // payload is read as a whole coin count.
                coinOwn = responseUserCoin.payload;
                own.setText(String.valueOf(coinOwn));
                need.setText("-" + coinPrice);
                // Example: 80 owned against a price of 50 shows 30 remaining. With 30 owned, the
                // charge and payment rows appear, the shortfall of 20 goes into the charge text,
                // and the remaining count shows 0.
                if(coinOwn-coinPrice>=0){
                    remain.setText(String.valueOf(coinOwn-coinPrice));
                }else{
                    charge_layout.setVisibility(View.VISIBLE);
                    pay_select_layout.setVisibility(View.VISIBLE);
                    // Only the container row is marked, not its icon and label; those change only
                    // when a payment row is tapped.
                    charge_wxpay.setSelected(true);//make wechat pay button selected by default
                    btn_buy_now.setText(R.string.charge_and_but_package);
                    charge.setText(String.format(getString(R.string.package_need_charge), String.valueOf(coinPrice-coinOwn)));
                    remain.setText(String.valueOf(0));
                }
                break;
            // The settlement reply is not parsed; any reply under this code opens the result
            // screen. charge_order_id may still be 0 here when no top-up took place.
            case FINISH_PAYMENT:
                Intent toResult = new Intent(activity, PackagePurchaseResultActivity.class);
                toResult.putExtra("package_order_id", orderId);
                toResult.putExtra("charge_order_id", charge_order_id);
                startActivity(toResult);
                PackagePurchaseActivity.this.finish();
                break;
            // Builds the description in two passes over the same list, so that all V lines come
            // before all C lines whatever order the server sends. Lines are joined with a newline
            // only when the text already has content, which avoids a leading blank line.
            case PAYMENT_DETAILS:
                NewNetResponseSingle<PaymentDetailItem> payment_detail = gson.fromJson(response, new TypeToken<NewNetResponseSingle<PaymentDetailItem>>(){}.getType());
                List<ServiceInfoItem> serviceInfoItemList = payment_detail.getPayload().getServiceInfo();
                // VIP services first
                for(ServiceInfoItem serviceInfoItem : serviceInfoItemList){
                    // getType is dereferenced, so every service item must carry a type. Items that
                    // are neither V nor C are skipped by both passes.
                    if(serviceInfoItem.getType().equalsIgnoreCase("V")){
                        if(StringUtils.isEmpty(productAttribute)){
                            productAttribute = productAttribute + getString(R.string.qjd_vip_youxiaoqi) + Utils.millisToDate(serviceInfoItem.getServiceFrom()) + "~" + Utils.millisToDate(serviceInfoItem.getServiceThru());
                        }else{
                            productAttribute = productAttribute + "\n" + getString(R.string.qjd_vip_youxiaoqi) + Utils.millisToDate(serviceInfoItem.getServiceFrom()) + "~" + Utils.millisToDate(serviceInfoItem.getServiceThru());
                        }
                    }
                }
                // then CTB services: the first shipment is shown collapsed, all shipments when expanded
                for(ServiceInfoItem serviceInfoItem : serviceInfoItemList){
                    // get(0) on the shipment list assumes every C service has at least one
                    // shipment; an empty list throws.
                    if(serviceInfoItem.getType().equalsIgnoreCase("C")){
                        if(StringUtils.isEmpty(productAttribute)){
                            productAttribute = productAttribute + getString(R.string.qjd_ctb_youxiaoqi) + Utils.millisToDate(serviceInfoItem.getServiceFrom()) + "~" + Utils.millisToDate(serviceInfoItem.getServiceThru());

                            // Each shipment line is built from the month of its service start
                            // date, a fixed label, the shipping date, and a closing label.
                            productCTBjichuAttribute = productCTBjichuAttribute + Utils.getCTBMonth(serviceInfoItem.getCTBShipmentInfo().get(0).getServiceDateFrom()) + getString(R.string.qjd_ctb_yueyuji) + Utils.millisToDate(serviceInfoItem.getCTBShipmentInfo().get(0).getShipDate()) + getString(R.string.qjd_ctb_jichu);

                            // The expanded text starts from the collapsed text, and the loop below
                            // then adds shipments from index 1 on. Example: three shipments give
                            // one collapsed line and three expanded lines.
                            productCTBjichuAttributeAll = productCTBjichuAttributeAll + productCTBjichuAttribute;

                            for(int i=1; i<serviceInfoItem.getCTBShipmentInfo().size();i++){
                                productCTBjichuAttributeAll = productCTBjichuAttributeAll + "\n" + Utils.getCTBMonth(serviceInfoItem.getCTBShipmentInfo().get(i).getServiceDateFrom()) + getString(R.string.qjd_ctb_yueyuji) + Utils.millisToDate(serviceInfoItem.getCTBShipmentInfo().get(i).getShipDate()) + getString(R.string.qjd_ctb_jichu);
                            }
                        }else{
                            productAttribute = productAttribute + "\n" + getString(R.string.qjd_ctb_youxiaoqi) + Utils.millisToDate(serviceInfoItem.getServiceFrom()) + "~" + Utils.millisToDate(serviceInfoItem.getServiceThru());

                            // This branch runs when V lines already exist; the collapsed text
                            // still needs its own emptiness check because it holds only C lines.
                            if(StringUtils.isEmpty(productCTBjichuAttribute)){
                                productCTBjichuAttribute = productCTBjichuAttribute + Utils.getCTBMonth(serviceInfoItem.getCTBShipmentInfo().get(0).getServiceDateFrom()) + getString(R.string.qjd_ctb_yueyuji) + Utils.millisToDate(serviceInfoItem.getCTBShipmentInfo().get(0).getShipDate()) + getString(R.string.qjd_ctb_jichu);
                            }else{
                                productCTBjichuAttribute = productCTBjichuAttribute + "\n" + Utils.getCTBMonth(serviceInfoItem.getCTBShipmentInfo().get(0).getServiceDateFrom()) + getString(R.string.qjd_ctb_yueyuji) + Utils.millisToDate(serviceInfoItem.getCTBShipmentInfo().get(0).getShipDate()) + getString(R.string.qjd_ctb_jichu);
                            }
                            productCTBjichuAttributeAll = productCTBjichuAttributeAll + productCTBjichuAttribute;
                            for(int i=1; i<serviceInfoItem.getCTBShipmentInfo().size();i++){
                                productCTBjichuAttributeAll = productCTBjichuAttributeAll + "\n" + Utils.getCTBMonth(serviceInfoItem.getCTBShipmentInfo().get(i).getServiceDateFrom()) + getString(R.string.qjd_ctb_yueyuji) + Utils.millisToDate(serviceInfoItem.getCTBShipmentInfo().get(i).getShipDate()) + getString(R.string.qjd_ctb_jichu);
                            }
                        }
                    }
                }

                // With no V or C lines at all, both the description and the shipment row are
                // cleared or hidden.
                if(StringUtils.isEmpty(productAttribute)){
                    description.setText("");
                    description_ctbjichu_layout.setVisibility(View.GONE);
                }else{
                    description.setText(productAttribute);
                    if(StringUtils.isEmpty(productCTBjichuAttribute)){
                        description_ctbjichu_layout.setVisibility(View.GONE);
                    }else{
                        description_ctbjichu_layout.setVisibility(View.VISIBLE);
                        description_ctbjichu.setText(productCTBjichuAttribute);
                        // When the collapsed and expanded texts match, as with a single shipment,
                        // there is nothing more to reveal and the arrow is hidden. The comparison
                        // ignores case.
                        if(productCTBjichuAttribute.equalsIgnoreCase(productCTBjichuAttributeAll)){
                            description_ctbjichu_arrow.setVisibility(View.GONE);
                        }else{
                            description_ctbjichu_arrow.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Every code falls through to the default case, so no request is reissued from here.
     */
    @Override
    public void repeatRequest(int requestCode) {
        switch (requestCode){
            default:
                break;
        }
    }

    /**
     * Only drops the loading dialog; it uses the state-loss-tolerant dismiss for the same reason
     * as the EventBus path.
     */
    @Override
    public void beforeLogin() {
        if (loadingdialog != null && loadingdialog.isAdded()) {
            loadingdialog.dismissAllowingStateLoss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so that EventBus stops delivering events to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Request body for requestCoinInfo; its field name becomes the JSON key.
     */
    class CoinRequest {
        String usertoken;
    }

    /**
     * Gson target for the balance reply, where payload holds the coin count.
     */
    class ResponseCoinInfo {
        String message;
        int payload;
        int result;
    }

    /**
     * Gson-shaped reply with a message, a string payload and a result code.
     */
    class FinishPaymentResponse {
        String message;
        String payload;
        int result;
    }

    /**
     * Set only in the top-up branch of onClick and never reset here.
     */
    private boolean gotoCharge=false;
    @Override
    protected void onResume() {
        super.onResume();
        // On return from the top-up screen, the result hand-off happens here only when payType is
        // 1901 and a charge order id has already arrived; the other payment codes rely on the
        // EventBus or onNewIntent paths.
        if(gotoCharge){
            if(payType==1901 && charge_order_id>0){// 1901: WeChat pay
                Intent toResult = new Intent(activity, PackagePurchaseResultActivity.class);
                toResult.putExtra("package_order_id", orderId);
                toResult.putExtra("charge_order_id", charge_order_id);
                startActivity(toResult);
                PackagePurchaseActivity.this.finish();
            }
        }
    }
}

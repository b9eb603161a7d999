/*
 * Shows the user's coin balance and links to the turnover history, a free-coin article page and
 * the purchase screen. The balance is fetched again each time the screen resumes, so it refreshes
 * after returning from a purchase. The reply comes back through the base class to response, keyed
 * by REQUEST_USER_COIN, and is parsed with Gson into ResponseCoinInfo.
 */
package com.torlanex.android.qiujieda.view.coin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.view.VolleyBaseFragmentActivity;
import com.torlanex.android.qiujieda.view.daily.ArticleDetailsActivity;

import java.io.UnsupportedEncodingException;

public class CoinActivity extends VolleyBaseFragmentActivity implements View.OnClickListener {
    private ImageView btn_details;
    private ImageButton btn_back;
    private TextView coin_number;
    private TextView btn_watch;
    private Button btn_charge;

    /**
     * Request-type tag given to responseListener and matched in response to recognise the balance
     * reply.
     */
    private final int REQUEST_USER_COIN = 7090;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_coin_layout);

        btn_details = (ImageView) findViewById(R.id.btn_details);
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        coin_number = (TextView) findViewById(R.id.coin_number);
        btn_watch = (TextView) findViewById(R.id.btn_watch);
        btn_charge = (Button) findViewById(R.id.btn_charge);

        btn_details.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        btn_watch.setOnClickListener(this);
        btn_charge.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because this runs in onResume rather than onCreate, a new balance request is sent on
        // first show and on every return to this screen.
        requestCoinInfo();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_details:
                Intent toDetails = new Intent(activity, CoinTurnoverActivity.class);
                startActivity(toDetails);
                break;
            case R.id.btn_watch:
                // Opens the shared article viewer in its ads mode with a fixed page address and
                // title, rather than a dedicated screen.
                Intent freeQjdb = new Intent(activity, ArticleDetailsActivity.class);
                freeQjdb.putExtra("ads", true);
                freeQjdb.putExtra("url", "http://blog.service.example/qjdb/");
                freeQjdb.putExtra("title", "免费获得求解答币");
                startActivity(freeQjdb);
                break;
            case R.id.btn_charge:
                Intent toCharge = new Intent(activity, CoinPurchaseActivity.class);
                startActivity(toCharge);
                break;
        }
    }

    /**
     * Posts a JSON body containing only the user token. The null jsonRequest argument makes the
     * overridden getBody the sole source of the body.
     */
    private void requestCoinInfo() {
        Request updateDeviceRequest = new JsonObjectRequest(Request.Method.POST,
                "http://appapi.service.example:8080/qjduserservicev1/api/customer/coin.json",
                null,
                responseListener(REQUEST_USER_COIN),
                errorListener()) {
            @Override
            public byte[] getBody() {
                Gson gson = new Gson();
                CoinRequest info = new CoinRequest();
                info.usertoken = application.getUserToken();
                String json = gson.toJson(info);

                try {
                    return json.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Reached only if UTF-8 encoding throws, which sends the request with no body.
                return null;
            }
        };
        executeRequest(updateDeviceRequest);
    }

    @Override
    public void response(String response, int requestType) {
        switch (requestType) {
            case REQUEST_USER_COIN:
                // Gson maps the JSON keys onto ResponseCoinInfo by field name. Keys that are
                // absent leave the defaults, so a missing payload shows as 0.
                ResponseCoinInfo coinInfo = new Gson().fromJson(response, new TypeToken<ResponseCoinInfo>() {
                }.getType());
                // Concatenating with "" turns the int into text. Passing a bare int would make
                // setText look it up as a string resource id.
                coin_number.setText("" + coinInfo.payload);
                break;
        }
    }

    @Override
    public void repeatRequest(int requestType) {

    }

    @Override
    public void beforeLogin() {

    }

    class CoinRequest {
        String usertoken;
    }

    /**
     * Reply shape for the coin request. Only payload is read; message and result are parsed but
     * not checked before the balance is shown.
     */
    class ResponseCoinInfo {
        String message;
        int result;
        int payload;
    }
}

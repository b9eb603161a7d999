/*
 * Drives the home screen: each button opens a search, question, favorites, analysis or tools
 * screen. Three of those buttons need a login token; without one they go through the login screen
 * and come back through onActivityResult. After the first layout it can run a three-step guide of
 * full-screen popups, each highlighting one control and opening the next step when tapped. The
 * draw button sends a sign-in request through the base fragment's request helpers, whose outcomes
 * arrive in response, repeatRequest or beforeLogin, told apart by request code. EventBus events,
 * registered between onCreate and onDestroy, close the guide or open the coin screen.
 */
package com.torlanex.android.qiujieda.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.toolbox.JsonObjectRequest;
import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.component.CustomGuideLayout;
import com.torlanex.android.qiujieda.component.LoadingDialogFragment;
import com.torlanex.android.qiujieda.event.EventChouJiang;
import com.torlanex.android.qiujieda.event.EventDismissHomeYinDao;
import com.torlanex.android.qiujieda.formulas.CommonFormulasActivity;
import com.torlanex.android.qiujieda.model.newmodel.NewNetResponseMulti;
import com.torlanex.android.qiujieda.model.newmodel.SignInItem;
import com.torlanex.android.qiujieda.utils.ListUtils;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.view.askquestion.AskQuestionSelectSubjectActivity;
import com.torlanex.android.qiujieda.view.coin.CoinActivity;
import com.torlanex.android.qiujieda.view.favorites.FavoritesHomeActivity;
import com.torlanex.android.qiujieda.view.home.AnalysisActivity;
import com.torlanex.android.qiujieda.view.home.SearchQuestionActivityNew;
import com.torlanex.android.qiujieda.view.home.SearchQuestionVoiceActivity;
import com.torlanex.android.qiujieda.view.home.SearchRankListActivityNew2;
import com.torlanex.android.qiujieda.view.login.LoginActivity;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.List;

public class HomeFragment extends VolleyBaseFragment implements View.OnClickListener {
    private Button home_btn_ask_question;       // 问一问
    private Button home_btn_my_favorites;       // 我的收藏
    private Button home_btn_diagnostic_analysis;    // 诊断分析
    private Button home_btn_common_tools;       // 常用工具
    private TextView home_btn_search_keyword;        // 搜索答案[关键字]
    private Button home_btn_search_top;         // 搜索排行榜
    private TextView home_btn_search_voice;          //语音搜索
    /**
     * Host activity, captured in onCreateView and used as the context for intents, popups and
     * guide layouts.
     */
    private Context context;

    private TextView btnChoujiang;  // 抽奖按钮
    /**
     * Popup for guide step one, built in onCreateView. The step two and three popups are created
     * only when the previous step is tapped, so any of them may still be null when the dismiss
     * event arrives.
     */
    private PopupWindow popup_btn_ask;
    private PopupWindow popup_search_keyword_tv;
    private PopupWindow popup_search_voice_tv;

    /**
     * Filled from the display metrics in onCreateView and used as the size of every guide layout
     * so each one covers the whole screen.
     */
    private int screenWidth = 0;   // 屏幕宽度
    private int screenHeight = 0;   // 屏幕高度

    /**
     * Request code handed to responseListener so that response and repeatRequest can recognise the
     * sign-in draw call.
     */
    private final int CHOU_JIANG = 7080;    // 签到抽奖

    /**
     * Created on each view creation, shown while the draw request is in flight and closed in
     * response or beforeLogin.
     */
    private LoadingDialogFragment loadingdialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy keeps both onEventMainThread handlers
        // active for the fragment's whole lifetime, including while its view is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Closes whichever guide step is on screen; each check covers both a popup that was never
     * created and one that is already closed.
     */
    public void onEventMainThread(EventDismissHomeYinDao event) {
        if (popup_btn_ask != null && popup_btn_ask.isShowing()) {
            popup_btn_ask.dismiss();
        }
        if (popup_search_keyword_tv != null && popup_search_keyword_tv.isShowing()) {
            popup_search_keyword_tv.dismiss();
        }
        if (popup_search_voice_tv != null && popup_search_voice_tv.isShowing()) {
            popup_search_voice_tv.dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();

        loadingdialog = LoadingDialogFragment.newInstance(0, true);

        View view = inflater.inflate(R.layout.fragment_home, container, false);
        home_btn_search_keyword = (TextView) view.findViewById(R.id.home_btn_search_keyword);
        home_btn_search_top = (Button) view.findViewById(R.id.home_btn_search_top);
        home_btn_ask_question = (Button) view.findViewById(R.id.home_btn_ask_question);
        home_btn_my_favorites = (Button) view.findViewById(R.id.home_btn_my_favorites);
        home_btn_diagnostic_analysis = (Button) view.findViewById(R.id.home_btn_diagnostic_analysis);
        home_btn_common_tools = (Button) view.findViewById(R.id.home_btn_common_tools);
        home_btn_search_voice=(TextView) view.findViewById(R.id.home_btn_search_voice);
        btnChoujiang = (TextView) view.findViewById(R.id.btn_choujiang);

        // All controls share this fragment as their listener; onClick dispatches on the view id.
        home_btn_search_keyword.setOnClickListener(this);
        home_btn_search_top.setOnClickListener(this);
        home_btn_ask_question.setOnClickListener(this);
        home_btn_my_favorites.setOnClickListener(this);
        home_btn_diagnostic_analysis.setOnClickListener(this);
        home_btn_common_tools.setOnClickListener(this);
        home_btn_search_voice.setOnClickListener(this);
        btnChoujiang.setOnClickListener(this);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        popup_btn_ask = new PopupWindow(context);

        // The button's size and screen position are known only after layout, so guide step one is
        // built inside a global layout callback. The callback is never removed and runs on every
        // layout pass; the showHomeGuide flag is cleared before showing, so the popup opens at
        // most once.
        ViewTreeObserver vto = home_btn_ask_question.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void onGlobalLayout() {
                int btn_ask_width = home_btn_ask_question.getWidth();
                int btn_ask_height = home_btn_ask_question.getHeight();
                int[] location = new int[2];
                home_btn_ask_question.getLocationOnScreen(location);
                int btn_ask_x = location[0];
                int btn_ask_y = location[1];

                // 第一步
                CustomGuideLayout layout = new CustomGuideLayout(context);
                // Circle centred on the button with a radius of half its larger side. Example: a
                // 200x80 button at (40, 500) gives centre (140, 540) and radius 100.
                layout.setCenter(btn_ask_width / 2 + btn_ask_x, btn_ask_height / 2 + btn_ask_y, btn_ask_width >= btn_ask_height ? btn_ask_width / 2 : btn_ask_height / 2, R.drawable.home_guide_1);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(screenWidth, screenHeight);
                layout.setLayoutParams(layoutParams);
                // A transparent background plus match-parent width and height let the guide layout
                // lie over the whole home screen.
                popup_btn_ask.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
                popup_btn_ask.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                popup_btn_ask.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                popup_btn_ask.setTouchable(true);
                popup_btn_ask.setOutsideTouchable(true);
                popup_btn_ask.setContentView(layout);

                // Tapping anywhere on step one closes it and opens step two, which measures the
                // search box at that moment.
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup_btn_ask.dismiss();
                        showSearchGuide();
                    }
                });

                if (application.showHomeGuide()) {
                    application.setShowHomeGuide(false);
                    popup_btn_ask.showAtLocation(home_btn_ask_question, Gravity.NO_GRAVITY, 0, 0);
                }
            }
        });

        return view;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        Intent toLogin;
        switch (v.getId()) {
            case R.id.home_btn_ask_question:    // 问一问
                // A null or empty token counts as logged out. The user sees a toast and the login
                // screen, started with code 98 so that onActivityResult can resume this action.
                if (application.getUserToken() == null || application.getUserToken().equals("")) {
                    Utils.showToast(application, R.string.home_unlogin);
                    toLogin = new Intent(context, LoginActivity.class);
                    startActivityForResult(toLogin, 98);
                } else {
                    intent = new Intent(context, AskQuestionSelectSubjectActivity.class);
                    // The current time in milliseconds goes along as a string extra; the
                    // after-login path in onActivityResult sends the same extra.
                    intent.putExtra("flow1_record1", String.valueOf(System.currentTimeMillis()));
                    startActivity(intent);
                }
                break;
            case R.id.home_btn_my_favorites:    // 我的收藏
                if (application.getUserToken() == null || application.getUserToken().equals("")) {
                    Utils.showToast(application, R.string.home_unlogin_favorite);
                    toLogin = new Intent(context, LoginActivity.class);
                    // Code 97 takes the user on to favorites after a successful login.
                    startActivityForResult(toLogin, 97);
                } else {
                    intent = new Intent(context, FavoritesHomeActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.home_btn_diagnostic_analysis:     // 诊断分析
                if (application.getUserToken() == null || application.getUserToken().equals("")) {
                    Utils.showToast(application, R.string.home_unlogin);
                    toLogin = new Intent(context, LoginActivity.class);
                    // Code 96 resumes the analysis screen after login.
                    startActivityForResult(toLogin, 96);
                } else {
                    intent = new Intent(context, AnalysisActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.home_btn_common_tools:    // 常用工具
                // This entry and the search entries below need no login.
                intent = new Intent(context, CommonFormulasActivity.class);
                startActivity(intent);
                break;
            case R.id.home_btn_search_keyword:  // 搜索答案[关键字]
                intent = new Intent(context, SearchQuestionActivityNew.class);
                startActivity(intent);
                break;
            case R.id.home_btn_search_voice:  // 语音搜索
                intent = new Intent(context, SearchQuestionVoiceActivity.class);
                startActivity(intent);
                break;
            case R.id.home_btn_search_top:          // 搜索排行榜
                intent = new Intent(context, SearchRankListActivityNew2.class);
                startActivity(intent);
                break;
            case R.id.btn_choujiang:        // 抽奖
                choujiangOpt();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        StatService.onPageStart(getActivity(), getClass().getSimpleName());
        // Greys out the draw button when a draw is already recorded; nothing here switches it back
        // to its enabled look.
        if (application.hasChouJiang()) {
            btnChoujiang.setBackgroundResource(R.drawable.choujiang_bg_disable);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        StatService.onPageEnd(getActivity(), getClass().getSimpleName());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 102 continues to the screen the user first picked; any other result
        // leaves the user on the home screen.
        if (resultCode == 102) {
            Intent intent;
            switch (requestCode) {
                case 98:
                    intent = new Intent(context, AskQuestionSelectSubjectActivity.class);
                    intent.putExtra("flow1_record1", String.valueOf(System.currentTimeMillis()));
                    startActivity(intent);
                    break;
                case 97:
                    intent = new Intent(context, FavoritesHomeActivity.class);
                    startActivity(intent);
                    break;
                case 96:
                    intent = new Intent(context, AnalysisActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    }

    /**
     * Step two of the guide. It runs only from step one's tap handler, after layout, so the search
     * box already has its size and position.
     */
    private void showSearchGuide() {
        int btn_search_keyword_width = home_btn_search_keyword.getWidth();
        int btn_search_keyword_height = home_btn_search_keyword.getHeight();
        int[] location = new int[2];
        home_btn_search_keyword.getLocationOnScreen(location);
        int btn_search_keyword_x = location[0];
        int btn_search_keyword_y = location[1];

        // 第二步
        CustomGuideLayout layout = new CustomGuideLayout(context);
        // This overload receives the box's top-left corner and its size, not a centre and radius
        // as in step one.
        layout.setCenter(btn_search_keyword_x, btn_search_keyword_y, btn_search_keyword_width, btn_search_keyword_height, R.drawable.home_guide_2);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(screenWidth, screenHeight);
        layout.setLayoutParams(layoutParams);
        // A fresh popup is made on each call and replaces the field that the dismiss event handler
        // reads.
        popup_search_keyword_tv = new PopupWindow(context);
        popup_search_keyword_tv.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        popup_search_keyword_tv.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup_search_keyword_tv.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popup_search_keyword_tv.setTouchable(true);
        popup_search_keyword_tv.setOutsideTouchable(true);
        popup_search_keyword_tv.setContentView(layout);

        // Tapping step two closes it and chains to the voice search step.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup_search_keyword_tv.dismiss();
                showVoiceSearchGuide();
            }
        });

        popup_search_keyword_tv.showAtLocation(home_btn_search_keyword, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Last guide step: the same sequence as showSearchGuide but aimed at the voice search view,
     * and tapping it only closes the popup.
     */
    private void showVoiceSearchGuide() {
        int btn_search_keyword_width = home_btn_search_voice.getWidth();
        int btn_search_keyword_height = home_btn_search_voice.getHeight();
        int[] location = new int[2];
        home_btn_search_voice.getLocationOnScreen(location);
        int btn_search_keyword_x = location[0];
        int btn_search_keyword_y = location[1];

        // 第三步
        CustomGuideLayout layout = new CustomGuideLayout(context);
        layout.setCenter(btn_search_keyword_x, btn_search_keyword_y, btn_search_keyword_width, btn_search_keyword_height, R.drawable.home_guide_3);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(screenWidth, screenHeight);
        layout.setLayoutParams(layoutParams);
        popup_search_voice_tv = new PopupWindow(context);
        popup_search_voice_tv.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        popup_search_voice_tv.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup_search_voice_tv.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popup_search_voice_tv.setTouchable(true);
        popup_search_voice_tv.setOutsideTouchable(true);
        popup_search_voice_tv.setContentView(layout);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup_search_voice_tv.dismiss();
            }
        });

        popup_search_voice_tv.showAtLocation(home_btn_search_voice, Gravity.NO_GRAVITY, 0, 0);
    }

    // 抽奖
    private void choujiangOpt() {
        // Skips the network call when a draw is already recorded. Otherwise it shows the loading
        // dialog and sends a GET with the user token in the query string.
        if (application.hasChouJiang()) {
            Utils.showToast(activity, R.string.choujiang_already_done);
        } else {
            loadingdialog.show(getFragmentManager(), "chou jiang");
            // The anonymous subclass body is empty. Success goes to response with CHOU_JIANG;
            // failure goes to the base fragment's error listener.
            JsonObjectRequest jsObjectRequest = new JsonObjectRequest(
                    JsonObjectRequest.Method.GET,
                    "http://appapi.service.example:8080/userservicev1/api/customer/signIn?token="
                            + application.getUserToken(),
                    null,
                    responseListener(CHOU_JIANG),
                    errorListener()) {
            };
            executeRequest(jsObjectRequest);
        }
    }

    @Override
    public void response(String payload, int requestCode) {
        // The dialog is closed first for every request code, but only while it is still attached.
        if (loadingdialog != null && loadingdialog.isAdded()) {
            loadingdialog.dismiss();
        }
        Gson gson = new Gson();
        switch (requestCode) {
            case CHOU_JIANG:
                NewNetResponseMulti<SignInItem> response = gson.fromJson(payload,
                        new TypeToken<NewNetResponseMulti<SignInItem>>() {
                        }.getType());
                // An empty item list leaves the draw unrecorded and shows nothing.
                List<SignInItem> signItem = response.getPayload().getItems();
                if (!ListUtils.isEmpty(signItem)) {
                    // Stores the current time as the draw marker that hasChouJiang reads on the
                    // next click and on resume.
                    application.setHasChouJiang(System.currentTimeMillis());
                    int coin = signItem.get(0).getCoinDelta();
                    // Only a first draw opens the result dialog. A coin delta of 5 is formatted
                    // into the coin message, while 0 or less uses the no-coin text. A repeat draw
                    // greys the button and shows the already-done toast.
                    if(signItem.get(0).getFirstTime()){
                        String message;
                        if (coin > 0)
                            message = String.format(getString(R.string.choujiang_get_coin), coin);
                        else
                            message = getString(R.string.choujiang_no_coin);

                        ChouJiangDialog choujiang = new ChouJiangDialog();
                        Bundle args = new Bundle();
                        args.putString("message", message);
                        choujiang.setArguments(args);

                        choujiang.show(getFragmentManager(), "chou_jiang");
                    }else{
                        btnChoujiang.setBackgroundResource(R.drawable.choujiang_bg_disable);
                        Utils.showToast(activity, R.string.choujiang_already_done);
                    }
                }
                break;
        }
    }

    @Override
    public void repeatRequest(int requestCode) {
        switch (requestCode) {
            case CHOU_JIANG:
                choujiangOpt();
                break;
        }
    }

    @Override
    public void beforeLogin() {
        if (loadingdialog != null) {
            loadingdialog.dismiss();
        }
    }

    /**
     * Opens the coin screen when an EventChouJiang arrives; none of the event's fields are read.
     */
    public void onEventMainThread(final EventChouJiang event){
        Intent intent = new Intent(context,CoinActivity.class);
        startActivity(intent);
    }
}

/*
 * Profile screen showing the signed-in user's name, gender icon, phone number, avatar, coin
 * balance and purchase badges, plus buttons that open other screens. onCreate registers for
 * EventBus and hands user details to the feedback SDK. onCreateView binds every view and routes
 * all clicks to onClick. Each onResume repaints from the cached user in the application object and
 * then calls requestUserInfo, whose reply comes back through response() under REQUEST_USER_INFO.
 * One loading dialog is shared across these steps: shown before the request, and dismissed by the
 * reply, by EventVolleyResponse type 8989, by beforeLogin or by a cancelled result in
 * onActivityResult.
 */
package com.torlanex.android.qiujieda.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.component.ChangeBackgroundDialogFragment;
import com.torlanex.android.qiujieda.component.LoadingDialogFragment;
import com.torlanex.android.qiujieda.component.SkinBackgroundManager;
import com.torlanex.android.qiujieda.event.EventBackgroundSelect;
import com.torlanex.android.qiujieda.event.EventLoginCancel;
import com.torlanex.android.qiujieda.event.EventVolleyResponse;
import com.torlanex.android.qiujieda.model.newmodel.CustomerInfoItem;
import com.torlanex.android.qiujieda.model.newmodel.NewNetResponseSingle;
import com.torlanex.android.qiujieda.model.newmodel.Purchases;
import com.torlanex.android.qiujieda.utils.ListUtils;
import com.torlanex.android.qiujieda.utils.StringUtils;
import com.torlanex.android.qiujieda.view.coin.CoinTurnoverActivity;
import com.torlanex.android.qiujieda.view.combo.PackageInfoActivity;
import com.torlanex.android.qiujieda.view.me.EditUserInfoActivity;
import com.torlanex.android.qiujieda.view.me.InviteFriendsActivity;
import com.torlanex.android.qiujieda.view.me.SettingActivity;
import com.torlanex.android.qiujieda.view.me.SystemMessageActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;

public class MeFragment extends VolleyBaseFragment implements View.OnClickListener {


    // VIEWS
    private ImageButton me_btn_skin;
    private ImageButton me_btn_setting;
    private TextView me_user_name;
    private ImageView me_user_gender;
    private TextView me_user_id;
    private ImageView me_edit_info;
    private Button me_invite_friends;
    private Button me_system_message;
    private Button me_feedback;
    private RelativeLayout me_edit_info_layout;
    private TextView me_user_money;
    private LinearLayout me_my_qjdb;
    private LinearLayout me_my_qjdtc;
    private ImageView qjdtc_vip;
    private ImageView qjdtc_ctb;

    private LoadingDialogFragment loadingdialog;
    /**
     * Avatar display options: the placeholder shows while loading and when the URL is empty, a
     * separate image shows on failure, and results are cached in memory and on disk. Corners are
     * rounded with a radius of 14 pixels.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.placeholder_daily)       //is loading will show
            .showImageForEmptyUri(R.drawable.placeholder_daily)     //url is null
            .showImageOnFail(R.drawable.image_load_failed)      //load fail will be show
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .displayer(new RoundedBitmapDisplayer(14))
            .build();



    /**
     * Action code attached to the user-info request, so that response() and repeatRequest() can
     * tell its callbacks apart.
     */
    private final int REQUEST_USER_INFO = 7710;


    /**
     * EventBus calls this on the main thread, chosen by the method name. Only response type 8989
     * is handled, and it closes the loading dialog. The isAdded check skips the dismiss when the
     * dialog is not showing.
     */
    public void onEventMainThread(EventVolleyResponse event) {
        switch (event.getResponseType()){
            // stop the loading dialog
            case 8989:
                if(loadingdialog != null && loadingdialog.isAdded()){
                    loadingdialog.dismiss();
                }
                break;
        }
    }

    /**
     * Sent when a background is picked, for example from the ChangeBackgroundDialogFragment opened
     * in onClick. A new SkinBackgroundManager applies the chosen background to the host activity.
     */
    public void onEventMainThread(EventBackgroundSelect event) {
        SkinBackgroundManager background = new SkinBackgroundManager(activity);
        background.setBackground();
    }

    private View change_skin_view;

    public MeFragment() {
    }

    /**
     * Registering here and unregistering in onDestroy keeps event delivery alive for the
     * fragment's whole lifetime, not only while its views exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        loadingdialog = LoadingDialogFragment.newInstance(0, true);

        // Extra info is sent to the feedback SDK only when a user is cached. If a put throws, the
        // fields added before it are still passed on.
        if(application.getUserInfo() != null){
            JSONObject feedbackExtInfo = new JSONObject();
            try {
                feedbackExtInfo.put("nickname", application.getUserInfo().getName());
                feedbackExtInfo.put("gender",application.getUserInfo().getGender());
                feedbackExtInfo.put("mobile",application.getUserInfo().getPhoneNumber());
                feedbackExtInfo.put("qq", application.getUserInfo().getQq());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            FeedbackAPI.setAppExtInfo(feedbackExtInfo);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_me, container, false);

        me_btn_skin = (ImageButton) v.findViewById(R.id.me_btn_skin);
        me_btn_setting = (ImageButton) v.findViewById(R.id.me_btn_setting);
        me_user_name = (TextView) v.findViewById(R.id.me_user_name);
        me_user_gender = (ImageView) v.findViewById(R.id.me_user_gender);
        me_user_id = (TextView) v.findViewById(R.id.me_user_id);
        me_edit_info = (ImageView) v.findViewById(R.id.me_edit_info);
        me_invite_friends = (Button) v.findViewById(R.id.me_invite_friends);
        me_system_message = (Button) v.findViewById(R.id.me_system_message);
        me_feedback = (Button)v.findViewById(R.id.me_contact_us);
        me_edit_info_layout = (RelativeLayout) v.findViewById(R.id.me_edit_info_layout);
        change_skin_view = v.findViewById(R.id.change_skin_view);
        me_user_money = (TextView)v.findViewById(R.id.me_user_money);
        me_my_qjdb = (LinearLayout)v.findViewById(R.id.me_my_qjdb);
        me_my_qjdtc = (LinearLayout)v.findViewById(R.id.me_my_qjdtc);
        // When isRemoveQJDB is true the row is hidden but keeps its click listener, so it simply
        // cannot be tapped.
        if(application.isRemoveQJDB()){
            me_my_qjdtc.setVisibility(View.GONE);
        }
        me_my_qjdb.setOnClickListener(this);
        me_my_qjdtc.setOnClickListener(this);
        qjdtc_vip = (ImageView)v.findViewById(R.id.qjdtc_vip);
        qjdtc_ctb = (ImageView)v.findViewById(R.id.qjdtc_ctb);

        me_btn_skin.setOnClickListener(this);
        me_btn_setting.setOnClickListener(this);
        me_edit_info.setOnClickListener(this);
        me_invite_friends.setOnClickListener(this);
        me_system_message.setOnClickListener(this);
        me_feedback.setOnClickListener(this);
        me_edit_info_layout.setOnClickListener(this);
        change_skin_view.setOnClickListener(this);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        //请求页面是否有新的反馈信息
        FeedbackAPI.getFeedbackUnreadCount(new IUnreadCountCallback() {
            @Override
            public void onSuccess(int unreadCount) {
                if(unreadCount > 0){
                    application.setUnreadFeedback(true);
                }else{
                    application.setUnreadFeedback(false);
                }
            }

            @Override
            public void onError(int i, String s) {
            }
        });

        Drawable drawable;
        // setCompoundDrawables draws nothing unless bounds are set, which is why each drawable
        // gets bounds at its intrinsic minimum size before it is attached on the left.
        if(application.hasUnreadSysMsg()){
            drawable = getResources().getDrawable(R.drawable.me_message3_19x19);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            me_system_message.setCompoundDrawables(drawable, null, null, null);
        }else{
            drawable = getResources().getDrawable(R.drawable.me_message1_19x19);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            me_system_message.setCompoundDrawables(drawable, null, null, null);
        }
        //设置反馈图标
        if(application.hasUnreadFeedback()){
            drawable = getResources().getDrawable(R.drawable.me_feedback3_19x19);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            me_feedback.setCompoundDrawables(drawable, null, null, null);
        }else{
            drawable = getResources().getDrawable(R.drawable.me_feedback1_19x19);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            me_feedback.setCompoundDrawables(drawable, null, null, null);
        }
        CustomerInfoItem user = application.getUserInfo();
        // Cached data is painted only when a user exists and getUserInfoUpdateStatus() is false.
        // In both cases the server request below runs afterwards.
        if(user != null && !application.getUserInfoUpdateStatus()){
            me_user_name.setText(StringUtils.getContentText(user.getName()));
            // Gender 1 shows the male icon and 2 the female icon. Any other value, such as 0,
            // hides the icon.
            if (user.getGender() == 1) {
                me_user_gender.setVisibility(View.VISIBLE);
                me_user_gender.setImageResource(R.drawable.me_man_15x15);
            } else if (user.getGender() == 2) {
                me_user_gender.setVisibility(View.VISIBLE);
                me_user_gender.setImageResource(R.drawable.me_woman_15x15);
            } else {
                me_user_gender.setVisibility(View.GONE);
            }
            me_user_id.setText(StringUtils.getContentText(user.getPhoneNumber()));

            if (user.getAvatarUrl() != null) {
                ImageLoader.getInstance().displayImage(user.getAvatarUrl(), me_edit_info, options);
            }
            // Both badges are hidden first and then switched on by matching purchases. For
            // example, types ["v", "X"] show the VIP badge, because the match ignores case, and
            // leave the other badge hidden.
            qjdtc_vip.setVisibility(View.GONE);
            qjdtc_ctb.setVisibility(View.GONE);

            if(!ListUtils.isEmpty(user.getPurchases())){
                for(Purchases item : user.getPurchases()){
                    if(item.getType().equalsIgnoreCase("V")){
                        qjdtc_vip.setVisibility(View.VISIBLE);
                    }
                    if(item.getType().equalsIgnoreCase("C")){
                        qjdtc_ctb.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
       requestUserInfo();

    }

    /**
     * Two targets open the same background dialog (the skin button and the skin view group), and
     * two open EditUserInfoActivity (the avatar and its layout). The dialog is added with the tag
     * "background select".
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // 点击切换皮肤按钮
            case R.id.me_btn_skin:
                ChangeBackgroundDialogFragment dialog_avatar = new ChangeBackgroundDialogFragment();
                dialog_avatar.show(getActivity().getSupportFragmentManager(), "background select");
                break;

            // 点击设置
            case R.id.me_btn_setting:
                Intent setting = new Intent(activity, SettingActivity.class);
                startActivity(setting);
                break;
            // 点击选择皮肤viewgroup
            case R.id.change_skin_view:
                ChangeBackgroundDialogFragment dialog_avatar1 = new ChangeBackgroundDialogFragment();
                dialog_avatar1.show(getActivity().getSupportFragmentManager(), "background select");
                break;

            case R.id.me_edit_info_layout:
                Intent edit_layout = new Intent(activity, EditUserInfoActivity.class);
                startActivity(edit_layout);
                break;

            // 编辑资料
            case R.id.me_edit_info:
                Intent edit = new Intent(activity, EditUserInfoActivity.class);
                startActivity(edit);
                break;


            case R.id.me_my_qjdb:
                Intent toDetails = new Intent(activity, CoinTurnoverActivity.class);
                startActivity(toDetails);
                break;
            case R.id.me_my_qjdtc:
                Intent to_qjdtc = new Intent(activity, PackageInfoActivity.class);
                startActivity(to_qjdtc);
                break;
            //邀请朋友
            case R.id.me_invite_friends:
                Intent invite = new Intent(activity, InviteFriendsActivity.class);
                startActivity(invite);
                break;

            // 系统消息
            case R.id.me_system_message:
                Intent message = new Intent(activity, SystemMessageActivity.class);
                startActivity(message);
                break;

            // 联系我们
            case R.id.me_contact_us:
                // Contact-us opens the feedback SDK's own screen, not an activity of this app.
                FeedbackAPI.openFeedbackActivity();
                break;

        }
    }



    /**
     * The loading dialog appears only when a token exists and the dialog is not already added,
     * which avoids adding the same fragment twice. The GET is sent in every case, with the token
     * appended as a query parameter.
     */
    private void requestUserInfo() {
        if(!StringUtils.isEmpty(application.getUserToken())){
            if(loadingdialog != null && !loadingdialog.isAdded()) {
                loadingdialog.show(getFragmentManager(), "me_fragment");
            }
        }
        JsonObjectRequest getUserInfo = new JsonObjectRequest(Request.Method.GET, "http://api.app.example:8080/qjduserservicev1/api/customer/getCustomerInfo?token=" + application.getUserToken(), null, responseListener(REQUEST_USER_INFO), errorListener())
        {};
        // executeRequest and the listeners come from VolleyBaseFragment. The listener created with
        // REQUEST_USER_INFO delivers the raw response string to response() with that action.
        executeRequest(getUserInfo);
    }

    /**
     * Parses the reply as NewNetResponseSingle<CustomerInfoItem>, stores the payload as the
     * application's user, and repaints the same views that onResume fills from the cache.
     */
    @Override
    public void response(String response, int action) {
        Gson gson = new Gson();

        switch (action) {
            case REQUEST_USER_INFO :
                if(loadingdialog != null && loadingdialog.isAdded()) {
                    loadingdialog.dismiss();
                }
                Type User = new TypeToken<NewNetResponseSingle<CustomerInfoItem>>(){}.getType();
                NewNetResponseSingle<CustomerInfoItem> resultInfo = gson.fromJson(response, User);
                // The payload replaces the cached user, so the next onResume and onCreate read
                // this data.
                application.setUserInfo(resultInfo.getPayload());
                me_user_name.setText(StringUtils.getContentText(resultInfo.getPayload().getName()));
                if(resultInfo.getPayload().getGender() == 1){
                    me_user_gender.setVisibility(View.VISIBLE);
                    me_user_gender.setImageResource(R.drawable.me_man_15x15);
                }else if(resultInfo.getPayload().getGender() == 2){
                    me_user_gender.setVisibility(View.VISIBLE);
                    me_user_gender.setImageResource(R.drawable.me_woman_15x15);
                }else{
                    me_user_gender.setVisibility(View.GONE);
                }
                me_user_id.setText(StringUtils.getContentText(resultInfo.getPayload().getPhoneNumber()));

                if (resultInfo.getPayload().getAvatarUrl() != null) {
                    ImageLoader.getInstance().displayImage(resultInfo.getPayload().getAvatarUrl(), me_edit_info, options);
                }
                // Badge visibility changes only when the purchase list is non-empty. With an empty
                // or null list, the badges keep whatever onResume set.
                if(!ListUtils.isEmpty(resultInfo.getPayload().getPurchases())){
                    boolean hasVIP = false;
                    boolean hasCTB = false;
                    for(Purchases item : resultInfo.getPayload().getPurchases()){
                        if(item.getType().equalsIgnoreCase("V")){
                            hasVIP = true;
                        }
                        if(item.getType().equalsIgnoreCase("C")){
                            hasCTB = true;
                        }
                    }
                    if(hasVIP){
                        qjdtc_vip.setVisibility(View.VISIBLE);
                    }else{
                        qjdtc_vip.setVisibility(View.GONE);
                    }
                    if(hasCTB){
                        qjdtc_ctb.setVisibility(View.VISIBLE);
                    }else{
                        qjdtc_ctb.setVisibility(View.GONE);
                    }
                }
                // Concatenating with an empty string turns the coin value into text. For example,
                // 120 is shown as "120".
                me_user_money.setText(""+resultInfo.getPayload().getCoin());

                break;

        }
    }
    /**
     * dismissAllowingStateLoss lets the dialog close even after the fragment's state has been
     * saved, which a plain dismiss would not allow.
     */
    @Override
    public void beforeLogin() {
        if(loadingdialog != null && loadingdialog.isAdded()){
            loadingdialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Re-issues a request by its action code. Only the user-info request is known here, so it
     * re-enters requestUserInfo, including its loading-dialog check.
     */
    @Override
    public void repeatRequest(int action) {
        switch (action){
            case REQUEST_USER_INFO:
                requestUserInfo();
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 0 (RESULT_CANCELED) from any request code counts as a cancelled login.
        // The dialog is closed and EventLoginCancel is posted with the "mefragment" tag.
        if( resultCode == 0){
            if(loadingdialog != null && loadingdialog.isAdded()){
                loadingdialog.dismissAllowingStateLoss();
            }
            EventBus.getDefault().post(new EventLoginCancel("mefragment"));
        }
    }
}

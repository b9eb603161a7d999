/*
 * Lets the signed-in user edit their profile (avatar, nickname, gender, location, school, grade,
 * QQ) and send it to the server. setUserInfoData fills the screen from the cached user info, and
 * the original nickname and QQ are recorded right after. Pickers report back through EventBus
 * onEventMainThread handlers, activity results or onGradeSelect; each one updates the id fields,
 * sets a change flag and calls showSaveBtn. Saving posts the avatar first when it changed, and
 * that response chains into the profile update, so the new picture URL is included. A successful
 * update rewrites the cached user info and closes the screen.
 */
package com.torlanex.android.qiujieda.view.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.component.LoadingDialogFragment;
import com.torlanex.android.qiujieda.component.LocationDialogFragment;
import com.torlanex.android.qiujieda.component.QJDPicDialogFragment;
import com.torlanex.android.qiujieda.component.SelectGenderDialogFragment;
import com.torlanex.android.qiujieda.component.SelectGradeDialogFragment;
import com.torlanex.android.qiujieda.component.TakePicDialogFragment;
import com.torlanex.android.qiujieda.component.camera.CropActivity;
import com.torlanex.android.qiujieda.component.camera.FileUtil;
import com.torlanex.android.qiujieda.db.DBService;
import com.torlanex.android.qiujieda.db.model.CityItem;
import com.torlanex.android.qiujieda.db.model.LocationItem;
import com.torlanex.android.qiujieda.db.model.ProvinceItem;
import com.torlanex.android.qiujieda.event.EventLocationSelect;
import com.torlanex.android.qiujieda.event.EventQJDAvatarSelect;
import com.torlanex.android.qiujieda.event.EventSelectAvatarOption;
import com.torlanex.android.qiujieda.event.EventSelectGender;
import com.torlanex.android.qiujieda.event.EventVolleyResponse;
import com.torlanex.android.qiujieda.model.newmodel.CustomerInfoItem;
import com.torlanex.android.qiujieda.utils.Base64Converter;
import com.torlanex.android.qiujieda.utils.ImageUtils;
import com.torlanex.android.qiujieda.utils.StringUtils;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.view.VolleyBaseFragmentActivity;
import com.lm.android.librarys.styled_dialogs_library.ISimpleDialogListener;
import com.lm.android.librarys.styled_dialogs_library.SimpleDialogFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.UnsupportedEncodingException;

/**
 * File: EditUserInfoActivity.java
 * Description: 编辑个人资料
 */

public class EditUserInfoActivity extends VolleyBaseFragmentActivity implements View.OnClickListener,
        ISimpleDialogListener,SelectGradeDialogFragment.GradeSelectListener {

    /**
     * Request codes handed to responseListener; response() and repeatRequest() switch on them to
     * tell which of the two POSTs came back.
     */
    private final static int UPLOAD_USER_AVATAR = 7731;
    private final static int UPDATE_USER_INFO = 7732;

    /**
     * One dialog instance serves every save attempt, so saveAndExit dismisses it when still added
     * before showing it again; showing an already-added fragment throws.
     */
    private LoadingDialogFragment loadingdialog;

    private ImageButton btn_back;
    private TextView    btn_save,tv_gender,tv_location,tv_school,tv_grade;
    private ImageView   edit_avatar,gender_img;
    private EditText    edt_nickname,edt_qq;
    private RelativeLayout gender_layout;


    /**
     * nickname_change and qq_change are recomputed from text by userInfoModify, but the others are
     * only ever set true by pickers, so choosing the same value again still counts as a change.
     */
    private boolean nickname_change = false,gender_change = false,location_change = false,
            school_change = false,qq_change = false,avatar_change = false;

    /**
     * cityId -1 means no city is chosen; 0 means unset for the other ids. gradeId also indexes
     * grades to get the grade label.
     */
    private int provinceId = 0,cityId = -1,schoolId=0,gradeId=0;
    /**
     * user_gender holds "male", "female" or "unknown", the strings sent to the server;
     * saveUserInfo maps them back to 1, 2 and 0 for the cached copy.
     */
    private String orig_nickname,orig_qq,user_gender= "unknown",user_picture_url;

    /**
     * user_avatar_real_path is the scaled, rounded copy that onNewIntent saves;
     * avatar_orginal_path is the camera output file handed to CropActivity.
     */
    private String user_avatar_real_path,avatar_orginal_path;
    /**
     * True means uploadUserAvatar encodes the bundled drawable avatar_qjd_resid as png; false
     * means it encodes the file at user_avatar_real_path as jpg.
     */
    private boolean avatar_qjd = true;
    private int avatar_qjd_resid;

    /**
     * 0 when there is no city or the city is the unknown entry, 2 after a new city is picked,
     * otherwise the school picker's type; a change of type resets the grade.
     */
    private int schoolType = 0;
    private String schoolDisplayName;

    /**
     * Loaded from R.array.select_grade2 before setUserInfoData runs, since that method and the
     * grade handlers index it with gradeId.
     */
    private String[] grades;

    private DBService dbService;

    //默认头像
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.placeholder_daily)
            .showImageForEmptyUri(R.drawable.placeholder_daily)
            .showImageOnFail(R.drawable.image_load_failed)
            .cacheInMemory(true).cacheOnDisk(true)
            .displayer(new RoundedBitmapDisplayer(14))
            .build();

    //定义头像上传模式
    private String imgbase64=null;
    /**
     * Filled by uploadUserAvatar just before queueing, and read later by getBody when Volley
     * sends; repeatRequest reruns uploadUserAvatar, so a retry recomputes both.
     */
    private String imgformat=null;

    /**
     * Only response type 8989 is handled, and only while the loading dialog is showing: the dialog
     * is dismissed and the failure toast appears unless the message contains both "Incorrect
     * string value" and "DisplayName".
     */
    public void onEventMainThread(EventVolleyResponse event) {
        switch (event.getResponseType()) {
            case 8989: if (loadingdialog != null && loadingdialog.isAdded()) {
                loadingdialog.dismiss();
                if (event.getMessage().contains("Incorrect string value") && event.getMessage().contains("DisplayName")){
                    //昵称含不支持的字符时不提示更新失败
                }else {
                    Utils.showToast(activity, R.string.info_update_failed);
                }
            }
                break;
        }
    }

    /**
     * The picker sends 0 for male and 1 for female, unlike the cached codes 1 and 2 read in
     * setUserInfoData. Any other value leaves the label as it is but still sets gender_change.
     */
    public void onEventMainThread(EventSelectGender event) {
        switch (event.getGender()){
            case 0: //0:"男",1："女"
                tv_gender.setText(R.string.man);
                user_gender = "male";
                gender_img.setImageResource(R.drawable.me_man_15x15);
                gender_img.setVisibility(View.VISIBLE);
                break;
            case 1:
                tv_gender.setText(R.string.woman);
                user_gender = "female";
                gender_img.setImageResource(R.drawable.me_woman_15x15);
                gender_img.setVisibility(View.VISIBLE);
                break;
        }
        gender_change = true;
        showSaveBtn();
    }

    /**
     * The province is always taken from the event, so location.province must be non-null. A null
     * city clears city, school, grade and type. A city that differs from cityId resets school and
     * grade and sets type 2; picking the current city again keeps them. For example, with cityId
     * 5, choosing city 7 gives schoolId 0 and gradeId 0, while choosing 5 leaves both unchanged.
     */
    public void onEventMainThread(EventLocationSelect event) {
        LocationItem location = event.getLocation();
        provinceId = location.province.id;

        if(location.city == null) {
            cityId = -1;
            schoolId = 0;
            gradeId = 0;
            schoolType = 0;
            tv_location.setText(R.string.unknow_province_and_location);
            tv_school.setText(R.string.location_unkonw_school);
            tv_grade.setText(R.string.location_unkonw_grade);
        }else {
            if (location.city.id != cityId) {
                cityId = location.city.id;
                schoolId = 0;
                gradeId = 0;
                schoolType = 2;
                //清空之前的数据
                tv_school.setText(R.string.location_unkonw_school);
                tv_grade.setText(R.string.location_unkonw_grade);
            }
            tv_location.setText(location.province.name+"-"+location.city.name);
            // A city whose name matches the unknown-location text gets type 0 even though its id
            // was stored.
            if (location.city.name.equalsIgnoreCase(getString(R.string.location_unkonw_location))){
                schoolType = 0;
            }
        }
        location_change = true;
        showSaveBtn();
    }

    /**
     * Only the resource id is kept here; uploadUserAvatar turns it into a bitmap when saving.
     */
    public void onEventMainThread(EventQJDAvatarSelect event) {
        int resId = event.getAvatarId();
        edit_avatar.setImageResource(resId);
        avatar_qjd = true;
        avatar_qjd_resid = resId;
        avatar_change = true;
        showSaveBtn();
    }

    /**
     * Option 0 (camera) needs mounted external storage; the photo goes to a timestamped file in
     * the avatar folder, and that path is kept for the 3010 branch of onActivityResult. Option 1
     * starts CropActivity without a request code; onNewIntent is where this activity reads a
     * cropped path from the photo_crop extra.
     */
    public void onEventMainThread(EventSelectAvatarOption event) {
        switch (event.getOption()){
            case 0://系统相机
                if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File fileFolder = new File(FileUtil.initAvatarPath());

                    File imageFile = new File(fileFolder, "avatar_" + System.currentTimeMillis() + ".jpg");
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
                    avatar_orginal_path = imageFile.getAbsolutePath();
                    startActivityForResult(intent, 3010);
                }else {
                    Utils.showToast(activity, R.string.no_sdcard);
                }
                break;
            case 1://相册选取
                Intent intent_gallery = new Intent(activity, CropActivity.class);
                intent_gallery.putExtra("getPhotoFromGallery", true);
                intent_gallery.putExtra("avatar",true);
                startActivity(intent_gallery);
                break;
            case 2://球节达推荐
                QJDPicDialogFragment qjdPicDialog = new QJDPicDialogFragment();
                qjdPicDialog.show(getSupportFragmentManager(),"qjd avatar");
                break;
        }
    }

    /**
     * A missing or empty photo_crop extra is ignored. Otherwise the image is scaled to 78dp
     * square, rounded, and saved under the avatar folder with its original file name. avatar_qjd
     * is set false so the save uploads this file. The view shows the saved bitmap after a second
     * getRoundedCornerBitmap pass.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String avatarpath = intent.getStringExtra("photo_crop");
        if (avatarpath!=null && !avatarpath.equalsIgnoreCase("")){
            Bitmap avatar = ImageUtils.scaleImageTo(ImageUtils.getBitmapAndCompress(avatarpath), Utils.dip2px(activity, 78), Utils.dip2px(activity, 78));
            avatar =ImageUtils.getRoundedCornerBitmap(avatar);
            //设置自定义头像
            user_avatar_real_path = getAvatarSavePath(avatarpath);
            FileUtil.saveBitmap(avatar, user_avatar_real_path);
            avatar_qjd = false;
            edit_avatar.setImageBitmap(ImageUtils.getRoundedCornerBitmap(avatar));
            avatar_change = true;
            showSaveBtn();
        }
    }

    /**
     * Keeps only the last path segment. For example, "/a/b/crop_1.jpg" becomes initAvatarPath() +
     * "/crop_1.jpg"; a path with no "/" is used whole as the file name.
     */
    private String getAvatarSavePath(String path){
        String[] tmp = path.split("/");
        String savepath = FileUtil.initAvatarPath()+"/"+tmp[tmp.length-1];
        return savepath;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with the unregister call in onDestroy; the onEventMainThread handlers above
        // receive picker results through this registration.
        EventBus.getDefault().register(this);
        loadingdialog = new LoadingDialogFragment();
        // Used only by setUserInfoData to turn the cached city id into city and province names.
        dbService=new DBService(activity, Utils.DBType.SchoolDB);

        grades = activity.getResources().getStringArray(R.array.select_grade2);

        setContentView(R.layout.activity_edit_user_info);

        //初始化资源文件
        btn_back = (ImageButton)findViewById(R.id.edit_btn_back);
        btn_save = (TextView)findViewById(R.id.edit_btn_save);

        edit_avatar  = (ImageView)findViewById(R.id.me_edit_avatar);
        edt_nickname = (EditText)findViewById(R.id.me_input_nickname);

        gender_layout = (RelativeLayout)findViewById(R.id.me_edit_gender_layout);
        tv_gender = (TextView)findViewById(R.id.me_edit_gender);
        gender_img = (ImageView)findViewById(R.id.me_edit_gender_img);

        tv_location = (TextView)findViewById(R.id.me_edit_location);
        tv_school = (TextView)findViewById(R.id.me_edit_school);

        edt_qq = (EditText)findViewById(R.id.me_input_qq);
        tv_grade = (TextView)findViewById(R.id.me_edit_grade);

        btn_back.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        edit_avatar.setOnClickListener(this);
        gender_layout.setOnClickListener(this);
        tv_location.setOnClickListener(this);
        tv_school.setOnClickListener(this);
        tv_grade.setOnClickListener(this);

        //初始化界面数据
        setUserInfoData();

        //记录原始数据
        orig_nickname = edt_nickname.getText().toString();
        // Taken after setUserInfoData fills the fields, so they start equal. The watchers are
        // added afterwards, so the initial setText calls don't reach showSaveBtn.
        orig_qq = edt_qq.getText().toString();

        // Re-checks on every edit, so typing the nickname back to its original text disables the
        // save button again.
        edt_nickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                showSaveBtn();
            }
        });

        // Same re-check for QQ; the comparison in userInfoModify is exact, with no trimming.
        edt_qq.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                showSaveBtn();
            }
        });
    }

    @Override
    protected void onResume() {
        // Page statistics start here and end in onPause.
        MobclickAgent.onPageStart(this.getClass().getSimpleName()); //统计页面
        super.onResume();
        // Runs on every resume, so the save button reflects whatever changed while a picker screen
        // was on top.
        showSaveBtn();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        super.onPause();
    }

    /**
     * When the cached info is null, the defaults stay: cityId -1 and gender "unknown". Stored
     * gender 0 means unknown, 1 male, and any other value female.
     */
    private void setUserInfoData(){
        //获取用户信息
        CustomerInfoItem info = application.getUserInfo();
        if (info!=null){
            //初始化昵称
            edt_nickname.setText(StringUtils.getContentText(info.getName()));
            //初始化性别
            if (info.getGender() == 0){//未知
                tv_gender.setText(R.string.edit_user_info_gender);
                user_gender = "unknown";
                gender_img.setVisibility(View.GONE);
            }else {
                user_gender = info.getGender() == 1?"male":"female";
                tv_gender.setText(info.getGender() == 1 ? R.string.man:R.string.woman);
                gender_img.setImageResource(info.getGender() == 1 ? R.drawable.me_man_15x15:R.drawable.me_woman_15x15);
            }

            //初始化地区、学校、年级
            if (info.getCityId() == -1){
                // With no city the location label keeps its layout text, which the school click
                // later checks for the please-select wording.
                provinceId = 0; cityId = -1; schoolId = 0;
            }else {
                cityId = info.getCityId();
                // The city is looked up first, then its province, to build the "province-city"
                // label that onClick splits on "-".
                CityItem city = dbService.findCityById(cityId);
                provinceId = city.provinceId;
                ProvinceItem province = dbService.findProvinceById(provinceId);
                tv_location.setText(province.name + "-" + city.name);
            }
            schoolId = info.getSchoolId();
            gradeId = info.getGradeId();
            // The school type is stored as a string; an empty value becomes 0, otherwise it is
            // parsed as an int.
            schoolType = StringUtils.isEmpty(info.getSchoolType())?0: Integer.parseInt(info.getSchoolType());

            if (StringUtils.isEmpty(info.getSchoolName())){
                // Writes the unknown-school text into the cached object itself, so the label and
                // later saves see that text instead of an empty name.
                info.setSchoolName(getString(R.string.location_unkonw_school));
            }

            tv_school.setText(info.getSchoolName());
            // The grade id from the cached info indexes the label array directly.
            tv_grade.setText(grades[gradeId]);

            //初始化QQ
            edt_qq.setText(StringUtils.getContentText(info.getQq()));
            //初始化头像
            if (!StringUtils.isEmpty(info.getAvatarUrl())){
                user_picture_url = info.getAvatarUrl();
                //设置logo
                ImageLoader.getInstance().displayImage(user_picture_url,edit_avatar,options);
            }else {
                // With no avatar URL, user_picture_url stays null and a default drawable id is
                // recorded for the bundled-avatar path.
                avatar_qjd_resid = R.drawable.tx_0_80x80;
            }
        }
    }

    /**
     * The text flags compare untrimmed strings, so adding a trailing space counts as a change even
     * though the save trims it. The result is true if any of the six flags is set.
     */
    private boolean userInfoModify(){
        boolean modify = false;
        String new_nickname = edt_nickname.getText().toString();
        String new_qq = edt_qq.getText().toString();
        if (new_nickname.equals(orig_nickname)){
            nickname_change = false;
        }else {
            nickname_change = true;
        }
        if (new_qq.equals(orig_qq)){
            qq_change = false;
        }else {
            qq_change = true;
        }
        if (nickname_change||gender_change||location_change||school_change||qq_change ||avatar_change){
            modify = true;
        }
        return modify;
    }

    /**
     * When there are unsaved changes, a dialog with request code 54 routes its buttons: positive
     * ("give up") to onPositiveButtonClicked, which finishes, and negative ("save") to
     * onNegativeButtonClicked, which calls saveAndExit.
     */
    private void userBackOpt(){
        if (userInfoModify()){
            SimpleDialogFragment.createBuilder(activity, getSupportFragmentManager())
                    .setTitle(R.string.title_setlect_location)
                    .setMessage(R.string.userinfo_not_save)
                    .setPositiveButtonText(R.string.give_up)
                    .setNegativeButtonText(R.string.save)
                    .setRequestCode(54)
                    .show();
        }else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is consumed so the activity doesn't close before the unsaved-changes check.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            userBackOpt();
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.edit_btn_back:
                userBackOpt();
                break;
            case R.id.edit_btn_save:
                saveAndExit();
                break;
            case R.id.me_edit_avatar:
                TakePicDialogFragment dialog_avatar = new TakePicDialogFragment();
                dialog_avatar.show(getSupportFragmentManager(), "avatar select");
                break;
            case R.id.me_edit_gender_layout:
                SelectGenderDialogFragment dialog_gender = new SelectGenderDialogFragment();
                dialog_gender.show(getSupportFragmentManager(),"gender select");
                break;
            case R.id.me_edit_location:
                selectLocation();
                break;
            case R.id.me_edit_school:
                // A school needs a concrete city. The label is split on "-", and if it still shows
                // the please-select text or its city part is the unknown-location text, the
                // location picker opens instead.
                String citystr = tv_location.getText().toString();
                String[] cities=citystr.split("-");
                if (tv_location.getText().toString().contains(getString(R.string.please_select_location)) || cities[1].contains(getString(R.string.location_unkonw_location))){
                    Utils.showToast(activity, R.string.notification_setlect_location);
                    selectLocation();
                    break;
                }
                // Request code 9088 is matched in onActivityResult; the current school and type
                // let the picker start from them.
                Intent intent = new Intent(activity, SelectSchoolActivity.class);
                intent.putExtra("cityId", cityId);
                intent.putExtra("schoolType", schoolType);
                intent.putExtra("schoolId", schoolId);
                startActivityForResult(intent, 9088);
                break;
            case R.id.me_edit_grade:
                // The grade dialog gets the current grade and school type; its choice returns
                // through onGradeSelect.
                SelectGradeDialogFragment selectGrade = new SelectGradeDialogFragment();
                Bundle args = new Bundle();
                args.putInt("currentGrade",gradeId);
                args.putInt("currentType",schoolType);
                selectGrade.setArguments(args);
                selectGrade.show(getSupportFragmentManager(),"grade select");
                break;
        }
    }

    /**
     * Preselects the current province and city; the choice comes back as an EventLocationSelect.
     */
    private void selectLocation(){
        LocationDialogFragment dialog_location = new LocationDialogFragment();
        Bundle bundleLocation = new Bundle();
        bundleLocation.putInt("currentProvince", provinceId);
        bundleLocation.putInt("currentCity",cityId);
        dialog_location.setArguments(bundleLocation);
        dialog_location.show(getSupportFragmentManager(),"location select");
    }

    //保存信息并退出
    private void saveAndExit(){
        // An empty trimmed nickname is refused only when a name is already stored; more than 10
        // characters is always refused. The save button is unclickable when nothing changed, but
        // the unsaved-changes dialog can still reach this method directly.
        CustomerInfoItem info = application.getUserInfo();
        String username = edt_nickname.getText().toString().trim();
        if(!StringUtils.isEmpty(info.getName()) && StringUtils.isEmpty(username)){
            Utils.showToast(activity, R.string.nickname_not_input);
        } else if(username.length() > 10) {
            Utils.showToast(activity, R.string.edituser_check_nick);
        }
        else {
            if (loadingdialog.isAdded()) {
                loadingdialog.dismiss();
            }
            loadingdialog.show(getSupportFragmentManager(), "edit user info activity");
            // A changed avatar is uploaded first; response() then stores the returned URL and
            // calls updateUserInfo, so the update carries the new picture.
            if (avatar_change){
                //上传用户头像到服务器
                uploadUserAvatar();
            }else {
                //更新用户资料信息
                updateUserInfo();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled camera or school picker leaves all state as it
        // was.
        if(resultCode == RESULT_OK) {
            if (requestCode == 3010) {
                // The camera has written its photo to avatar_orginal_path, and the crop screen
                // receives that path.
                Intent intent_capture = new Intent(activity, CropActivity.class);
                intent_capture.putExtra("photo_orignal",avatar_orginal_path);
                intent_capture.putExtra("avatar",true);
                startActivity(intent_capture);
            }else if (requestCode == 9088){
                // Picking the same school does nothing. A new school updates the label and
                // school_change; the type defaults to 2 if the extra is missing. A type change
                // also resets the grade to index 0.
                int schoolIdTmp=data.getIntExtra("school_id", 0);
                if (schoolId != schoolIdTmp) {
                    schoolId=schoolIdTmp;
                    schoolDisplayName = data.getStringExtra("school_name");
                    int schoolTypeTmp=data.getIntExtra("school_type", 2);
                    tv_school.setText(schoolDisplayName);
                    school_change = true;
                    showSaveBtn();
                    if (schoolTypeTmp != schoolType) {
                        gradeId = 0;
                        schoolType = schoolTypeTmp;
                        tv_grade.setText(grades[gradeId]);
                    }
                }
            }
        }
    }

    /**
     * Gson serialises these fields under their own names as the upload JSON body.
     */
    class UploadAvatarRequest{
        String usertoken;
        String picturebase64str;
        String imageformat;
    }
    /**
     * On success, payload holds the uploaded picture's URL, which response() puts into
     * user_picture_url.
     */
    class UploadAvatarResponse{
        int result;
        String message;
        String payload;
    }

    /**
     * Called on save and again from repeatRequest; it re-encodes the image each time.
     */
    private void uploadUserAvatar(){
        //上传用户头像
        if (avatar_qjd){//球节达
            imgformat = "png";
            imgbase64 = Base64Converter.toBase64String(ImageUtils.Bitmap2Bytes(ImageUtils.getBitmapFromResourceAndCompress(activity, avatar_qjd_resid)));
        }else {//自定义头像
            imgformat = "jpg";
            imgbase64 = Base64Converter.toBase64String(ImageUtils.Image2Bytes(user_avatar_real_path));
        }

        String url = "http://appapi.service.example:8080/qjduserservicev1/api/customer/uploadpicture.json";
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, null,
                responseListener(UPLOAD_USER_AVATAR), errorListener()){

            // The request is built with a null JSON object, so this override supplies the body. It
            // runs when Volley sends, reading imgbase64 and imgformat at that moment. UTF-8 is
            // always supported, so the catch leaves the body null only in theory.
            @Override
            public byte[] getBody() {
                Gson gson = new Gson();
                UploadAvatarRequest info = new UploadAvatarRequest();
                info.usertoken = application.getUserToken();
                info.picturebase64str = imgbase64;
                info.imageformat = imgformat;

                String payload = gson.toJson(info);
                byte[] request = null;
                try {
                    request = payload.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return request;
            }
        };
        // 15000 ms timeout, one retry, backoff multiplier 1.0.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(15000,1,1.0f));
        executeRequest(jsonRequest);
    }

    /**
     * The ids are widened to long in the JSON body; gender is the "male", "female" or "unknown"
     * string.
     */
    class UpdateUserInfoRequest{
        String  usertoken;
        String  pictureurl;
        String  displayname;
        long    schoolid;
        long    cityid;
        String gender;
        int     gradeid;
        String  qq;
    }
    /**
     * Sends whatever the screen holds at send time. pictureurl is the loaded URL, the one just
     * returned by the upload, or null if there was neither. No custom retry policy is set here,
     * unlike the upload.
     */
    private void updateUserInfo(){
        //上传用户个人信息到服务器
        String url = "http://appapi.service.example:8080/qjduserservicev1/api/customer/update.json";
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, null,
                responseListener(UPDATE_USER_INFO), errorListener()){

            @Override
            public byte[] getBody() {
                Gson gson = new Gson();
                UpdateUserInfoRequest info = new UpdateUserInfoRequest();
                info.usertoken = application.getUserToken();
                info.pictureurl = user_picture_url;
                info.displayname = edt_nickname.getText().toString().trim();
                info.schoolid = schoolId;
                info.cityid = cityId;
                info.gender = user_gender;
                info.gradeid = gradeId;
                info.qq = edt_qq.getText().toString().trim();

                String payload = gson.toJson(info);
                byte[] request = null;
                try {
                    request = payload.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return request;
            }
        };
        executeRequest(jsonRequest);
    }

    /**
     * Builds a fresh CustomerInfoItem, so the cache holds only the fields set here plus that
     * class's defaults. The school name is copied from the label text, which may be the
     * unknown-school wording.
     */
    private void saveUserInfo() {
        CustomerInfoItem info = new CustomerInfoItem();
        info.setPhoneNumber(application.getUserNameAndPasswd().get("username"));
        info.setAvatarUrl(user_picture_url);
        info.setName(edt_nickname.getText().toString().trim());
        info.setSchoolId(schoolId);
        info.setCityId(cityId);
        // Example: "female" becomes 2; "unknown" or any other value becomes 0.
        info.setGender(user_gender.equalsIgnoreCase("male")?1:user_gender.equalsIgnoreCase("female")?2:0);
        info.setGradeId(gradeId);
        info.setSchoolType(String.valueOf(schoolType));
        info.setSchoolName(tv_school.getText().toString());
        info.setQq(edt_qq.getText().toString().trim());
        application.setUserInfo(info);
    }

    /**
     * Success handler for both POSTs, told apart by the request code passed to responseListener.
     */
    @Override
    public void response(String payload, int requestCode) {
        Gson gson = new Gson();
        switch (requestCode) {
            case UPLOAD_USER_AVATAR://上传用户头像成功
                UploadAvatarResponse resultInfo = gson.fromJson(payload,
                        new TypeToken<UploadAvatarResponse>() {
                        }.getType());
                // The cache is written before the chained update, and the loading dialog stays up
                // until the update reply arrives.
                user_picture_url = resultInfo.payload;
                saveUserInfo();
                updateUserInfo();
                break;
            // Only here is the dialog dismissed and the screen closed; the update-status flag on
            // the application is set first.
            case UPDATE_USER_INFO:
                loadingdialog.dismiss();
                saveUserInfo();
                Utils.showToast(activity,R.string.edituser_update_info);
                application.setUserInfoUpdateStatus(true);
                finish();
                break;
        }
    }

    @Override
    public void repeatRequest(int requestCode) {
        switch (requestCode) {
            case UPLOAD_USER_AVATAR: uploadUserAvatar();
                break;
            case UPDATE_USER_INFO:
                updateUserInfo();
                break;
        }
    }

    @Override
    public void beforeLogin() {
        if (loadingdialog.isAdded()) {
            loadingdialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Positive is the "give up" button of the dialog built in userBackOpt, so the screen finishes
     * without saving.
     */
    @Override
    public void onPositiveButtonClicked(int requestCode) {
        if (requestCode == 54){//不保存
            finish();
        }
    }

    /**
     * Negative is the "save" button, so it goes through the same validation as the save button.
     */
    @Override
    public void onNegativeButtonClicked(int requestCode) {
        if (requestCode == 54){
            saveAndExit();
        }
    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {

    }

    @Override
    public void onGradeSelect(int grade) {
        if (gradeId != grade){
            gradeId = grade;
            tv_grade.setText(grades[gradeId]);
            school_change = true;
        }
        showSaveBtn();
    }

    /**
     * Changes the button's clickability and colour only; it also refreshes nickname_change and
     * qq_change as a side effect of userInfoModify.
     */
    private void showSaveBtn(){
        if (userInfoModify()){
            btn_save.setClickable(true);
            btn_save.setTextColor(getResources().getColor(R.color.nav_switcher_text_default));
        }else {
            btn_save.setClickable(false);
            btn_save.setTextColor(Color.GRAY);
        }
    }
}

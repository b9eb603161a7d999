/*
 * Shows a picked or captured photo in a crop frame, saves the cropped result, then routes it by
 * mode: an avatar crop goes to user-info editing, an ask-more crop goes to the ask-more screen,
 * and a question crop is blur-checked and uploaded as Base64 JSON. Mode flags read in onCreate
 * (avatar, isAskMore, record) steer layout choice, rotation, back navigation and where the saved
 * file goes. The crop button stays disabled from its press until a success or failure path
 * re-enables it. Saving reports back through the handler, and server results come back through the
 * response callback and the EventBus handlers.
 */
package com.torlanex.android.qiujieda.component.camera;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.edmodo.cropper.CropImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.component.CustomPopupDialogView;
import com.torlanex.android.qiujieda.component.LoadingDialogFragment;
import com.torlanex.android.qiujieda.component.SkinBackgroundManager;
import com.torlanex.android.qiujieda.event.EventBlurOrNot;
import com.torlanex.android.qiujieda.event.EventCaptureGuide;
import com.torlanex.android.qiujieda.event.EventVolleyResponse;
import com.torlanex.android.qiujieda.imageproc.ImageProc;
import com.torlanex.android.qiujieda.model.ProblemItem;
import com.torlanex.android.qiujieda.net.RequestManager;
import com.torlanex.android.qiujieda.service.UBCollectService;
import com.torlanex.android.qiujieda.utils.Base64Converter;
import com.torlanex.android.qiujieda.utils.FileUtils;
import com.torlanex.android.qiujieda.utils.ImageUtils;
import com.torlanex.android.qiujieda.utils.StringUtils;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.view.VolleyBaseFragmentActivity;
import com.torlanex.android.qiujieda.view.askquestion.AskQuestionSelectSubjectActivity;
import com.torlanex.android.qiujieda.view.me.EditUserInfoActivity;
import com.torlanex.android.qiujieda.view.myquestion.AskMoreActivity;
import com.torlanex.android.qiujieda.view.myquestion.MyQuestionDetailsActivity;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.opencv.android.OpenCVLoader;

/**
 * 剪切图片界面
 * 
 */
public class CropActivity extends VolleyBaseFragmentActivity implements View.OnClickListener {

	static {
		// The native imageproc library is loaded only when OpenCV's debug init succeeds; if init
		// fails, it is never loaded.
		if(OpenCVLoader.initDebug()){
			System.loadLibrary("imageproc");
		}
	}
	
	// Saves the state upon rotating the screen/restarting the activity
	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		// Both ratio fields default to DEFAULT_ASPECT_RATIO_VALUES, so an unchanged activity saves
		// and restores 10:10.
		bundle.putInt(ASPECT_RATIO_X, mAspectRatioX);
		bundle.putInt(ASPECT_RATIO_Y, mAspectRatioY);
	}

	// Restores the state upon rotating the screen/restarting the activity
	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		// This runs after onCreate has already passed the fields to setAspectRatio, so the
		// restored values only land in the fields here.
		mAspectRatioX = bundle.getInt(ASPECT_RATIO_X);
		mAspectRatioY = bundle.getInt(ASPECT_RATIO_Y);
	}

	// Local methods ==========================================================

	/**
	 * Loads the initial bitmap to be cropped.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//使用EventBus，这里接收裁剪页面提示框事件处理
		EventBus.getDefault().register(this);
		super.onCreate(savedInstanceState);
		// The same loading dialog instance is shown by commitQuestion and by the "submit anyway"
		// blur event, and dismissed on response, error or login prompt.
		loadingdialog=new LoadingDialogFragment();
		// 设置启动时用到相机界面，不显示引导动画
		application.setHasShowCameraGuide(false);
		// 全屏显示并保持屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		// Kept for the handler, the popup and the service start, which run inside inner classes.
		context = this;
		Intent intent = this.getIntent();
		//传来的是追问
		isAskMore = intent.getBooleanExtra("ask_more_img", false);
		// The position is passed on unchanged to AskMoreActivity or back to the camera, so that
		// screen knows which ask-more image slot this crop fills.
		if(isAskMore) {
			ask_more_img_position = intent.getIntExtra("ask_more_img_position", 0);
		}
		boolean isSelectFromGallery = intent.getBooleanExtra("getPhotoFromGallery", false);
		//传来的是头像
		avatar = intent.getBooleanExtra("avatar", false);
		// Ask-more and avatar crops use the portrait layout; only the question flow uses the
		// landscape layout and keeps the flow_record array that is later filled in and reported.
		if(isAskMore) {
			setContentView(R.layout.activity_crop_portrait);
		} else {
			if(avatar) {
				setContentView(R.layout.activity_crop_portrait);
				// For avatars the picker opens before the views are bound, but its result only
				// arrives later in onActivityResult, after onCreate has finished.
				if(isSelectFromGallery) {
					getPhotoFromGallery();
				}
			} else {
				//从提问流程传来的flow_record
				record = intent.getStringArrayExtra("flow_record");
				setContentView(R.layout.activity_crop_land);
			}
		}
		crop_control_bar = (RelativeLayout) findViewById(R.id.crop_control_bar);
		cropImageView = (CropImageView)findViewById(R.id.CropImageView);
		rotateButton = (ImageButton)findViewById(R.id.crop_btn_spin);
		cropButton = (ImageButton)findViewById(R.id.crop_btn_ok);
		closeButton = (ImageButton)findViewById(R.id.crop_btn_close);
		
		rotateButton.setOnClickListener(this);
		cropButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		
		// Initialize components of the app
		cropImageView.setAspectRatio(mAspectRatioX,mAspectRatioY);
		
		cropImageView.setGuidelines(ON_TOUCH);  //戳到图片才出现网格
		
		// From the gallery, the image arrives later in onActivityResult; otherwise it is loaded
		// now from the "photo_orignal" path or from the shared TransferBitmap slot.
		if(isSelectFromGallery) { //如果从图库进入
			if(!avatar) { //如果是头像除外
				getPhotoFromGallery();
			}
		} else {  
			if(avatar) { //从头像设置来的
				cropImageView.setImageBitmap(ImageUtils.getAvatarBitmapAndCompress(intent.getStringExtra("photo_orignal")));
			} else { //使用系统相机或Optimisation 2方式时从文件读取图片，否则从内存里拿图片
				// The in-memory TransferBitmap path is used only when neither the system camera
				// nor USE_OPT_2_TAKE_PIC applies; onDestroy clears that slot.
				if(intent.getBooleanExtra("use_system_camera", false)) {
					cropImageView.setImageBitmap(ImageUtils.getBitmapAndCompress(intent.getStringExtra("photo_orignal")));
				} else {
					if(CameraActivityNew.USE_OPT_2_TAKE_PIC) {
						cropImageView.setImageBitmap(ImageUtils.getBitmapAndCompress(intent.getStringExtra("photo_orignal")));
					} else {
						cropImageView.setImageBitmap(TransferBitmap.bp);
					}
				}
				
				//记录一下开始的裁剪框的位置
				if(startRectF == null)
					startRectF = cropImageView.getActualCropRect();
			}
		}
	}
	
	/**
	 * Only a switch to landscape resets the crop view to fill its parent; event 0 of
	 * EventBlurOrNot applies the same layout.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ) {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
			cropImageView.setLayoutParams(layoutParams);
		}
	}

	@Override
	public void onWindowFocusChanged (boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The flag is set before showGuides runs, so later focus changes do not show the guide
		// again; showGuides then also checks the user's show-guide preference.
		if(!avatar && !isAskMore && !application.hasShowCropGuide()) {
			application.setHasShowCropGuide(true);
			showGuides();
		}
	}
	
	@Override
	protected void onResume() {
		// Page tracking starts here and is ended in onPause, so the two must stay paired.
		MobclickAgent.onPageStart(getClass().getSimpleName());
		super.onResume();
		SkinBackgroundManager skinBackgroundManager = new SkinBackgroundManager(activity);
		skinBackgroundManager.doNotSetBackground();
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		super.onPause();
	}

	// 处理从图库选取图片的结果
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Only request code 3020 is handled, which is the code both picker intents in
        // getPhotoFromGallery use.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 3020:
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        final String imagePath = ImageUtils.getPathFromUri(this,
                                uri);
                        File f = new File(imagePath);
                        if (f.exists()) {
                            cropImageView.setImageBitmap(ImageUtils
                                    .getBitmapAndCompress(imagePath));
                            if (avatar || isAskMore) {
                                // Avatar and ask-more gallery images are turned -90 here; onClick
                                // turns the crop +90 before saving, so the two cancel out.
                                cropImageView.rotateImage(-90);
                            }
                            //记录一下开始的裁剪框的位置
                            if (startRectF == null)
                                startRectF = cropImageView.getActualCropRect();
                        } else {
                            // A path that does not resolve to an existing file ends the activity
                            // instead of showing an empty crop view.
                            Utils.showToast(activity,
                                    getString(R.string.crop_image_not_exist));
                            finish();
                        }

                    }
                }
                break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            // Cancelling the picker leaves nothing to crop, so avatars close and other modes go
            // back through gotoCameraActivity.
            if (avatar)
                finish();
            else
                gotoCameraActivity();
        }

		
	}

	// Handles button clicks
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.crop_btn_ok:
			// Disabled until one of these runs: a null crop here, handler message 3102, the blur
			// dialog, beforeLogin, error event 8989, or a mode that finishes after saving.
			cropButton.setClickable(false);
			croppedImage = cropImageView.getCroppedImage();
			if (croppedImage != null) {
				if (avatar || isAskMore) {
					croppedImage = ImageUtils.rotationBitmap(croppedImage, 90);
				}
				// Size and crop rectangle are captured now because the handler later writes them
				// into record[10] after the file is saved.
				originalSize = ImageUtils.getBitmapSize(croppedImage);
				endRectF = cropImageView.getActualCropRect();
				// The file is named "<currentTimeMillis>_crop.jpg" under the question path; the
				// outcome comes back as handler message 3101 with the path, or 3102.
				FileUtil.saveCropBitmap(croppedImage, FileUtil.initQuestionPath() + "/" + System.currentTimeMillis() + "_crop.jpg", handler);
			} else {
				cropButton.setClickable(true);
				Utils.showToast(activity, R.string.crop_failed_try_again);
			}
			break;
		case R.id.crop_btn_close:
			if(avatar) finish();
			else gotoCameraActivity();
			break;
		case R.id.crop_btn_spin:
			try {
				// Any rotation failure is swallowed, and hasRotated is still set, so record[10]
				// reports isRotated=1 after any press of spin.
				cropImageView.rotateImage(90);
			} catch (Exception e) {
				e.printStackTrace();
			}
			hasRotated = true;
			break;
		}
	}
	
	/**
	 * Always finishes this activity; with the custom camera it reopens CameraActivityNew, carrying
	 * the ask-more extras.
	 */
	private void gotoCameraActivity() {
		// 如果是系统相机的方式就跳回选科目页，否则回到相机界面
		if(!application.useSystemCamera()) {
			Intent rotate = new Intent(activity, CameraActivityNew.class);
			if(isAskMore) {
				rotate.putExtra("ask_more_img", isAskMore);
				rotate.putExtra("ask_more_img_position", ask_more_img_position);
			}
			startActivity(rotate);
		} else {
			// With the system camera an ask-more crop just finishes; otherwise the subject screen
			// is brought back via CLEAR_TOP with retakepicture set and the flow record passed
			// along.
			if(!isAskMore) {
				Intent intent = new Intent(activity, AskQuestionSelectSubjectActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				//添加record给AskQuestionSelectSubjectActivity
				intent.putExtra("flow_record", record);
				//标记为重新拍摄
				intent.putExtra("retakepicture", true);
				startActivity(intent);
			}
		}
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//返回键：引导框显示时关闭引导框，否则退出或回到拍照界面
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When the guide popup is open, back only closes it and restores the views that
            // showGuides hid; the key is consumed either way.
            if (guideDialog != null && guideDialog.isShowing()) {
                guideDialog.dismiss();
                crop_control_bar.setVisibility(View.VISIBLE);
                cropImageView.setVisibility(View.VISIBLE);
            } else {
                if (avatar)
                    finish();
                else
                    gotoCameraActivity();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
	}

	private void getPhotoFromGallery() {
		try {
			// ACTION_PICK on the external images URI is tried first; if starting it throws,
			// ACTION_GET_CONTENT is tried, and if that also throws, nothing opens.
			Intent openAlbumIntent = new Intent(Intent.ACTION_PICK, null);
			openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
			startActivityForResult(openAlbumIntent, 3020);
		} catch (Exception e) {
			try {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, 3020);
			} catch (Exception e1) {
			}
		}

	}
	
	private void showGuides() {
		boolean isShow = application.showCropGuide();
		// The crop bar and image stay hidden while the popup is up; hideGuides or the back key
		// make them visible again.
		if(isShow && !isAskMore) {
			showPopup(context, cropImageView, R.drawable.photograph_guide6_248x175);
			crop_control_bar.setVisibility(View.GONE);
			cropImageView.setVisibility(View.GONE);
		} else {
			crop_control_bar.setVisibility(View.VISIBLE);
			cropImageView.setVisibility(View.VISIBLE);
		}
	}

	private void hideGuides(boolean isNeverShow) {
		// guideDialog must already exist; it is created only in showPopup, whose buttons call this
		// method.
		guideDialog.dismiss();
		crop_control_bar.setVisibility(View.VISIBLE);
		cropImageView.setVisibility(View.VISIBLE);
		if(isNeverShow) {
			// Persisting false makes application.showCropGuide() return false, so showGuides skips
			// the popup on later runs.
			application.setShowCropGuide(false);
		}
	}
	
	private void commitQuestion(String imgUrl) {
		// The path is stored so repeatRequest and the "submit anyway" event can commit the same
		// file again.
		commit_photo_path = imgUrl;
		loadingdialog.show(getSupportFragmentManager(), "commit question");
		
		// A BlurOrNot result of 0 uploads at once; any other value hides loading, re-enables
		// cropping and shows BlurDialog, whose choice comes back as EventBlurOrNot.
		if(ImageProc.BlurOrNot(imgUrl)==0)
			commit(imgUrl);
		else{
			if(loadingdialog != null){
				loadingdialog.dismissAllowingStateLoss();
				cropButton.setClickable(true);
				BlurDialog bd=new BlurDialog();
				bd.show(getSupportFragmentManager(), "blur_dialog_show");
			}
		}
	}
	
	private boolean verifyGradeSubject(String grade, String subject) {
		// 年级和科目必须非空且在可选列表内
		if(StringUtils.isEmpty(grade) || StringUtils.isEmpty(subject)) return false;
		// Example: grade "" fails the first test; a non-empty grade missing from
		// Utils.gradeContent fails here.
		if(!Utils.gradeContent.contains(grade)) return false;
		if(!Utils.subjectContent.contains(subject)) return false;
		return true;
	}
	
	private void commit(String imgUrl) {
		if(verifyGradeSubject(application.getToAskGrade(), application.getToAskSubject())) {
			// The body is built lazily in getBody, so the image file is read and Base64-encoded
			// each time the request is sent.
			JsonObjectRequest newReq = new JsonObjectRequest(
					Request.Method.POST,
					"http://api.example:8080/userservice/api/problemv1/create.json",
					null, responseListener(COMMIT_QUESTION), errorListener()) {

				@Override
				public byte[] getBody() {
					Gson gson = new Gson();
					CommitQuestionInfo commitQuestion = new CommitQuestionInfo();
					commitQuestion.usertoken = application.getUserToken();
					
					String img = Base64Converter.toBase64String(ImageUtils.Image2Bytes(imgUrl));
					commitQuestion.contentimage = img;
					commitQuestion.subject = application.getToAskSubject();
					commitQuestion.grade = application.getToAskGrade();
					commitQuestion.imageformat = "jpg";
					// Gson uses the CommitQuestionInfo field names as JSON keys, for example
					// usertoken, contentimage and imageformat.
					String params = gson.toJson(commitQuestion);
					byte[] result = null;
					try {
						// UTF-8 is a charset every Java platform must support, so the catch is not
						// expected to run.
						result = params.getBytes("utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					return result;
				}
			};
			application.setHasFilter(false);
			// 设置超时时间为30秒，不重试
			newReq.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 
					0, 1.0f));
			RequestManager.addToRequestQueue(newReq, this);
		} else {
			// With an invalid grade or subject, nothing is sent; the user is returned to subject
			// selection and this activity finishes.
			Utils.showToastLong(activity, R.string.ask_question_grade_subject_error);
			//重新跳回选择科目界面
			Intent intent = new Intent(activity, AskQuestionSelectSubjectActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	public void response(String response, int responseType) {
		switch (responseType) {
		case COMMIT_QUESTION:
			loadingdialog.dismiss();
			Gson gson = new Gson();
			// The payload is unpacked field by field into the "questioninfo" bundle that
			// MyQuestionDetailsActivity reads.
			ResponseInfo resultInfo = gson.fromJson(response, new TypeToken<ResponseInfo>(){}.getType());

			// 跳转到我的问题详情界面
			Utils.showToast(activity, R.string.crop_question_success);
			Intent intent = new Intent(activity, MyQuestionDetailsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("problemid", resultInfo.payload.id);
			bundle.putString("grade", resultInfo.payload.grade);
			bundle.putString("subject", resultInfo.payload.subject);
			bundle.putLong("time", resultInfo.payload.createtime);
			bundle.putString("imgUrl", resultInfo.payload.contentimageurl);
			bundle.putInt("hard", resultInfo.payload.hard);
			bundle.putString("vote", resultInfo.payload.vote);
			bundle.putString("comment", resultInfo.payload.comment);
			bundle.putLong("commenttime", resultInfo.payload.commenttime);
			bundle.putBoolean("isHurryUp", resultInfo.payload.hurriedup);
			// answered is true only when status equals "solved", ignoring case.
			bundle.putBoolean("answered", resultInfo.payload.status.equalsIgnoreCase("solved") ? true : false);
			intent.putExtra("additionalStatus", resultInfo.payload.additionalStatus);
			intent.putExtra("questioninfo", bundle);
			intent.putExtra("showSearching", true);
			
			// Indices 11 and 12 need length 13 or more; record[12] takes the form
			// "imageUrl=<url>&qid=<id>" before the record is sent to UBCollectService with type 3.
			if(record != null && record.length > 12) {
				
				record[11] = String.valueOf(System.currentTimeMillis());
				record[12] = "imageUrl=" + resultInfo.payload.contentimageurl + "&qid=" + resultInfo.payload.id;
				// 发送image_prop
				  Intent serviceIntent = new Intent(context, UBCollectService.class);
	        	  serviceIntent.putExtra("type", 3);
	        	  serviceIntent.putExtra("usertoken", application.getUserToken()); 
	        	  serviceIntent.putExtra("flow_record", record);
        		  context.startService(serviceIntent); 
			}
			
			//需要更新我的问题界面
			application.setMyQuestionNeedRefresh(true);
			startActivity(intent);
			finish();
			break;
		}
	}

	@Override
	public void repeatRequest(int requestCode) {
		switch (requestCode) {
		case COMMIT_QUESTION:
			// The request is rebuilt from the stored path, so the file saved earlier must still
			// exist.
			commit(commit_photo_path);
			break;
		}
	}
	
	@Override
	public void beforeLogin() {
		// Acts only while a commit is showing the loading dialog, re-enabling crop so the user can
		// retry after logging in.
		if(loadingdialog.isVisible()){
			loadingdialog.dismiss();
			cropButton.setClickable(true);
		}
	}
	
	
	public void onEventMainThread(EventCaptureGuide event) {
		// Only "crop" actions (any case) are handled; isNeverShow decides whether the guide
		// preference is turned off.
		if(event.getAction().equalsIgnoreCase("crop")) {
			if(event.isNeverShow()) {
				hideGuides(true);
			} else {
				hideGuides(false);
			}
		}
	}
	
	public void onEventMainThread(EventVolleyResponse event) {
		switch (event.getResponseType()) {
		case 8989:
			// isAdded limits this to failures during an active commit; a non-empty server message
			// is preferred over the generic text, and an analytics event records the user, time
			// and network type.
			if(loadingdialog != null && loadingdialog.isAdded()){
				loadingdialog.dismiss();
				// 提问失败
				if(event.getMessage() != null && !event.getMessage().equalsIgnoreCase("")) {
					Utils.showToastLong(activity, event.getMessage());
				} else {
					Utils.showToast(activity, getString(R.string.question_upload_failed));
				}
				
				Map<String, String> kv = new HashMap<String, String>();
	        	kv.put("user", application.getUserNameAndPasswd().get("username"));
	        	kv.put("time", Utils.millisToDate4(System.currentTimeMillis()));
	    		kv.put("nettype", Utils.getNetworkType(activity));
	       		MobclickAgent.onEventValue(activity, "commit_question_failed", kv, 0);
				
				cropButton.setClickable(true);
			}
			break;
		}
	}
	
	/**
	 * Gson fills these fields by name from the create response; payload must be present, since
	 * response reads it without a null check.
	 */
	class ResponseInfo {
		int result;
		String message;
		ProblemItem payload;
	}
	
	class CommitQuestionInfo {
		String usertoken;
		String contentimage;
		String subject;
		String grade;
		String imageformat;
	}

	// Members variables ======================================================

	private static final String ASPECT_RATIO_X = "ASPECT_RATIO_X";
	private static final String ASPECT_RATIO_Y = "ASPECT_RATIO_Y";

	// The following variables refer to the views in crop_image_layout
	private CropImageView cropImageView;
	private ImageButton rotateButton;
	private ImageButton cropButton;
	private ImageButton closeButton;
	
	private RelativeLayout crop_control_bar;

	// Saves the currently cropped bitmap
	private Bitmap croppedImage;

	// Saves X and Y ratio for the cropping frame.
	private int mAspectRatioX = DEFAULT_ASPECT_RATIO_VALUES;
	private int mAspectRatioY = DEFAULT_ASPECT_RATIO_VALUES;

	// Constant values
	private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;
	private static final int ROTATE_NINETY_DEGREES = 90;
	/**
	 * Passed to setGuidelines so the crop grid appears only while the frame is touched.
	 */
	private static final int ON_TOUCH = 1;

	private PopupWindow guideDialog;
	private Context context;
	
	// 是否是裁剪头像
	private boolean avatar = false;
	// Volley
	private static final int COMMIT_QUESTION = 7755;
	
	// 记载从答题传来的流水
	private String[] record;
	
	// 整个剪切过程的大小
	private long originalSize;
	/**
	 * Captured when the image first loads; the handler compares it with endRectF to fill the
	 * isScaled flag.
	 */
	private RectF startRectF;
	private RectF endRectF;
	// 是否经过了追问
	private boolean isAskMore = false;
	private int ask_more_img_position = 0;
	private boolean hasRotated = false;
	/**
	 * Set both by the save handler and by commitQuestion, and read by repeatRequest and the
	 * "submit anyway" event.
	 */
	private String commit_photo_path;
	
	private LoadingDialogFragment loadingdialog;
	
	/**
	 * Receives the outcome of FileUtil.saveCropBitmap on the main looper of the thread that
	 * created this activity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 3101: // 裁剪图片已保存
				if(avatar) {
					Intent intent = new Intent(context, EditUserInfoActivity.class);
					intent.putExtra("photo_crop", (String) msg.obj);
					startActivity(intent);
					cropButton.setClickable(true);
					finish();
				} else if(isAskMore) { // 处于追问阶段
					Intent intent = new Intent(context, AskMoreActivity.class);
					intent.putExtra("ask_more_img_position", ask_more_img_position);
					intent.putExtra("photo_crop", (String) msg.obj);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					cropButton.setClickable(true);
					finish();
				}else {
					String photo_path = (String) msg.obj;
					commit_photo_path = photo_path;
					// Indices 9 and 10 need length 12 or more. Example: start (0,0,100,100) and
					// end (10,10,90,90) give isScaled=1, because the end rect does not contain the
					// start rect.
					if(record != null && record.length > 11) {
						record[9] = String.valueOf(System.currentTimeMillis());
						boolean isScaled = endRectF.contains(startRectF) ? false : true;
						record[10] = "isScaled=" + (isScaled ? 1 : 0) + "&isRotated=" + (hasRotated ? 1 : 0) + "&originSize=" + originalSize + "&compressedSize=" + FileUtils.getFileSize(commit_photo_path);
					}
					
					commitQuestion(photo_path);
				}
				break;
			case 3102: // 保存裁剪图片失败
				cropButton.setClickable(true);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Event codes map to BlurDialog choices: 0 resets the crop view layout, 1 goes back to the
	 * camera, and 2 re-shows loading and uploads the blurry image anyway.
	 */
	public void onEventMainThread(EventBlurOrNot event) {
		switch(event.getEvent()) {
		case 0://重置图片布局
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			cropImageView.setLayoutParams(layoutParams);
			break;
		case 1://重新拍摄
			gotoCameraActivity();
			break;
		case 2://仍然提交
			loadingdialog.show(getSupportFragmentManager(), "commit question");
			commit(commit_photo_path);
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		cropButton.setClickable(true);
		// Clears the shared static bitmap so it is not kept alive after cropping ends.
		TransferBitmap.bp =null;
		//解除EventBus监听，防止内存泄露
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * OK fades the popup over 2000 ms and then hides the guide permanently; cancel hides it at
	 * once and leaves the preference unchanged.
	 */
	private void showPopup(Context context, View parentView, int imageResId) {
		CustomPopupDialogView layout = new CustomPopupDialogView(context);
		layout.setBtnOKClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 开启Alpha消失动画
				Animation localAnimation = new AlphaAnimation(1.0f, 0.0f);
				localAnimation.setDuration(2000L);
				localAnimation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						hideGuides(true);
					}
				});
				layout.startAnimation(localAnimation);
			}
		});

		layout.setBtnCancelClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideGuides(false);
			}
		});

		layout.setImageContent(imageResId);
		guideDialog = new PopupWindow(context);
		guideDialog.setBackgroundDrawable(new ColorDrawable(
				android.R.color.transparent));
		guideDialog.setWidth(RelativeLayout.LayoutParams.WRAP_CONTENT);
		guideDialog.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
		guideDialog.setContentView(layout);
		guideDialog.showAtLocation(parentView, Gravity.CENTER, 0, 0);

	}
}

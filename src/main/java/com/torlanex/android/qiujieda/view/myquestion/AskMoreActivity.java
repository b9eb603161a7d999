/*
 * Screen for adding a follow-up to the question named by the "problemid" extra: text, up to two
 * images and one voice clip, sent as one JSON POST. Attachments arrive as new intents handled in
 * onNewIntent, and deletions arrive as EventBus events; both update the has-flags and paths that
 * commitAskMore reads when it builds the body. A commit runs commitAndExit to validate, then
 * commitAskMore, whose outcome comes back through response, repeatRequest, beforeLogin or the
 * volley event. Every user step appends a line to records, which onDestroy hands to
 * UBCollectService.
 */
package com.torlanex.android.qiujieda.view.myquestion;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.component.LoadingDialogFragment;
import com.torlanex.android.qiujieda.component.camera.CameraActivityNew;
import com.torlanex.android.qiujieda.component.camera.CameraInterfaceNew;
import com.torlanex.android.qiujieda.component.camera.CropActivity;
import com.torlanex.android.qiujieda.component.camera.FileUtil;
import com.torlanex.android.qiujieda.event.EventAskMoreDeleteImage;
import com.torlanex.android.qiujieda.event.EventAskMoreDeleteVoice;
import com.torlanex.android.qiujieda.event.EventMyQuestionAddAsk;
import com.torlanex.android.qiujieda.event.EventVolleyResponse;
import com.torlanex.android.qiujieda.net.RequestManager;
import com.torlanex.android.qiujieda.service.UBCollectService;
import com.torlanex.android.qiujieda.utils.Base64Converter;
import com.torlanex.android.qiujieda.utils.ImageUtils;
import com.torlanex.android.qiujieda.utils.StringUtils;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.view.VolleyBaseFragmentActivity;
import com.lm.android.librarys.styled_dialogs_library.ISimpleDialogListener;
import com.lm.android.librarys.styled_dialogs_library.SimpleDialogFragment;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 追问界面
 *
 */
public class AskMoreActivity extends VolleyBaseFragmentActivity implements
		View.OnClickListener, ISimpleDialogListener {

	/**
	 * Request type passed to responseListener and matched in response and repeatRequest so the
	 * commit's result can be recognised.
	 */
	private static final int COMMIT_ASK_MORE = 7718;
	/** 返回按钮 */
	private ImageButton btn_back;
	/** 提交按钮 */
	private ImageButton btn_commit;
	/** 问题输入框 */
	private EditText input;
	/** 图片1按钮 */
	private ImageView ask_more_img1;
	/** 图片2按钮 */
	private ImageView ask_more_img2;
	/** 录音按钮 */
	private ImageView ask_more_voice;
	/** 提交追问时的加载框 */
	private LoadingDialogFragment loginDialog;
	/** 图片集合 */
	private List<String> imagePaths;
	/** 问题id */
	private String problemid;
	/** 操作流程记录 */
	private List<String> records;

	/**
	 * These flags, not the paths, decide what commitAskMore uploads and what the back check
	 * counts. Deleting the voice clears only hasVoice, so voicePath and voiceLength keep old
	 * values but are no longer read.
	 */
	private boolean hasImg1 = false;
	private boolean hasImg2 = false;
	private boolean hasVoice = false;
	private String img1Path;
	private String img2Path;
	private String voicePath;
	/**
	 * Copied from the "ask_more_voice_length" extra (default 0), sent as audioseconds and passed
	 * back to the voice editor.
	 */
	private int voiceLength;
	/** 调用相机时，保存相机中的图片的路径 */
	private String path;
	/** 正在添加的图片是第几张 */
	private int imagePosition;

	// volley response
	public void onEventMainThread(EventVolleyResponse event) {
		// Only type 8989 is handled: it re-enables commit, dismisses the dialog only if it is
		// attached, and toasts the message only when it is non-null and non-empty.
		switch (event.getResponseType()) {
		case 8989:
			btn_commit.setClickable(true);
			if (null != loginDialog && loginDialog.isAdded())
				loginDialog.dismiss();
			if (null != event.getMessage()
					&& !event.getMessage().equalsIgnoreCase("")) {
				Utils.showToast(activity, event.getMessage());
			}
			break;

		default:
			break;
		}
	}

	// delete image from preview
	public void onEventMainThread(EventAskMoreDeleteImage event) {
		// Positions other than 1 or 2 are ignored; the slot goes back to the default add-image
		// drawable.
		if (event.getImagePosition() == 1) {
			hasImg1 = false;
			img1Path = null;
			ask_more_img1.setImageResource(R.drawable.ask_more_add_img_default);
			records.add(System.currentTimeMillis() + " delete image1");
		} else if (event.getImagePosition() == 2) {
			hasImg2 = false;
			img2Path = null;
			ask_more_img2.setImageResource(R.drawable.ask_more_add_img_default);
			records.add(System.currentTimeMillis() + " delete image2");
		}
	}

	// delete voice from voice editor
	public void onEventMainThread(EventAskMoreDeleteVoice event) {
		// voicePath is kept, but with hasVoice false it is neither uploaded nor offered for
		// editing.
		hasVoice = false;
		ask_more_voice.setImageResource(R.drawable.ask_more_add_voice_default);
		records.add(System.currentTimeMillis() + " delete voice");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be paired with the unregister in onDestroy; the onEventMainThread methods above
		// receive events only while registered.
		EventBus.getDefault().register(this);

		setContentView(R.layout.activity_ask_more);

		problemid = getIntent().getStringExtra("problemid");

		// The first five entries form a fixed header ahead of the timestamped action lines, and
		// the whole list is sent from onDestroy.
		records = new ArrayList<String>();
		records.add("3");
		records.add("3");
		records.add("deviceCode=" + application.getDeviceId_2() + "&usertoken="
				+ application.getUserToken());
		records.add(String.valueOf(System.currentTimeMillis()));
		records.add("qid=" + problemid);

		btn_back = (ImageButton) findViewById(R.id.ask_more_btn_back);
		btn_commit = (ImageButton) findViewById(R.id.ask_more_btn_commit);
		input = (EditText) findViewById(R.id.ask_more_input);
		ask_more_img1 = (ImageView) findViewById(R.id.ask_more_img1);
		ask_more_img2 = (ImageView) findViewById(R.id.ask_more_img2);
		ask_more_voice = (ImageView) findViewById(R.id.ask_more_voice);

		imagePaths = new ArrayList<String>();

		// One dialog instance is reused; each commit shows it and the result paths dismiss it.
		loginDialog = new LoadingDialogFragment();

		btn_back.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
		ask_more_img1.setOnClickListener(this);
		ask_more_img2.setOnClickListener(this);
		ask_more_voice.setOnClickListener(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		String problemidTmp = intent.getStringExtra("problemid");
		// A different non-empty problemid starts a fresh screen for it and finishes this one, but
		// this method still runs on through the checks below. The logged qid is the old one:
		// current "12", incoming "34" gives a new screen for 34 and a record with qid=12.
		if (!StringUtils.isEmpty(problemidTmp)
				&& !problemidTmp.equalsIgnoreCase(problemid)) {
			// 启动新追问
			Intent intent2 = new Intent(activity, AskMoreActivity.class);
			intent2.putExtra("problemid", problemidTmp);
			records.add(System.currentTimeMillis() + " new question qid="
					+ problemid);
			startActivity(intent2);
			finish();
		}
		records.add(System.currentTimeMillis() + " back to question qid="
				+ problemid);

		// 保存图片的路径
		if (intent.getIntExtra("ask_more_img_position", 0) == 1) {
			img1Path = intent.getStringExtra("photo_crop");
			if (null != img1Path && !img1Path.equalsIgnoreCase("")) {
				hasImg1 = true;
				// 设置图片
				ask_more_img1.setImageBitmap(ImageUtils
						.getBitmapAndCompress(img1Path));
				records.add(System.currentTimeMillis() + " add image1");
			} else {
				// 路径错误
				hasImg1 = false;
				records.add(System.currentTimeMillis() + " add image1 failed");
			}

		} else if (intent.getIntExtra("ask_more_img_position", 0) == 2) {
			img2Path = intent.getStringExtra("photo_crop");
			if (null != img2Path && !img2Path.equalsIgnoreCase("")) {
				hasImg2 = true;
				// 设置图片
				ask_more_img2.setImageBitmap(ImageUtils
						.getBitmapAndCompress(img2Path));
				records.add(System.currentTimeMillis() + " add image2");
			} else {
				// 路径错误
				hasImg2 = false;
				records.add(System.currentTimeMillis() + " add image2 failed");
			}
		}

		// 设置语音
		if (intent.getBooleanExtra("ask_more_record_voice", false)) {
			hasVoice = true;
			voicePath = intent.getStringExtra("ask_more_voice_path");
			voiceLength = intent.getIntExtra("ask_more_voice_length", 0);
			ask_more_voice
					.setImageResource(R.drawable.ask_more_add_voice_has_voice);
			records.add(System.currentTimeMillis() + " add voice");
		}
	}

	@Override
	protected void onResume() {
		// Analytics page timing keyed by the class's simple name, started in onResume and ended in
		// onPause.
		MobclickAgent.onPageStart(getClass().getSimpleName());
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		super.onPause();
	}

	/**
	 * 提交追问
	 */
	private void commitAskMore() {
		// Commit is blocked and the dialog shown before queuing; response, beforeLogin and the
		// 8989 event turn it back on.
		btn_commit.setClickable(false);
		loginDialog.show(getSupportFragmentManager(), "ask more");

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST,
				"http://appapi.example:8080/qjduserservicev1/api/problemv1/askagain.json",
				null, responseListener(COMMIT_ASK_MORE), errorListener()) {
			// The body is built when Volley asks for it, so it reflects the text and attachments
			// at send time. Files are read and Base64-encoded on each call, and each call adds a
			// commit line to records. The null JSON object passed to the constructor leaves this
			// override as the only body source.
			@Override
			public byte[] getBody() {

				Gson gson = new Gson();
				RequestInfo requestInfo = new RequestInfo();
				requestInfo.usertoken = application.getUserToken();
				requestInfo.problemid = problemid;
				requestInfo.audioformat = "mp3";
				requestInfo.imageformat = "jpg";

				Content content = new Content();
				requestInfo.content = content;
				// Trimmed text is sent; if it is never set, the field stays null and Gson leaves
				// null fields out by default.
				if (null != input.getText()) {
					content.content = input.getText().toString().trim();
				}

				// 语音
				if (hasVoice) {
					content.audioseconds = voiceLength;
					content.audio = Base64Converter.toBase64String(ImageUtils
							.Image2Bytes(voicePath));
				}

				// 图片
				if (hasImg1 && hasImg2) {
					content.images = new String[] { Base64Converter
							.toBase64String(ImageUtils.Image2Bytes(img1Path)),
							Base64Converter.toBase64String(ImageUtils
									.Image2Bytes(img2Path)) };
				} else {
					if (hasImg1) {
						content.images = new String[] { Base64Converter
								.toBase64String(ImageUtils.Image2Bytes(img1Path)) };
					} else if (hasImg2) {
						content.images = new String[] { Base64Converter
								.toBase64String(ImageUtils.Image2Bytes(img2Path)) };
					}
				}

				String json = gson.toJson(requestInfo);

				records.add(System.currentTimeMillis()
						+ " commit askmore problemid=" + problemid);
				byte[] requestBody = null;
				try {
					// UTF-8 is a charset every Java platform must support, so the catch is not
					// reached in practice.
					requestBody = json.getBytes("utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					return null;
				}
				return requestBody;
			}

		};
		// 30000 ms timeout, 0 retries, backoff multiplier 1.0: Volley never resends the commit on
		// its own.
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
				30000, 0, 1.0F));
		RequestManager.addToRequestQueue(jsonObjectRequest, this);
	}

	/**
	 * Gson builds JSON keys from these field names by reflection, so renaming a field changes the
	 * request format.
	 */
	class RequestInfo {
		String usertoken;
		String problemid;
		String audioformat;
		String imageformat;
		Content content;
	}

	class Content {
		String content;
		String[] images;
		String audio;
		/**
		 * Filled from the int voiceLength, so a 12-second clip is written as 12.0.
		 */
		double audioseconds;
	}

	@Override
	public void response(String json, int type) {

		// Commit is re-enabled for any response type, before the type is checked.
		btn_commit.setClickable(true);

		switch (type) {
		case COMMIT_ASK_MORE:
			loginDialog.dismiss();
			Utils.showToast(activity, R.string.ask_more_ask_success);
			// On success the list screen is notified and flagged for refresh. finish then leads to
			// onDestroy, so the success line below is in the uploaded records.
			EventBus.getDefault().post(new EventMyQuestionAddAsk(problemid));
			application.setMyQuestionNeedRefresh(true);
			records.add(System.currentTimeMillis()
					+ " askmore success qid=" + problemid);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void repeatRequest(int type) {
		switch (type) {
		case COMMIT_ASK_MORE:
			// Rebuilds and requeues the same commit, which again blocks the button and shows the
			// dialog.
			commitAskMore();
			break;

		default:
			break;
		}
	}

	@Override
	public void beforeLogin() {
		btn_commit.setClickable(true);
		// The dialog is dismissed only if attached, since this can run when it was never shown.
		if (loginDialog.isAdded()) {
			loginDialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Records are copied to a String[] extra with type 3 and the user token, then handed to
		// the service as this screen is destroyed.
		EventBus.getDefault().unregister(this);

		// 向服务器提交缓存的操作流程信息
		Intent toUBC = new Intent(this, UBCollectService.class);
		toUBC.putExtra("type", 3);
		toUBC.putExtra("usertoken", application.getUserToken());
		String[] arr = records.toArray(new String[records.size()]);
		toUBC.putExtra("flow_record", arr);
		startService(toUBC);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮
		case R.id.ask_more_btn_back:
			int inputlen = input.getText().toString().trim().length();
			boolean hastext = inputlen > 0 ? true : false;
			// Whitespace-only text counts as empty. With content, dialog 44 offers give up
			// (positive, finish) or commit (negative, commitAndExit); without content the screen
			// just closes.
			if (hasImg1 || hasImg2 || hasVoice || hastext) {
				// 弹出提示框
				SimpleDialogFragment.createBuilder(activity,
						getSupportFragmentManager())
						.setTitle(R.string.title_setlect_location)
						.setMessage(R.string.question_not_update)
						.setNegativeButtonText(R.string.commit)
						.setPositiveButtonText(R.string.give_up)
						.setRequestCode(44)
						.show();
			} else {
				finish();
			}
			break;
		// 提交按钮
		case R.id.ask_more_btn_commit:
			// Blocked here so a double tap cannot send twice; commitAndExit unblocks it if
			// validation fails.
			btn_commit.setClickable(false);
			commitAndExit();
			break;
		// 添加图片1
		case R.id.ask_more_img1:
			records.add(System.currentTimeMillis()
					+ " click add image1 btn qid=" + problemid);
			// A filled slot opens the browser with every current image, img1 first, so position 1
			// is index 0.
			if (hasImg1) {
				// 跳转到图片浏览
				Intent intent = new Intent(activity,
						AskMoreImageBrowserActivity.class);
				intent.putExtra("ask_more_img", true);
				intent.putExtra("ask_more_img_position", 1);
				imagePaths.clear();
				imagePaths.add(img1Path);
				if (hasImg2) {
					imagePaths.add(img2Path);
				}
				String jsonArr = new Gson().toJson(imagePaths);
				intent.putExtra("img_path", jsonArr);
				startActivity(intent);
			} else {
				// The system camera writes to a file named by the current milliseconds;
				// imagePosition and path are kept so onActivityResult for 2004 can pass them on to
				// cropping.
				if (application.useSystemCamera()) {
					// 使用系统相机
					Intent getImageByCamera = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					imagePosition = 1;
					path = FileUtil.initQuestionPath() + "/"
							+ System.currentTimeMillis() + ".jpg";
					getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(path)));
					startActivityForResult(getImageByCamera, 2004);
				} else {
					// 测试相机可用性
					Camera camera = null;
					// Opening the camera tests that it is available. finally releases it so the
					// in-app camera screen can open it; on failure the toast is shown and break
					// leaves the switch.
					try {
						camera = Camera.open(CameraInterfaceNew.getInstance()
								.getDefaultCameraId());
					} catch (RuntimeException e) {
						Utils.showToast(activity, R.string.camera_disable);
						break;
					} finally {
						if (null != camera) {
							camera.release();
						}
					}

					// 跳转添加图片
					Intent intent = new Intent(activity,
							CameraActivityNew.class);
					intent.putExtra("ask_more_img", true);
					intent.putExtra("ask_more_img_position", 1);
					startActivity(intent);
				}
			}

			break;
		// 添加图片2
		case R.id.ask_more_img2:
			records.add(System.currentTimeMillis()
					+ " click add image2 btn qid=" + problemid);
			// The list is img1 then img2, so img2 is index 1 when both exist but index 0 when
			// alone, while the position extra stays 2.
			if (hasImg2) {
				// 跳转到图片浏览
				Intent intent = new Intent(activity,
						AskMoreImageBrowserActivity.class);
				intent.putExtra("ask_more_img", true);
				intent.putExtra("ask_more_img_position", 2);
				imagePaths.clear();
				if (hasImg1) {
					imagePaths.add(img1Path);
				}
				imagePaths.add(img2Path);
				String jsonArr = new Gson().toJson(imagePaths);
				intent.putExtra("img_path", jsonArr);
				startActivity(intent);
			} else {
				if (application.useSystemCamera()) {
					// 使用系统相机
					Intent getImageByCamera = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					imagePosition = 2;
					path = FileUtil.initQuestionPath() + "/"
							+ System.currentTimeMillis() + ".jpg";
					getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(path)));
					startActivityForResult(getImageByCamera, 2004);
				} else {
					// 测试相机可用性
					Camera camera = null;
					try {
						camera = Camera.open(CameraInterfaceNew.getInstance()
								.getDefaultCameraId());
					} catch (RuntimeException e) {
						Utils.showToast(activity, R.string.camera_disable);
						break;
					} finally {
						if (null != camera) {
							camera.release();
						}
					}

					// 跳转添加图片
					Intent intent = new Intent(activity,
							CameraActivityNew.class);
					intent.putExtra("ask_more_img", true);
					intent.putExtra("ask_more_img_position", 2);
					startActivity(intent);
				}
			}
			break;
		// 添加语音
		case R.id.ask_more_voice:
			records.add(System.currentTimeMillis()
					+ " click add voice btn qid=" + problemid);
			// The same voice screen serves both cases; the hasvoice flag and the path and length
			// extras tell it whether to edit an existing clip.
			if (hasVoice) {
				// 跳转到编辑页面
				Intent intent = new Intent(activity,
						AskMoreAddVoiceActivity.class);
				intent.putExtra("hasvoice", true);
				intent.putExtra("ask_more_voice_path", voicePath);
				intent.putExtra("ask_more_voice_length", voiceLength);
				startActivity(intent);
			} else {
				// 跳转添加语音页面
				Intent intent = new Intent(activity,
						AskMoreAddVoiceActivity.class);
				intent.putExtra("hasvoice", false);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 提交追问并退出
	 */
	private void commitAndExit() {
		// Text is valid only when its trimmed length is 5 to 250. Any attachment skips the text
		// check, so 300 characters plus one image are still sent. Without attachments, "  hi "
		// (trimmed length 2) gets the too-short toast, 251 characters the too-long toast, and
		// blank input the empty toast.
		int inputlength = input.getText().toString().trim().length();
		boolean text = input.getText() != null
				&& !input.getText().toString().equalsIgnoreCase("")
				&& inputlength >= 5 && inputlength <= 250;
		boolean multi = hasImg1 || hasImg2 || hasVoice;
		if (!multi && !text) {
			btn_commit.setClickable(true);
			if ((inputlength < 5) && (inputlength > 0)) {
				// 输入有误
				Utils.showToast(activity, R.string.ask_more_writ_short);
			} else if (inputlength > 250) {
				Utils.showToast(activity, R.string.ask_more_writ_long);
			} else {
				// 输入为空
				Utils.showToast(activity, R.string.ask_more_writ_input);
			}
		} else {
			// 提交数据
			commitAskMore();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the back button; returning true consumes the back key, while other keys go to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			int inputlen = input.getText().toString().trim().length();
			boolean hastext = inputlen > 0 ? true : false;
			if (hasImg1 || hasImg2 || hasVoice || hastext) {
				// 弹出提示框
				SimpleDialogFragment.createBuilder(activity,
						getSupportFragmentManager())
						.setTitle(R.string.title_setlect_location)
						.setMessage(R.string.question_not_update)
						.setNegativeButtonText(R.string.commit)
						.setPositiveButtonText(R.string.give_up)
						.setRequestCode(44)
						.show();
			} else {
				finish();
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/*
	 * (non Javadoc)
	 * 
	 * @see
	 * com.lm.android.librarys.styled_dialogs_library.ISimpleDialogListener#
	 * onPositiveButtonClicked(int)
	 */
	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// Request code 44 is the unsaved-changes dialog; its positive button discards the draft.
		if (requestCode == 44) {
			// 放弃编辑
			finish();
		}
	}

	/*
	 * (non Javadoc)
	 * 
	 * @see
	 * com.lm.android.librarys.styled_dialogs_library.ISimpleDialogListener#
	 * onNegativeButtonClicked(int)
	 */
	@Override
	public void onNegativeButtonClicked(int requestCode) {
		// The negative button commits; if validation fails the screen stays open.
		if (requestCode == 44) {
			// 提交并且退出
			commitAndExit();
		}
	}

	/*
	 * (non Javadoc)
	 * 
	 * @see
	 * com.lm.android.librarys.styled_dialogs_library.ISimpleDialogListener#
	 * onNeutralButtonClicked(int)
	 */
	@Override
	public void onNeutralButtonClicked(int requestCode) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only 2004, the system camera, is handled. On RESULT_OK the photo goes to cropping with
		// the remembered slot, and the crop result comes back later through onNewIntent as
		// "photo_crop"; other results add nothing.
		switch (requestCode) {
		case 2004:// 相机返回图片
			if (resultCode == Activity.RESULT_OK) {// 拍照成功
				records.add(System.currentTimeMillis() + " crop image qid="
						+ problemid);
				// 跳转到裁剪界面
				Intent intent = new Intent(activity, CropActivity.class);
				intent.putExtra("ask_more_img", true);
				intent.putExtra("ask_more_img_position", imagePosition);
				intent.putExtra("photo_orignal", path);
				intent.putExtra("getPhotoFromGallery", false);
				intent.putExtra("use_system_camera", true);
				startActivity(intent);
			}
			break;
		}
	}

}

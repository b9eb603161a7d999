/*
 * Applies the activity window background from a persisted skin choice: either a bundled default
 * image or an image file on external storage. The skin id and image path are kept in the
 * "qjd_preference" SharedPreferences. When the id equals currentSkin the bundled drawable is used;
 * otherwise the stored path is loaded. A missing path or missing file falls back to the default
 * and stores currentSkin again.
 */
package com.torlanex.android.qiujieda.component;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.utils.FileUtils;
import com.torlanex.android.qiujieda.utils.ImageUtils;
import com.torlanex.android.qiujieda.utils.StringUtils;

import java.io.File;

@SuppressWarnings("deprecation")
public class SkinBackgroundManager {
	// 皮肤资源名称
	private final String key = "skin_id";
	// 自定义皮肤路径
	private final String keypath = "skin_path";
	
	// 默认皮肤底图
	private final int skinResources = R.drawable.bg_8_320x568;
	// 当前使用底图
	public static final int currentSkin = 7;
	// 默认皮肤下载地址
	public static final String[] imageUrls = {
		"http://cdn.example/v2/skins_v2/bg_1_320x568.png", // 0
		"http://cdn.example/v2/skins_v2/bg_2_320x568.png", // 1
		"http://cdn.example/v2/skins_v2/bg_3_320x568.png", // 2
		"http://cdn.example/v2/skins_v2/bg_4_320x568.png", // 3 
		"http://cdn.example/v2/skins_v2/bg_5_320x568.png", // 4
		"http://cdn.example/v2/skins_v2/bg_6_320x568.png", // 5
		"http://cdn.example/v2/skins_v2/bg_7_320x568.png", // 6
		"http://cdn.example/v2/skins_v2/bg_8_320x568.png", // 7
		"http://cdn.example/v2/skins_v2/bg_9_320x568.png"  // 8
	};

	private Activity activity;
	private SharedPreferences skinSettingPreference;

	public SkinBackgroundManager(Activity activity) {
		super();
		this.activity = activity;
		skinSettingPreference = activity.getSharedPreferences("qjd_preference", Context.MODE_PRIVATE);
	}

	public void setBackground() {
		// 默认皮肤，否则使用自定义皮肤
		if (getSkinId() == currentSkin) {
			setBackgroundSkin(skinResources);
		} else {
			setBackgroundBySDCard(getSkinPath());
		}
	}

	private void setBackgroundSkin(int id) {
		activity.getWindow().setBackgroundDrawableResource(id);
	}

	private void setBackgroundBySDCard(String path) {
		// Covers a non-default skin id with no stored path, such as when setSkinId was called
		// without setSkinPath.
		if (StringUtils.isEmpty(path)) {
			setBackgroundSkin(skinResources);
			setSkinId(currentSkin);
		} else {
			// 文件是否存在
			File file = new File(path);
			if (file.exists()) {
				Bitmap bm = ImageUtils.getBitmapAndCompress(path);
				activity.getWindow().setBackgroundDrawable(new BitmapDrawable(bm));
			} else {
				// 删除文件
				FileUtils.deleteFile(path);
				// 重置为默认皮肤
				setBackgroundSkin(skinResources);
				setSkinId(currentSkin);
			}
		}
	}

	/**
	 * 不设置背景图片，作为扫描页面生成的图片底图
	 */
	public void doNotSetBackground() {
		// A colour resource is accepted here because colour resources can be loaded as drawables.
		setBackgroundSkin(R.color.activity_crop_bg);
	}

	public int getSkinId() {
		// With nothing stored yet the default id comes back, so a fresh install shows the bundled
		// skin.
		return skinSettingPreference.getInt(key, currentSkin);
	}

	public void setSkinId(int skinId) {
		SharedPreferences.Editor editor = skinSettingPreference.edit();
		editor.putInt(key, skinId);
		// commit() writes synchronously, so the new id is persisted before this method returns.
		editor.commit();
	}

	public String getSkinPath() {
		return skinSettingPreference.getString(keypath, null);
	}

	public void setSkinPath(String path) {
		SharedPreferences.Editor editor = skinSettingPreference.edit();
		editor.putString(keypath, path);
		editor.commit();
	}

}

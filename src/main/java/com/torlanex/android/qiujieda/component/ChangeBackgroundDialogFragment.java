/*
 * Lets the user pick one of nine background images in a grid, applying each pick at once through
 * SkinBackgroundManager and posting EventBackgroundSelect after every change. If the picked
 * image's file is already in the skin directory it is used directly. Otherwise it is downloaded
 * behind a cancellable progress dialog; on success the pick is applied, and on error or cancel it
 * is rolled back to the last applied one. The confirm button keeps whatever was applied, while the
 * other button restores the skin active when the dialog opened. The select array, shared with
 * SkinAdapter, marks the highlighted cell.
 */
package com.torlanex.android.qiujieda.component;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.component.camera.FileUtil;
import com.torlanex.android.qiujieda.event.EventBackgroundSelect;
import com.torlanex.android.qiujieda.event.EventNetworkChange;
import com.torlanex.android.qiujieda.utils.DownloadHelper;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.utils.ViewHolder;
import com.lm.android.librarys.styled_dialogs_library.BaseDialogFragment;
import com.lm.android.librarys.styled_dialogs_library.SimpleDialogFragment;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChangeBackgroundDialogFragment extends SimpleDialogFragment {
	private List<HashMap<String, Object>> data;
	// 是否被选择数组
	private boolean[] select;
	private SkinBackgroundManager background;
	private SkinBackgroundManager manager;
	/**
	 * Skin id and path active when the dialog opened; the cancel button restores them.
	 */
	private int getskinid;
	private String getpath;
	/**
	 * Last pick that was actually applied; downloads that fail or are cancelled fall back to it.
	 */
	private int tempSelection;
	private String tempPath;
	private ProgressDialog dialog;
	private String mFileName;
	private DownloadHelper downloadHelper;
	/**
	 * False while a download for the current pick is still pending, which is when the cancel
	 * button must stop it.
	 */
	private boolean bgExist = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Dismissing, unlike cancelling, does not fire the progress dialog's cancel listener, so
	 * downloadHelper.cancel is not called here.
	 */
	public void onEventMainThread(EventNetworkChange event) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onPageStart(getActivity(), getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(getActivity(), getClass().getSimpleName());
	}

	@SuppressLint("InflateParams")
	@Override
	public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {

		builder.setTitle(R.string.select_background_image);
		dialog = new ProgressDialog(getActivity());
		dialog.setMessage(getString(R.string.changebackground_download_tishi));

		// set dialog 取消监听
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				// downloadHelper is always assigned before this dialog is shown, so it is non-null
				// whenever the user can cancel.
				downloadHelper.cancel();
			}
		});

		// load xml file
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_select_qjd_pic, null);
		// get gridview
		GridView gridview = (GridView) view.findViewById(R.id.qjd_img_gridview);
		manager = new SkinBackgroundManager(getActivity());
		data = new ArrayList<HashMap<String, Object>>();
		for (int i = 1; i <= 9; i++) {
			// Thumbnails are found by name, me_bg_1_81x94 through me_bg_9_81x94, so grid position
			// p shows image p+1; a missing name yields id 0.
			int resId = getResources().getIdentifier("me_bg_" + i + "_81x94", "drawable",
					"com.torlanex.android.qiujieda");
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("image", resId);
			data.add(item);
		}
		select = new boolean[data.size()];
		for (int i = 0; i < select.length; i++) {
			select[i] = false;
		}
		getskinid = manager.getSkinId();
		getpath = manager.getSkinPath();
		// The stored skin id indexes this 9-element array, so it must lie in 0 to 8.
		select[getskinid] = true;
		// 临时保存
		tempSelection = getskinid;
		tempPath = getpath;
		final SkinAdapter adapter = new SkinAdapter(getActivity(), data, select);
		gridview.setAdapter(adapter);

		background = new SkinBackgroundManager(getActivity());
		// setOnItemClickListener
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Tapping the cell already applied only refreshes the highlight.
				if (position != tempSelection) {
					// The download id is a random number from 0 to 99.
					downloadHelper = new DownloadHelper((int) (Math.random() * 100),
							SkinBackgroundManager.imageUrls[position], FileUtil.initSkinPath());
					String[] tempArray = SkinBackgroundManager.imageUrls[position].split("/");
					// The file name is the last path segment of the URL; for example, a URL ending
					// in /skins/bg3.jpg gives bg3.jpg, which is looked up in and saved to the skin
					// directory.
					mFileName = tempArray[tempArray.length - 1];
					if (downloadHelper.getFile(new File(FileUtil.initSkinPath()), mFileName)) {
						bgExist = true;
						tempSelection = position;
						tempPath = FileUtil.initSkinPath() + File.separator + mFileName;
						background.setSkinId(position);
						background.setSkinPath(tempPath);
						EventBus.getDefault().post(new EventBackgroundSelect());
					} else {
						bgExist = false;
						dialog.show();
						downloadHelper.setOnDownloadListener(new DownloadHelper.OnDownloadListener() {

							@Override
							public void onSuccess(int id) {
								bgExist = true;
								tempSelection = position;
								tempPath = FileUtil.initSkinPath() + File.separator + mFileName;
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
								background.setSkinId(position);
								background.setSkinPath(tempPath);
								EventBus.getDefault().post(new EventBackgroundSelect());

							}

							@Override
							public void onStart(int id, long fileSize) {
							}

							@Override
							public void onPublish(int id, long progress) {
							}

							@Override
							public void onPause(int id) {
							}

							@Override
							public void onGoon(int id, long localSize) {
							}

							@Override
							public void onError(int id) {
								if(getActivity() != null){
									Utils.showToast(getActivity(), R.string.wallpaper_download_failed);
								}
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
								// Rolls back to the last applied pick and moves the highlight back
								// there, undoing the highlight set right after the click.
								background.setSkinId(tempSelection);
								background.setSkinPath(tempPath);
								for (int i = 0; i < select.length; i++) {
									select[i] = false;
								}
								select[tempSelection] = true;
								adapter.refresh(select);
								EventBus.getDefault().post(new EventBackgroundSelect());
							}

							@Override
							public void onCancel(int id) {
								if (getActivity() != null) {
									Utils.showToast(getActivity(), R.string.wallpaper_download_cancel);
								}
								background.setSkinId(tempSelection);
								background.setSkinPath(tempPath);
								for (int i = 0; i < select.length; i++) {
									select[i] = false;
								}
								select[tempSelection] = true;
								adapter.refresh(select);
								EventBus.getDefault().post(new EventBackgroundSelect());
							}
						});
						downloadHelper.start(false);
					}
				}
				// The highlight moves to the tapped cell at once, even while its download is still
				// running.
				for (int i = 0; i < select.length; i++) {
					select[i] = false;
				}
				select[position] = true;
				adapter.refresh(select);
			}
		});

		builder.setView(view);
		builder.setPositiveButton(R.string.changebackground_positive, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		builder.setNegativeButton(R.string.changebackground_netive, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only a pending download is stopped; a file already on disk is left alone.
				if (downloadHelper != null && !bgExist) {
					downloadHelper.pause(true);
					downloadHelper.cancel();
				}
				// Restores the skin from when the dialog opened, discarding every pick made since.
				background.setSkinId(getskinid);
				background.setSkinPath(getpath);
				EventBus.getDefault().post(new EventBackgroundSelect());
				dismiss();
			}
		});

		return builder;
	}

	/**
	 * 自定义Adapter
	 * 
	 */
	class SkinAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<HashMap<String, Object>> data;
		private boolean[] select;// 是否被选择数组

		public SkinAdapter(Context context, List<HashMap<String, Object>> data, boolean[] select) {
			this.data = data;
			this.select = select;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * The adapter keeps the array it is given, so the fragment's later writes to select show
		 * up on the next refresh.
		 */
		public void refresh(boolean[] select) {
			this.select = select;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public HashMap<String, Object> getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.griditem_select_background_cover, parent, false);
			}

			ImageView cover = ViewHolder.get(convertView, R.id.item_favorite_cover);
			ImageView cover_select = ViewHolder.get(convertView, R.id.item_favorite_cover_select);

			// The image entry is an Integer resource id, read back through its string form.
			cover.setImageResource(Integer.parseInt(data.get(position).get("image").toString()));
			if (select[manager.getSkinId()]) {
				cover_select.setVisibility(View.VISIBLE);
			}
			// This branch sets the final visibility for every cell from the select flag of its own
			// position.
			if (select[position]) {
				cover_select.setVisibility(View.VISIBLE);
			} else {
				cover_select.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}

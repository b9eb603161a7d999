/*
 * Backs a ViewPager with one full-size, centre-cropped ImageView per address, each loaded through
 * the shared Universal Image Loader instance. Pages are built when the pager asks for them and
 * removed when it drops them. refresh replaces the whole address list.
 */
package com.torlanex.android.qiujieda.component;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Pages of images loaded from their addresses; a tap on a page is passed to the listener.
 */
public class ImagePagerAdapter extends PagerAdapter {

	public interface OnItemClickLitener {
		void onItemClick(View view, int position);
	}

	private Context context;
	private List<String> urls;
	private OnItemClickLitener listener;

	public ImagePagerAdapter(Context context, List<String> urls) {
		this.context = context;
		this.urls = urls;
	}

	public void setOnItemClickLitener(OnItemClickLitener listener) {
		this.listener = listener;
	}

	public void refresh(List<String> urls) {
		this.urls = urls;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as no pages, so the adapter can be created or refreshed with null.
		return urls == null ? 0 : urls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// Every page reports POSITION_NONE, so notifyDataSetChanged after refresh rebuilds all
		// pages instead of keeping images from the old list.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// Passes the position captured when the page was built. The listener field is
					// read at tap time, so a listener set later still receives taps.
					listener.onItemClick(v, position);
				}
			}
		});
		ImageLoader.getInstance().displayImage(urls.get(position), image);
		container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}

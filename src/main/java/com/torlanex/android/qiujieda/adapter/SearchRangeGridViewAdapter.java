/*
 * Feeds a grid of plain image cells, one per entry in images. The cell whose position equals the
 * chosen subject (converted to zero-based) takes its drawable from imageselect, but only when the
 * grade and the image count form one of three fixed pairs.
 */
package com.torlanex.android.qiujieda.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class SearchRangeGridViewAdapter extends BaseAdapter {

	private Context context;
	private int[]	images;
	private int[]	imageselect;
	private int selectGrade;
	private int selectSubject;

	public SearchRangeGridViewAdapter(Context context, int[] images,int[] imageselect, int selectGrade,int selectSubject) {
		this.context = context;
		this.images = images;
		this.imageselect = imageselect;
		this.selectGrade = selectGrade;
		// The subject arrives one-based and is stored zero-based: subject 1 highlights position 0,
		// and subject 0 gives -1, which matches no cell.
		this.selectSubject = selectSubject-1;
	}

	@Override
	public int getCount() {
		return images.length;
	}

	@Override
	public Object getItem(int position) {
		return images[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Updates both selections and rebinds the grid so that the highlight moves.
	 */
	public void  setRankGradeAndSubject(int selectGrade,int selectSubject){
		this.selectGrade = selectGrade;
		this.selectSubject = selectSubject-1;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The drawable is applied as the view background rather than as the image source.
			convertView = new ImageView(context);
			convertView
					.setLayoutParams(new AbsListView.LayoutParams(
							AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
		}
		if(selectSubject == position){
			// The highlight applies only to grade 2 with 5 images, grade 3 with 4 images or grade
			// 1 with 1 image. For example, grade 3 with subject 2 and four images gives position 1
			// imageselect[1]. imageselect must be at least as long as images.
			if((selectGrade == 2 && images.length == 5)||(selectGrade==3 && images.length==4)||(selectGrade==1 && images.length==1)){
				convertView.setBackgroundResource(imageselect[position]);
			}else{
				convertView.setBackgroundResource(images[position]);
			}
		}else{
			convertView.setBackgroundResource(images[position]);
		}

		return convertView;
	}

}

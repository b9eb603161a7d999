/*
 * Lists the handwritten formulas already inserted into a search, each row showing the formula's
 * result image from its URL plus a delete button. The hosting screen supplies the list, calls
 * refresh after changing it, and registers a FormularItemClickListener that receives the row
 * position when a delete button is tapped. Images load through Universal Image Loader with a
 * loading placeholder, a failure image and caching.
 */
package com.torlanex.android.qiujieda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.model.HandwriteFormularInfo;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.utils.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 输入公式列表适配器
 * 
 */
public class ListFormulasAdapter extends BaseAdapter
{
	
	private Context context;
	private ArrayList<HandwriteFormularInfo> handFormularList;
	private LayoutInflater inflater;
	/**
	 * Receives delete-button taps; it must be set before any row is tapped, because the click
	 * handler calls it directly.
	 */
	private FormularItemClickListener clickListener;
	
	/**
	 * 输入公式列表适配器构造函数
	 * 
	 * @param context
	 * @param handFormular_infos
	 */
	public ListFormulasAdapter(Context context, ArrayList<HandwriteFormularInfo> handFormular_infos)
	{
		super();
		this.context = context;
		handFormularList = handFormular_infos;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount()
	{
		return handFormularList.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return handFormularList.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	/**
	 * 刷新
	 * 
	 * @param handFormular_infos
	 */
	public void refresh(ArrayList<HandwriteFormularInfo> handFormular_infos)
	{
		handFormularList = handFormular_infos;
		notifyDataSetChanged();
	}
	
	/**
	 * 输入公式列表项内容点击事件监听
	 * 
	 * @param clickListener
	 */
	public void setFormularClickListener(FormularItemClickListener clickListener)
	{
		this.clickListener = clickListener;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			// A layout is inflated only when no recycled row is given.
			convertView = inflater.inflate(R.layout.listitem_search_question_already_insert_formulas, parent, false);
		}
		
		ImageView listitem_formulas = ViewHolder.get(convertView, R.id.search_question_listitem_formulas);
		ImageView listitem_delete = ViewHolder.get(convertView, R.id.search_question_listitem_delete);
		
		listitem_formulas.setBackgroundColor(Utils.getColor(context, com.torlanex.android.qiujieda.R.color.transparent));
		String url = handFormularList.get(position).getResultImgUrl();
		// The options are rebuilt on each bind: placeholder_daily while loading, gs_load_failed
		// for an empty URL or a failed load, and caching in memory and on disk so scrolling back
		// does not fetch the image again.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.placeholder_daily).showImageForEmptyUri(R.drawable.gs_load_failed).showImageOnFail(R.drawable.gs_load_failed).cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoader.getInstance().displayImage(url, listitem_formulas, options);
		listitem_delete.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Passes the position captured at bind time; the listener decides what to remove.
				clickListener.onItemClickListener(position);
			}
		});
		return convertView;
	}
	
	/**
	 * 输入公式列表项内容点击事件监听接口
	 * 
	 */
	public interface FormularItemClickListener
	{
		/**
		 * 输入公式列表项内容点击事件监听回调函数
		 * 
		 * @param position
		 */
		public void onItemClickListener(int position);
	}
}

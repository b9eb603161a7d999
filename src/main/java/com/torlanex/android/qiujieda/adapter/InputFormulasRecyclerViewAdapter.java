/*
 * Shows an array of drawable resource ids as images in a RecyclerView, one item per id, and passes
 * item taps to an optional callback along with the bound position. setOnItemClickLitener has to be
 * called before items are bound, because onBindViewHolder attaches a click listener only when a
 * callback is already present.
 */
package com.torlanex.android.qiujieda.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torlanex.android.qiujieda.R;

public class InputFormulasRecyclerViewAdapter extends RecyclerView.Adapter<InputFormulasRecyclerViewAdapter.ViewHolder>
{
	private Context context;
	/**
	 * Its length is the item count, and each entry is passed to setImageResource for the item at
	 * the same index.
	 */
	private int[] formulaResIds;
	
	public InputFormulasRecyclerViewAdapter(Context context, int[] formulaResIds)
	{
		super();
		this.context = context;
		this.formulaResIds = formulaResIds;
	}
	
	public static interface OnItemClickLitener
	{
		void onItemClick(View view, int position);
	}
	
	private OnItemClickLitener mOnItemClickLitener;
	
	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener)
	{
		this.mOnItemClickLitener = mOnItemClickLitener;
	}
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int index)
	{
		View view = View.inflate(context, R.layout.listitem_formula_recyclerview_layout, null);
		ViewHolder holder = new ViewHolder(view);
		return holder;
	}
	
	@Override
	public void onBindViewHolder(ViewHolder viewHolder, final int position)
	{
		// position indexes formulaResIds directly, so it must be below getItemCount.
		viewHolder.formula.setImageResource(formulaResIds[position]);
		
		if (mOnItemClickLitener != null)
		{
			viewHolder.itemView.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					// Reports the position captured when the item was bound; it is not read again
					// at click time.
					mOnItemClickLitener.onItemClick(v, position);
				}
			});
		}
	}
	
	@Override
	public int getItemCount()
	{
		return formulaResIds.length;
	}
	
	class ViewHolder extends RecyclerView.ViewHolder
	{
		public ImageView formula;
		
		public ViewHolder(View item)
		{
			super(item);
			formula = (ImageView) item.findViewById(R.id.formula_cover);
		}
	}
	
}

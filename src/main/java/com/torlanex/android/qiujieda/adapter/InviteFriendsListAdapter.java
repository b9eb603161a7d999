/*
 * Backs a ListView of friends to invite, drawing each InviteFriendItemInfo as an avatar, a display
 * name and a phone number. refresh swaps in a new list and notifies observers so the view redraws.
 * getCount, getItem and getView all read whichever list is current, and getItemId is simply the
 * position.
 */
package com.torlanex.android.qiujieda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.utils.ViewHolder;
import com.torlanex.android.qiujieda.view.me.ListInviteFriendsActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class InviteFriendsListAdapter extends BaseAdapter
{
	private List<ListInviteFriendsActivity.InviteFriendItemInfo> list;
	private LayoutInflater inflater;
	
	public InviteFriendsListAdapter(Context context, List<ListInviteFriendsActivity.InviteFriendItemInfo> list)
	{
		super();
		this.list = list;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void refresh(List<ListInviteFriendsActivity.InviteFriendItemInfo> list)
	{
		this.list = list;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public ListInviteFriendsActivity.InviteFriendItemInfo getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null) {
			// A new row is inflated only when no recycled row is passed in; parent is used for
			// layout params, but the row is not attached to it.
			convertView = inflater.inflate(R.layout.listitem_invite_friends_item_layout, parent, false);
		}

		ImageView cover = ViewHolder.get(convertView, R.id.item_invite_friends_cover);
		TextView nickname = ViewHolder.get(convertView, R.id.item_invite_friends_nickname);
		TextView phone = ViewHolder.get(convertView, R.id.item_invite_friends_phone);

		// A null or empty pictureurl falls back to the bundled default avatar, so a recycled row
		// never keeps another friend's picture in that case.
		if (list.get(position).pictureurl != null && !list.get(position).pictureurl.equalsIgnoreCase("")) {
			ImageLoader.getInstance().displayImage(list.get(position).pictureurl, cover);
		}
		else {
			cover.setImageResource(R.drawable.tx_0_80x80);
		}

		nickname.setText(list.get(position).displayname);
		phone.setText(list.get(position).phonenumber);

		return convertView;
	}

}

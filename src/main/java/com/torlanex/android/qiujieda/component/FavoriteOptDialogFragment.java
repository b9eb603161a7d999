/*
 * Shows a small menu for one exercise book, whose title is the book name. It offers two buttons,
 * edit and delete, and each closes the menu after acting. Edit opens FavoritesEditActivity for
 * that book. Delete hands the same id, name and usertoken on to a DeleteOptDialogFragment.
 * Arguments must be set before showing, since build() reads them without a null check.
 */
package com.torlanex.android.qiujieda.component;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.view.favorites.FavoritesEditActivity;
import com.lm.android.librarys.styled_dialogs_library.BaseDialogFragment;
import com.lm.android.librarys.styled_dialogs_library.SimpleDialogFragment;

public class FavoriteOptDialogFragment extends SimpleDialogFragment {
	private String id;
	private String name;
	private String cover;
	
	private String usertoken;

	@SuppressLint("InflateParams")
	@Override
	public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
		// Copied into fields so the click listeners can use them after build() returns.
		id = getArguments().getString("id");
		name = getArguments().getString("name");
		cover = getArguments().getString("cover");
		
		usertoken = getArguments().getString("usertoken");

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		@SuppressLint("InflateParams")
		View view = inflater.inflate(R.layout.dialog_favorite_opt, null);

		builder.setTitle(name);
		
		Button edit = (Button) view.findViewById(R.id.dialog_favorite_opt_edit);
		Button delete = (Button) view.findViewById(R.id.dialog_favorite_opt_delete);
		
		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), FavoritesEditActivity.class);
				// Passing false tells the editor to edit an existing book rather than create one.
				intent.putExtra("create_favorite_book", false);
				intent.putExtra("id", id);
				intent.putExtra("cover", cover);
				intent.putExtra("name", name);
				
				startActivity(intent);
				
				dismiss();
			}
		});
		
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DeleteOptDialogFragment deleteFavorit = new DeleteOptDialogFragment();
				
				Bundle bundle = new Bundle();
				// The delete dialog expects the name under the key "bookName" rather than "name".
				bundle.putString("bookName", name);
				bundle.putString("usertoken", usertoken);
				bundle.putString("id", id);
				
				deleteFavorit.setArguments(bundle);
				
				// The delete dialog is shown before this one is dismissed, so the fragment manager
				// is still reachable.
				deleteFavorit.show(getFragmentManager(), "delete favorite dialog");
				
				dismiss();
			}
		});

		builder.setView(view);

		return builder;
	}

}

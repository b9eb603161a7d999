/*
 * Lets the user pick one of their exercise books on a scrolling wheel and either add an exercise
 * to it or move the exercise there from its current book. build() fills the wheel from the list
 * passed to the constructor. When there are fewer than ten books it adds an entry for creating a
 * new book. The OK button then opens the book editor for a new book, or posts a JSON request to
 * the add or the move endpoint. Both requests carry this fragment as their tag, so onStop cancels
 * any that are still pending. Replies are parsed into NetResultInfo, where result 0 counts as
 * success.
 */
package com.torlanex.android.qiujieda.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.event.EventMoveFavoriteBetweenBook;
import com.torlanex.android.qiujieda.event.EventVolleyResponse;
import com.torlanex.android.qiujieda.model.JsonExerciseBookForAddExercise;
import com.torlanex.android.qiujieda.model.NetResultInfo;
import com.torlanex.android.qiujieda.net.RequestManager;
import com.torlanex.android.qiujieda.net.VolleyErrorHelper;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.view.favorites.FavoritesEditActivity;
import com.lm.android.librarys.styled_dialogs_library.BaseDialogFragment;
import com.lm.android.librarys.styled_dialogs_library.SimpleDialogFragment;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.List;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class FavoritDialogFragment extends SimpleDialogFragment {
	/**
	 * Books offered in the wheel, owned by the caller. build() may append the create-new entry to
	 * this same list.
	 */
	private List<JsonExerciseBookForAddExercise> favorites;
	/**
	 * Localised suffix shown after the names of books that already contain the exercise. It is
	 * filled in build() before the adapter reads it.
	 */
	private String has_collection;

	private WheelView favorite;

	private String exerid;
	private String type;
	/**
	 * Target book id, set only when OK is pressed on a real book. The request bodies read it when
	 * Volley asks for them.
	 */
	private String bookid;
    /**
     * Book the exercise currently sits in. It is sent as the source for a move and passed to the
     * editor for a new book.
     */
    private String currentBookid;

	private String usertoken;

    /**
     * Selects the move flow and title instead of the add flow.
     */
    private boolean move = false;

	private String grade;
	private String subject;

	/**
	 * With this constructor every field stays null, so build() dismisses straight away.
	 */
	public FavoritDialogFragment() {
	}

	public FavoritDialogFragment(boolean move, String currentBookid, String usertoken, List<JsonExerciseBookForAddExercise> favorites,
			String exerid, String type, String grade, String subject) {
        this.move = move;

        this.currentBookid = currentBookid;
		this.favorites = favorites;
		this.exerid = exerid;
		this.type = type;
		this.usertoken = usertoken;

		this.grade = grade;
		this.subject = subject;
	}

    @Override
    public void onResume() {
        super.onResume();
        StatService.onPageStart(getActivity(), this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(getActivity(), this.getClass().getSimpleName());
    }

	@Override
	public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
		// A null list means the fragment was made without data, so it closes instead of showing an
		// empty wheel.
		if (favorites == null) {
			dismiss();
			return builder;
		}

		// With 9 books the list grows to 10 entries, the last being create-new. With 10 or more,
		// no create entry is offered.
		if (favorites.size() < 10) {
			JsonExerciseBookForAddExercise create = new JsonExerciseBookForAddExercise();

			// Sentinel id that the OK handler matches to open the editor instead of sending a
			// request.
			create.id = "create_new_book";
			create.name = getActivity().getString(R.string.create_new_favorite_book);
			// Marked as not containing the exercise, so choosing it never hits the
			// already-collected toast.
			create.exerciseinbook = false;

			favorites.add(create);
		}

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater.inflate(R.layout.dialog_favorite, null);

        TextView title = (TextView) view.findViewById(R.id.favorite_opt_title);

        if(move){
            title.setText(R.string.favorite_move_to);
        }else{
            title.setText(R.string.favorite_to);
        }

		// This has to run before FavoritesAdapter is built, because the adapter appends this
		// suffix while copying names.
		has_collection = getActivity().getString(R.string.favorite_has_collection);

		favorite = (WheelView) view.findViewById(R.id.favorites);

		favorite.setVisibleItems(5);
		favorite.setWheelBackground(R.color.transparent);
		favorite.setWheelForeground(R.drawable.wheel_val_holo);
		favorite.setShadowColor(0, 0, 0);
        favorite.setViewAdapter(new FavoritesAdapter(getActivity(), favorites));
        favorite.setCurrentItem(0);

		builder.setView(view);
		builder.setNegativeButton(R.string.cancel, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});

		builder.setPositiveButton(R.string.ok, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// A book that already holds the exercise is refused with a toast. The dialog stays
				// open so another book can be chosen.
				if (favorites.get(favorite.getCurrentItem()).exerciseinbook) {
					Utils.showToast(getActivity(), R.string.favorit_dialog_contant);
				} else {
					bookid = favorites.get(favorite.getCurrentItem()).id;

					// The editor receives everything it needs to create the book and then add or
					// move the exercise itself.
					if (bookid.equalsIgnoreCase("create_new_book")) {
						Intent intent = new Intent(getActivity(), FavoritesEditActivity.class);
						intent.putExtra("create_and_favorite", true);
						intent.putExtra("grade", grade);
						intent.putExtra("subject", subject);
						intent.putExtra("exerid", exerid);
						intent.putExtra("exer_type", type);
                        intent.putExtra("move", move);
                        intent.putExtra("bookid", currentBookid);

						startActivity(intent);

					} else {
                        if(move){
                            moveBetweenFavoriteBook();
                        }else{
                            addToFavoriteBook();
                        }
					}
				}
			}
		});

		return builder;
	}

	@Override
	public void onStop() {
		super.onStop();

		// Uses the same tag as executeRequest, so replies never arrive after the dialog has
		// stopped.
		RequestManager.cancelAllRequests(this);
	}

	protected void executeRequest(Request<?> req) {
		RequestManager.addToRequestQueue(req, this);
	}

	/**
	 * Shared by both requests: it shows a readable error and posts an EventVolleyResponse so other
	 * listeners can react.
	 */
	protected Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Utils.showToast(getActivity(), VolleyErrorHelper.getMessage(error, getActivity()));

				EventBus.getDefault().post(new EventVolleyResponse(8989));
			}
		};
	}

	private void addToFavoriteBook() {
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
				"http://api.example:8080/qjduserservicev1/api/exercisebook/addexercisetobook.json", null,
				addToFavoriteResponseListener(), errorListener()) {
			// Overridden so that the POST body is the Gson JSON of AddRequestInfo instead of the
			// null JSONObject passed to the constructor.
			public byte[] getBody() {
				Gson gson = new Gson();
				AddRequestInfo info = new AddRequestInfo();
				info.usertoken = usertoken;
				info.bookid = bookid;
				info.exerid = exerid;
				info.type = type;

				byte[] responseBody = null;
				try {
					// UTF-8 is a charset every Java platform must support, so the catch branch is
					// not reached in practice.
					responseBody = gson.toJson(info).getBytes("utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				return responseBody;
			};
		};

		executeRequest(request);
	}

	private Response.Listener<JSONObject> addToFavoriteResponseListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Gson gson = new Gson();
				// The anonymous TypeToken subclass captures the NetResultInfo type for Gson.
				Type type = new TypeToken<NetResultInfo>() {
				}.getType();

				NetResultInfo result = gson.fromJson(response.toString(), type);

				// The dialog closes only on success. On failure the server's message is shown and
				// the user can pick again.
				if (result.getResult() == 0) {
					Utils.showToast(getActivity(), R.string.favorit_dialog_contant_ok);
					dismiss();
				} else {
					Utils.showToast(getActivity(), result.getMessage());
				}
			}
		};
	}

	private void moveBetweenFavoriteBook() {
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
				"http://api.example:8080/qjduserservicev1/api/exercisebook/moveexercisebetweenbooks.json", null,
				moveBetweenFavoriteResponseListener(), errorListener()) {
			public byte[] getBody() {
				Gson gson = new Gson();
				MoveRequestInfo info = new MoveRequestInfo();
				info.usertoken = usertoken;
                info.sourcebookid = currentBookid;
                info.targetbookid = bookid;
				info.exerid = exerid;
				info.type = type;

				byte[] responseBody = null;
				try {
					responseBody = gson.toJson(info).getBytes("utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				return responseBody;
			};
		};

		executeRequest(request);
	}

	private Response.Listener<JSONObject> moveBetweenFavoriteResponseListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Gson gson = new Gson();
				Type type = new TypeToken<NetResultInfo>() {
				}.getType();

				NetResultInfo result = gson.fromJson(response.toString(), type);

				// Dismissing before posting EventMoveFavoriteBetweenBook lets subscribers refresh
				// their book lists once the dialog is gone.
				if (result.getResult() == 0) {
					dismiss();

					EventBus.getDefault().post(new EventMoveFavoriteBetweenBook());

                    Utils.showToast(getActivity(), R.string.favorite_move_success);
				} else {
					Utils.showToast(getActivity(), result.getMessage());
				}
			}
		};
	}

	/**
	 * Copies the display names into an array once, at construction. Later changes to the list are
	 * not reflected in the wheel.
	 */
	private class FavoritesAdapter extends AbstractWheelTextAdapter {
		private String[] favorites;

		protected FavoritesAdapter(Context context, List<JsonExerciseBookForAddExercise> names) {
			super(context, R.layout.dialog_favorite_item, NO_RESOURCE);
			setItemTextResource(R.id.favorite_name);

			favorites = new String[names.size()];

			for (int i = 0; i < names.size(); i++) {
				if (names.get(i).exerciseinbook) {
					// For example, a book named "Algebra" that already holds the exercise is shown
					// as "Algebra" followed by the has_collection text.
					favorites[i] = names.get(i).name + has_collection;
				} else {
					favorites[i] = names.get(i).name;
				}
			}
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);

			return view;
		}

		@Override
		public int getItemsCount() {
			return favorites.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return favorites[index];
		}
	}

	/**
	 * Gson serialises these field names as the JSON keys of the add request.
	 */
	class AddRequestInfo {
		String usertoken;
		String bookid;
		String exerid;
		String type;
	}

	/**
	 * Field names become the JSON keys of the move request. sourcebookid comes from currentBookid
	 * and targetbookid from the wheel choice.
	 */
	class MoveRequestInfo {
		String usertoken;
        String sourcebookid;
        String targetbookid;
		String exerid;
		String type;
	}
}

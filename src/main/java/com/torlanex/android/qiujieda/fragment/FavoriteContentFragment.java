/*
 * Shows the user's favorite exercise books as one horizontal row per subject, with the subjects
 * fixed by grade, and reloads them with a POST request. onCreate builds the subject holders and
 * adapters, onCreateView adds one row per adapter, and every onResume or EventDeleteFavoriteBook
 * calls requestDatas. The reply replaces the holders, and setEditStatus then passes their lists to
 * the adapters, which is how new data reaches the screen. The edit flag, read at click time,
 * decides whether a tap opens the edit screen or the view screen. A loading dialog is shown for
 * each request and is closed on the reply, on beforeLogin or on a response event of type 8989.
 */
package com.torlanex.android.qiujieda.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.adapter.ExerciseBookRecyclerViewAdapter;
import com.torlanex.android.qiujieda.component.FavoriteOptDialogFragment;
import com.torlanex.android.qiujieda.component.LoadingDialogFragment;
import com.torlanex.android.qiujieda.event.EventDeleteFavoriteBook;
import com.torlanex.android.qiujieda.event.EventVolleyResponse;
import com.torlanex.android.qiujieda.model.ExerciseBookSubjectInfo;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.view.favorites.FavoritesEditActivity;
import com.torlanex.android.qiujieda.view.favorites.FavoritesViewActivity;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class FavoriteContentFragment extends VolleyBaseFragment {
    /**
     * Request code given to responseListener and matched in response and repeatRequest to pick out
     * this list request.
     */
    private static final int REQUEST_DATA = 7711;
    /**
     * Read by the item click listener at click time; response always resets it to false through
     * setEditStatus.
     */
    private boolean edit = false;
    private int grade;
    private LayoutInflater inflater;
    private LoadingDialogFragment loadingDialog;
    /**
     * Per-subject holders of books; response replaces these objects, so adapters only see new
     * lists once setEditStatus passes them on. A holder for a subject the grade doesn't show stays
     * null until the first reply.
     */
    private ExerciseBookSubjectInfo mathsubject, physicssubject, biologysubject, chemistrysubject, geographysubject, otherssubject;
    /**
     * Adapters exist only for the subjects a grade shows: math and others always, physics,
     * chemistry and biology for grades 2 and 3, and geography for grade 2 only; the rest stay
     * null.
     */
    private ExerciseBookRecyclerViewAdapter mathadapter, physicsadapter, chemistryadapter, biologyadapter, geographyadapter, othersadapter;


    /**
     * Receives response events posted on the EventBus; only type 8989 is handled, closing the
     * loading dialog if it is attached, and other types are ignored.
     */
    public void onEventMainThread(EventVolleyResponse eventVolleyResponse) {
        switch (eventVolleyResponse.getResponseType()) {
            case 8989:
                if (loadingDialog != null && loadingDialog.isAdded()) {
                    loadingDialog.dismiss();
                }
                break;

            default:
                break;
        }
    }

    /**
     * A deleted favorite book triggers a full reload, so the rows show the server's list rather
     * than a local removal.
     */
    public void onEventMainThread(EventDeleteFavoriteBook eventDeleteFavorite) {
        requestDatas();
    }


    public FavoriteContentFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the grade in the arguments, which the framework keeps when it recreates the fragment,
     * so onCreate can read it back.
     */
    public static FavoriteContentFragment newInstance(int grade) {
        FavoriteContentFragment fragment = new FavoriteContentFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("grade", grade);
        fragment.setArguments(bundle);
        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events are received over the
        // fragment's whole life, including times when it has no view.
        EventBus.getDefault().register(this);
        // Without arguments the grade falls back to 2, the case with the most subjects.
        grade = getArguments() != null ? getArguments().getInt("grade") : 2;
        init(grade);
    }

    /**
     * Must run before onCreateView, which reads the adapters built here; each adapter starts bound
     * to its holder's empty list. Example: grade 3 builds math, physics, chemistry, biology and
     * others adapters, but no geography adapter.
     */
    private void init(int grade) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loadingDialog = new LoadingDialogFragment();

        mathsubject = new ExerciseBookSubjectInfo();
        mathadapter = new ExerciseBookRecyclerViewAdapter(activity, grade, Utils.subjects[1], mathsubject.exercisebooks);

        if (grade == 2 || grade == 3) {
            physicssubject = new ExerciseBookSubjectInfo();
            chemistrysubject = new ExerciseBookSubjectInfo();
            physicsadapter = new ExerciseBookRecyclerViewAdapter(activity, grade, Utils.subjects[2], physicssubject.exercisebooks);
            chemistryadapter = new ExerciseBookRecyclerViewAdapter(activity, grade, Utils.subjects[3], chemistrysubject.exercisebooks);
            biologysubject = new ExerciseBookSubjectInfo();
            biologyadapter = new ExerciseBookRecyclerViewAdapter(activity, grade, Utils.subjects[4], biologysubject.exercisebooks);
            if (grade == 2) {
                geographysubject = new ExerciseBookSubjectInfo();
                geographyadapter = new ExerciseBookRecyclerViewAdapter(activity, grade, Utils.subjects[5], geographysubject.exercisebooks);
            }
        }
        otherssubject = new ExerciseBookSubjectInfo();

        othersadapter = new ExerciseBookRecyclerViewAdapter(activity, grade, Utils.subjects[10], otherssubject.exercisebooks);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Rows are added in a fixed order (math, physics, chemistry, biology, geography, others)
        // with the same grade checks as init, so no null adapter is used.
        ScrollView layout = (ScrollView) inflater.inflate(R.layout.fragment_favorite_content, container, false);
        LinearLayout favorites_list = ((LinearLayout) layout.findViewById(R.id.favorites_list_layout));
        // Row views are inflated without a parent, so these params supply their width and height
        // when they are added.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View mathview = getExerciseBookItemLayoutView("math", mathadapter);
        favorites_list.addView(mathview, params);
        if (grade == 2 || grade == 3) {
            View physicsview = getExerciseBookItemLayoutView("physics", physicsadapter);
            View chemistryview = getExerciseBookItemLayoutView("chemistry", chemistryadapter);
            favorites_list.addView(physicsview, params);
            favorites_list.addView(chemistryview, params);
            View biologyview = getExerciseBookItemLayoutView("biology", biologyadapter);
            favorites_list.addView(biologyview, params);
            if (grade == 2) {
                View geographyview = getExerciseBookItemLayoutView("geography", geographyadapter);
                favorites_list.addView(geographyview, params);
            }
        }
        View othersview = getExerciseBookItemLayoutView("others", othersadapter);
        favorites_list.addView(othersview, params);
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads every time the fragment resumes, so changes made in the edit or view screens
        // appear on return.
        requestDatas();
    }

    /**
     * Icons are chosen by subject name, and an unmatched name leaves resId at 0; chemistry takes
     * the third icon and biology the fourth, following the row order rather than the order of
     * these checks.
     */
    @SuppressLint("InflateParams")
    private View getExerciseBookItemLayoutView(String subject, ExerciseBookRecyclerViewAdapter adapter) {
        View view = inflater.inflate(R.layout.exercise_book_layout, null);
        ImageView subject_view = (ImageView) view.findViewById(R.id.exercise_book_subject);
        int resId = 0;
        if (subject.equalsIgnoreCase("math")) {
            resId = R.drawable.favorite_discipline1_51x22;
        } else if (subject.equalsIgnoreCase("physics")) {
            resId = R.drawable.favorite_discipline2_51x22;
        } else if (subject.equalsIgnoreCase("biology")) {
            resId = R.drawable.favorite_discipline4_51x22;
        } else if (subject.equalsIgnoreCase("chemistry")) {
            resId = R.drawable.favorite_discipline3_51x22;
        } else if (subject.equalsIgnoreCase("geography")) {
            resId = R.drawable.favorite_discipline5_51x22;
        } else if (subject.equalsIgnoreCase("others")) {
            resId = R.drawable.favorite_discipline6_51x22;
        }
        subject_view.setImageResource(resId);
        RecyclerView exercise_book_list = (RecyclerView) view.findViewById(R.id.exercise_book_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        exercise_book_list.setLayoutManager(layoutManager);
        exercise_book_list.setAdapter(adapter);
        // Listeners are set on the adapter passed in, so each row resolves tapped items through
        // its own adapter's getItem.
        adapter.setOnItemClickLitener(new ExerciseBookRecyclerViewAdapter.OnRecyclerViewItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {

                // edit is read when the tap happens, so setEditStatus changes the target screen
                // without rebinding the listeners.
                if (edit) {
                    // Unlike the view screen, the edit screen is given no grade or subject.
                    Intent intent = new Intent(activity, FavoritesEditActivity.class);
                    intent.putExtra("create_favorite_book", false);
                    intent.putExtra("id", adapter.getItem(position).id);
                    intent.putExtra("cover", adapter.getItem(position).cover);
                    intent.putExtra("name", adapter.getItem(position).name);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(activity, FavoritesViewActivity.class);
                    intent.putExtra("id", adapter.getItem(position).id);
                    intent.putExtra("name", adapter.getItem(position).name);
                    intent.putExtra("cover", adapter.getItem(position).cover);
                    intent.putExtra("grade", grade);
                    intent.putExtra("subject", subject);
                    startActivity(intent);
                }
            }
        });
        adapter.setOnItemLongClickLitener(new ExerciseBookRecyclerViewAdapter.OnRecyclerViewItemLongClickListener() {
            @Override
            public void OnItemLongClick(View view, int position) {
                // Long-press works in either mode and hands the book's id, name and cover, plus
                // the user token, to the options dialog as arguments.
                FavoriteOptDialogFragment favoriteOptDialog = new FavoriteOptDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putString("id", adapter.getItem(position).id);
                bundle.putString("name", adapter.getItem(position).name);
                bundle.putString("cover", adapter.getItem(position).cover);
                bundle.putString("usertoken", application.getUserToken());
                favoriteOptDialog.setArguments(bundle);
                favoriteOptDialog.show(getFragmentManager(), "favorite opt dialog");

            }
        });
        return view;
    }


    /**
     * Passes the flag and the current holder lists to every adapter the grade has, using the same
     * grade checks as init so null adapters are never touched; response relies on this to deliver
     * fresh lists.
     */
    public void setEditStatus(boolean edit) {
        this.edit = edit;
        mathadapter.setEditStatus(edit, mathsubject.exercisebooks);
        if (grade == 2 || grade == 3) {
            physicsadapter.setEditStatus(edit, physicssubject.exercisebooks);
            chemistryadapter.setEditStatus(edit, chemistrysubject.exercisebooks);
            biologyadapter.setEditStatus(edit, biologysubject.exercisebooks);
            if (grade == 2)
                geographyadapter.setEditStatus(edit, geographysubject.exercisebooks);
        }
        othersadapter.setEditStatus(edit, otherssubject.exercisebooks);
    }


    private void requestDatas() {
        // The isAdded check prevents a second show when onResume and a delete event both request
        // data before a reply has closed the dialog.
        if (!loadingDialog.isAdded())
            loadingDialog.show(getFragmentManager(), "favoritebook list dialog");
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "http://api.example:8080/userservicev1/api/exercisebook/exercisebooks.json", null,
                responseListener(REQUEST_DATA), errorListener()) {
            @Override
            public byte[] getBody() {
                Gson gson = new Gson();
                RequestInfo requestinfo = new RequestInfo();
                requestinfo.usertoken = application.getUserToken();
                // The grade maps to a level string: 2 gives junior, 3 gives senior, and any other
                // value, for example 1, gives primary.
                requestinfo.grade = grade == 2 ? "junior" : grade == 3 ? "senior" : "primary";
                String payload = gson.toJson(requestinfo);
                byte[] request = null;
                try {
                    // The Gson output is encoded as UTF-8; if the encoding call throws, the body
                    // stays null.
                    request = payload.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return request;
            }
        };
        executeRequest(request);
    }


    @Override
    public void response(String response, int requestCode) {
        // The dialog is closed first, for any request code, before the reply is parsed.
        if (loadingDialog != null && loadingDialog.isAdded())
            loadingDialog.dismiss();
        switch (requestCode) {
            case REQUEST_DATA:
                Gson gson = new Gson();
                ResponseInfo resultInfo = gson.fromJson(response, new TypeToken<ResponseInfo>() {
                }.getType());
                // Every holder is reset first, so a subject missing from the reply shows an empty
                // row instead of its old books. Example: a reply with only math leaves the physics
                // row empty.
                mathsubject = new ExerciseBookSubjectInfo();
                physicssubject = new ExerciseBookSubjectInfo();
                chemistrysubject = new ExerciseBookSubjectInfo();
                biologysubject = new ExerciseBookSubjectInfo();
                geographysubject = new ExerciseBookSubjectInfo();
                otherssubject = new ExerciseBookSubjectInfo();
                // Subjects are matched case-insensitively; an item with an unknown subject name is
                // dropped, and a later item for the same subject replaces an earlier one.
                for (ExerciseBookSubjectInfo item : resultInfo.payload) {
                    if (item.subject.equalsIgnoreCase("math")) {
                        mathsubject = item;
                    } else if (item.subject.equalsIgnoreCase("physics")) {
                        physicssubject = item;
                    } else if (item.subject.equalsIgnoreCase("chemistry")) {
                        chemistrysubject = item;
                    } else if (item.subject.equalsIgnoreCase("biology")) {
                        biologysubject = item;
                    } else if (item.subject.equalsIgnoreCase("geography")) {
                        geographysubject = item;
                    } else if (item.subject.equalsIgnoreCase("others")) {
                        otherssubject = item;
                    }
                }
                // Passes the new lists to the adapters and also leaves edit mode after every
                // reload.
                setEditStatus(false);
                break;

        }
    }


    @Override
    public void beforeLogin() {
        if (loadingDialog != null && loadingDialog.isAdded())
            loadingDialog.dismiss();
    }

    @Override
    public void repeatRequest(int requestCode) {
        switch (requestCode) {
            case REQUEST_DATA:
                requestDatas();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Serialized by Gson, so these field names become the JSON keys of the request body.
     */
    class RequestInfo {
        String usertoken;
        String grade;
    }

    /**
     * Gson target for the reply; only payload is read, holding one entry per subject.
     */
    class ResponseInfo {
        int result;
        String message;
        List<ExerciseBookSubjectInfo> payload;
    }
}

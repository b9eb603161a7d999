/*
 * Shows the profile of the one xiaobian whose id arrives as the "id" intent extra. onCreate builds
 * a two-page pager holding a profile page and a radar chart, then posts a JSON body with the user
 * token and that id. The reply comes back through response under REQUEST_XIAOBIAN_INFO. There Gson
 * parses it into the nested XBResponseInfo, Payload and Summary classes, the views are filled, and
 * per-subject counts feed setupXiaoBianView. The loading dialog is shown when a request starts and
 * is closed by the response, by any EventVolleyResponse on the bus, or by beforeLogin.
 */
package com.torlanex.android.qiujieda.view.xiaobian;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.component.CircleImageView;
import com.torlanex.android.qiujieda.component.LoadingDialogFragment;
import com.torlanex.android.qiujieda.component.WrapContentHeightViewPager;
import com.torlanex.android.qiujieda.event.EventVolleyResponse;
import com.torlanex.android.qiujieda.utils.ListUtils;
import com.torlanex.android.qiujieda.utils.StringUtils;
import com.torlanex.android.qiujieda.view.VolleyBaseFragmentActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class XiaoBianDetailsActivity extends VolleyBaseFragmentActivity {
    /**
     * Created once in onCreate before the first request. Showing it is guarded by isAdded, so a
     * repeated request does not attach it twice.
     */
    private LoadingDialogFragment loadingdialog;
    private ImageButton btn_back;
    private WrapContentHeightViewPager viewpager;
    /**
     * The two pager pages in display order: the profile page at index 0 and the chart page at
     * index 1. The adapter hands out these same instances by position and never creates new ones.
     */
    private List<View> views;
    private CustomPagerAdapter adapter;
    private LayoutInflater inflater;
    private TextView xiaobian_name;
    private ImageView xiaobian_gender;
    private ImageView xiaobian_indicator;
    private TextView xiaobian_school;
    private TextView xiaobian_major;
    private TextView xiaobian_grade;
    private TextView xiaobian_zan_nums;
    private TextView xiaobian_cai_nums;
    private TextView xiaobian_total_nums;
    private CircleImageView xiaobian_avatar;
    private RadarChart xiaobian_answer_info_view;
    private TextView xiaobian_shanchang;

    /**
     * Given to responseListener when the request is built, then matched in response and
     * repeatRequest to route the reply.
     */
    private final int REQUEST_XIAOBIAN_INFO = 2091;
    /**
     * Kept from the intent so repeatRequest can resend the same query.
     */
    private String xiaobian_id;

    /**
     * EventBus calls this on the main thread for each EventVolleyResponse posted while the
     * activity is registered. It only closes the dialog if it is currently attached.
     */
    public void onEventMainThread(EventVolleyResponse event) {
        if (loadingdialog != null && loadingdialog.isAdded()) loadingdialog.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiaobian_details_layout);
        // Paired with unregister in onDestroy, so events stop reaching this activity once it is
        // destroyed.
        EventBus.getDefault().register(this);
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // initView reads both inflater and views, so they must be set before it runs.
        views = new ArrayList<>();
        // Must exist before requestXiaoBianInfo, which shows it.
        loadingdialog = LoadingDialogFragment.newInstance(0, true);
        initView();
        xiaobian_id = getIntent().getStringExtra("id");
        requestXiaoBianInfo(xiaobian_id);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        btn_back = (ImageButton) findViewById(R.id.xiaobian_details_btn_back);
        viewpager = (WrapContentHeightViewPager) findViewById(R.id.xiaobian_details_viewpager);
        xiaobian_name = (TextView) findViewById(R.id.xiaobian_details_name);
        xiaobian_gender = (ImageView) findViewById(R.id.xiaobian_details_gender);
        xiaobian_indicator = (ImageView) findViewById(R.id.xiaobian_details_indicator);
        xiaobian_school = (TextView) findViewById(R.id.xiaobian_details_school);
        xiaobian_major = (TextView) findViewById(R.id.xiaobian_details_major);
        xiaobian_grade = (TextView) findViewById(R.id.xiaobian_details_grade);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XiaoBianDetailsActivity.this.finish();
            }
        });
        // Page order here fixes the indicator mapping in onPageSelected: position 0 shows the
        // first flip drawable and position 1 the second.
        views.add(getXiaoBianDetailsView(inflater));
        views.add(getXiaoBianAnswerView(inflater));
        adapter = new CustomPagerAdapter();
        viewpager.setAdapter(adapter);
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only positions 0 and 1 exist. Any other position would leave the indicator
                // unchanged.
                if (position == 0)
                    xiaobian_indicator.setImageResource(R.drawable.editorial_flip1_16x6);
                else if (position == 1)
                    xiaobian_indicator.setImageResource(R.drawable.editorial_flip2_16x6);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private View getXiaoBianDetailsView(LayoutInflater inflater) {
        // Inflated without a parent; the adapter attaches it to the pager when the page is
        // instantiated.
        View view = inflater.inflate(R.layout.layout_xiaobian_info_view, null);
        // These fields stay null until this method runs, and response writes to them. initView
        // must therefore run before any reply arrives.
        xiaobian_zan_nums = (TextView) view.findViewById(R.id.xiaobian_zan_nums);
        xiaobian_cai_nums = (TextView) view.findViewById(R.id.xiaobian_cai_nums);
        xiaobian_total_nums = (TextView) view.findViewById(R.id.xiaobian_total_nums);
        xiaobian_avatar = (CircleImageView) view.findViewById(R.id.xiaobian_avatar);
        xiaobian_shanchang = (TextView) view.findViewById(R.id.xiaobian_shanchang);
        return view;
    }

    private View getXiaoBianAnswerView(LayoutInflater infalter) {
        // Inflates with the activity field inflater, not the parameter.
        View view = inflater.inflate(R.layout.layout_xiaobian_answer_view2, null);
        xiaobian_answer_info_view = (RadarChart) view.findViewById(R.id.xiaobian_answer_info_view);
        // No description text; web lines are 1 pixel wide at alpha 100 of 255.
        xiaobian_answer_info_view.setDescription("");
        xiaobian_answer_info_view.setWebLineWidth(1f);
        xiaobian_answer_info_view.setWebLineWidthInner(1f);
        xiaobian_answer_info_view.setWebAlpha(100);
        return view;
    }

    /**
     * Draws two overlaid radar shapes over cnt axes. total and zan must hold at least cnt values.
     * mParties may be shorter, because labels wrap around.
     */
    public void setupXiaoBianView(int cnt, String[] mParties, int[] total, int[] zan) {
        int sumy1 = 0, sumy2 = 0;
        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        ArrayList<Entry> yVals2 = new ArrayList<Entry>();

        // Each value becomes an Entry whose x-index is its axis position i, so the two sets line
        // up axis by axis.
        for (int i = 0; i < cnt; i++) {
            sumy1 += total[i];
            yVals1.add(new Entry(total[i], i));
        }

        for (int i = 0; i < cnt; i++) {
            sumy2 += zan[i];
            yVals2.add(new Entry(zan[i], i));
        }

        // When every count in both arrays is zero, both sets reach the chart with no entries. A
        // profile without summaries therefore draws an empty web rather than shapes collapsed at
        // the centre.
        if (sumy1 == 0 && sumy2 == 0) {
            yVals1.clear();
            yVals2.clear();
        }

        ArrayList<String> xVals = new ArrayList<String>();

        for (int i = 0; i < cnt; i++) {
            // The modulo reuses labels when cnt exceeds the label count. With cnt 6 and 4 labels,
            // the axes read labels 0, 1, 2, 3, 0, 1.
            xVals.add(mParties[i % mParties.length]);
        }

        // The first set holds the answer totals and the second holds the likes. Both are opaque
        // colours with filled areas, so the two shapes overlap visibly.
        RadarDataSet set1 = new RadarDataSet(yVals1, "答题数");
        set1.setColor(Color.argb(255, 130, 200, 205));
        set1.setDrawFilled(true);
        set1.setLineWidth(2f);

        RadarDataSet set2 = new RadarDataSet(yVals2, "被赞");
        set2.setColor(Color.argb(255, 244, 88, 107));
        set2.setDrawFilled(true);
        set2.setLineWidth(2f);

        ArrayList<RadarDataSet> sets = new ArrayList<RadarDataSet>();
        sets.add(set1);
        sets.add(set2);

        RadarData data = new RadarData(xVals, sets);
        data.setDrawValues(false);

        xiaobian_answer_info_view.setData(data);
        xiaobian_answer_info_view.invalidate();

        // After setData, value drawing is switched off again on each stored set, so no numbers
        // appear on any point.
        for (DataSet<?> set : xiaobian_answer_info_view.getData().getDataSets())
            set.setDrawValues(false);

        xiaobian_answer_info_view.getData().setHighlightEnabled(false);
        xiaobian_answer_info_view.setRotationEnabled(false);

        XAxis xAxis = xiaobian_answer_info_view.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTH_SIDED);
        xAxis.setTypeface(Typeface.MONOSPACE);
        xAxis.setTextSize(10f);

        YAxis yAxis = xiaobian_answer_info_view.getYAxis();
        // Forces exactly four evenly spaced labels from zero up to the axis maximum, and hides the
        // topmost one.
        yAxis.setLabelCount(4, true);
        yAxis.setTextSize(8f);
        yAxis.setStartAtZero(true);
        yAxis.setDrawTopYLabelEntry(false);
        // round the axis maximum up to the next multiple of 3 (small values) or 150 (large values)
        float ymv = yAxis.getAxisMaximum();
        // Reported maximum 10: (int)(3.33 + 1) = 4, giving 12. Maximum 200: (int)(1.33 + 1) = 2,
        // giving 300. An exact multiple such as 9 still rises to 12, so for a non-negative maximum
        // the new top is always strictly above it.
        if (ymv < 50f) {
            ymv = (float) ((int) (ymv / 3f + 1) * 3);
        } else if (ymv >= 50f) {
            ymv = (float) ((int) (ymv / 150f + 1) * 150);
        } else
            ymv = 3f;
        yAxis.setAxisMaxValue(ymv);

        // Labels are truncated to whole numbers. With a maximum of 12 and four forced labels, the
        // steps are 0, 4, 8, 12; with 300 they are 0, 100, 200, 300.
        yAxis.setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis yAxis) {
                return String.valueOf((int) value);
            }
        });

        Legend l = xiaobian_answer_info_view.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        l.setTextSize(14f);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(5f);
        // Makes the chart recompute from the data and axis settings changed above.
        xiaobian_answer_info_view.notifyDataSetChanged();
    }


    private void requestXiaoBianInfo(final String id) {
        // Shown only when not already attached, so a repeated request reuses the visible dialog.
        if (loadingdialog != null && !loadingdialog.isAdded())
            loadingdialog.show(getSupportFragmentManager(), "get xiaobian info");
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "http://appapi.example:8080/qjduserservicev1/api/customer/getAdminDetails.json", null, responseListener(REQUEST_XIAOBIAN_INFO), errorListener()) {
            @Override
            public byte[] getBody() {
                Gson gson = new Gson();
                XBRequestInfo info = new XBRequestInfo();
                info.token = application.getUserToken();
                info.id = id;
                String payload = gson.toJson(info);
                byte[] request = null;
                try {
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
    public void response(String payload, int requestCode) {
        // dismissAllowingStateLoss closes the dialog even after the activity state is saved, where
        // a plain dismiss would throw.
        if (loadingdialog != null) loadingdialog.dismissAllowingStateLoss();
        switch (requestCode) {
            case REQUEST_XIAOBIAN_INFO:
                Gson gson = new Gson();
                // The anonymous TypeToken subclass captures the XBResponseInfo type. Gson fills
                // the nested classes by matching JSON keys to their field names.
                XBResponseInfo resultInfo = gson.fromJson(payload, new TypeToken<XBResponseInfo>() {
                }.getType());
                // Only a result of 0 fills the views; any other result leaves them as they were.
                if (resultInfo.result == 0) {
                    // The nickname is shown when present; an empty nickname falls back to the real
                    // name.
                    xiaobian_name.setText(StringUtils.isEmpty(resultInfo.payload.nickname) ? resultInfo.payload.name : resultInfo.payload.nickname);
                    // Gender 0 selects the male icon, and any other value selects the female icon.
                    xiaobian_gender.setImageResource(resultInfo.payload.gender == 0 ? R.drawable.me_man_15x15 : R.drawable.me_woman_15x15);
                    xiaobian_school.setText(resultInfo.payload.college);
                    xiaobian_major.setText(resultInfo.payload.major);
                    xiaobian_grade.setText(resultInfo.payload.grade);
                    // like, dislike and total are Strings in Payload, so setText shows them as
                    // text rather than treating an int as a resource id.
                    xiaobian_zan_nums.setText(resultInfo.payload.like);
                    xiaobian_cai_nums.setText(resultInfo.payload.dislike);
                    xiaobian_total_nums.setText(resultInfo.payload.total);
                    // With no specialty the line is blanked. Otherwise the value is formatted into
                    // the string resource's placeholder.
                    xiaobian_shanchang.setText(StringUtils.isEmpty(resultInfo.payload.specialty) ? "" : String.format(getString(R.string.xiaobian_shan_chang_xue_ke), resultInfo.payload.specialty));

                    // The default avatar is shown while loading and when the photo URI is empty.
                    // Loaded images are cached in memory and on disk.
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .showImageOnLoading(R.drawable.editorial_tx_162x162)
                            .showImageForEmptyUri(R.drawable.editorial_tx_162x162)
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .build();
                    ImageLoader.getInstance().displayImage(resultInfo.payload.photo, xiaobian_avatar, options);

                    // Six slots, one per chart axis, all starting at zero.
                    int[] answers = new int[6];
                    int[] zans = new int[6];

                    if (!ListUtils.isEmpty(resultInfo.payload.summaries)) {
                        // Subject codes 1 to 5 fill slots 0 to 4, and code 100 fills slot 5. Null
                        // items and other codes are skipped. A repeated code overwrites the
                        // earlier one, and absent subjects stay zero.
                        for (Summary item : resultInfo.payload.summaries) {
                            if (item != null) {
                                if (item.subject == 1) {
                                    answers[0] = item.total;
                                    zans[0] = item.like;
                                } else if (item.subject == 2) {
                                    answers[1] = item.total;
                                    zans[1] = item.like;
                                } else if (item.subject == 3) {
                                    answers[2] = item.total;
                                    zans[2] = item.like;
                                } else if (item.subject == 4) {
                                    answers[3] = item.total;
                                    zans[3] = item.like;
                                } else if (item.subject == 5) {
                                    answers[4] = item.total;
                                    zans[4] = item.like;
                                } else if (item.subject == 100) {
                                    answers[5] = item.total;
                                    zans[5] = item.like;
                                }
                            }
                        }
                    }

                    String[] array = getResources().getStringArray(R.array.subject_list_xiaobian);
                    // Pads each axis label with a space on both sides before it is drawn around
                    // the web.
                    for (int i = 0; i < array.length; i++) array[i] = " " + array[i] + " ";

                    // cnt is 6, taken from the arrays. Labels cycle if the resource array holds
                    // fewer than six names.
                    setupXiaoBianView(answers.length, array, answers, zans);
                }
                break;
        }
    }

    @Override
    public void repeatRequest(int requestCode) {
        switch (requestCode) {
            case REQUEST_XIAOBIAN_INFO:
                requestXiaoBianInfo(xiaobian_id);
                break;
        }
    }

    @Override
    public void beforeLogin() {
        // Closes the dialog so it does not stay over the screen when this path runs.
        if (loadingdialog != null) loadingdialog.dismissAllowingStateLoss();
    }

    /**
     * Serves the fixed views list. instantiateItem adds the stored view at index 0 of the
     * container and returns it as the page key, and isViewFromObject compares by identity.
     */
    class CustomPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Removes the very instance that instantiateItem added for this position, so the page
            // can be re-added later.
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position), 0);
            return views.get(position);
        }
    }


    /**
     * Serialized by Gson into a JSON object with keys token and id.
     */
    class XBRequestInfo {
        String token;
        String id;
    }

    /**
     * Top-level reply. response treats result 0 as success and reads only payload from it.
     */
    class XBResponseInfo {
        int result;
        String message;
        Payload payload;
    }

    /**
     * Profile fields parsed by name from the reply's payload object.
     */
    class Payload {
        String id;
        String name;
        String nickname;
        int gender;
        String photo;//对应头像,
        String college;//学校,
        String major;//对应专业,
        String grade;//对应年级,
        String specialty;
        String total;//总共被求解个数
        String like;//赞总数
        String dislike;//踩总数
        List<Summary> summaries;//按照不同科目返回数量
    }

    /**
     * One per-subject row. response places it into a chart slot by its subject code.
     */
    class Summary {
        int subject;//科目,
        int total;//总共被求解个数,
        int like;//赞总数,
    }
}

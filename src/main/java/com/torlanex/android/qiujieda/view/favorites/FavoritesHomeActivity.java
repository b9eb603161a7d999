/*
 * Favorites home screen with one tab per grade, 1 to 3, titled by Utils.gradesZh. Each tab is a
 * FavoriteContentFragment built for that grade. A ViewPager with a TabPageIndicator shows them and
 * opens on the user's grade type from the application. A header button toggles edit mode, changes
 * its label and color, and pushes the state to all three fragments. onPause clears the flag and
 * onResume restores the normal label, so returning to the screen shows it out of edit mode.
 */
package com.torlanex.android.qiujieda.view.favorites;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.fragment.FavoriteContentFragment;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.view.VolleyBaseFragmentActivity;
import com.zanlabs.widget.infiniteviewpager.indicator.TabPageIndicator;

/**
 * 收藏夹首页
 */
public class FavoritesHomeActivity extends VolleyBaseFragmentActivity {
    //favorites fragment
    private FavoriteContentFragment senior, junior, primary;

    //导航
    private ImageView btn_back;

    //标题名字
    private String[] gradesArray;

    //指示器
    private TabPageIndicator indicator;

    private GradeAdapter adapter;

    private ViewPager contentPager;

    private TextView favorite_btn_edit;
    /**
     * True while edit mode is on; flipped by the header button and cleared in onPause.
     */
    private boolean edit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites_home);
        gradesArray = new String[3];
        gradesArray[0] = Utils.gradesZh(activity, 1);
        gradesArray[1] = Utils.gradesZh(activity, 2);
        gradesArray[2] = Utils.gradesZh(activity, 3);

        // Created once here. GradeAdapter hands back these same instances, so setEditStatus
        // reaches the fragments shown in the pager. Tab order is grade 1, 2, 3.
        primary = FavoriteContentFragment.newInstance(1);
        junior = FavoriteContentFragment.newInstance(2);
        senior = FavoriteContentFragment.newInstance(3);

        initViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 102 replays the request whose code arrives in the requestCode extra (-1 if
        // absent). Result 0 closes this screen.
        if (resultCode == 102) {
            repeatRequest(data.getIntExtra("requestCode", -1));
        } else if (resultCode == 0) {
            activity.finish();
        }
    }

    @Override
    public void response(String jsonString, int requestCode) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the button to its normal label and color, matching edit = false set in onPause.
        favorite_btn_edit.setText(R.string.favorite_home_edit);
        favorite_btn_edit.setTextColor(getResources().getColor(R.color.nav_switcher_text_default));
    }

    @Override
    protected void onPause() {
        super.onPause();
        edit = false;
    }

    @Override
    public void repeatRequest(int requestCode) {

    }

    @Override
    public void beforeLogin() {

    }

    /**
     * 初始化控件
     */
    private void initViews() {

        contentPager = (ViewPager) findViewById(R.id.favorite_pager);
        adapter = new GradeAdapter(getSupportFragmentManager());
        // A limit of 2 with three pages keeps every page held by the pager at once.
        contentPager.setOffscreenPageLimit(2);
        contentPager.setAdapter(adapter);

        indicator = (TabPageIndicator) findViewById(R.id.favorite_indicator);
        indicator.setViewPager(contentPager);

        // Grade types 1, 2 and 3 open tabs 0, 1 and 2. Any other value leaves the pager on the
        // first tab.
        if (application.getUserGradeType() == 1) {
            indicator.setCurrentItem(0);
        } else if (application.getUserGradeType() == 2) {
            indicator.setCurrentItem(1);
        } else if (application.getUserGradeType() == 3) {
            indicator.setCurrentItem(2);
        }
        btn_back = (ImageView) findViewById(R.id.favorite_btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        favorite_btn_edit = (TextView) findViewById(R.id.favorite_btn_edit);
        favorite_btn_edit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each tap flips edit, swaps the label and color between normal and editing, then
                // pushes the new state to every fragment.
                if (edit) {
                    edit = false;
                    favorite_btn_edit.setText(R.string.favorite_home_edit);
                    favorite_btn_edit.setTextColor(getResources().getColor(R.color.nav_switcher_text_default));
                } else {
                    edit = true;
                    favorite_btn_edit.setText(R.string.changebackground_netive);
                    favorite_btn_edit.setTextColor(getResources().getColor(R.color.favorite_btn_edit));
                }
                setEditStatus(edit);
            }
        });
    }

    /**
     * Sends the same status to all three grade fragments, whichever tab is showing.
     */
    private void setEditStatus(boolean status) {
        junior.setEditStatus(status);
        senior.setEditStatus(status);
        primary.setEditStatus(status);
    }


    class GradeAdapter extends FragmentPagerAdapter {

        GradeAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment = null;

            switch (i) {
                case 0:
                    fragment = primary;
                    break;
                case 1:
                    fragment = junior;
                    break;
                case 2:
                    fragment = senior;
                    break;
            }

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return gradesArray[position];
        }

        @Override
        public int getCount() {
            return gradesArray.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }

}

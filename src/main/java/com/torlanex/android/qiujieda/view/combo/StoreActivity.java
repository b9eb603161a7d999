/*
 * Hosts a tabbed store: a ViewPager fed by StorePagerAdapter with titles from the qjd_store_tabs
 * array, linked to a TabPageIndicator and opened on the tab index given by the Intent's type
 * extra. It closes when a login-cancel event arrives. When it was started from a push message, its
 * finish also launches MainTabActivity, which then comes up in place of the store.
 */
package com.torlanex.android.qiujieda.view.combo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.adapter.StorePagerAdapter;
import com.torlanex.android.qiujieda.event.EventLoginCancel;
import com.torlanex.android.qiujieda.view.MainTabActivity;
import com.torlanex.android.qiujieda.view.VolleyBaseFragmentActivity;
import com.zanlabs.widget.infiniteviewpager.indicator.TabPageIndicator;

import de.greenrobot.event.EventBus;

public class StoreActivity extends VolleyBaseFragmentActivity {

	private ImageView btn_back;
	private ViewPager contentPager;
	private StorePagerAdapter adapter;
	private TabPageIndicator indicator;

	private boolean from_push = false;

	/**
	 * Closes the store when login is cancelled; this goes through the overridden finish, so the
	 * push rule still applies.
	 */
	public void onEventMainThread(EventLoginCancel event) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);

		setContentView(R.layout.activity_store);
		int type = getIntent().getIntExtra("type", 0);
		from_push = getIntent().getBooleanExtra("pushmsg", false);

		btn_back = (ImageView) findViewById(R.id.btn_back);
		contentPager = (ViewPager) findViewById(R.id.pager);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);

		String[] titles = getResources().getStringArray(R.array.qjd_store_tabs);
		adapter = new StorePagerAdapter(getSupportFragmentManager(), titles);
		contentPager.setAdapter(adapter);
		indicator.setViewPager(contentPager);
		indicator.setCurrentItem(type);

		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * The store sends no requests of its own, so these callbacks are empty.
	 */
	@Override
	public void response(String payload, int requestCode) {

	}

	@Override
	public void repeatRequest(int requestCode) {

	}

	@Override
	public void beforeLogin() {

	}

	@Override
	public void finish() {
		if (from_push) {
			Intent intent = new Intent(activity, MainTabActivity.class);
			startActivity(intent);
		}
		super.finish();
	}
}

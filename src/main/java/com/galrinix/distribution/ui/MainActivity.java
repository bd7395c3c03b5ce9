/*
 * Main screen that hosts two embedded activities, merchants and stock, as pages of a swipeable
 * pager. Each is started through the LocalActivityManager, and its decor view becomes a page. Two
 * header tabs switch pages, and each page change updates the tab cursors and sends a broadcast. A
 * receiver for ACTION_LOADINGDATA jumps to the stock page; it is registered in initView and
 * removed in onDestroy. The title bar's right button opens settings on top of this screen. A
 * double back press within two seconds exits.
 */
package com.galrinix.distribution.ui;

import android.annotation.TargetApi;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrinix.distribution.R;
import com.galrinix.distribution.adaper.ViewPagerAdapter;
import com.galrinix.distribution.db.UserDb;
import com.galrinix.distribution.merchant.MerchantActivity;
import com.galrinix.distribution.receiver.BroadcastReceiverConfing;
import com.galrinix.distribution.setting.SettingActivity;
import com.galrinix.distribution.stock.NewStockActivity;
import com.galrinix.distribution.utils.ShortcutUtil;
import com.galrinix.distribution.view.TitleBar;
import com.galrinix.distribution.weight.CustomViewPager;
import com.yt.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.ECLAIR)
public class MainActivity extends ActivityGroup implements OnClickListener {
	private static final String Tag = MainActivity.class.getName();
	private TextView t1, t2;
	private TextView boldcursor1, boldcursor2;
	private CustomViewPager pager;
	private LinearLayout exlayout;

	/**
	 * Page order is 0 merchants, 1 stock; the tab listeners' indexes and onPageSelected's cases
	 * rely on it.
	 */
	private List<View> list;

	/**
	 * Time of the last back press that showed the exit hint; it starts at 0, so the first press
	 * always shows the hint.
	 */
	private long mkeyTime;

	private JumpTabBroadcast tabBroadcast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();
	}

	private void initView() {
		// Both branches remove the launcher shortcut. The stored flag only decides whether it is
		// set to true or a log line is written.
		if (!UserDb.isShortcut(this)) {
			ShortcutUtil.delShortcut(this);
			UserDb.saveShortcut(this, true);
		} else {
			ShortcutUtil.delShortcut(this);
			LogUtil.e(Tag, "快捷键已创建");
		}

		TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
		titleBar.setTitle(getResources().getString(R.string.app_name));
		titleBar.setRightBtnListener(this);
		titleBar.setRightBtnpicture(R.drawable.ic_setting_dismiss);
		// 初始化pager
		pager = (CustomViewPager) findViewById(R.id.pager);
		list = new ArrayList<View>();
		LocalActivityManager mLocalActivityManager = getLocalActivityManager();
		// Each embedded activity is keyed by its class name, and its whole window decor view is
		// used as the pager page.
		View view1 = mLocalActivityManager
				.startActivity(MerchantActivity.class.getName(),
						new Intent(this, MerchantActivity.class)).getDecorView();
		View view2 = mLocalActivityManager
				.startActivity(NewStockActivity.class.getName(),
						new Intent(this, NewStockActivity.class)).getDecorView();

		list.add(view1);
		list.add(view2);
		ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(list);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(new myOnCurrentItemListent());

		// 头标上的控件
		t1 = (TextView) findViewById(R.id.text1);
		t2 = (TextView) findViewById(R.id.text2);
		// Initial tab state for page 0 is set by hand, since the page listener reacts only to
		// changes.
		t1.setTextColor(getResources().getColor(R.color.white));
		boldcursor1 = (TextView) findViewById(R.id.boldcursor1);
		boldcursor2 = (TextView) findViewById(R.id.boldcursor2);
		boldcursor1.setVisibility(View.VISIBLE);
		boldcursor2.setVisibility(View.INVISIBLE);
		t1.setOnClickListener(new MyOnClickListener(0));
		t2.setOnClickListener(new MyOnClickListener(1));

		// 底部刷新条
		exlayout = (LinearLayout) findViewById(R.id.exlayout);
		// Kept in a field so onDestroy can unregister this exact receiver.
		tabBroadcast = new JumpTabBroadcast();
		registerReceiver(tabBroadcast, new IntentFilter(
				BroadcastReceiverConfing.ACTION_LOADINGDATA));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (tabBroadcast != null) {
			unregisterReceiver(tabBroadcast);
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btnRight:
			jumpActivityWithoutFinish(SettingActivity.class, null);
			break;
		}
	}

	private void showToast(String str) {
		Toast.makeText(this, str, 400).show();
	}

	/**
	 * Each tab gets its own listener holding a fixed page index.
	 */
	public class MyOnClickListener implements OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			pager.setCurrentItem(index);
		}

	}

	private class myOnCurrentItemListent implements
			ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			Intent intent = new Intent();
			switch (arg0) {
			case 0:
				t1.setTextColor(getResources().getColor(R.color.white));
				t2.setTextColor(getResources().getColor(R.color.white));
				boldcursor1.setVisibility(View.VISIBLE);
				boldcursor2.setVisibility(View.INVISIBLE);
				break;
			case 1:
				t1.setTextColor(getResources().getColor(R.color.white));
				t2.setTextColor(getResources().getColor(R.color.white));
				boldcursor1.setVisibility(View.INVISIBLE);
				boldcursor2.setVisibility(View.VISIBLE);
				intent.setAction(BroadcastReceiverConfing.ACTION_STOCK);
				break;
			case 2:
				t1.setTextColor(getResources().getColor(R.color.white));
				t2.setTextColor(getResources().getColor(R.color.white));
				boldcursor1.setVisibility(View.INVISIBLE);
				boldcursor2.setVisibility(View.INVISIBLE);
				break;
			}
			// Sent on every selection, but only page 1 gives the intent an action, namely
			// ACTION_STOCK; other pages send an intent without one.
			sendBroadcast(intent);
		}

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Worked example: a press at 10,000 ms shows the hint and stores 10,000. A press at
			// 11,500 ms (gap 1,500) finishes, while one at 12,500 ms (gap 2,500) shows the hint
			// again. Every back key-down is consumed; other events go to super.
			if ((System.currentTimeMillis() - mkeyTime) > 2000) {
				mkeyTime = System.currentTimeMillis();
				Toast.makeText(MainActivity.this, "再按一次，退出程序",
						Toast.LENGTH_SHORT).show();
			} else {
				finish();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Same transition as the login screen, but without finish, so back returns here.
	 */
	protected void jumpActivityWithoutFinish(Class<?> cls, Bundle args) {
		if (null != cls) {
			Intent intent = new Intent(getApplicationContext(), cls);
			if (args != null) {
				intent.putExtras(args);
			}
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * 跳转
	 */
	private class JumpTabBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			if (intent.getAction().equals(
					BroadcastReceiverConfing.ACTION_LOADINGDATA)) {
				// Selects the stock page; when this changes the page, onPageSelected also sends
				// ACTION_STOCK.
				pager.setCurrentItem(1);
			}
		}

	}
}

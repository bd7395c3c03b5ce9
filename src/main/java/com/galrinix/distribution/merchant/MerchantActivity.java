/*
 * Lists merchants for the current customer, filtered by the application-status flag and the search
 * text, and lets the user act on each row. A listSalerByCustomer task calls MerchantApi off the UI
 * thread. The reply arrives on listSalerByCustomerHandler, which fills the adapter and shares the
 * same list through GlobalBeen and NewStockActivity's adapter. Row actions from MerchantAdapter
 * come back as messages on ClickHandler, and an application's reply goes to applyHandler, which
 * reloads the list. A Runnable on handler re-posts itself every three minutes until onDestroy
 * removes it.
 */
package com.galrinix.distribution.merchant;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrinix.distribution.R;
import com.galrinix.distribution.adaper.MenuAdapter;
import com.galrinix.distribution.adaper.MerchantAdapter;
import com.galrinix.distribution.api.MerchantApi;
import com.galrinix.distribution.been.GlobalBeen;
import com.galrinix.distribution.been.MerchantBeen;
import com.galrinix.distribution.receiver.BroadcastReceiverConfing;
import com.galrinix.distribution.stock.NewStockActivity;
import com.galrinix.distribution.ui.BaseActivity;
import com.galrinix.distribution.view.PPCPopMenu;
import com.yt.log.LogUtil;

import java.util.ArrayList;

public class MerchantActivity extends BaseActivity implements View.OnClickListener {
	// 商家列表
	private ListView list;
	private MerchantAdapter adapter;
	private EditText etSearch;
	private String TAG = MerchantActivity.class.getName();
	// 表示申请类型 0:全部 1:未申请 2:已申请
	private int flag = 0;
	/**
	 * Starts empty and takes the search box text only when the search button is pressed, so
	 * editing the box alone changes nothing for later reloads.
	 */
	private String searchInfo = "";
	private Handler handler;
	/**
	 * 3 * 60 * 1000 = 180000 milliseconds, the delay between runs of reshRunnable.
	 */
	private int TIME = 3 * 60 * 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant);
		titleBar.setVisibility(View.GONE);
		initView();

	}

	/**
	 * 初始化view
	 */
	private void initView() {
		list = (ListView) findViewById(R.id.list);
		adapter = new MerchantAdapter(MerchantActivity.this, list);
		list.setAdapter(adapter);
		// Row actions inside the adapter are delivered to ClickHandler as messages whose what is 0
		// to 3.
		adapter.OnClickHandler(ClickHandler);
		etSearch = (EditText) findViewById(R.id.etSearch);
		Button btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(this);
		spinnerView();
		// 获取商家列表
		new listSalerByCustomer().execute();
		showLoading(MerchantActivity.this, true);
		ImageButton Expansion = (ImageButton) findViewById(R.id.Expansion);
		Expansion.setOnClickListener(this);
		// 定时刷新列表
		handler = new Handler();
		if (handler != null) {
			// The first run comes TIME ms after creation, and the runnable schedules each later
			// run itself.
			handler.postDelayed(reshRunnable, TIME);
		}
	}

	/**
	 * 设置下拉列表
	 */
	private void spinnerView() {
		final TextView type = (TextView) findViewById(R.id.type);
		final PPCPopMenu menu = new PPCPopMenu(this);
		final MenuAdapter adapter = new MenuAdapter(this);
		adapter.getFlagName(R.array.flag);
		menu.setMuneAdapter(adapter);
		type.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				menu.showAsDropDown(type);
			}
		});

		menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The label text decides the flag, so the strings in R.array.flag must match these
				// three exactly; any other label leaves flag unchanged.
				String flagName = (String) adapter.getItem(position);
				type.setText(flagName);
				menu.dismiss();
				if (flagName.equals("全部")) {
					flag = 0;
				} else if (flagName.equals("已申请")) {
					flag = 2;
				} else if (flagName.equals("未申请")) {
					flag = 1;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		int key = v.getId();
		switch (key) {
		case R.id.btnSearch:
			searchInfo = etSearch.getText().toString();
			new listSalerByCustomer().execute();
			break;
		case R.id.Expansion:
			// A layout that is INVISIBLE counts as not GONE, so this branch sets it to GONE.
			if (((RelativeLayout) findViewById(R.id.layout)).getVisibility() == View.GONE) {
				((RelativeLayout) findViewById(R.id.layout))
						.setVisibility(View.VISIBLE);
			} else {
				((RelativeLayout) findViewById(R.id.layout))
						.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取商家
	 */
	final class listSalerByCustomer extends AsyncTask<String, String, Void> {

		@Override
		protected Void doInBackground(String... params) {
			// customerId comes from BaseActivity. flag and searchInfo are read when the task runs,
			// not when it is created. The result is posted to listSalerByCustomerHandler, so the
			// task itself returns null.
			MerchantApi.getInstance(MerchantActivity.this).listSalerByCustomer(
					customerId, flag, searchInfo, MerchantActivity.this,
					listSalerByCustomerHandler);
			return null;
		}
	}

	/**
	 * Bound to the main Looper, so handleMessage runs on the UI thread and can update the adapter
	 * from whatever thread the API posts.
	 */
	private Handler listSalerByCustomerHandler = new Handler(
			Looper.getMainLooper()) {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// what 1 means success, with an ArrayList<MerchantBeen> in obj. Any other value shows
			// a retry hint.
			if (msg.what == 1) {
				ArrayList<MerchantBeen> list = (ArrayList<MerchantBeen>) msg.obj;
				adapter.getData(list);
				// The same list object is stored globally and handed to NewStockActivity's static
				// adapter once that screen has created one, so both screens show the same
				// merchants.
				GlobalBeen.LIST_STOCK_BEENS = list;
				if (NewStockActivity.salerAdapter != null) {
					NewStockActivity.salerAdapter.getData(list);
				}
			} else {
				showToast("数据加载失败，请点击收索重新加载");
			}
			// Runs on both branches, so the loading dialog is closed after every reply.
			dissmissLoading();
		}
	};
	/**
	 * 响应列表item点击事件
	 */
	private Handler ClickHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// what selects the row action: 0 applies to become a distributor, 1 opens details, 2
			// asks to place an order, and 3 expands a row. For 0 to 2, obj carries the row's
			// MerchantBeen.
			int code = msg.what;
			if (code == 0) {
				// 申请成为经销商
				MerchantBeen been = (MerchantBeen) msg.obj;
				// The reply goes to applyHandler, which shows it and reloads the list so the row
				// reflects the new state.
				MerchantApi.getInstance(MerchantActivity.this)
						.applyForDistribute(customerId, been.getSalerId(),
								been.getUserConfirm(), MerchantActivity.this,
								applyHandler);
			} else if (code == 1) {
				// 商家详细信息
				MerchantBeen been = (MerchantBeen) msg.obj;
				Bundle data = new Bundle();
				// DetailSalerActivity receives the merchant id and icon URL under these keys.
				data.putString("salerid", been.getSalerId());
				data.putString("iconUrl", been.getIconUrl());
				jumpActivityWithoutFinish(DetailSalerActivity.class, data);
			} else if (code == 2) {
				// 申请下单
				MerchantBeen been = (MerchantBeen) msg.obj;
				// Only merchants whose confirmation text equals 已认证 may order. The bean travels in
				// the "data" extra of an ACTION_LOADINGDATA broadcast, for any receiver registered
				// for that action.
				if (been.getConfirmInfo().equals("已认证")) {
					Intent intent = new Intent();
					intent.setAction(BroadcastReceiverConfing.ACTION_LOADINGDATA);
					intent.putExtra("data", been);
					sendBroadcast(intent);
				} else {
					showToast("该商家认证未通过，请先申请认证");
				}
			} else if (code == 3) {
				// arg1 is the position of the row to expand.
				int position = msg.arg1;
				adapter.expand(position);
				if (msg.arg2 == 4) {
					list.setSelection(130);
				}
			}
		}
	};
	private Handler applyHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj must be non-null here because toString is called on it.
			showToast(msg.obj.toString());
			new listSalerByCustomer().execute();
			showLoading(MerchantActivity.this, "重新数据列表");
		}
	};

	Runnable reshRunnable = new Runnable() {
		@Override
		public void run() {
			// Posting again first keeps the cycle at one run per TIME ms. Only removeCallbacks in
			// onDestroy stops it.
			handler.postDelayed(this, TIME);
			LogUtil.e(TAG, "每隔3分钟刷新一次界面");
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this, the self-posting runnable would keep firing after the activity is gone.
		handler.removeCallbacks(reshRunnable);
	}
}

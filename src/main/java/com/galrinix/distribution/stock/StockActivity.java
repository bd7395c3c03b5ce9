/*
 * Stock search screen: the user picks a merchant, a system category, a search field and a sort
 * order from drop-down menus, then loads the matching server page into an embedded WebView. The
 * menu listeners write the selections into salerId, sysCategoryID, searchFlagID and orderFlagID,
 * and the search button reads them. The merchant must come first. Choosing a new one clears the
 * category and asks StockApi for that merchant's categories, and the reply reaches Categoryhandler
 * on the main thread, which fills the category menu. The search does nothing but show a toast
 * until both a merchant and a category are set.
 */
package com.galrinix.distribution.stock;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrinix.distribution.R;
import com.galrinix.distribution.adaper.CategoryAdapter;
import com.galrinix.distribution.adaper.MenuAdapter;
import com.galrinix.distribution.adaper.SalerAdapter;
import com.galrinix.distribution.api.StockApi;
import com.galrinix.distribution.been.CategoryBeen;
import com.galrinix.distribution.been.GlobalBeen;
import com.galrinix.distribution.been.MerchantBeen;
import com.galrinix.distribution.db.UserDb;
import com.galrinix.distribution.ui.BaseActivity;
import com.galrinix.distribution.view.PPCPopMenu;
import com.galrinix.distribution.view.ProgressWebView;
import com.yt.log.LogUtil;

import java.util.ArrayList;

public class StockActivity extends BaseActivity implements View.OnClickListener {

	private ProgressWebView web;
	private CategoryAdapter categoryAdapter = null;
	public SalerAdapter salerAdapter;

	/**
	 * Code sent as searchFlag. It starts at 0 and changes only when a recognised menu label is
	 * picked.
	 */
	private int searchFlagID = 0;
	/**
	 * Code sent as orderFlag. It is 1 until a sort option is chosen.
	 */
	private int orderFlagID = 1;
	private String categoryId = "";// 内部用户自定义目录id
	private String salerId = "";// 商家的id
	private String sysCategoryID = "";// 系统类别id

	/**
	 * 搜索的关键字
	 */
	private EditText searchType = null;
	private String TAG = StockActivity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock);
		titleBar.setVisibility(View.GONE);  // 隐藏
		initView();
	}

	private void initView() {
		web = (ProgressWebView) findViewById(R.id.web);
		WebSettings webSettings = web.getSettings();
		// The transparent background lets the layout behind show through. The wide viewport plus
		// overview mode scale the page to the screen width, and a plain WebViewClient keeps link
		// clicks inside this WebView instead of opening a browser.
		web.setBackgroundColor(Color.TRANSPARENT);
		// 设置WebView可触摸放大缩小
		web.getSettings().setSupportZoom(true);
		web.getSettings().setBuiltInZoomControls(true);
		// 将图片调整到适合WebView的大小
		web.getSettings().setUseWideViewPort(true);
		webSettings.setUseWideViewPort(true); // 将图片调整到适合webview的大小
		webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
		webSettings.setJavaScriptEnabled(true);// 支持js
		web.setWebViewClient(new WebViewClient());
		categoryAdapter = new CategoryAdapter(this);
		final PPCPopMenu categoryMenu = new PPCPopMenu(this);
		final TextView category = (TextView) findViewById(R.id.category);

		categoryMenu.setMuneAdapter(categoryAdapter);
		category.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The menu still opens with no merchant chosen, but its adapter stays empty until
				// a merchant's categories arrive, so the toast tells the user why.
				categoryMenu.showAsDropDown(category);
				if (TextUtils.isEmpty(salerId))
					showToast("请选择商家");
			}
		});

		categoryMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CategoryBeen been = (CategoryBeen) categoryAdapter.getItem(position);
				category.setText(been.getName());
				categoryMenu.dismiss();
				sysCategoryID = been.getId();
			}
		});

		final TextView saler = (TextView) findViewById(R.id.saler);
		final PPCPopMenu salerMenu = new PPCPopMenu(this);
		salerAdapter = new SalerAdapter(this);
		salerAdapter.getData(GlobalBeen.LIST_STOCK_BEENS);
		salerMenu.setMuneAdapter(salerAdapter);
		saler.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				salerMenu.showAsDropDown(saler);

			}
		});
		salerMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MerchantBeen been = (MerchantBeen) salerAdapter.getItem(position);
				// Categories are reloaded only when the picked merchant's name differs from the
				// current label, so picking the same merchant again keeps the chosen category.
				// This check must run before the label is overwritten below.
				if(!been.getName().equals(saler.getText().toString())){
					category.setText("");
					sysCategoryID = "";
					StockApi.getInstance(StockActivity.this).listSysCategory(been.getSalerId(), StockActivity.this,
							Categoryhandler);
					// Categoryhandler clears the loading indicator on both success and failure.
					showLoading(StockActivity.this,true);
				}
				saler.setText(been.getName());
				salerMenu.dismiss();
				salerId = been.getSalerId();

			}
		});

		final TextView searchFlag = (TextView) findViewById(R.id.searchFlag);
		final PPCPopMenu searchFlagMenu = new PPCPopMenu(this);
		final MenuAdapter searchFlagAdapter = new MenuAdapter(this);
		searchFlagAdapter.getFlagName(R.array.searchFlag);
		searchFlagMenu.setMuneAdapter(searchFlagAdapter);
		searchFlag.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				searchFlagMenu.showAsDropDown(searchFlag);

			}
		});
		searchFlagMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String flagSearchName = (String) searchFlagAdapter.getItem(position);
				searchFlag.setText(flagSearchName);
				searchFlagMenu.dismiss();
				// Labels are matched as literal strings. Any other label leaves searchFlagID
				// unchanged.
				if (flagSearchName.equals("货号"))
					searchFlagID = 0;
				else if (flagSearchName.equals("名称"))
					searchFlagID = 1;
			}
		});

		final TextView orderby = (TextView) findViewById(R.id.orderby);
		final PPCPopMenu orderbyMenu = new PPCPopMenu(this);
		final MenuAdapter orderbyAdapter = new MenuAdapter(this);
		orderbyAdapter.getFlagName(R.array.orderFlag);
		orderbyMenu.setMuneAdapter(orderbyAdapter);
		orderby.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				orderbyMenu.showAsDropDown(orderby);
			}
		});
		orderbyMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String orderbyName = (String) orderbyAdapter.getItem(position);
				orderby.setText(orderbyName);
				orderbyMenu.dismiss();
				// Same literal matching: only these two labels change orderFlagID.
				if (orderbyName.equals("按货号"))
					orderFlagID = 0;
				else if (orderbyName.equals("按名称"))
					orderFlagID = 1;
			}
		});
		Button btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(this);
		searchType = (EditText) findViewById(R.id.searchType);

		ImageButton Expansion = (ImageButton) findViewById(R.id.Expansion);
		Expansion.setOnClickListener(this);
	}

	@Override
	@SuppressLint("NewApi")
	public void onClick(View view) {
		int key = view.getId();
		switch (key) {
		case R.id.btnSearch:
			String searchName = searchType.getText().toString();
			String verifyCode = UserDb.getVerifyCode(this);

			// Both checks return before the URL is built, so no page is loaded without a merchant
			// and a category.
			if (TextUtils.isEmpty(salerId)) {
				showToast("请选择商家");
				return;
			}
			if (TextUtils.isEmpty(sysCategoryID)) {
				showToast("请选择类别");
				return;
			}

			// The host comes from the system property when it is set, otherwise from the default.
			// Only the search text is percent-encoded. For example, merchant 12, category 3, flag
			// 0, text "a b" and order 1 give salerId=12, sysCategoryId=3, searchFlag=0,
			// searchInfo=a%20b, orderFlag=1.
			String url = System.getProperty("distribution.web.host", "http://203.0.113.10:8090") + "/aft_api/listProductStock.jsp?verifyCode=" + verifyCode + "&categoryId="
					+ categoryId + "&salerId=" + salerId + "&customerId="+customerId+"&sysCategoryId="+ sysCategoryID + "&searchFlag="
					+ searchFlagID + "&searchInfo=" + Uri.encode(searchName) + "&orderFlag=" + orderFlagID;
			LogUtil.e(TAG, "url == " + url);
			web.loadUrl(url);
			break;
		case R.id.Expansion:
			// The two filter panels toggle together. If both are hidden, both are shown; otherwise
			// both are hidden, which also brings them back in step if only one was visible.
			if (((RelativeLayout) findViewById(R.id.layout)).getVisibility() == View.GONE
					&& ((RelativeLayout) findViewById(R.id.layout1)).getVisibility() == View.GONE) {

				((RelativeLayout) findViewById(R.id.layout)).setVisibility(View.VISIBLE);

				((RelativeLayout) findViewById(R.id.layout1)).setVisibility(View.VISIBLE);
			} else {
				((RelativeLayout) findViewById(R.id.layout)).setVisibility(View.GONE);
				((RelativeLayout) findViewById(R.id.layout1)).setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Bound to the main looper, so the adapter update and the toast run on the UI thread whichever
	 * thread posts the reply. A what of 1 means obj holds the category list; any other value means
	 * obj is a message to show.
	 */
	private Handler Categoryhandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				ArrayList<CategoryBeen> list = (ArrayList<CategoryBeen>) msg.obj;
				categoryAdapter.getData(list);
			} else {
				showToast(msg.obj.toString());
			}
			dissmissLoading();
		};
	};
	private Handler StockHtmlhandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
		};
	};
}

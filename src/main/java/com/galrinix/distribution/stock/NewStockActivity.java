/*
 * Stock lookup screen: the user picks a merchant, then a system category, then a subcategory, and
 * the matching product stock is fetched page by page through StockApi. Each request's reply comes
 * back as a Message on a main-looper Handler: sysCategoryhandler fills the system category menu,
 * CategoryHandler fills the subcategory menu, and stockHandler appends products to lists and
 * builds one row per product, with its size quantities, inside the group layout. The selections,
 * paging and clear flags are shared fields; each request reads them when it runs. So callers set
 * pageIndex, pagesize and isClear around each query. A local broadcast can preselect a merchant,
 * which then auto-selects its first system category and loads stock.
 */
package com.galrinix.distribution.stock;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrinix.distribution.R;
import com.galrinix.distribution.adaper.CategoryAdapter;
import com.galrinix.distribution.adaper.NewStockAdapter;
import com.galrinix.distribution.adaper.SalerAdapter;
import com.galrinix.distribution.api.StockApi;
import com.galrinix.distribution.been.CategoryBeen;
import com.galrinix.distribution.been.GlobalBeen;
import com.galrinix.distribution.been.MerchantBeen;
import com.galrinix.distribution.been.SizeBeen;
import com.galrinix.distribution.been.StockBeen;
import com.galrinix.distribution.db.UserDb;
import com.galrinix.distribution.receiver.BroadcastReceiverConfing;
import com.galrinix.distribution.ui.BaseActivity;
import com.galrinix.distribution.utils.SyncImageLoader;
import com.galrinix.distribution.utils.SyncImageLoader.OnImageLoadListener;
import com.galrinix.distribution.view.PPCPopMenu;
import com.galrinix.distribution.view.PullToRefreshView;
import com.galrinix.distribution.view.PullToRefreshView.OnFooterRefreshListener;
import com.galrinix.distribution.view.PullToRefreshView.OnHeaderRefreshListener;
import com.yt.log.LogUtil;

import java.util.ArrayList;

public class NewStockActivity extends BaseActivity implements OnClickListener,
		OnItemClickListener, OnHeaderRefreshListener, OnFooterRefreshListener {
	/**
	 * Labels of the subcategory and system category pickers; their text is also compared with a
	 * tapped item's name to tell whether the choice changed.
	 */
	private TextView category, syscategory;
	private LoadingdataReceiver receiver;// 加载基础数据广播
	public ListView list;
	/**
	 * Feeds the merchant drop-down from GlobalBeen.LIST_STOCK_BEENS, set up in initView.
	 */
	public static SalerAdapter salerAdapter = null;
	private SyncImageLoader asyncImageLoader;
	private PullToRefreshView mPullToRefreshView;
	private CategoryAdapter syscategoryAdapter = null;
	private CategoryAdapter categoryAdapter = null;
	private LinearLayout group;
	/**
	 * Passed unchanged to listProductStock; no code here changes it from 0, and the same holds for
	 * orderFlagID.
	 */
	private int searchFlagID = 0;
	private int orderFlagID = 0;
	/**
	 * Ids of the current subcategory, merchant and system category; an empty string means nothing
	 * is selected, and the search button refuses to query while salerId or sysCategoryID is empty.
	 */
	private String categoryId = "";
	private String salerId = "";
	private String sysCategoryID = "";
	private EditText searchType = null;
	private String TAG = NewStockActivity.class.getName();
	/**
	 * True only after a LoadingdataReceiver broadcast; it makes sysCategoryhandler pick the first
	 * system category and load stock on its own, and a manual merchant choice sets it back to
	 * false.
	 */
	private boolean isLodingdata = false;
	private int pageIndex = 1;// 当前第几页
	private int pagesize = 20;// 每页显示多少条數據
	/**
	 * Fresh queries and header refresh set it to true so stockHandler replaces the shown rows;
	 * footer refresh sets it to false so the next page is appended.
	 */
	private boolean isClear = false;// 是否清空
	/**
	 * Every product loaded since the last clear, across pages; the detail screen receives this
	 * whole list.
	 */
	private ArrayList<StockBeen> lists = new ArrayList<StockBeen>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newstock);
		// Must be assigned before initView, which builds NewStockAdapter on this ListView.
		this.list = (ListView) findViewById(R.id.list);
		initView();

	}

	private NewStockAdapter adapter;

	/**
	 * Wires the three pop-up pickers, the search and expand buttons, the scroll-driven image
	 * loading, the broadcast receiver and the pull-to-refresh callbacks.
	 */
	private void initView() {
		titleBar.setVisibility(View.GONE);
		final TextView saler = (TextView) findViewById(R.id.saler);
		final PPCPopMenu salerMenu = new PPCPopMenu(this);
		salerAdapter = new SalerAdapter(this);
		salerAdapter.getData(GlobalBeen.LIST_STOCK_BEENS);
		salerMenu.setMuneAdapter(salerAdapter);
		saler.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view)
			{
				salerMenu.showAsDropDown(saler);
			}
		});
		salerMenu.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				MerchantBeen been = (MerchantBeen) salerAdapter
						.getItem(position);
				// Only a different merchant triggers a reload: it fetches that merchant's system
				// categories, wipes the shown rows and resets the subcategory to all. Clearing
				// isLodingdata stops sysCategoryhandler from auto-selecting a category for this
				// manual choice.
				if (!been.getName().equals(saler.getText().toString()))
				{
					// The task takes the merchant id from the tapped item itself, because salerId
					// is only updated a few lines below.
					new sysCategoryAsync().execute(been);
					group.removeAllViews();
					isLodingdata = false;
					showLoading(NewStockActivity.this, true);
					 category.setText("全部");
					 categoryId="";
				}
				saler.setText(been.getName());
				salerMenu.dismiss();
				salerId = been.getSalerId();
			}
		});
		// 系统分类
		syscategoryAdapter = new CategoryAdapter(this);
		final PPCPopMenu sysCategoryMenu = new PPCPopMenu(this);
		this.syscategory = (TextView) findViewById(R.id.syscategory);
		sysCategoryMenu.setMuneAdapter(syscategoryAdapter);
		syscategory.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view)
			{
				sysCategoryMenu.showAsDropDown(syscategory);
				// The menu is still shown when no merchant is chosen; the toast only prompts for
				// one.
				if (TextUtils.isEmpty(salerId))
				{
					showToast("请选择商家");
				}
			}
		});
		sysCategoryMenu.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				CategoryBeen been = (CategoryBeen) syscategoryAdapter
						.getItem(position);

				// A new system category drops the old subcategory rows and selects the synthetic
				// all entry, id "0", that CategoryHandler puts first. Subcategories are refetched
				// even when the same name is tapped again.
				if (!been.getName().equals(syscategory.getText().toString()
						.trim()))
				{
					group.removeAllViews();
					category.setText("全部");
					categoryId = "0";
				}

				syscategory.setText(been.getName());
				sysCategoryMenu.dismiss();
				sysCategoryID = been.getId();
				new categoryAsync().execute();
			}
		});
		// 子分类
		categoryAdapter = new CategoryAdapter(this);
		final PPCPopMenu categoryMenu = new PPCPopMenu(this);
		categoryMenu.setMuneAdapter(categoryAdapter);
		this.category = (TextView) findViewById(R.id.category);
		category.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view)
			{
				categoryMenu.showAsDropDown(category);
				if (TextUtils.isEmpty(sysCategoryID))
				{
					showToast("请选择类别");
				}
			}
		});
		categoryMenu.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				CategoryBeen been = (CategoryBeen) categoryAdapter
						.getItem(position);

				// Picking a subcategory runs a fresh first-page query at once, with the current
				// search text and no check that a merchant is set.
				category.setText(been.getName());
				categoryId = been.getId();
				categoryMenu.dismiss();
				pageIndex = 1;
				pagesize = 20;
				String searchName = searchType.getText().toString();
				new stockAsync().execute(searchName);
				// Setting isClear after execute still works, since stockHandler runs on the main
				// looper and cannot handle the reply before this click callback returns.
				isClear = true;
				showLoading(NewStockActivity.this, "查询数据中");
			}
		});
		Button btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(this);
		searchType = (EditText) findViewById(R.id.searchType);
		final ImageButton Expansion = (ImageButton) findViewById(R.id.Expansion);
		Expansion.setOnClickListener(this);
		this.adapter = new NewStockAdapter(this, list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		list.setOnScrollListener(onScrollListener);
		asyncImageLoader = new SyncImageLoader();
		group = (LinearLayout) findViewById(R.id.group);
		receiver = new LoadingdataReceiver();
		IntentFilter filter = new IntentFilter(
				BroadcastReceiverConfing.ACTION_LOADINGDATA);
		// RECEIVER_NOT_EXPORTED exists only from API 33, so older versions register with the
		// two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			registerReceiver(receiver, filter);
		}
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Pairs with the registration in initView.
		if (receiver != null)
		{
			unregisterReceiver(receiver);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View view)
	{
		int key = view.getId();
		switch (key)
		{
			case R.id.btnSearch:// 查询
				String searchName = searchType.getText().toString();
				UserDb.getVerifyCode(NewStockActivity.this);
				// A query needs a merchant and a system category; the subcategory may stay empty.
				if (TextUtils.isEmpty(salerId))
				{
					showToast("请选择商家");
					return;
				}
				if (TextUtils.isEmpty(sysCategoryID))
				{
					showToast("请选择类别");
					return;
				}
				// Restarts paging at page 1 with 20 rows, which undoes any enlarged size left by a
				// header refresh.
				pageIndex = 1;
				pagesize = 20;
				new stockAsync().execute(searchName);
				isClear = true;
				showLoading(NewStockActivity.this, "查询数据中");
				break;
			case R.id.Expansion:// 展开
				RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.layout);
				RelativeLayout relativeLayout1 = (RelativeLayout) findViewById(R.id.layout1);
				// Both panels are shown only when both are hidden; any other state hides both. If
				// one is visible and one hidden, a tap hides both.
				if (relativeLayout.getVisibility() == View.GONE
						&& relativeLayout1.getVisibility() == View.GONE)
				{
					relativeLayout.setVisibility(View.VISIBLE);
					relativeLayout1.setVisibility(View.VISIBLE);
				}
				else
				{
					relativeLayout.setVisibility(View.GONE);
					relativeLayout1.setVisibility(View.GONE);
				}
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{

	}

	/**
	 * Locks the image loader while the list is dragged or flung; loadImage unlocks it once
	 * scrolling is idle.
	 */
	OnScrollListener onScrollListener = new OnScrollListener() {
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState)
			{
			// 当不滚动时
				case OnScrollListener.SCROLL_STATE_IDLE:
					LogUtil.e(NewStockAdapter.class.getName(),
							"SCROLL_STATE_IDLE");
					loadImage();
					break;
				// 正在滚动时
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					asyncImageLoader.lock();
					break;
				// 惯性滑动时
				case OnScrollListener.SCROLL_STATE_FLING:
					LogUtil.e(NewStockAdapter.class.getName(),
							"SCROLL_STATE_FLING");
					asyncImageLoader.lock();
					break;
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	/**
	 * Limits loading to the visible range, clamped to the adapter's last index. With positions 15
	 * to 20 visible and 18 items, the range is 15 to 17; with an empty adapter, end becomes -1.
	 */
	public void loadImage() {
		// 开始位置
		int start = list.getFirstVisiblePosition();
		// 结束位置
		int end = list.getLastVisiblePosition();
		if (end >= adapter.getCount())
		{
			end = adapter.getCount() - 1;
		}
		asyncImageLoader.setLoadLimit(start, end);
		asyncImageLoader.unlock();
	}

	/**
	 * On success it finds the list row tagged with the Integer position; on error it finds the row
	 * tagged with that position's StockBeen and shows the no-image drawable.
	 */
	SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {

		@Override
		public void onImageLoad(Integer position, Drawable drawable)
		{
			View view = list.findViewWithTag(position);
			if (view != null)
			{

				ImageView iv = (ImageView) view.findViewById(R.id.picture);
				iv.setImageDrawable(drawable);
			}
		}

		@Override
		public void onError(Integer position)
		{
			StockBeen model = (StockBeen) adapter.getItem(position);
			View view = list.findViewWithTag(model);
			if (view != null)
			{
				ImageView iv = (ImageView) view.findViewById(R.id.picture);
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_noupload));
			}
		}
	};

	/**
	 * stockHandler hides the footer when a reply had fewer than 20 rows, so a hidden footer means
	 * no more pages. Otherwise the next page is requested and appended.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view)
	{
		// 上拉
		if (mPullToRefreshView.getFooterVisibility() == View.GONE)
		{
			stop();
			showToast("已全部加载完");
		}
		else
		{
			isClear = false;
			pageIndex++;
			String searchName = searchType.getText().toString();
			StockApi.getInstance(NewStockActivity.this).listProductStock(
					pageIndex, pagesize, categoryId, salerId, customerId,
					sysCategoryID, searchName, searchFlagID, orderFlagID,
					NewStockActivity.this, stockHandler);
		}

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view)
	{
		// 下拉
		isClear = true;
		// Reloads everything shown so far in one request: with pageIndex 3 and pagesize 20 it asks
		// for page 1 with 60 rows, then replaces the list because isClear is true.
		pagesize = pageIndex * pagesize;
		pageIndex = 1;
		String searchName = searchType.getText().toString();
		StockApi.getInstance(NewStockActivity.this).listProductStock(1,
				pagesize, categoryId, salerId, customerId, sysCategoryID,
				searchName, searchFlagID, orderFlagID, NewStockActivity.this,
				stockHandler);
	}

	/**
	 * Ends both pull animations; called when a stock reply arrives and when no further page
	 * exists.
	 */
	private void stop() {
		mPullToRefreshView.onHeaderRefreshComplete();
		mPullToRefreshView.onFooterRefreshComplete();
	}

	/**
	 * 库存查詢异步请求
	 * 
	 */
	private class stockAsync extends AsyncTask<String, String, String> {
		/**
		 * Reads the paging and selection fields as they stand when the task runs; the result comes
		 * back through stockHandler, so the return value carries nothing.
		 */
		@Override
		protected String doInBackground(String... params)
		{
			String searchName = params[0];
			StockApi.getInstance(NewStockActivity.this).listProductStock(
					pageIndex, pagesize, categoryId, salerId, customerId,
					sysCategoryID, searchName, searchFlagID, orderFlagID,
					NewStockActivity.this, stockHandler);
			return null;
		}

	}

	/**
	 * 子分类
	 * 
	 * 
	 */
	private class categoryAsync extends AsyncTask<MerchantBeen, String, String> {
		@Override
		protected String doInBackground(MerchantBeen... params)
		{
			// Uses the salerId and sysCategoryID fields rather than the task argument; results go
			// to CategoryHandler.
			StockApi.getInstance(NewStockActivity.this).listProductCategory(
					salerId, sysCategoryID, CategoryHandler, NewStockActivity.this);
			return null;
		}
	}

	/**
	 * 系统分类
	 * 
	 * 
	 */
	private class sysCategoryAsync extends
			AsyncTask<MerchantBeen, String, String> {

		@Override
		protected String doInBackground(MerchantBeen... params)
		{
			MerchantBeen been = params[0];
			// Uses the merchant passed in, so it does not depend on salerId already being updated;
			// results go to sysCategoryhandler.
			StockApi.getInstance(NewStockActivity.this).listSysCategory(
					been.getSalerId(), NewStockActivity.this, sysCategoryhandler);
			return null;
		}
	}

	/**
	 * 反回库存查询分页数据
	 */
	private Handler stockHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg)
		{
			// what == 1 carries an ArrayList of StockBeen; any other value is treated as a failed
			// load.
			if (msg.what == 1)
			{
				final ArrayList<StockBeen> beens = (ArrayList<StockBeen>) msg.obj;
				if (isClear)
				{
					group.removeAllViews();
					lists.clear();
				}
				lists.addAll(beens);
				adapter.getData(lists);
				// Compares this reply's size with 20, not with pagesize. A reply of 20 rows shows
				// the footer for another page, while 7 rows hides it.
				if (beens.size() >= 20)
				{
					mPullToRefreshView.setFooterVisible(true);
				}
				else
				{
					mPullToRefreshView.setFooterVisible(false);
				}
				for (int i = 0; i < beens.size(); i++)
				{
					final StockBeen been = beens.get(i);
					View v = View.inflate(NewStockActivity.this,
							R.layout.newstock_item_layout, null);
					// The row view is tagged with its product so the image error callback can find
					// it through group.findViewWithTag.
					v.setTag(been);
					final LinearLayout layout = (LinearLayout) v
							.findViewById(R.id.layout);
					final TextView name = (TextView) v.findViewById(R.id.name);

					// Product number and name in black, then the color name in blue, separated by
					// non-breaking spaces.
					name.setText(Html.fromHtml("<font color=\"#000000\">"
							+ been.getProductNo()
							+ "</font>&nbsp&nbsp<font color=\"#000000\">"
							+ been.getProductName()
							+ "</font>&nbsp&nbsp<font color=\"#5CACEE\">"
							+ been.getColorName() + "</font>"));
					final ImageView picture = (ImageView) v
							.findViewById(R.id.picture);
					// Tags the size container with the index i, which is also the key given to the
					// image loader, so the success callback can find it by position.
					layout.setTag(i);
					if (!been.getImageUrl().equals(""))
					{
						asyncImageLoader.loadImage(i, been.getImageUrl(),
								new OnImageLoadListener() {

									@Override
									public void onImageLoad(Integer position,
											Drawable drawable)
									{
										View view = layout.findViewWithTag(position);
										// The drawable is always set on this row's captured
										// picture view; the tag lookup below sets it a second time
										// when it finds a match.
										picture.setImageDrawable(drawable);

										LogUtil.e(TAG, "picture显示图片");
										if (view != null)
										{
											ImageView iv = (ImageView) view
													.findViewById(R.id.picture);
											if (iv != null)
											{
												iv.setImageDrawable(drawable);
											}
											else
											{
												LogUtil.e(TAG, "iv为空");
											}
										}
										else
										{
											LogUtil.e(TAG, "view为空");
										}

									}

									@Override
									public void onError(Integer position)
									{
										// position is the index within this reply's beens, which
										// is the key passed to loadImage.
										StockBeen model = beens.get(position);
										View view = group.findViewWithTag(model);
										if (view != null)
										{
											ImageView iv = (ImageView) view
													.findViewById(R.id.picture);
											iv.setImageDrawable(getResources()
													.getDrawable(
															R.drawable.ic_noupload));

										}

									}
								});
					}
					else
					{
						picture.setImageDrawable(getResources().getDrawable(
								R.drawable.ic_noupload));
					}
					picture.setOnClickListener(new OnClickListener() {

						@SuppressLint("NewApi")
						@Override
						public void onClick(View v)
						{
							// x becomes the product's index in lists by equals; the detail screen
							// opens only when a large image URL exists.
							int x = 0;
							if (!been.getBigImageUrl().equals(""))
							{
								for (StockBeen ben : lists)
								{
									if (ben.equals(been))
									{
										break;
									}
									x++;
								}
								Intent intent = new Intent();
								intent.setClass(NewStockActivity.this,
										ProductdetailActivity.class);
								intent.putExtra("position", x);
								intent.putExtra("data", lists);
								startActivity(intent);
								overridePendingTransition(R.anim.in_from_right,
										R.anim.out_to_left);
							}
							else
							{
								showToast("当前产品无图像");
							}
						}
					});
					ArrayList<SizeBeen> sizeList = been.getSizeList();
					layout.removeAllViews();
					for (int j = 0; j < sizeList.size(); j++)
					{
						SizeBeen ben = sizeList.get(j);
						View vs = View.inflate(NewStockActivity.this,
								R.layout.size_item_layout, null);
						TextView size = (TextView) vs.findViewById(R.id.size);
						size.setText(ben.getName());
						// A zero quantity shows as blank; quantity 5 shows as "5".
						if (ben.getQuality() == 0)
						{
							TextView quilte = (TextView) vs
									.findViewById(R.id.quilte);
							quilte.setText("");
						}
						else
						{
							TextView quilte = (TextView) vs
									.findViewById(R.id.quilte);
							quilte.setText(ben.getQuality() + "");

						}
						if (j == 0)
						{
							LinearLayout l = (LinearLayout) vs
									.findViewById(R.id.l);
							l.setVisibility(View.GONE);
						}
						else
						{
							LinearLayout l = (LinearLayout) vs
									.findViewById(R.id.l);
							l.setVisibility(View.GONE);
						}
						layout.addView(vs);
					}
					group.addView(v);
				}
			}
			else
			{
				showToast("数据加载失败，请点击收索重新加载");
			}
			// Runs on both success and failure, so the loading dialog and pull animations always
			// end.
			dissmissLoading();
			stop();
		}
	};

	private Handler sysCategoryhandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg)
		{

			if (msg.what == 1)
			{
				String name = syscategory.getText().toString();

				ArrayList<CategoryBeen> list = (ArrayList<CategoryBeen>) msg.obj;

				// If the currently shown system category still exists for this merchant, its
				// subcategories are refetched. Otherwise the system category and subcategory
				// selections are cleared.
				boolean flag = true;
				for (CategoryBeen been : list)
				{
					if (been.getName().equals(name))
					{
						new categoryAsync().execute();
						flag = false;
						break;
					}
				}
				if (flag)
				{
					syscategory.setText("");
					sysCategoryID = "";
					category.setText("");
					categoryId = "";
				}
				// In broadcast-driven loading, the first system category is picked and both its
				// subcategories and the first stock page are requested. An empty list skips this
				// and just dismisses loading.
				if (isLodingdata && !list.isEmpty())
				{
					String searchName = searchType.getText().toString();
					CategoryBeen ben = list.get(0);
					syscategory.setText(ben.getName());
					sysCategoryID = ben.getId();
					StockApi.getInstance(NewStockActivity.this).listProductCategory(
							salerId, sysCategoryID, CategoryHandler,
							NewStockActivity.this);
					new stockAsync().execute(searchName);
					showLoading(NewStockActivity.this, "查询数据中");
				}
				else
				{
					dissmissLoading();
				}

				syscategoryAdapter.getData(list);
			}
			else
			{
				// On failure msg.obj holds the message to show.
				String msgs = msg.obj.toString();
				showToast(msgs);
				dissmissLoading();
			}
		}
	};

	/**
	 * 反回子分类数据
	 */
	private Handler CategoryHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 1)
			{

				ArrayList<CategoryBeen> list = (ArrayList<CategoryBeen>) msg.obj;
				// Prepends an all entry with id "0" so the subcategory menu can go back to no
				// subcategory filter.
				CategoryBeen been = new CategoryBeen();
				been.setId("0");
				been.setName("全部");
				ArrayList<CategoryBeen> lists = new ArrayList<CategoryBeen>();
				lists.add(been);
				lists.addAll(list);
				categoryAdapter.getData(lists);
			}
			else
			{
				String msgs = msg.obj.toString();
				showToast(msgs);
			}

		}
	};

	/**
	 * Handles ACTION_LOADINGDATA: it takes the MerchantBeen in the "data" extra as the selected
	 * merchant, resets paging and starts loading system categories with isLodingdata set. The
	 * handler then chains to the first category's stock.
	 */
	private class LoadingdataReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent)
		{

			if (intent.getAction()
					.equals(BroadcastReceiverConfing.ACTION_LOADINGDATA))
			{
				MerchantBeen been = (MerchantBeen) intent
						.getSerializableExtra("data");
				salerId = been.getSalerId();
				TextView saler = (TextView) findViewById(R.id.saler);
				saler.setText(been.getName());
				new sysCategoryAsync().execute(been);
				isLodingdata = true;
				pageIndex = 1;
				pagesize = 20;
				showLoading(NewStockActivity.this, "加载数据");
			}
		}
	}

}

/*
 * Tests the stock screen: choosing merchant, system category and category from drop-downs,
 * searching, paging with pull gestures, an order for a merchant without categories, and opening a
 * product's pictures. Drop-downs are read through the app's latest popup window, rows are turned
 * into strings by row, and gestures are built from raw MotionEvents by drag. Most tests start from
 * search, which first loads zhangsan's merchants through MerchantActivity and waits until
 * GlobalBeen.LIST_STOCK_BEENS is set.
 */
package com.galrinix.distribution.stock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrinix.distribution.Host;
import com.galrinix.distribution.R;
import com.galrinix.distribution.been.GlobalBeen;
import com.galrinix.distribution.been.MerchantBeen;
import com.galrinix.distribution.merchant.MerchantActivity;
import com.galrinix.distribution.receiver.BroadcastReceiverConfing;
import com.galrinix.distribution.view.HackyViewPager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewStockActivityTest {

	/** Opens the drop-down of that view and gives the items it shows, once they have arrived. */
	static List<String> menu(View anchor) throws Exception {
		anchor.performClick();
		// The popup opens on the click, but its items may come from the server later, hence the
		// wait for a non-empty adapter.
		ListView items = items();
		Host.idleUntil(() -> items.getAdapter().getCount() > 0);
		List<String> names = new ArrayList<String>();
		// Each row is built through getView with no recycled view, so every item is read,
		// including those the list has not laid out.
		for (int i = 0; i < items.getAdapter().getCount(); i++)
			names.add(text(items.getAdapter().getView(i, null, items), R.id.flagName));
		return names;
	}

	static ListView items() {
		// Always the most recent popup of the application, so it must be called right after the
		// drop-down it should read has opened.
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listView);
	}

	/** Picks that item of the drop-down last opened. */
	static void pick(int position) {
		items().performItemClick(null, position, position);
	}

	static String text(View view, int id) {
		// Non-breaking spaces become plain spaces, so expected strings such as "D001  碎花雪纺连衣裙" can
		// be written with ordinary spaces.
		return ((TextView) view.findViewById(id)).getText().toString().replace('\u00a0', ' ');
	}

	/** zhangsan's merchants as the merchant tab loads them. */
	static void merchantsLoaded() throws Exception {
		Host.login("zhangsan", "123456");
		// Building the merchant screen alone is enough to load the merchant list that the stock
		// screen's menu uses.
		Robolectric.buildActivity(MerchantActivity.class).setup();
		Host.idleUntil(() -> GlobalBeen.LIST_STOCK_BEENS != null);
	}

	/** The stock tab after a search of s1's system category at that place in its menu. */
	private static NewStockActivity search(int sysCategory) throws Exception {
		merchantsLoaded();
		NewStockActivity screen = Robolectric.buildActivity(NewStockActivity.class).setup().get();
		View btnSearch = screen.findViewById(R.id.btnSearch);
		btnSearch.performClick();
		// A search with no merchant chosen only shows a prompt.
		assertEquals("请选择商家", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("杭州春风服饰", "广州南风鞋业", "上海东方童装"), menu(screen.findViewById(R.id.saler)));
		pick(0);
		btnSearch.performClick();
		// With a merchant but no system category, the prompt asks for a category.
		assertEquals("请选择类别", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("女装", "配饰"), menu(screen.findViewById(R.id.syscategory)));
		pick(sysCategory);
		// The category menu is only opened and checked, not picked; the search below still runs.
		// Position 0 (女装) offers 全部, T恤 and 连衣裙, position 1 (配饰) offers 全部 and 围巾.
		assertEquals(sysCategory == 0 ? List.of("全部", "T恤", "连衣裙") : List.of("全部", "围巾"),
				menu(screen.findViewById(R.id.category)));
		btnSearch.performClick();
		ViewGroup group = (ViewGroup) screen.findViewById(R.id.group);
		// Returns once the first rows are in the group, so callers can count them or wait for
		// more.
		Host.idleUntil(() -> group.getChildCount() > 0);
		return screen;
	}

	/** A row of the list: number, name and colour, then each size with its quantity. */
	private static String row(View row) {
		// Starts with the name field, then adds " size:quantity" for each size cell; an empty
		// quantity gives, for example, "L:".
		StringBuilder out = new StringBuilder(text(row, R.id.name));
		ViewGroup sizes = (ViewGroup) row.findViewById(R.id.layout);
		for (int i = 0; i < sizes.getChildCount(); i++)
			out.append(" ").append(text(sizes.getChildAt(i), R.id.size)).append(":").append(text(sizes.getChildAt(i), R.id.quilte));
		return out.toString();
	}

	private static int pictureWidth(View view, int id) throws Exception {
		ImageView picture = (ImageView) view.findViewById(id);
		// Waits until the picture is a BitmapDrawable and returns its bitmap width, for example
		// 120 for a list picture and 480 for a big one.
		Host.idleUntil(() -> picture.getDrawable() instanceof BitmapDrawable);
		return ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void searchShowsFirstPage() throws Exception {
		NewStockActivity screen = search(0);
		ViewGroup group = (ViewGroup) screen.findViewById(R.id.group);
		// The first page holds 20 rows.
		assertEquals(20, group.getChildCount());
		assertEquals("D001  碎花雪纺连衣裙  蓝色 S:1 M:1 L:", row(group.getChildAt(1)));
		assertEquals(120, pictureWidth(group.getChildAt(1), R.id.picture));
		((EditText) screen.findViewById(R.id.searchType)).setText("t00");
		screen.findViewById(R.id.btnSearch).performClick();
		// The search text "t00" narrows the result to 14 rows, and the list adapter agrees with
		// the group.
		Host.idleUntil(() -> group.getChildCount() == 14);
		assertEquals("T001  纯棉圆领T恤  白色 S:5 M:8 L:6 XL:", row(group.getChildAt(0)));
		assertEquals(14, ((ListView) screen.findViewById(R.id.list)).getAdapter().getCount());
	}

	/** An order for a merchant that has no system category yet: the tab stays empty and usable. */
	@Test
	public void orderOfMerchantWithoutCategoriesLoadsNothing() throws Exception {
		merchantsLoaded();
		NewStockActivity screen = Robolectric.buildActivity(NewStockActivity.class).setup().get();
		// 上海东方童装 is the merchant with no system category in the stub data.
		MerchantBeen none = GlobalBeen.LIST_STOCK_BEENS.stream().filter(m -> m.getName().equals("上海东方童装")).findFirst().get();
		// Sends the same broadcast that starts loading an order, with the merchant as its "data"
		// extra.
		screen.sendBroadcast(new Intent(BroadcastReceiverConfing.ACTION_LOADINGDATA).putExtra("data", none));
		// Waits for a dialog that was shown and then closed, meaning the load has ended.
		Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("上海东方童装", text(screen.getWindow().getDecorView(), R.id.saler));
		assertEquals("", text(screen.getWindow().getDecorView(), R.id.syscategory));
		assertEquals(0, ((ViewGroup) screen.findViewById(R.id.group)).getChildCount());
	}

	/** Drags a finger over the view from (x, y) by (dx, dy). */
	private static void drag(View view, int x, int y, int dx, int dy) {
		// All four events share one down time and are 10 ms apart.
		long t = SystemClock.uptimeMillis();
		// Event 0 is DOWN at (x, y), event 1 a MOVE at half the offset, event 2 a MOVE at the full
		// offset and event 3 UP there. For drag(pull, 100, 450, 0, -400) the y values are 450,
		// 250, 50 and 50.
		for (int i = 0; i < 4; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, i == 0 ? MotionEvent.ACTION_DOWN
					: i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x + dx * (i > 1 ? 2 : i) / 2, y + dy * (i > 1 ? 2 : i) / 2, 0));
	}

	@Test
	public void pullingUpAppendsPagesAndPullingDownReloadsThem() throws Exception {
		NewStockActivity screen = search(0);
		ViewGroup group = (ViewGroup) screen.findViewById(R.id.group);
		View pull = screen.findViewById(R.id.main_pull_refresh_view);
		View scroll = screen.findViewById(R.id.scroll);
		// The content is scrolled to its end first, so the upward drag counts as pulling up for
		// the next page.
		scroll.scrollTo(0, group.getHeight());
		drag(pull, 100, 450, 0, -400);
		// Pulling up adds a second page of 20 rows, 40 in all.
		Host.idleUntil(() -> group.getChildCount() == 40);
		assertEquals("T107  基础T恤7号  黑色 S:1 M:1 L: XL:1", row(group.getChildAt(39)));
		View first = group.getChildAt(0);
		scroll.scrollTo(0, 0);
		// At the top, a downward drag reloads; the wait ends when the first row view has been
		// replaced.
		drag(pull, 100, 50, 0, 400);
		Host.idleUntil(() -> group.getChildAt(0) != first);
		// The reload keeps as many rows as were loaded before, 40.
		assertEquals(40, group.getChildCount());
		// the next page after the reload follows its 40 rows
		scroll.scrollTo(0, group.getHeight());
		drag(pull, 100, 450, 0, -400);
		Host.idleUntil(() -> group.getChildCount() == 46);
		Set<String> rows = new HashSet<String>();
		for (int i = 0; i < 46; i++)
			rows.add(row(group.getChildAt(i)));
		// 46 rows with 46 different texts: the page after the reload repeats none of the reloaded
		// rows.
		assertEquals(46, rows.size());
		assertEquals("T108  基础T恤8号  白色 S: M:2 L:2 XL:", row(group.getChildAt(40)));
		assertEquals("T110  基础T恤10号  黑色 S:1 M:1 L: XL:1", row(group.getChildAt(45)));
		// All 46 rows are loaded, so a further pull only shows the "已全部加载完" toast.
		scroll.scrollTo(0, group.getHeight());
		drag(pull, 100, 450, 0, -400);
		assertEquals("已全部加载完", ShadowToast.getTextOfLatestToast());
	}

	/** Width of the picture on the page the pager shows. */
	private static int bigPicture(HackyViewPager pager) throws Exception {
		// Pages lie side by side one pager width apart, so the page in view is the child whose
		// left edge equals currentItem times the width.
		for (int i = 0;; i++)
			if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth())
				return pictureWidth(pager.getChildAt(i), R.id.image);
	}

	@Test
	public void pictureOpensProductDetail() throws Exception {
		NewStockActivity screen = search(1);
		ViewGroup group = (ViewGroup) screen.findViewById(R.id.group);
		assertEquals(3, group.getChildCount());
		ImageView none = (ImageView) group.getChildAt(0).findViewById(R.id.picture);
		// The first product has no picture and shows the placeholder.
		assertEquals(R.drawable.ic_noupload, shadowOf(none.getDrawable()).getCreatedFromResId());
		none.performClick();
		// A tap on the placeholder only shows a toast and starts nothing.
		assertEquals("当前产品无图像", ShadowToast.getTextOfLatestToast());
		group.getChildAt(1).findViewById(R.id.picture).performClick();
		// The second product's picture starts ProductdetailActivity.
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(ProductdetailActivity.class.getName(), intent.getComponent().getClassName());
		ProductdetailActivity detail = Robolectric.buildActivity(ProductdetailActivity.class, intent).setup().get();
		View shown = detail.getWindow().getDecorView();
		// The indicator counts from 1, so the second picture of three reads "2/3".
		assertEquals("2/3", text(shown, R.id.indicator));
		// The detail screen uses the same name and layout ids as a list row, so row can read its
		// decor view.
		assertEquals("A002  真丝方巾  白色 均码:20", row(shown));
		HackyViewPager pager = (HackyViewPager) detail.findViewById(R.id.picture);
		assertEquals(480, bigPicture(pager));
		// A 200-pixel drag to the left, from x 250 to 50, moves the pager on to item 2.
		drag(pager, 250, 100, -200, 0);
		Host.idleUntil(() -> pager.getCurrentItem() == 2);
		assertEquals("3/3", text(shown, R.id.indicator));
		// The details follow the page shown: the third picture is the blue variant.
		assertEquals("A002  真丝方巾  蓝色 均码:15", row(shown));
		assertEquals(480, bigPicture(pager));
	}
}

/*
 * Tests the merchant list screen both as a tab of MainActivity and on its own. It covers the rows
 * with their approval status and picture, the type menu and search that narrow the list, the apply
 * button, and the jump to the stock tab. The package-visible helpers row, text and drawableRes are
 * shared with DetailSalerActivityTest. Because row looks only at list rows that are currently
 * attached, tests wrap it in Host.idleUntil until the data has arrived and the row is laid out.
 */
package com.galrinix.distribution.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrinix.distribution.Host;
import com.galrinix.distribution.R;
import com.galrinix.distribution.been.GlobalBeen;
import com.galrinix.distribution.stock.NewStockActivity;
import com.galrinix.distribution.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MerchantActivityTest {

	/**
	 * Matches on the introduce text of each attached child, and returns null when no such row is
	 * laid out yet, which makes it usable as a wait condition.
	 */
	static View row(Activity screen, String name) {
		ListView list = (ListView) screen.findViewById(R.id.list);
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			if (name.equals(text(v, R.id.introduce))) {
				return v;
			}
		}
		return null;
	}

	static String text(View v, int id) {
		// Throws if the view has no TextView with that id, so a wrong id fails the test at once.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static int drawableRes(View v, int id) {
		// Gives the resource id that Robolectric recorded for the drawable, so a test can tell the
		// ic_noupload placeholder from a picture loaded over the network.
		return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void listsMerchantsAndFillsStockMenu() throws Exception {
		Host.login("zhangsan", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MerchantActivity merchants = Host.tab(main, MerchantActivity.class);
		// Waits both for the last merchant's row and for the first merchant's picture to replace
		// its placeholder, so the assertions below see the loaded state.
		Host.idleUntil(() -> row(merchants, "上海东方童装") != null
				&& drawableRes(row(merchants, "杭州春风服饰"), R.id.salerpicture) != R.drawable.ic_noupload);
		assertEquals("已认证", text(row(merchants, "杭州春风服饰"), R.id.apply));
		assertEquals("待审核", text(row(merchants, "上海东方童装"), R.id.apply));
		assertEquals(R.drawable.ic_noupload, drawableRes(row(merchants, "上海东方童装"), R.id.salerpicture));
		assertNotNull(row(merchants, "广州南风鞋业"));
		// Loading the merchant tab also fills the stock screen's static saler adapter and
		// GlobalBeen.LIST_STOCK_BEENS, one entry per merchant.
		assertEquals(3, NewStockActivity.salerAdapter.getCount());
		assertEquals(3, GlobalBeen.LIST_STOCK_BEENS.size());
	}

	@Test
	public void typeMenuAndSearchNarrowTheListAndExpansionTogglesFilter() throws Exception {
		Host.login("zhangsan", "123456");
		MerchantActivity merchants = Robolectric.buildActivity(MerchantActivity.class).setup().get();
		Host.idleUntil(() -> row(merchants, "上海东方童装") != null);
		View filter = merchants.findViewById(R.id.layout);
		// Expansion toggles the filter area: the first press hides it, the second shows it again.
		merchants.findViewById(R.id.Expansion).performClick();
		assertEquals(View.GONE, filter.getVisibility());
		merchants.findViewById(R.id.Expansion).performClick();
		assertEquals(View.VISIBLE, filter.getVisibility());

		((EditText) merchants.findViewById(R.id.etSearch)).setText("东方");
		// Position 1 in the type menu shows the label "未申请"; together with the text "东方" it gives
		// an empty list.
		pick(merchants, 1);
		assertEquals("未申请", text(merchants.getWindow().getDecorView(), R.id.type));
		merchants.findViewById(R.id.btnSearch).performClick();
		Host.idleUntil(() -> ((ListView) merchants.findViewById(R.id.list)).getAdapter().getCount() == 0);
		// With type position 2 and the same search text, only 上海东方童装 remains, one adapter item in
		// all.
		pick(merchants, 2);
		merchants.findViewById(R.id.btnSearch).performClick();
		Host.idleUntil(() -> row(merchants, "上海东方童装") != null);
		assertEquals(1, ((ListView) merchants.findViewById(R.id.list)).getAdapter().getCount());
	}

	@Test
	public void applyIsSubmittedOnceThenRefused() throws Exception {
		Host.login("zhangsan", "123456");
		MerchantActivity merchants = Robolectric.buildActivity(MerchantActivity.class).setup().get();
		Host.idleUntil(() -> row(merchants, "广州南风鞋业") != null);
		// The stub server may still hold an apply from an earlier test, so the first expected
		// toast depends on the status the row shows now.
		boolean fresh = text(row(merchants, "广州南风鞋业"), R.id.apply).equals("未申请");
		for (String expected : new String[] { fresh ? "申请已提交" : "已申请，请等待商家审核", "已申请，请等待商家审核" }) {
			// The toast record is cleared before each press, so the wait below ends on the toast
			// for this press and not on an older one.
			ShadowToast.reset();
			row(merchants, "广州南风鞋业").findViewById(R.id.apply).performClick();
			Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(expected, ShadowToast.getTextOfLatestToast());
			// After either answer the row must read "待审核".
			Host.idleUntil(() -> "待审核".equals(text(row(merchants, "广州南风鞋业"), R.id.apply)));
		}
	}

	@Test
	public void orderLoadsConfirmedMerchantsStockOnly() throws Exception {
		Host.login("zhangsan", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MerchantActivity merchants = Host.tab(main, MerchantActivity.class);
		NewStockActivity stock = Host.tab(main, NewStockActivity.class);
		Host.idleUntil(() -> row(merchants, "上海东方童装") != null);
		// Jump on a merchant that is not yet approved only shows a toast and leaves the pager on
		// the merchant tab, item 0.
		row(merchants, "上海东方童装").findViewById(R.id.jump).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("该商家认证未通过，请先申请认证", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());

		row(merchants, "杭州春风服饰").findViewById(R.id.jump).performClick();
		ViewGroup group = (ViewGroup) stock.findViewById(R.id.group);
		// Jump on an approved merchant moves the pager to the stock tab and loads a first page of
		// 20 rows for that merchant.
		Host.idleUntil(() -> group.getChildCount() == 20);
		assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
		assertEquals("杭州春风服饰", text(stock.getWindow().getDecorView(), R.id.saler));
		assertEquals("女装", text(stock.getWindow().getDecorView(), R.id.syscategory));
	}

	/**
	 * Opens the type drop-down and picks an item by position; the click passes a null view, so the
	 * list's listener must work from the position alone.
	 */
	private static void pick(MerchantActivity merchants, int position) {
		merchants.findViewById(R.id.type).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = (ListView) menu.getContentView().findViewById(R.id.listView);
		items.performItemClick(null, position, position);
	}
}

/*
 * Drives the stock search screen under Robolectric, with merchants loaded first by the sibling
 * test's helper. It first clicks search with nothing chosen, which raises the missing-merchant and
 * missing-category toasts. It then fills each drop-down through menu and pick, checks the exact
 * URL the WebView loads, and fetches that URL itself to check the served page. A second pass
 * switches merchant and shows that the earlier category is cleared, so search is refused until a
 * category from the new merchant's list is picked.
 */
package com.galrinix.distribution.stock;

import static com.galrinix.distribution.stock.NewStockActivityTest.menu;
import static com.galrinix.distribution.stock.NewStockActivityTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.galrinix.distribution.Host;
import com.galrinix.distribution.R;
import com.galrinix.distribution.db.UserDb;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StockActivityTest {

	@Test
	public void searchLoadsStockPageWithChosenValues() throws Exception {
		NewStockActivityTest.merchantsLoaded();
		Context app = RuntimeEnvironment.getApplication();
		StockActivity screen = Robolectric.buildActivity(StockActivity.class, new Intent(app, StockActivity.class))
				.setup().get();
		View btnSearch = screen.findViewById(R.id.btnSearch);
		btnSearch.performClick();
		assertEquals("请选择商家", ShadowToast.getTextOfLatestToast());
		// The menu lists its entries in order, and pick(0) takes the first one; the URL later
		// shows this as salerId=s1.
		assertEquals(List.of("杭州春风服饰", "广州南风鞋业", "上海东方童装"), menu(screen.findViewById(R.id.saler)));
		pick(0);
		btnSearch.performClick();
		assertEquals("请选择类别", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("女装", "配饰"), menu(screen.findViewById(R.id.category)));
		pick(0);
		assertEquals(List.of("货号", "名称"), menu(screen.findViewById(R.id.searchFlag)));
		// The chosen indices go straight into the query: pick(1) here becomes searchFlag=1, and
		// pick(0) on orderby becomes orderFlag=0.
		pick(1);
		assertEquals(List.of("按货号", "按名称"), menu(screen.findViewById(R.id.orderby)));
		pick(0);
		((EditText) screen.findViewById(R.id.searchType)).setText("连衣裙");
		btnSearch.performClick();
		String url = shadowOf((WebView) screen.findViewById(R.id.web)).getLastLoadedUrl();
		// categoryId stays empty while sysCategoryId carries the picked category. The search text
		// is passed through Uri.encode because it is not ASCII.
		assertEquals(System.getProperty("distribution.web.host") + "/aft_api/listProductStock.jsp?verifyCode="
				+ UserDb.getVerifyCode(app) + "&categoryId=&salerId=s1&customerId=1001&sysCategoryId=sc1&searchFlag=1"
				+ "&searchInfo=" + Uri.encode("连衣裙") + "&orderFlag=0", url);
		String page = page(url);
		// Comparing indexOf values checks that the first ordering option put D001 ahead of D002.
		assertTrue(page, page.contains("共 12 条") && page.indexOf("D001") < page.indexOf("D002"));

		// another merchant: the first one's category is gone with its text
		menu(screen.findViewById(R.id.saler));
		pick(1);
		// Clearing the toasts means the toast asserted next must come from this click, not from
		// the earlier one with the same text.
		ShadowToast.reset();
		btnSearch.performClick();
		assertEquals("请选择类别", ShadowToast.getTextOfLatestToast());
		// A refused search leaves the WebView's last URL as it was.
		assertEquals(url, shadowOf((WebView) screen.findViewById(R.id.web)).getLastLoadedUrl());
		// Waits until the latest dialog is dismissed, so the category list read next belongs to
		// the second merchant.
		Host.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(List.of("鞋"), menu(screen.findViewById(R.id.category)));
		pick(0);
		((EditText) screen.findViewById(R.id.searchType)).setText("");
		btnSearch.performClick();
		url = shadowOf((WebView) screen.findViewById(R.id.web)).getLastLoadedUrl();
		assertTrue(url, url.contains("&salerId=s2&") && url.contains("&sysCategoryId=sc3&"));
		page = page(url);
		assertTrue(page, page.contains("共 4 条") && page.contains("S101"));
	}

	/**
	 * Reads the whole response body as UTF-8 through a plain URL connection, outside the WebView.
	 */
	private static String page(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}

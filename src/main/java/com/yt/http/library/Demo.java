/*
 * Android test case whose only method prints a line.
 */
package com.yt.http.library;

import android.test.AndroidTestCase;

public class Demo extends AndroidTestCase {

	public void add() {
		System.out.println("1");
	}
}

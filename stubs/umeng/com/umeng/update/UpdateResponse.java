// Stand-in for the Umeng update SDK (vendor service, not available here): only the members the app calls.
package com.umeng.update;

public class UpdateResponse {
	public boolean hasUpdate = false;
}

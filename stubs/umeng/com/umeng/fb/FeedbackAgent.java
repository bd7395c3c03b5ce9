// Stand-in for the Umeng feedback SDK (vendor service, not available here): only the members the app
// calls; it does nothing visible.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

	public FeedbackAgent(Context context) {
	}

	public void sync() {
	}

	public void startFeedbackActivity() {
	}
}

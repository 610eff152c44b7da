package com.google.android.apps.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics tracker library, which is not rebuilt here: it keeps the session
 * state that RouteService drives and records page views locally, but sends nothing anywhere.
 */
public final class GoogleAnalyticsTracker {

	private static GoogleAnalyticsTracker instance;

	private String accountId;
	private int pendingViews;

	private GoogleAnalyticsTracker() {
	}

	public static synchronized GoogleAnalyticsTracker getInstance() {
		if (instance == null) {
			instance = new GoogleAnalyticsTracker();
		}
		return instance;
	}

	public void start(String accountId, Context context) {
		this.accountId = accountId;
	}

	public void trackPageView(String page) {
		if (accountId != null) {
			pendingViews++;
		}
	}

	/**
	 * Only resets the count; the library uploads queued hits.
	 */
	public boolean dispatch() {
		boolean sent = pendingViews > 0;
		pendingViews = 0;
		return sent;
	}

	public void stop() {
		accountId = null;
	}
}

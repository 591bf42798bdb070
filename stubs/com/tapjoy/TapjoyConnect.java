package com.tapjoy;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the Tapjoy Connect SDK (an offer service, not rebuilt): its offer wall is a plain web
 * page of offers for the app and the user, opened in the browser.
 */
public class TapjoyConnect {
	private static TapjoyConnect instance;
	private final Context context;
	private final String appId;
	private String userId = "";

	private TapjoyConnect(Context context, String appId) {
		this.context = context.getApplicationContext();
		this.appId = appId;
	}

	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		// Ignores the secret key and contacts no server, where the Tapjoy SDK sends its connect
		// call.
		instance = new TapjoyConnect(context, appId);
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	public void setUserID(String userId) {
		this.userId = userId;
	}

	public void showOffers() {
		Uri wall = Uri.parse("https://offers.example/").buildUpon().appendQueryParameter("app_id", appId)
				.appendQueryParameter("user_id", userId).build();
		context.startActivity(new Intent(Intent.ACTION_VIEW, wall).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}

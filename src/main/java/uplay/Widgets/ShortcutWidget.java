/*
 * Keeps every placed shortcut widget in step with the unread count stored under UNREAD_COUNT in
 * Preferences. The system calls onUpdate, and other code can call the static Update directly.
 * Update builds one RemoteViews that holds the count badge and a tap action that opens SMSClient.
 * It then pushes those views to every widget id of this provider in a single call, so no instance
 * can be left showing an older count.
 */
package uplay.Widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import uplay.SMSCenter.Preferences_A.Preferences;
import uplay.SMSCenter.R;
import uplay.SMSCenter.SMSClient;

/** Home-screen shortcut to SMSClient that shows the stored unread count (UNREAD_COUNT). */
public class ShortcutWidget extends AppWidgetProvider {
	@Override
	public void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
		// The ids passed in are ignored. Update looks up all ids of this provider itself, so one
		// call refreshes every instance.
		Update(context);
	}

	/** Shows the count on every placed widget; none shows no badge. */
	public static void Update(Context context) {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		// The count is read fresh from Preferences on each call, so the badge shows whatever was
		// last stored there.
		int count = new Preferences(context).getInt("UNREAD_COUNT");
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.shortcut_widget);
		views.setTextViewText(R.id.badge, String.valueOf(count));
		// A count of 0 or below hides the badge with GONE, so it takes no layout space. For
		// example, 3 shows "3", while 0 shows no badge at all.
		views.setViewVisibility(R.id.badge, count > 0 ? View.VISIBLE : View.GONE);
		views.setOnClickPendingIntent(R.id.widget_icon,
				PendingIntent.getActivity(context, 0, new Intent(context, SMSClient.class), 0));
		// Every widget id gets the same views. With no widget placed, the id array is empty and
		// nothing is updated.
		manager.updateAppWidget(manager.getAppWidgetIds(new ComponentName(context, ShortcutWidget.class)), views);
	}
}

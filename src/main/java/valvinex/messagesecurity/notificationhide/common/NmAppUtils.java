/*
 * Utility code for the hidden-notification feature. It deduplicates notification records by
 * package and icon, resolves another app's icon as a Drawable, a resource URI or a decoded Bitmap,
 * fills up to seven icon slots of a RemoteViews, and formats a past timestamp as localized
 * relative text. getIconBitmap reads the record's bitmap string as a resource id inside the owning
 * package, through getThirdPartyAppContext, and setAppIcons hides any slot whose bitmap cannot be
 * produced.
 */
package valvinex.messagesecurity.notificationhide.common;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RemoteViews;

import valvinex.messagesecurity.R;
import valvinex.messagesecurity.notificationhide.obj.NmNotificationHideObj;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NmAppUtils {

	/**
	 * Two records count as equal when both the package name and the icon string match, compared
	 * with equals, so two icons from one app with different resource ids stay distinct.
	 */
	public static boolean areIconsEqual(NmNotificationHideObj noti1,
			NmNotificationHideObj noti2) {
		if (!noti1.getPackageName().equals(noti2.getPackageName())) {
			return false;
		}

		if (!noti1.getBitmap().equals(noti2.getBitmap())) {
			return false;
		}

		return true;
	}

	/**
	 * An element is kept only if no later element equals it, so the last occurrence survives in
	 * original order: [A, B, A] becomes [B, A]. The scan stops once 9 entries have been collected.
	 */
	public static List<NmNotificationHideObj> copyAndRemoveIconDuplicates(
			List<NmNotificationHideObj> icons) {
		// Lists with fewer than two items are returned as the same instance rather than copied, so
		// callers must not assume they own a fresh list.
		if (icons.size() < 2) {
			return icons;
		}

		List<NmNotificationHideObj> deduplicatedIcons = new ArrayList<NmNotificationHideObj>();

		// Starting at index 0, check each icon with all other following icons
		for (int i = 0; i < icons.size(); ++i) {
			boolean hasDuplicates = false;

			// Check if icon[i] is the same as icon[j]
			// Start comparing with index i+1
			for (int j = i + 1; j < icons.size(); ++j) {
				if (areIconsEqual(icons.get(i), icons.get(j))) {
					// icon[i] has a later duplicate, so it is not added to the
					// deduplicated list
					hasDuplicates = true;
					break;
				}
			}

			// If icon[i] had no duplicated in the previous step, add to the
			// deduplicated list
			if (!hasDuplicates) {
				deduplicatedIcons.add(icons.get(i));
				// We only want 9 tops
				if (deduplicatedIcons.size() >= 9) {
					return deduplicatedIcons;
				}
			}
		}

		return deduplicatedIcons;
	}

	/**
	 * Returns null when the package is not installed, so callers must handle a missing icon.
	 */
	public static Drawable getAppIcon(PackageManager pm, String appPackage) {
		try {
			return pm.getApplicationIcon(appPackage);
		} catch (NameNotFoundException e) {
			return null;
		}
	}

	public static String getAppIconUri(PackageManager pm, String appPackage) {
		String uri = null;

		try {
			ApplicationInfo app = pm.getApplicationInfo(appPackage, 0);
			uri = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + //
					appPackage + "/" + //
					String.valueOf(app.icon);
		} catch (NameNotFoundException e) {
			return null;
		}

		return uri;
	}


	/**
	 * Unlike the other lookups, NameNotFoundException is passed on to the caller here.
	 */
	public static Context getThirdPartyAppContext(Context ctx, String packageName)
			throws NameNotFoundException {
		return ctx.createPackageContext(packageName, 0);
	}


	/**
	 * The record's bitmap string must be a decimal resource id in the owning app's resources. A
	 * missing package, a non-numeric string or a decoding failure all end in null, which
	 * setAppIcons turns into a hidden slot.
	 */
	public static Bitmap getIconBitmap(Context context, NmNotificationHideObj item) {
		try {
			Context appContext = getThirdPartyAppContext(context, item.getPackageName());
			return BitmapFactory.decodeResource(appContext.getResources(),
					Integer.parseInt(item.getBitmap()));
		} catch (Exception e) {
			return null;
		}

	}

	/**
	 * resArray must hold at least seven view ids, because every path touches slots 0 to 6. With 3
	 * icons, slots 0-2 are filled, slots 3-6 are hidden and the dots stay gone; with 8 icons, the
	 * first 7 are drawn and the dots are shown.
	 */
	public static void setAppIcons(Context context,RemoteViews rv, List<NmNotificationHideObj> icons,
			int[] resArray) {
		int iconTotal = icons.size();
		if (iconTotal > 6) {
			for (int i = 0; i < 7; i++) {
				Bitmap bitmap = getIconBitmap(context,icons.get(i));
				if (bitmap == null) {
					rv.setViewVisibility(resArray[i], View.GONE);

				} else {
					rv.setImageViewBitmap(resArray[i], bitmap);
					rv.setViewVisibility(resArray[i], View.VISIBLE);
				}
			}

		} else {
			for (int i = 0; i < iconTotal; i++) {
				Bitmap bitmap = getIconBitmap(context,icons.get(i));
				if (bitmap == null) {
					rv.setViewVisibility(resArray[i], View.GONE);

				} else {
					rv.setImageViewBitmap(resArray[i], bitmap);
					rv.setViewVisibility(resArray[i], View.VISIBLE);
				}
			}

			for (int i = iconTotal; i < 7; i++) {
				rv.setViewVisibility(resArray[i], View.GONE);
			}

		}
		// The three-dots indicator appears only when there are more icons than the six-or-fewer
		// case can show.
		rv.setViewVisibility(R.id.icon_three_dots, (iconTotal > 6 ? View.VISIBLE : View.GONE));
	}

	/**
	 * timeStamp is in milliseconds; both it and the current time are cut to whole seconds before
	 * the difference is taken.
	 */
	public static String getTimeAgo(long timeStamp,Context context) {

		long timeStampSeconds = timeStamp / 1000;

		Calendar calendar = Calendar.getInstance();
		long now = calendar.getTimeInMillis() / 1000;
		long diff = now - timeStampSeconds;

		// A timestamp up to a minute old, or one in the future (negative diff), reads as "just
		// now".
		if (diff <= 60) { // less than a minute ago
			return context.getResources().getString(R.string.just_now);
		}

		// diff / 60 is long division, so the value is truncated before Math.round sees it: 150 s
		// gives 2 minutes.
		int minutes = Math.round(diff / 60);

		if (minutes <= 60) {
			if (minutes == 1) {

				return context.getResources().getString(
						R.string.a_minute_ago);
			} else {
				return minutes + " " + context.getResources().getString(R.string.minute_ago);

			}
		}

		// Reached only when minutes exceeds 60: diff 3660 s gives 61 minutes, so hours = 1 and the
		// text is "an hour ago".
		int hours = Math.round(diff / 3600);

		if (hours <= 24) {
			if (hours == 1) {

				return context.getResources().getString(R.string.an_hour_ago);
			} else {
				return hours + " " + context.getResources().getString(R.string.hour_ago);

			}
		}

		int days = Math.round(diff / 86400);

		if (days <= 7) {
			if (days == 1) {

				return context.getResources().getString(R.string.yesterday);

			} else {
				return days + " " + context.getResources().getString(R.string.day_ago);

			}
		}

		int weeks = Math.round(diff / 604800);

		// weeks is an int, so comparing with 4.3 admits 0 to 4 weeks.
		if (weeks <= 4.3) {
			if (weeks == 1) {

				return context.getResources().getString(R.string.a_week_ago);

			} else {
				return weeks + " " + context.getResources().getString(R.string.week_ago);

			}
		}

		// a month counted as 4.3 weeks
		int months = Math.round(diff / 2600640);

		// The divisor 2600640 is 4.3 × 604800 seconds, so one month here is 4.3 weeks.
		if (months <= 12) {
			if (months == 1) {

				return context.getResources().getString(R.string.a_month_ago);

			} else {
				return months + " " + context.getResources().getString(R.string.month_ago);

			}
		}

		// 31207680 is 12 × 2600640, a year of twelve 4.3-week months; any diff past 12 such months
		// lands here.
		int years = Math.round(diff / 31207680);

		if (years == 1) {
			return context.getResources().getString(R.string.one_year_ago);
		} else {
			return years + " " + context.getResources().getString(R.string.year_ago);

		}

	}
}

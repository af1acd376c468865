/*
 * Lists the notifications stored by NmNotificationHideHelper in a ListView, where the user checks
 * rows or selects all and then deletes them after a confirmation dialog. Selection is kept twice
 * in step, as objects in listNotificationRemove for in-memory removal and as ids in
 * listNotificationRemoveDB for the database delete. The delete menu item is visible only while a
 * row is checked, and each deletion also cancels the notification with NOTIFICATION_ID. A receiver
 * registered once in onResume reloads the list when ACTION_INTENT arrives with VALUE_INTENT, and
 * onDestroy unregisters it. onResume also shows a prompt when the app is not an enabled
 * notification listener, and a one-time instruction panel until it is dismissed.
 */
package valvinex.messagesecurity.notificationhide.notificationhide;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import valvinex.messagesecurity.PermissionListGuideActivityMS;
import valvinex.messagesecurity.R;
import valvinex.messagesecurity.features.MessageUtils;
import valvinex.messagesecurity.features.NotifyService;
import valvinex.messagesecurity.notificationhide.appinstall.NmAppInstallActivity;
import valvinex.messagesecurity.notificationhide.common.NmPrefContant;
import valvinex.messagesecurity.notificationhide.obj.NmNotificationHideHelper;
import valvinex.messagesecurity.notificationhide.obj.NmNotificationHideObj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class NmNotificationHideActivity extends AppCompatActivity {

	public static final String ACTION_NOTIFICATION_LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";
	/**
	 * Settings.Secure key whose value is a colon-separated list of flattened listener component
	 * names; isNotificationServiceEnabled parses it.
	 */
	public static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";
	public TextView tvCountNotification;
	public CheckBox cbAllNotification;

	public ListView lvNotificationHide;
	/**
	 * Backing list of the adapter, so it is changed in place and never reassigned, and
	 * notifyDataSetChanged follows each change.
	 */
	public List<NmNotificationHideObj> listNotification;
	public List<NmNotificationHideObj> listNotificationRemove;
	public NmNotificationHideAdapter nmNotificationHideAdapter;
	public NotificationBroadcastReceiver notificationBroadcastReceiver;
	public LinearLayout llEmptyHidden;
	public Menu myMenu;
	public NmNotificationHideAdapter.CheckListener listener;
	public RelativeLayout viewQuiet,viewCountTop,viewInstruction;
	public TextView btActionBottom,instructButton;
	/**
	 * Any non-empty value stored under this key in the PRE_SHOW_INSTRUCTION preferences means the
	 * instruction panel was dismissed.
	 */
	public final String KEY_SHOW_INSTRUCTION = "chek_show_instruction_view";
	public final String PRE_SHOW_INSTRUCTION = "show_instruction";
	/**
	 * Ids of the checked rows, kept parallel to listNotificationRemove and later joined into the
	 * string passed to deleteNotificationHide.
	 */
	public List<Integer> listNotificationRemoveDB;
	/**
	 * Created when the activity object is built, before onCreate runs.
	 */
	public NmNotificationHideHelper db = new NmNotificationHideHelper(this);
	public Toolbar toolbar;
	public TextView tvToolbarTitle;
	public String checkShowInstructionView = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		


		setContentView(R.layout.nm_activity_notification_hide_manager);
		tvCountNotification = findViewById(R.id.tv_count_notification);
		cbAllNotification = findViewById(R.id.cb_all_notification);
		lvNotificationHide = findViewById(R.id.lv_notification_hide);
		llEmptyHidden = findViewById(R.id.ll_empty_hidden);
		viewQuiet = findViewById(R.id.try_quiet_notification_container);
		viewCountTop = findViewById(R.id.rl_count_notification);
		viewInstruction = findViewById(R.id.view_instruction);
		btActionBottom = findViewById(R.id.bt_action_bottom);
		instructButton = findViewById(R.id.instruct_button);
		tvToolbarTitle = findViewById(R.id.tv_toolbar_title);

		// toggle back actionbar
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setTitle("");
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setHomeAsUpIndicator(R.drawable.nm_ic_back);

		}

		toolbar = findViewById(R.id.toolbar);
		tvToolbarTitle.setText(getResources().getString(R.string.notification_manager));
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.nm_ic_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listNotification = new ArrayList<>();
		listNotificationRemove = new ArrayList<>();
		listNotificationRemoveDB = new ArrayList<>();

		// Data is loaded before the adapter is created, so the adapter wraps an already-filled
		// list.
		getData();

		if (getIntent() != null) {
			// Callers can pass K_CLEAR_NOTIFI to open the clear-all confirmation straight away.
			boolean clearAll = getIntent().getBooleanExtra(MessageUtils.K_CLEAR_NOTIFI, false);
			if (clearAll) {
				// The dialog only acts when its Clear button is pressed, after onCreate has
				// finished and the adapter exists.
				confirmDeleteNotifi(true);
			}
		}


		// Toggles one row and keeps both selection lists in step. Any click first clears
		// select-all, which is re-checked when every row is selected: with 3 rows, checking the
		// third after the other two gives 3 == 3.
		listener = new NmNotificationHideAdapter.CheckListener(){
			@Override
			public void check(int pos) {
				cbAllNotification.setChecked(false);
				listNotification.get(pos).setCheck(
						!listNotification.get(pos).isCheck());
				if (listNotification.get(pos).isCheck()) {
					listNotificationRemove.add(listNotification.get(pos));
					listNotificationRemoveDB
							.add(listNotification.get(pos).getId());
				} else {
					listNotificationRemove
							.remove(listNotification.get(pos));
					// The index is looked up and removed by position, so the Integer id is not
					// treated as a list position by remove(int).
					int index = listNotificationRemoveDB
							.indexOf(listNotification.get(pos).getId());
					if (index != -1)
						listNotificationRemoveDB.remove(index);
				}

				if (listNotificationRemove.size() == listNotification.size()) {
					cbAllNotification.setChecked(true);
				}
				showItemDelete();
			}
		};

		nmNotificationHideAdapter = new NmNotificationHideAdapter(this,
				listNotification,listener);

		lvNotificationHide.setAdapter(nmNotificationHideAdapter);

		cbAllNotification.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// isChecked already reflects the new state when onClick runs.
				if (cbAllNotification.isChecked()) {
					checkAll();
				} else {
					unCheckAll();
				}

			}
		});
		btActionBottom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				openNotificationPermission();
			}
		});
		instructButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				SharedPreferences prefs = getSharedPreferences(PRE_SHOW_INSTRUCTION,
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				// Storing a non-empty value makes onResume hide the panel on later visits.
				editor.putString(KEY_SHOW_INSTRUCTION,"instruction");
				editor.apply();

				viewInstruction.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * isClearAll picks both the texts and the action of the Clear button. The dialog is not
	 * cancelable, so only its two buttons close it.
	 */
	private void confirmDeleteNotifi(boolean isClearAll) {

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.nm_dialog_clear_all_notifi);
		TextView tvTitle = dialog.findViewById(R.id.tv_title);
		TextView tvDes = dialog.findViewById(R.id.tv_des);
		TextView tvCancel = dialog.findViewById(R.id.tv_calcel);
		TextView tvClear = dialog.findViewById(R.id.tv_clear);

		if (isClearAll) {
			tvTitle.setText(getResources().getString(R.string.clear_all_notification));
			tvDes.setText(getResources().getString(R.string.confirm_clear_notifi));
		} else {
			tvTitle.setText(getResources().getString(R.string.clear_notify));
			tvDes.setText(getResources().getString(R.string.confirm_clear));
		}

		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		tvClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				if (isClearAll) {
					deleteAllNotification();
				} else {
					deleteNotification();
				}

				// Select-all is reset after either kind of deletion.
				cbAllNotification.setChecked(false);

			}
		});

		dialog.show();
	}

	/**
	 * Rebuilds both selection lists from the full list, so earlier partial selections are replaced
	 * rather than duplicated.
	 */
	private void checkAll() {
		if (listNotificationRemoveDB != null) {
			listNotificationRemoveDB.clear();
		}

		if (listNotification != null && listNotification.size() > 0) {
			for (int i = 0; i < listNotification.size(); i++) {
				listNotification.get(i).setCheck(true);
				listNotificationRemoveDB.add(listNotification.get(i).getId());
			}
		}

		if (listNotificationRemove != null) {
			listNotificationRemove.clear();
			listNotificationRemove.addAll(listNotification);
		}

		showItemDelete();
		nmNotificationHideAdapter.notifyDataSetChanged();
	}

	private void unCheckAll() {
		if (listNotification != null && listNotification.size() > 0) {
			for (int i = 0; i < listNotification.size(); i++) {
				listNotification.get(i).setCheck(false);
			}
		}

		if (listNotificationRemove != null && !listNotificationRemove.isEmpty()) {
			listNotificationRemove.clear();
		}

		if (listNotificationRemoveDB != null) {
			listNotificationRemoveDB.clear();
		}

		showItemDelete();
		nmNotificationHideAdapter.notifyDataSetChanged();
	}

	/**
	 * Appends to listNotification without clearing it, so a reload must clear the list first, as
	 * the receiver does. The helper's order is reversed before display.
	 */
	private void getData() {
		listNotification.addAll(db.getAllNotificationHide());
		Collections.reverse(listNotification);
		if (listNotification != null && listNotification.size() != 0) {
			viewCountTop.setVisibility(View.VISIBLE);
			llEmptyHidden.setVisibility(View.GONE);
		}  else {
			viewCountTop.setVisibility(View.GONE);
			llEmptyHidden.setVisibility(View.VISIBLE);
		}

		tvCountNotification.setText(String.format(Locale.getDefault(),
				"%s %d %s", getString(R.string.tong_cong_co),
				listNotification.size(), getString(R.string.thong_bao)));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.nm_menu_notification_hide, menu);
		// Kept so showItemDelete can toggle the delete item; until the menu exists, showItemDelete
		// does nothing.
		myMenu = menu;
		return true;
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_delete) {
			confirmDeleteNotifi(false);
		}  else if(id == R.id.action_setting){
			startActivity(new Intent(this,NmAppInstallActivity.class));
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * The ids list's toString, for example "[3, 7, 12]", has its brackets stripped to "3, 7, 12"
	 * before going to deleteNotificationHide; nothing reaches the database when no ids are
	 * selected.
	 */
	private void deleteNotification() {
		String ids = null;

		if (listNotificationRemove != null
				&& !listNotificationRemove.isEmpty()) {
			listNotification.removeAll(listNotificationRemove);
			listNotificationRemove.clear();
		}



		if (listNotificationRemoveDB != null
				&& !listNotificationRemoveDB.isEmpty()) {
			ids = listNotificationRemoveDB.toString();
			ids = ids.substring(1, ids.length() - 1);
			listNotificationRemoveDB.clear();
		}
		if (ids != null)
			db.deleteNotificationHide(ids);

		tvCountNotification.setText(String.format(Locale.getDefault(),
				"%s %d %s", getString(R.string.tong_cong_co),
				listNotification.size(), getString(R.string.thong_bao)));

		nmNotificationHideAdapter.notifyDataSetChanged();

		// When the last rows are deleted, the empty-state view is shown.
		if (listNotification.size() == 0) {
			llEmptyHidden.setVisibility(View.VISIBLE);
		}

		showItemDelete();

		// Removes the app's posted notification with NOTIFICATION_ID so it no longer lists the
		// deleted items.
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			notificationManager.cancel(NmPrefContant.NOTIFICATION_ID);
		}
	}

	private void deleteAllNotification() {

		listNotification.clear();
		// Empties the whole table rather than deleting by id.
		db.deleteAllTable();

		tvCountNotification.setText(String.format(Locale.getDefault(),
				"%s %d %s", getString(R.string.tong_cong_co),
				listNotification.size(), getString(R.string.thong_bao)));

		nmNotificationHideAdapter.notifyDataSetChanged();
		if (listNotification.size() == 0) {
			llEmptyHidden.setVisibility(View.VISIBLE);
		}

		showItemDelete();

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			notificationManager.cancel(NmPrefContant.NOTIFICATION_ID);
		}
	}

	/**
	 * The delete item is shown if at least one row is checked and hidden otherwise; with no menu
	 * yet there is nothing to update.
	 */
	private void showItemDelete() {
		if (myMenu != null) {
			boolean isShow = false;
			if (listNotification != null
					&& !listNotification.isEmpty()) {
				for (int i = 0; i < listNotification.size(); i++) {
					if (listNotification.get(i).isCheck()) {
						isShow = true;
					}
				}

			}


			if (isShow) {
				myMenu.findItem(R.id.action_delete).setVisible(true);

			} else {
				myMenu.findItem(R.id.action_delete).setVisible(false);
			}
		}

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Each time the menu is prepared, the delete item starts hidden; showItemDelete reveals it
		// when rows are checked.
		menu.findItem(R.id.action_delete).setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The null check registers the receiver only once per activity instance even though
		// onResume runs on every return; it stays registered until onDestroy.
		if (notificationBroadcastReceiver == null) {
			notificationBroadcastReceiver = new NotificationBroadcastReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(NmPrefContant.ACTION_INTENT);
			registerReceiver(notificationBroadcastReceiver, intentFilter);
		}

		// Checked on every resume, so coming back from the settings screen updates the prompt.
		if (!isNotificationServiceEnabled()) {
			viewQuiet.setVisibility(View.VISIBLE);

		} else {
			viewQuiet.setVisibility(View.GONE);
			SharedPreferences prefs = getSharedPreferences(PRE_SHOW_INSTRUCTION,
					Context.MODE_PRIVATE);			
			checkShowInstructionView = prefs.getString(
					KEY_SHOW_INSTRUCTION,"");
			
			// The empty default means the user has not dismissed the instructions yet.
			if (checkShowInstructionView.equalsIgnoreCase("")) {
					viewInstruction.setVisibility(View.VISIBLE);
			}  else {
				viewInstruction.setVisibility(View.GONE);
			}

		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (notificationBroadcastReceiver != null) {
			unregisterReceiver(notificationBroadcastReceiver);
		}
	}

	// check whether this app is an enabled notification listener
	private boolean isNotificationServiceEnabled() {
		String pkgName = getPackageName();
		final String flat = Settings.Secure.getString(getContentResolver(),
				ENABLED_NOTIFICATION_LISTENERS);
		if (!TextUtils.isEmpty(flat)) {
			// Entries that unflattenFromString cannot parse give null and are skipped; a match on
			// package name alone is enough.
			final String[] names = flat.split(":");
			for (int i = 0; i < names.length; i++) {
				final ComponentName cn = ComponentName
						.unflattenFromString(names[i]);
				if (cn != null) {
					if (TextUtils.equals(pkgName, cn.getPackageName())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	// open permission screen
	private void openNotificationPermission() {
		NotifyService.openNotificationListenerSettings(this);

		// open the permission screen first
		// and only then open PermissionListGuideActivityMS

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent guideIntent = new Intent(NmNotificationHideActivity.this, PermissionListGuideActivityMS.class);
				guideIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(guideIntent);
			}
		}, 100);

	}


	/**
	 * As an inner class, it works directly on this activity's lists and adapter.
	 */
	public class NotificationBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the expected value triggers a reload. The list is cleared first because getData
			// appends; the reloaded rows come unchecked, so the selection is dropped with them.
			int value = intent.getIntExtra(NmPrefContant.KEY_INTENT, 0);
			if (value == NmPrefContant.VALUE_INTENT) {
				if (listNotification != null && nmNotificationHideAdapter != null) {
					listNotification.clear();
					getData();
					unCheckAll();
					cbAllNotification.setChecked(false);
					nmNotificationHideAdapter.notifyDataSetChanged();
				}

			}
		}

	}

}

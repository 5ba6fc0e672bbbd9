/*
 * Hosts the app's main screen: a TabHost with four child activities (home, messages,
 * authorization, mine), switched by tapping one of four bottom-bar cells that also swap the tab
 * icons, text colors and window title. On creation it registers a broadcast receiver, puts a count
 * badge on the message cell and starts a background thread that fetches update info. If the
 * version differs, that thread posts to Apkupdatehandler on the main thread, which prompts,
 * downloads, checks package name and signature, and launches the installer. onResume runs a
 * one-time device sync after login, or pulls messages directly. SDK callbacks and the receiver
 * post to updateUi, which refreshes the badge and uploads the device list.
 */
package com.jalnorix.smartlock;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.example.appupdate.UpdataInfo;
import com.example.appupdate.UpdataInfoParser;
import com.example.appupdate.update_apk_helper;
import com.example.weidgt.BadgeView;
import com.example.weidgt.BottomViewDialog;
import com.example.weidgt.promptAlertDialog;
import com.jalnorix.sdk.JalnoRixSDK;
import com.jalnorix.sdk.JYYSDKHttpPOST;
import com.jalnorix.sdk.activty.ActivityCollector;
import com.jalnorix.sdk.activty.JYYLUserMainActivity;
import com.jalnorix.sdk.config.LogDG;
import com.jalnorix.smartlock.config.Constants;
import com.jalnorix.smartlock.mainactivity.AuthActivity;
import com.jalnorix.smartlock.mainactivity.HomeActivity;
import com.jalnorix.smartlock.mainactivity.MessageActivity;
import com.jalnorix.smartlock.mainactivity.MineActivity;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * Main tab container; it extends JYYLUserMainActivity and overrides its refresh, duplicate-login
 * and lifecycle callbacks.
 */
@SuppressLint("HandlerLeak")
public class MainActivity extends JYYLUserMainActivity {
	private static final String TAG = "MainActivity";
	private TabHost tabHost;
	private TextView title_textview;
	/**
	 * The four bottom-bar cells; the click listener tells them apart by reference, and layout2
	 * also anchors the message badge.
	 */
	private FrameLayout layout1 = null, layout2 = null, layout3 = null, layout4 = null;
	private ImageView tab_key_img, tab_msg_img, tab_auth_img, tab_mine_img;
	private TextView tab_key_text, tab_msg_text, tab_auth_text, tab_mine_text;
	// 定义消息数量的TextView
	private BadgeView badge_message;
	/**
	 * Time of the last back press that showed the exit toast; starting at 0 makes the first press
	 * always count as more than 2 s ago.
	 */
	private long mExitTime = 0;
	// badge is show
	private boolean BadgeViewisShow = false;
	/**
	 * Compared in onPause against Constants.BACK_MODE and Constants.FORWARD_MODE to pick the exit
	 * transition animation.
	 */
	private int FINISH_VIEW_MODE = 0;
	/**
	 * Built only by setProgressDialog, so it stays null until the first-login sync; every cancel
	 * site checks for null first.
	 */
	private ProgressDialog progressDialog;
	private MessageBroadcastReceiver msgReceiver;
	/**
	 * Set when the post-login device sync starts and cleared by refrashDeviceListSuccess, so the
	 * message pull is chained only after that sync.
	 */
	private boolean firstLogin = false;
	/**
	 * Stays true once the sync has started; onResume sees the same "Logined" extra on every
	 * resume, and this flag stops the sync from repeating.
	 */
	private boolean dofirstLogin = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A custom title must be requested before the content view is set; setFeatureInt below can
		// then install title_style2.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
		super.onCreate(savedInstanceState);
		ActivityCollector.addActivity(this);
		setContentView(R.layout.activity_main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title_style2);
		title_textview =(TextView)findViewById(R.id.title_textview);
        title_textview.setText(R.string.app_name);
		// Chooses the starting tab: 0 (the default) is home, 1 messages, 2 authorization, 3 mine;
		// any other value skips the icon and color setup in initView.
		int ui_start_option = getIntent().getIntExtra("ui_option", 0);
		// Must be assigned before the update thread starts, because ApkUpdateTask reads mContext
		// to get the installed version name.
		mContext = this;
		initView(ui_start_option);
		// Runs after initView because the badge anchors to layout2, which is null until initView
		// finds it.
		MessageDotView("5");
		msgReceiver = new MessageBroadcastReceiver();
		regitserBroadcastReceiver();
		// The update check does network I/O, so it runs on its own thread rather than the main
		// thread.
		new Thread(ApkUpdateTask).start();// 线程检查更新
	}

	/**
	 * Adds the four tabs with tags "1" to "4"; the tags are the link between tabs, bottom-bar
	 * cells and ui_option values 0 to 3.
	 */
	private void initView(int ui_option) {
		tabHost = this.getTabHost();
		Intent intent_home = new Intent();
		intent_home.setClass(this, HomeActivity.class);
		TabSpec t_home = tabHost.newTabSpec("1").setIndicator("1").setContent(intent_home);
		tabHost.addTab(t_home);

		Intent intent_msg = new Intent();
		intent_msg.setClass(this, MessageActivity.class);
		TabSpec t_msg = tabHost.newTabSpec("2").setIndicator("2").setContent(intent_msg);
		tabHost.addTab(t_msg);

		Intent intent_auth = new Intent();
		intent_auth.setClass(this, AuthActivity.class);
		TabSpec t_auth = tabHost.newTabSpec("3").setIndicator("3").setContent(intent_auth);
		tabHost.addTab(t_auth);

		Intent intent_mine = new Intent();
		intent_mine.setClass(this, MineActivity.class);
		TabSpec t_mine = tabHost.newTabSpec("4").setIndicator("4").setContent(intent_mine);
		tabHost.addTab(t_mine);

		layout1 = (FrameLayout) findViewById(R.id.frame_key);
		layout2 = (FrameLayout) findViewById(R.id.frame_msg);
		layout3 = (FrameLayout) findViewById(R.id.frame_auth);
		layout4 = (FrameLayout) findViewById(R.id.frame_mine);
		// 初始化控件点击监听
		layout1.setOnClickListener(Btm_tab_barListener);
		layout2.setOnClickListener(Btm_tab_barListener);
		layout3.setOnClickListener(Btm_tab_barListener);
		layout4.setOnClickListener(Btm_tab_barListener);

		// 控件声明
		tab_key_img = (ImageView) this.findViewById(R.id.tab_img_key);
		tab_msg_img = (ImageView) this.findViewById(R.id.tab_img_msg);
		tab_auth_img = (ImageView) this.findViewById(R.id.tab_img_auth);
		tab_mine_img = (ImageView) this.findViewById(R.id.tab_img_mine);

		tab_key_text = (TextView) this.findViewById(R.id.tab_text_key);
		tab_msg_text = (TextView) this.findViewById(R.id.tab_text_msg);
		tab_auth_text = (TextView) this.findViewById(R.id.tab_text_auth);
		tab_mine_text = (TextView) this.findViewById(R.id.tab_text_mine);
		// Each branch matches the same-numbered branch of Btm_tab_barListener, so a change to one
		// tab's look must be made in both places.
		if (ui_option == 0) {
			title_textview.setText(R.string.app_name);
			tabHost.setCurrentTabByTag("1");
			// 更改控件图标,并设置字体颜色改变
			tab_key_img.setImageResource(R.drawable.icon_tab_key_select);
			tab_msg_img.setImageResource(R.drawable.icon_tab_msg);
			tab_auth_img.setImageResource(R.drawable.icon_tab_auth);
			tab_mine_img.setImageResource(R.drawable.icon_tab_mine);
			tab_key_text.setTextColor(getBaseContext().getResources().getColorStateList(R.color.tab_text_select));
			tab_msg_text.setTextColor(getBaseContext().getResources().getColorStateList(R.color.tab_text_normal));
			tab_auth_text.setTextColor(getBaseContext().getResources().getColorStateList(R.color.tab_text_normal));
			tab_mine_text.setTextColor(getBaseContext().getResources().getColorStateList(R.color.tab_text_normal));
		} else if (ui_option == 1) {
			title_textview.setText("消息");
			tab_key_img.setImageResource(R.drawable.icon_tab_key);
			tab_msg_img.setImageResource(R.drawable.icon_tab_msg_select);
			tab_auth_img.setImageResource(R.drawable.icon_tab_auth);
			tab_mine_img.setImageResource(R.drawable.icon_tab_mine);
			tabHost.setCurrentTabByTag("2");
			tab_msg_text.setTextColor(getBaseContext().getResources().getColorStateList(R.color.tab_text_select));
			tab_key_text.setTextColor(getBaseContext().getResources().getColorStateList(R.color.tab_text_normal));
			tab_auth_text.setTextColor(getBaseContext().getResources().getColorStateList(R.color.tab_text_normal));
			tab_mine_text.setTextColor(getBaseContext().getResources().getColorStateList(R.color.tab_text_normal));
		} else if (ui_option == 2) {
			title_textview.setText("授权");
			tab_key_img.setImageResource(R.drawable.icon_tab_key);
			tab_msg_img.setImageResource(R.drawable.icon_tab_msg);
			tab_auth_img.setImageResource(R.drawable.icon_tab_auth_select);
			tab_mine_img.setImageResource(R.drawable.icon_tab_mine);
			tabHost.setCurrentTabByTag("3");
			tab_auth_text.setTextColor(getBaseContext().getResources().getColorStateList(R.color.tab_text_select));
			tab_key_text.setTextColor(getBaseContext().getResources().getColorStateList(R.color.tab_text_normal));
			tab_msg_text.setTextColor(getBaseContext().getResources().getColorStateList(R.color.tab_text_normal));
			tab_mine_text.setTextColor(getBaseContext().getResources().getColorStateList(R.color.tab_text_normal));
		} else if (ui_option == 3) {
			title_textview.setText("我");
			tab_key_img.setImageResource(R.drawable.icon_tab_key);
			tab_msg_img.setImageResource(R.drawable.icon_tab_msg);
			tab_auth_img.setImageResource(R.drawable.icon_tab_auth);
			tab_mine_img.setImageResource(R.drawable.icon_tab_mine_select);
			tabHost.setCurrentTabByTag("4");
			tab_mine_text.setTextColor(getBaseContext().getResources().getColorStateList(R.color.tab_text_select));
			tab_key_text.setTextColor(getBaseContext().getResources().getColorStateList(R.color.tab_text_normal));
			tab_msg_text.setTextColor(getBaseContext().getResources().getColorStateList(R.color.tab_text_normal));
			tab_auth_text.setTextColor(getBaseContext().getResources().getColorStateList(R.color.tab_text_normal));
		}
	}

	/**
	 * Attaches a BadgeView to the message cell with an initial text of count; SetMessageCount
	 * later replaces the text with the SDK's unread total.
	 */
	private void MessageDotView(String count) {
		badge_message = new BadgeView(this, layout2);// 创建一个TextView
		badge_message.setText(count);
		badge_message.setbadgeMarginRight(35);
		badge_message.setTextSize(12);
		badge_message.setBadgePosition(2);
		badge_message.setBadgeMargin(3);
	}

	// 设置监听
	OnClickListener Btm_tab_barListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == layout1) {
				title_textview.setText(R.string.app_name);
				tabHost.setCurrentTabByTag("1");
				// 更改控件图标,并设置字体颜色改变
				tab_key_img.setImageResource(R.drawable.icon_tab_key_select);
				tab_msg_img.setImageResource(R.drawable.icon_tab_msg);
				tab_auth_img.setImageResource(R.drawable.icon_tab_auth);
				tab_mine_img.setImageResource(R.drawable.icon_tab_mine);
				tab_key_text.setTextColor(getBaseContext().getResources().getColorStateList(R.color.tab_text_select));
				tab_msg_text.setTextColor(getBaseContext().getResources().getColorStateList(R.color.tab_text_normal));
				tab_auth_text.setTextColor(getBaseContext().getResources().getColorStateList(R.color.tab_text_normal));
				tab_mine_text
						.setTextColor(getBaseContext().getResources().getColorStateList(R.color.tab_text_normal));
			}

			else if (v == layout2) {
				title_textview.setText("消息");
				tab_key_img.setImageResource(R.drawable.icon_tab_key);
				tab_msg_img.setImageResource(R.drawable.icon_tab_msg_select);
				tab_auth_img.setImageResource(R.drawable.icon_tab_auth);
				tab_mine_img.setImageResource(R.drawable.icon_tab_mine);
				tabHost.setCurrentTabByTag("2");
				tab_msg_text.setTextColor(getBaseContext().getResources().getColorStateList(R.color.tab_text_select));
				tab_key_text.setTextColor(getBaseContext().getResources().getColorStateList(R.color.tab_text_normal));
				tab_auth_text.setTextColor(getBaseContext().getResources().getColorStateList(R.color.tab_text_normal));
				tab_mine_text
						.setTextColor(getBaseContext().getResources().getColorStateList(R.color.tab_text_normal));
			}

			else if (v == layout3) {
				title_textview.setText("授权");
				tab_key_img.setImageResource(R.drawable.icon_tab_key);
				tab_msg_img.setImageResource(R.drawable.icon_tab_msg);
				tab_auth_img.setImageResource(R.drawable.icon_tab_auth_select);
				tab_mine_img.setImageResource(R.drawable.icon_tab_mine);
				tabHost.setCurrentTabByTag("3");
				tab_auth_text.setTextColor(getBaseContext().getResources().getColorStateList(R.color.tab_text_select));
				tab_key_text.setTextColor(getBaseContext().getResources().getColorStateList(R.color.tab_text_normal));
				tab_msg_text.setTextColor(getBaseContext().getResources().getColorStateList(R.color.tab_text_normal));
				tab_mine_text
						.setTextColor(getBaseContext().getResources().getColorStateList(R.color.tab_text_normal));
			}

			else if (v == layout4) {
				title_textview.setText("我");
				tab_key_img.setImageResource(R.drawable.icon_tab_key);
				tab_msg_img.setImageResource(R.drawable.icon_tab_msg);
				tab_auth_img.setImageResource(R.drawable.icon_tab_auth);
				tab_mine_img.setImageResource(R.drawable.icon_tab_mine_select);
				tabHost.setCurrentTabByTag("4");
				tab_mine_text.setTextColor(getBaseContext().getResources().getColorStateList(R.color.tab_text_select));
				tab_key_text.setTextColor(getBaseContext().getResources().getColorStateList(R.color.tab_text_normal));
				tab_msg_text.setTextColor(getBaseContext().getResources().getColorStateList(R.color.tab_text_normal));
				tab_auth_text.setTextColor(getBaseContext().getResources().getColorStateList(R.color.tab_text_normal));
			}
		}
	};

	/**
	 * Handles the backfreshmsg broadcast: it cancels any sync dialog, restarts the BLE scan, then
	 * queues a badge refresh at once and a device-list upload after 1000 ms.
	 */
	public class MessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			JalnoRixSDK.sharedInstance().restartScandBLEDevice();
			// updateUi message codes: what 0 refreshes the badge and what 2 uploads the device
			// list, both on the main thread.
			updateUi.sendMessageDelayed(updateUi.obtainMessage(0), 0);
			updateUi.sendMessageDelayed(updateUi.obtainMessage(2), 1000);
		}
	}

	public class refreshMsgBraodcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("android.intent.action.jyyl.blewifi.frashui")) {
				int cmd = intent.getIntExtra("type", -1);
				intent.getStringExtra("value");
				switch (cmd) {
				default:
					break;
				}
			}
		}
	}

	private BottomViewDialog ApkUpdateDialog;
	private Context mContext;
	/**
	 * Written by the update thread and read later by the download thread, so downLoadApk relies on
	 * the check having finished first.
	 */
	private UpdataInfo Apkupdateinfo;

	/**
	 * Outcomes: if the version equals the installed one it only logs; a different version posts
	 * what 1; a null stream or any exception posts what 2; a non-200 response only logs.
	 */
	Runnable ApkUpdateTask = new Runnable() {
		public void run() {
			HttpURLConnection conn = null;
			try {
				URL url = new URL("https://update.example:8080/jyapi/app/update_jyyl_new.xml");
				conn = (HttpURLConnection) url.openConnection();
				if (conn.getResponseCode() == 200) {
					// 将流转化成xml
					InputStream is = conn.getInputStream();
					if (is != null) {
						Apkupdateinfo = UpdataInfoParser.getUpdataInfo(is);
						// Exact string comparison with the installed versionName, so any
						// difference, older or newer, prompts an update; for example, "1.2"
						// against "1.2.0" counts as different.
						if (Apkupdateinfo.getVersion().equals(update_apk_helper.getVersionName(mContext))) {
							LogDG.i(TAG, "版本号相同无需升级");
						} else {
							LogDG.i(TAG, "版本号不同 ,提示用户升级 ");
							Message msg = new Message();
							msg.what = 1;
							// The dialog can't be shown from this worker thread, so the result
							// goes to the handler, which runs on the main thread.
							Apkupdatehandler.sendMessage(msg);
						}
					} else {

						Message msg = new Message();
						msg.what = 2;
						Apkupdatehandler.sendMessage(msg);
					}
				} else {
					LogDG.e(TAG, "update file is not exist");
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 2;
				Apkupdatehandler.sendMessage(msg);
			} finally {
				// Releases the connection and its stream however the check ended.
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	};

	/**
	 * Created during field initialization on the main thread, so handleMessage runs there and may
	 * touch the UI.
	 */
	Handler Apkupdatehandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 下载apk,弹出是否升级对话框
			case 1:
				showUpdataDialog();
				break;
			// 错误提示
			case 2:
				break;
			case 3:
				Toast.makeText(getApplicationContext(), "下载新版本失败", Toast.LENGTH_LONG).show();
				break;
			}
		}

	};

	/**
	 * The dialog can't be cancelled, so the user must press a button: "下次再说" (positive slot) has
	 * an empty handler, and "好的" (negative slot) starts downLoadApk.
	 */
	protected void showUpdataDialog() {
		ApkUpdateDialog = new BottomViewDialog(this);
		ApkUpdateDialog.builder().setTitle("应用升级").setMsg("有新版本了,更新一下呗?").setCancelable(false)
				.setPositiveButton("下次再说", new OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				}).setNegativeButton("好的", new OnClickListener() {
					@Override
					public void onClick(View v) {
						downLoadApk();
					}
				}).show();
	}

	/**
	 * Shows a horizontal progress dialog and downloads on a new thread; any exception dismisses
	 * the dialog and posts what 3, which shows the failure toast.
	 */
	protected void downLoadApk() {
		final ProgressDialog pd; // 进度条对话框
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.show();
		new Thread() {
			@Override
			public void run() {
				try {
					// pd is final so the anonymous thread can capture it and hand it to the
					// download helper.
					File file = update_apk_helper.getFileFromServer(Apkupdateinfo.getUrl(), pd);
					// Waits 3 seconds after the download returns before handing the file to
					// installApk.
					sleep(3000);
					// installApk returns early on a signature mismatch, but the progress dialog is
					// still dismissed on the next line, as it is on an exception.
					installApk(file);
					pd.dismiss(); // 结束掉进度条对话框
				} catch (Exception e) {
					pd.dismiss();
					Message msg = new Message();
					msg.what = 3;
					Apkupdatehandler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}

	// 安装apk
	protected void installApk(File file) {
		if (!isSignedAsInstalled(file)) {
			Message msg = new Message();
			msg.what = 3;
			Apkupdatehandler.sendMessage(msg);
			return;
		}
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	// 校验安装包与当前应用的包名及签名一致
	private boolean isSignedAsInstalled(File file) {
		try {
			PackageManager pm = getPackageManager();
			// getPackageArchiveInfo returns null for a file that can't be parsed as a package,
			// which the next check turns into false.
			PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares element by element in order, so both packages must have the
			// same number of signatures and each must match by Signature.equals.
			return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			// Only getPackageInfo for the app itself can throw this; it is treated as a failed
			// check.
			return false;
		}
	}

	// 设置消息数量
	private void SetMessageCount(int msg_count) {
		// Guards against calls made before MessageDotView has created the badge.
		if (badge_message != null) {
			if (msg_count == 0) {
				if (BadgeViewisShow) {
					badge_message.setbadgeMarginRight(35);
					badge_message.toggle(false);
					BadgeViewisShow = false;
				}
			} else {
				badge_message.setText(String.valueOf(msg_count));
				if (!BadgeViewisShow) {
					badge_message.setbadgeMarginRight(35);
					badge_message.toggle(false);
					BadgeViewisShow = true;
				}
			}
		}
	}

	/**
	 * Used by DuplicateLogin; both buttons close the SDK and send the exit broadcast, so the
	 * dialog ends the session whichever one is pressed.
	 */
	private void quitAlert(String title, String msg) {
		new promptAlertDialog(this).builder().setTitle(title).setMsg(msg).setCancelable(false)
				.setPositiveButton("确定", new OnClickListener() {
					@Override
					public void onClick(View v) {
						JalnoRixSDK.sharedInstance().close();
						SendBroadcastExitReceiver();
					}
				}).setNegativeButton("取消", new OnClickListener() {
					@Override
					public void onClick(View v) {
						JalnoRixSDK.sharedInstance().close();
						SendBroadcastExitReceiver();
					}
				}).show();
	}

	/**
	 * Broadcasts the pushreturn action with type 0; it's sent from quitAlert after the SDK is
	 * closed.
	 */
	private void SendBroadcastExitReceiver() {
		Intent intent = new Intent();// 创建Intent对象
		intent.setAction("android.intent.action.jalnorix.smartlock.pushreturn");
		intent.putExtra("type", 0);
		sendBroadcast(intent);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// 因为这个方法在任何事件的时候都能监听到，所以我们做个判断
		// getAction()获取按键的行为，按下动作
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			// 返回键——退出时候的给用提示时候的代码
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				// 记录用户首次点击返回键的时间
				if ((System.currentTimeMillis() - mExitTime) > 2000) {
					// 这里需要控制下时间间隔，大于2秒的时候，才会记录时间和弹出提示
					Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
					// Starts a new 2 s window; for example, a first press at t and a second at
					// t+1500 finishes the activity, while a second press at t+2500 shows the toast
					// again.
					mExitTime = System.currentTimeMillis();
				} else {
					// 以下执行关闭应用
					finish();
				}
				// Returning true consumes the back key so the default handling doesn't also finish
				// or navigate.
				return true;
			}
			// 还有其他针对某些键的监听的判断
			else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
				// 点击为menu是的代码
				finish();
				// The menu key finishes the activity at once, without the double-press check.
				return true;
			}

		}
		// Key-up events and all other keys take the normal dispatch path.
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void refrashMessageSuccess(int newmsgCount) {
		LogDG.d(TAG, "MESSAGE COUNT：" + newmsgCount);
		if (progressDialog != null) {
			progressDialog.cancel();
		}
		updateUi.sendMessageDelayed(updateUi.obtainMessage(0), 200);
		updateUi.sendMessageDelayed(updateUi.obtainMessage(2), 1000);
	}

	@Override
	protected void refrashMessageFail(int ErrorCode, String msg) {
		if (progressDialog != null) {
			progressDialog.cancel();
		}
		updateUi.sendMessageDelayed(updateUi.obtainMessage(0), 200);
	}

	@Override
	protected void refrashDeviceListSuccess(int newmsgCount) {
		if (firstLogin) {
			firstLogin = false;
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			// 拉取消息
			JalnoRixSDK.sharedInstance().refrashuserMessageApi();
		}
		
	}

	@Override
	protected void refrashDeviceListFail(int ErrorCode, String msg) {
		if (progressDialog != null) {
			progressDialog.cancel();
		}

	}

	/**
	 * Runs on the main thread; what 0 reads the "ALL_MESSAGE" unread sum into the badge and what 2
	 * runs updateAllDeviceList, while other codes are ignored.
	 */
	public Handler updateUi = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				SetMessageCount(JalnoRixSDK.sharedInstance().getunReadMessageSum("ALL_MESSAGE"));
				break;
			case 2:
				updateAllDeviceList();
				break;
			}

		}
	};

	private void updateAllDeviceList() {
		// The result is only logged: status 0 counts as success and anything else as failure.
		JalnoRixSDK.sharedInstance().UpLoadAllDeviceApi("unUpLoad", new JYYSDKHttpPOST.CallbackListener() {
			@Override
			public void onStateChange(int status, String error_msg, String msgcontent) {
				if (status == 0) {
					LogDG.d(TAG, "更新成功.....");
				} else {
					LogDG.d(TAG, "更新失败.....");
				}
			}
		});
	}

	/**
	 * Registers msgReceiver for the single backfreshmsg action; onCreate calls this once.
	 */
	private void regitserBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.jalnorix.smartlock.backfreshmsg");
		registerReceiver(msgReceiver, intentFilter);
	}

	/**
	 * Pairs with the registration in onCreate; it is called from onDestroy so the receiver doesn't
	 * outlive the activity.
	 */
	private void unregitserBroadcastReceiver() {
		if (msgReceiver != null) {
			unregisterReceiver(msgReceiver);
		}
	}

	@Override
	protected void DuplicateLogin() {
		quitAlert("提示", "您的账号已经在其它地方登陆!");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears push notifications every time the screen comes to the front.
		JPushInterface.clearAllNotifications(this);
		Intent getIntent = this.getIntent();
		if (getIntent != null) {
			Bundle bundle = getIntent.getExtras();
			if (bundle != null) {
				// First resume after login: it starts the device sync and blocks with an
				// uncancelable dialog, and sets both flags so later resumes take the else path.
				if (bundle.getBoolean("Logined") && !dofirstLogin) {
					// 登陆成功
					// 同步设备信息
					JalnoRixSDK.sharedInstance().refrashuserDeviceApi();
					// setProgressDialog only builds the dialog, so show is called separately on
					// the next line.
					setProgressDialog("正在同步数据....", false, false);
					progressDialog.show();
					firstLogin = true;
					dofirstLogin = true;
				} else {
					// Every path except the first-login sync calls registerListener and then pulls
					// messages directly.
					registerListener();
					// 拉取消息
					JalnoRixSDK.sharedInstance().refrashuserMessageApi();
				}
			} else {
				registerListener();
				// 拉取消息
				JalnoRixSDK.sharedInstance().refrashuserMessageApi();
			}
		} else {
			registerListener();
			// 拉取消息
			JalnoRixSDK.sharedInstance().refrashuserMessageApi();
		}
	}

	/**
	 * Replaces progressDialog with a new instance each call without dismissing any earlier one.
	 */
	public void setProgressDialog(String Message, boolean Cancelable, boolean CanceledOnTouchOutside) {
		progressDialog = new ProgressDialog(this);
		// 设置ProgressDialog提示信息
		progressDialog.setMessage(Message);
		// 设置ProgressDialog 是否可以按退回按键取消
		progressDialog.setCancelable(Cancelable);
		progressDialog.setCanceledOnTouchOutside(CanceledOnTouchOutside);
	}

	@Override
	protected void onPause() {
		// overridePendingTransition in onPause sets the animation for the transition now leaving
		// this screen.
		if (FINISH_VIEW_MODE == Constants.BACK_MODE) {
			overridePendingTransition(R.anim.right_in, R.anim.right_out);
		} else if (FINISH_VIEW_MODE == Constants.FORWARD_MODE) {
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver before the activity leaves the collector and the base class
		// tears it down.
		unregitserBroadcastReceiver();
		ActivityCollector.removeActivity(this);
		super.onDestroy();
	}

}

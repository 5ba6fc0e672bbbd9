/*
 * Runs one unlock attempt on the current device and returns the outcome to the calling activity as
 * a "result" extra before finishing. onCreate picks the path. A LAN Wi-Fi device or a BLE device
 * gets controlOpenLock at once. A non-LAN Wi-Fi device only arms a 6 s timeout and waits for
 * didSubscribeSuccess, which posts message 2 to send the command. Device callbacks, the timeout
 * runnable and the back key clear is_run to stop the progress thread. The callbacks and the
 * timeout then end through openLockState: message 0 returns "succcess" and message 1 returns
 * "fial", each after a 1.5 s delay so the final state stays on screen.
 */
package com.jalnorix.smartlock.mainactivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.example.weidgt.promptAlertDialog;
import com.jalnorix.sdk.activty.ActivityCollector;
import com.jalnorix.sdk.activty.JYYLControlDeviceAcivity;
import com.jalnorix.sdk.config.LogDG;
import com.jalnorix.smartlock.R;
import com.view.AnswerChartView;

public class OpenLockActivity extends JYYLControlDeviceAcivity {
	
	private static final String TAG = "OpenLockActivity";
	private static final int CONNECT_SEVER = 0;
	private static final int PUSH_MSG = 1;
	/**
	 * Error codes matched in onConnectFail; any other code is ignored there and the attempt
	 * continues.
	 */
	private static final int CONNECT_ERROR = 10001;
	private static final int NETWORK_ERROR = 10002;

	private AnswerChartView mTasksView;  
	/**
	 * Upper bound for the inner progress, which climbs from 0 to this value and wraps.
	 */
	private double mAccuracy = 100.0;
	private double mCurrentProgress;
	/**
	 * Outer ring value; it starts full at 100 and the progress thread counts it down.
	 */
	private double cAccuracy = 100.0;
	/**
	 * Every terminal path sets this false and nothing sets it back, so the progress thread started
	 * in onCreate runs once and exits for good.
	 */
	private volatile boolean is_run = true;
	/**
	 * Created on first setRuntimeOut, so it posts to the looper of the thread that first arms a
	 * timeout.
	 */
	private Handler timeOuthandler;
	/**
	 * Stays 0 until didSubscribeSuccess sets it to 1; the timeout runnable reads it to tell a
	 * phone-side failure from a device-side one.
	 */
	private int WIFIDeviceOpenState = 0;
	
	@SuppressLint("HandlerLeak")
	Handler openLockState = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			//success
			case 0:{
					Intent resultIntent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("result", "succcess");
					resultIntent.putExtras(bundle);
					is_run = false;
					// Cancels any pending timeout so the runnable can't fire after this result is
					// set and open the help dialog on a finishing activity.
					removeRuntimeOut();
					// Success and failure both use RESULT_OK, so the caller must read the "result"
					// extra to tell them apart.
					OpenLockActivity.this.setResult(RESULT_OK, resultIntent);
					OpenLockActivity.this.finish();	
				}
				break;
			//fail
			case 1:{
					Intent resultIntent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("result", "fial");
					resultIntent.putExtras(bundle);	
					is_run = false;
					removeRuntimeOut();
					OpenLockActivity.this.setResult(RESULT_OK, resultIntent);
					OpenLockActivity.this.finish();
				}
				break;
			//connect service success
			case 2:{
				removeRuntimeOut();
				// Replaces the window armed in onCreate with a fresh 6 s one covering the open
				// command's reply. Because WIFIDeviceOpenState is already 1, a timeout from here
				// shows the device-network dialog rather than the phone-network text.
				setRuntimeOut(6000);
				// -1 is handled only on this path. 0 and 3 leave the animation running and wait
				// for a success or fail callback. -1, 1, 2 and 4 show a reason and finish with
				// message 1, so the caller gets "fial".
				int wifi_sendmsgId =  mwDevice.controlOpenLock();
				if(wifi_sendmsgId == -1){
					is_run = false;
					removeRuntimeOut();
					mTasksView.setState(1, "连接失败");
					mTasksView.setInnerProgress(100);
					mTasksView.setOutProgress(100);	
					// The 1.5 s delay keeps the failure text visible before message 1 finishes the
					// activity.
					openLockState.sendMessageDelayed(openLockState.obtainMessage(1), 1500);
				}else if(wifi_sendmsgId == 0||wifi_sendmsgId == 3){
					
				}else if(wifi_sendmsgId == 2){
					removeRuntimeOut();
					is_run = false;
					mTasksView.setState(1, "已过期");
					mTasksView.setInnerProgress(100);
					mTasksView.setOutProgress(100);	
					openLockState.sendMessageDelayed(openLockState.obtainMessage(1), 1500);
				}else if(wifi_sendmsgId == 1){
					is_run = false;
					removeRuntimeOut();
					mTasksView.setState(1, "没有权限");
					mTasksView.setInnerProgress(100);
					mTasksView.setOutProgress(100);	
					openLockState.sendMessageDelayed(openLockState.obtainMessage(1), 1500);
				}else if(wifi_sendmsgId == 4){
					is_run = false;
					removeRuntimeOut();
					mTasksView.setState(1, "还没绑定账号");
					mTasksView.setInnerProgress(100);
					mTasksView.setOutProgress(100);	
					openLockState.sendMessageDelayed(openLockState.obtainMessage(1), 1500);
				}
			}
			break;
			default:
				break;
			}
		}
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_lock);
		initView();
        ActivityCollector.addActivity(this);
		TextView DeviceName = (TextView) this.findViewById(R.id.deivce_nametextview);
        // The thread starts before the device check, so it runs even on the no-device branch until
        // is_run is cleared there.
        new Thread(new ProgressRunable()).start();
        if(mwDevice != null){
        	DeviceName.setText(mwDevice.getDevicename());
			// On LAN the command goes out now and no timeout is armed, so statuses 0 and 3 depend
			// on a success or fail callback to finish. Otherwise only the 6 s timeout is armed,
			// and the command waits for didSubscribeSuccess.
			if(mwDevice.getLan()){
				LogDG.d("OpenWifiLockActivity", "执行开锁任务......");
				//***lan
				int status = mwDevice.controlOpenLock();
				if(status == 0 || status == 3){
					
				}else if(status == 2){
					is_run = false;
					mTasksView.setState(1, "已过期");
					mTasksView.setInnerProgress(100);
					mTasksView.setOutProgress(100);	
					openLockState.sendMessageDelayed(openLockState.obtainMessage(1), 1500);
				}else if(status == 1){
					is_run = false;
					mTasksView.setState(1, "没有权限");
					mTasksView.setInnerProgress(100);
					mTasksView.setOutProgress(100);	
					openLockState.sendMessageDelayed(openLockState.obtainMessage(1), 1500);
				}else if(status == 4){
					is_run = false;
					mTasksView.setState(1, "还没绑定账号");
					mTasksView.setInnerProgress(100);
					mTasksView.setOutProgress(100);	
					openLockState.sendMessageDelayed(openLockState.obtainMessage(1), 1500);
				}
			}else{
				//wan
				setRuntimeOut(6000);
			}        	
        }else if(mbDevice != null){
        	// BLE path: no timeout is armed. For statuses 0 and 3 the outcome arrives through
        	// didControlBLEOpenLockSuccess or didControlBLEOpenLockFail.
        	DeviceName.setText(mbDevice.getdevicename());
        	//***ble
			int status = mbDevice.controlOpenLock();
			if(status == 0 || status == 3){
				
			}else if(status == 4){
				is_run = false;
				mTasksView.setState(1, "还没绑定账号");
				mTasksView.setInnerProgress(100);
				mTasksView.setOutProgress(100);	
				openLockState.sendMessageDelayed(openLockState.obtainMessage(1), 1500);
			}else if(status == 2){
				is_run = false;
				mTasksView.setState(1, "已过期");
				mTasksView.setInnerProgress(100);
				mTasksView.setOutProgress(100);	
				openLockState.sendMessageDelayed(openLockState.obtainMessage(1), 1500);
			}else if(status == 1){
				is_run = false;
				mTasksView.setState(1, "没有权限");
				mTasksView.setInnerProgress(100);
				mTasksView.setOutProgress(100);	
				openLockState.sendMessageDelayed(openLockState.obtainMessage(1), 1500);
			}
        }else{
			// With neither device present the activity finishes at once with "fial", with no delay
			// and no reason shown.
			is_run = false;
			Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("result", "fial");
			resultIntent.putExtras(bundle);	
			OpenLockActivity.this.setResult(RESULT_OK, resultIntent);
			OpenLockActivity.this.finish();
        	LogDG.d("OpenWifiLockActivity", "mwDevice 不存在");
        }
    }
    
	private void initView(){
		mTasksView = (AnswerChartView) findViewById(R.id.tasks_view);
		mTasksView.setOutProgress(cAccuracy);
		mTasksView.setText("开锁中...");
	}
	
    /**
     * Shows a dialog the user can't dismiss without a button. Both buttons finish with "fial". The
     * positive one also adds a "url" extra pointing to a help page, so the caller can show it.
     */
    private void failAlert(String title, String msg){
   	 new promptAlertDialog(this).builder().setTitle(title).setMsg(msg).setCancelable(false)
  				.setPositiveButton("确定", new View.OnClickListener() {
  					@Override
  					public void onClick(View v) {
						Intent resultIntent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("result", "fial");
						is_run = false;
						removeRuntimeOut();
						bundle.putString("url","http://www.vendor.example/help/wnetstate_help_index.html");
						resultIntent.putExtras(bundle);	
						OpenLockActivity.this.setResult(RESULT_OK, resultIntent);
						OpenLockActivity.this.finish();	  							
  					}
  				}).setNegativeButton("取消", new View.OnClickListener() {
		   				@Override
		   				public void onClick(View v) {
							Intent resultIntent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("result", "fial");
							resultIntent.putExtras(bundle);		
							is_run = false;
							removeRuntimeOut();
							OpenLockActivity.this.setResult(RESULT_OK, resultIntent);
							OpenLockActivity.this.finish();
		   				}	
		   			}).show();           
   }
 	
    /**
     * Each call posts the shared runnable again without removing earlier posts, which is why case
     * 2 calls removeRuntimeOut first to keep only one timeout queued.
     */
    private void setRuntimeOut(int timeOut){
		if(timeOuthandler == null){
			timeOuthandler  =  new Handler(); 
			}
			timeOuthandler.postDelayed(runnable,timeOut);
		}
	/**
	 * removeCallbacks drops every pending post of the runnable. It does nothing if the handler was
	 * never created, as on the LAN and BLE paths.
	 */
	private void removeRuntimeOut(){
		try {	
		if(timeOuthandler != null){
			timeOuthandler.removeCallbacks(runnable); 	
			}
		} catch (Exception e) {
			LogDG.e(TAG, "close removeRuntimeOut is error.");
		}
	}
	
	@Override
	protected void didControlBLEOpenLockSuccess(String did) {
		is_run = false;
		mTasksView.setState(0, "门开了");
		mTasksView.setInnerProgress(100);
		mTasksView.setOutProgress(100);	
		// No timeout is armed on the BLE path; message 0 calls removeRuntimeOut anyway when it
		// runs.
		openLockState.sendMessageDelayed(openLockState.obtainMessage(0),1500);
	}

	@Override
	protected void didControlBLEOpenLockFail(String did, int Error_code,String Error_msg) {
		is_run = false;
		mTasksView.setState(1, "开门失败");
		mTasksView.setInnerProgress(100);
		mTasksView.setOutProgress(100);
		openLockState.sendMessageDelayed(openLockState.obtainMessage(1),1500);
	}

	@Override
	protected void onConnectFail(int error_code, String error_message) {
		// The pending timeout is cancelled only when message 1 is handled 1.5 s later.
		if(error_code == CONNECT_ERROR){
			is_run = false;
			mTasksView.setState(1, "连接错误");
			openLockState.sendMessageDelayed(openLockState.obtainMessage(1),1500);
		}else if(error_code == NETWORK_ERROR){
			is_run = false;
			mTasksView.setState(1, "手机网络不畅");
			openLockState.sendMessageDelayed(openLockState.obtainMessage(1),1500);
		}
	}

	@Override
	protected void didSubscribeSuccess() {
		
		mTasksView.setText("连接成功...");
		// Set before message 2 is posted, so any timeout from now on reports a device network
		// problem.
		WIFIDeviceOpenState = 1;
		// The open command is sent from openLockState 50 ms later, not inside this callback.
		openLockState.sendMessageDelayed(openLockState.obtainMessage(2),50);
	}

	@Override
	protected void didSubscribeFail(int ErrorCode) {
		//False
		is_run = false;
		mTasksView.setState(1, "手机网络不畅");
		openLockState.sendMessageDelayed(openLockState.obtainMessage(1),1500);
	}

	@Override
	protected void didControlOpenFail(String did) {
		is_run = false;
		removeRuntimeOut();
		mTasksView.setState(1, "开门失败");
		mTasksView.setInnerProgress(100);
		mTasksView.setOutProgress(100);
		
		openLockState.sendMessageDelayed(openLockState.obtainMessage(1),1500);
	}

	@Override
	protected void didControlOpenSuccess(String did) {
		is_run = false;
		removeRuntimeOut();
		mTasksView.setState(0, "门开了");
		mTasksView.setInnerProgress(100);
		mTasksView.setOutProgress(100);	
		openLockState.sendMessageDelayed(openLockState.obtainMessage(0),1500);
	}

	@Override
	protected void didReciveMessage(String did, String Msg) {
		LogDG.d(TAG, did + ";" + Msg);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Acting only on ACTION_DOWN gives one result per press. The result is "opened", and the
		// event still goes on to super.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				Intent resultIntent = new Intent();
				Bundle bundle = new Bundle();
				is_run = false;
				removeRuntimeOut();
				bundle.putString("result", "opened");
				resultIntent.putExtras(bundle);	
				OpenLockActivity.this.setResult(RESULT_OK, resultIntent);
				OpenLockActivity.this.finish();	
				break;
			default:
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	protected void onDestroy() {
		ActivityCollector.removeActivity(this);
		super.onDestroy();
	}

	// Timeout: reports a phone or device network problem depending on how far the connection got
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// State 0 means the subscribe step was never reached: show the phone-network text and
			// finish through message 1. State 1 means the subscribe step succeeded but no reply
			// came: the device-network text stays up and failAlert waits for the user instead of
			// finishing on its own.
			if(WIFIDeviceOpenState == 0){
				is_run = false;
				mTasksView.setState(1, "手机网络不畅");
				openLockState.sendMessageDelayed(openLockState.obtainMessage(1),1500);
			}else if (WIFIDeviceOpenState == 1){
				is_run = false;
				mTasksView.setState(1, "设备网络异常");
				failAlert("提示", "您可以通过查看帮助,判断设备网络是否连接正常?");
			}
		}
	};
	
	class ProgressRunable implements Runnable{
		@Override
		public void run() {
			// is_run is written from the main thread and read here; it is volatile so the loop sees it.
			// Each pass is about 15 ms, so a full 0..100 sweep takes about 1.5 s.
			while(is_run){
				// Inner progress rises by 1 per pass and wraps to 0 at 100, while the outer ring
				// falls by 1 and resets to 100 at 0. For example, after 40 passes the inner value
				// is 40 and the outer value is 60.
				if(mCurrentProgress < mAccuracy){
					mCurrentProgress++;
					mTasksView.setInnerProgress(mCurrentProgress);
				}else{
					mCurrentProgress = 0.0;
				}
				if(cAccuracy > 0){
					cAccuracy--;
					mTasksView.setOutProgress(cAccuracy);	
					}else {
						cAccuracy = 100;
					}
				try {
					Thread.sleep(15);
				} catch (Exception e) {
					e.printStackTrace();
				}		
			}
		}
	}
}

/*
 * Guides the user through bonding a Wi-Fi lock. On every resume it shows a progress dialog and
 * runs checkWificonnectState on a new thread. That check posts message 0 to uiHandle when the
 * current SSID contains "ESP_", and message 1 otherwise. uiHandle closes the dialog and, on
 * message 1, shows a prompt that leads to Wi-Fi settings or to a help page. The bond button asks
 * the SDK to start automatic bonding. Success sets is_bondsuccess and offers to continue to
 * DirectSetWifiActivity with that flag; failure offers help or lets the user give up.
 */
package com.jalnorix.smartlock.mainactivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.example.weidgt.promptAlertDialog;
import com.jalnorix.sdk.JalnoRixSDK;
import com.jalnorix.sdk.activty.ActivityCollector;
import com.jalnorix.sdk.activty.JYYBondWifiDeivceBaseAcivity;
import com.jalnorix.smartlock.R;
import com.jalnorix.smartlock.config.Constants;

@SuppressLint("HandlerLeak")
public class BondWifiDeviceActivity extends JYYBondWifiDeivceBaseAcivity {
    /**
     * Set to Constants.BACK_MODE only by the back button; onPause reads it to choose the slide
     * animation.
     */
    private int FINISH_VIEW_MODE = 0;
    /**
     * Set only in didBondDeivceSuccess and sent on as the "save_device" extra.
     */
    private boolean is_bondsuccess = false;

    /**
     * Assigned at the end of onCreate, and onResume always follows onCreate, so the check thread
     * sees it set.
     */
    private WifiManager wifiMgr;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bond_wifi_device);

        ActivityCollector.addActivity(this);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_style4);
        Button back_Btn = (Button) findViewById(R.id.back_button);

        final TextView titleTextView = (TextView) findViewById(R.id.title_textview);
        titleTextView.setText("添加设备");

        back_Btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FINISH_VIEW_MODE = Constants.BACK_MODE;
                finish();
            }
        });

        Button bondDevice_btn = (Button) findViewById(R.id.scanbond_button);
        Button configWifi_btn = (Button) findViewById(R.id.linkwifi_button);
        // Goes to Wi-Fi setup directly without bonding and closes this screen.
        configWifi_btn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(BondWifiDeviceActivity.this, DirectSetWifiActivity.class);
                startActivity(intent);
                finish();
            }
        });
        bondDevice_btn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown only when the SDK reports that auto-bonding started;
                // otherwise only a toast appears.
                if (JalnoRixSDK.sharedInstance().bondJYYLWifiDevice()) {
                    setProgressDialog("开始搜索设备....", false, false);
                    progressDialog.show();
                } else {

                    Toast.makeText(BondWifiDeviceActivity.this, "启动自动绑定失败", Toast.LENGTH_SHORT).show();

                }
            }
        });

        wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);

    }

    // Checks whether the phone is connected to the device's ESP_ access point
    Runnable checkWificonnectState = new Runnable() {

        @Override
        public void run() {
            int wifistate = 0;
            // Counted per run, so each check (and each of two overlapping ones) gets its retries.
            int cnt = 0;
            try {
                // Wi-Fi enabled with connection info sends the result after 500 ms. Wi-Fi not
                // enabled sends 1 after 500 ms. Null info retries once per second: three nulls
                // sleep 3 s in total, and the fourth null (cnt 4) sends 1 at once.
                while (true) {
                    wifistate = wifiMgr.getWifiState();
                    WifiInfo info = wifiMgr.getConnectionInfo();
                    if (wifistate == WifiManager.WIFI_STATE_ENABLED) {
                        if (info != null) {
                            // A substring test, so the quotes Android puts around SSIDs do not
                            // matter.
                            if (info.getSSID().contains("ESP_")) {
                                uiHandle.sendMessageDelayed(
                                        uiHandle.obtainMessage(0), 500);
                            } else {
                                uiHandle.sendMessageDelayed(
                                        uiHandle.obtainMessage(1), 500);
                            }
                            break;
                        } else {
                            cnt++;
                            if (cnt > 3) {
                                uiHandle.sendMessageDelayed(
                                        uiHandle.obtainMessage(1), 0);
                                break;
                            }

                            Thread.sleep(1000);
                            continue;
                        }
                    } else {
                        uiHandle.sendMessageDelayed(
                                uiHandle.obtainMessage(1), 500);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    private void skiptoWifiSeting() {
        // Opens system Wi-Fi settings; coming back resumes this activity and runs the check again.
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivity(intent);
    }

    private void checkwifilinkAlert(String title, String msg) {
        new promptAlertDialog(this)
                .builder()
                .setTitle(title)
                .setMsg(msg)
                .setCancelable(false)
                .setPositiveButton("去设置", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        skiptoWifiSeting();
                    }
                })
                .setNegativeButton("先看教程", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the help page in BrowserActivity through the "Action" and "URL"
                        // extras, then closes this screen.
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(), BrowserActivity.class);
                        intent.putExtra("Action", "DerictUrl");
                        intent.putExtra("URL", "http://www.lockvendor.example/help/normal_help_index.html");
                        startActivity(intent);
                        finish();
                    }
                })
                .show();
    }

    /**
     * "Give up" finishes the screen; "Help" opens the same help page as the Wi-Fi prompt.
     */
    private void checkbondFailAlert(String title, String msg) {
        new promptAlertDialog(this)
                .builder()
                .setTitle(title)
                .setMsg(msg)
                .setCancelable(false)
                .setPositiveButton("放弃绑定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .setNegativeButton("帮助", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(), BrowserActivity.class);
                        intent.putExtra("Action", "DerictUrl");
                        intent.putExtra("URL", "http://www.lockvendor.example/help/normal_help_index.html");
                        startActivity(intent);
                        finish();
                    }
                })
                .show();
    }

    private void configLinkWifiRouterAlert(String title, String msg) {
        new promptAlertDialog(this)
                .builder()
                .setTitle(title)
                .setMsg(msg)
                .setCancelable(false)
                .setPositiveButton("立即配置", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // Passes the bond result on so the next screen can tell whether a bond
                        // succeeded.
                        intent.putExtra("save_device", is_bondsuccess);
                        intent.setClass(BondWifiDeviceActivity.this, DirectSetWifiActivity.class);
                        startActivity(intent);
                        finish();
                    }
                })
                .setNegativeButton("不配置", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .show();
    }

    /**
     * Created with the activity on the main thread, so messages posted from the check thread are
     * handled on the UI thread, where dialogs may be touched.
     */
    private Handler uiHandle = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Message 0 means the phone is already on the device's access point, so only
                    // the dialog is closed.
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                    break;
                case 1:
                    // The prompt leads the user to system Wi-Fi settings. Returning triggers
                    // onResume, which runs the check again. Once the user has left the screen
                    // there is no window to show it on.
                    if (!isFinishing()) {
                        checkwifilinkAlert("提示", "请设置手机连接ESP_XXXX的WiFi");
                    }
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                    break;
                default:
                    break;
            }

        }

    };

    @Override
    protected void didUpdateBondWifiDeviceSuccess() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        // The screen closes once the Wi-Fi update has succeeded.
        finish();
    }

    @Override
    protected void didBondDeivceSuccess(String did) {
        is_bondsuccess = true;
        configLinkWifiRouterAlert("提示", "绑定成功,是否立即配置连接路由器?");
    }

    @Override
    protected void didBondDeivceFail(String did, String msg) {
        //绑定失败

        if (msg.equals("unpermission"))
            checkbondFailAlert("提示", "您没有绑定该设备的权限,若有疑问请查看帮助,查看帮助前请先断开与门禁的网络连接！");
        else
            checkbondFailAlert("提示", "绑定失败,若有疑问请查看帮助,查看帮助前请先断开与门禁的网络连接！");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume replaces the dialog and starts another check thread, so returning from
        // settings checks the connection again.
        setProgressDialog("检查配置....", false, false);
        progressDialog.show();
        new Thread(checkWificonnectState).start();

    }

    @Override
    protected void onPause() {
        if (FINISH_VIEW_MODE == Constants.BACK_MODE) {
            overridePendingTransition(R.anim.right_in, R.anim.right_out);
        } else if (FINISH_VIEW_MODE == Constants.FORWARD_MODE) {
            overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }

        super.onPause();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onDestroy() {
        // Removes the registration made in onCreate.
        ActivityCollector.removeActivity(this);
        super.onDestroy();
    }
}

/*
 * Lists the lock devices found by a periodic bond scan and lets the user bond one of them. The
 * search button clears two index-aligned lists and starts the SDK scan. Each device the scan
 * reports comes into didBondScanDeivceSuccess, which adds one row map and the device object at the
 * same position. Tapping a row's bond action stops the scan, shows a progress dialog and bonds the
 * device at that position. The bond callbacks close the dialog, and on success they mark that row
 * bonded. isScan tracks a running scan so that the search button and onDestroy know whether to
 * stop it.
 */
package com.jalnorix.smartlock.mainactivity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.weidgt.promptAlertDialog;
import com.jalnorix.bluetooth.JYBLEDevice;
import com.jalnorix.sdk.JYYLALLDevice;
import com.jalnorix.sdk.JalnoRixSDK;
import com.jalnorix.sdk.activty.ActivityCollector;
import com.jalnorix.sdk.activty.JYYLBondBLEDeviceBaseAcivity;
import com.jalnorix.smartlock.R;
import com.jalnorix.smartlock.adpter.BLEScanListBaseAdapter;
import com.jalnorix.smartlock.config.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BondBLEDeviceActivity extends JYYLBondBLEDeviceBaseAcivity {

    /**
     * Only the back button sets this to Constants.BACK_MODE; onPause reads it to choose the exit
     * slide animation.
     */
    private int FINISH_VIEW_MODE = 0;
    private ListView ScanBondDeviceListView;
    private Button startSacnDeviceBtn;
    private ProgressBar searchProgerss;
    /**
     * True from a scan that started until the scan completes or a bond is tapped; it decides what
     * the search button does and whether onDestroy stops the scan.
     */
    private boolean isScan = false;

    /**
     * Row data for the adapter; position i here always describes BLEDeviceList.get(i), so a tapped
     * row position also picks the device to bond.
     */
    private ArrayList<HashMap<String, String>> BLEDeviceViewList;
    private List<JYBLEDevice> BLEDeviceList;
    private List<JYYLALLDevice> DeviceList;

    private BLEScanListBaseAdapter BLEDeviceScanListAdapter;

    /**
     * Position of the last bond request; didBondDeivceSuccess edits that row, so the lists must
     * not be cleared while a bond is running.
     */
    private int SelectBondOption = 0;
    private ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before setContentView adds content, so
        // this call comes first.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bond_ble_device);

        // Registered with the shared collector here and removed in onDestroy.
        ActivityCollector.addActivity(this);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_style6);
        Button back_Btn = (Button) findViewById(R.id.back_button);
        final TextView titleTextView = (TextView) findViewById(R.id.title_textview);
        titleTextView.setText("添加设备");

        startSacnDeviceBtn = (Button) findViewById(R.id.search_button);
        searchProgerss = (ProgressBar) findViewById(R.id.progressBar1);

        startSacnDeviceBtn.setText("搜索设备");
        searchProgerss.setVisibility(View.INVISIBLE);
        startSacnDeviceBtn.setVisibility(View.VISIBLE);

        ScanBondDeviceListView = (ListView) findViewById(R.id.bonddeivce_listview);


        back_Btn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                FINISH_VIEW_MODE = Constants.BACK_MODE;
                finish();
            }
        });
        startSacnDeviceBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isScan) {
                    // Both lists are cleared together to keep their positions aligned; the spinner
                    // replaces the button only if the SDK reports that the scan started.
                    BLEDeviceViewList.clear();
                    BLEDeviceList.clear();
                    if (JalnoRixSDK.sharedInstance().PeriodScanBondDevice()) {
                        isScan = true;
                        startSacnDeviceBtn.setVisibility(View.INVISIBLE);
                        searchProgerss.setVisibility(View.VISIBLE);
                    } else {
                        isScan = false;
                    }
                } else {
                    // Stops the running scan; isScan and the widgets are not reset on this path.
                    JalnoRixSDK.sharedInstance().stopPeriodScanBondDevice();
                }
            }
        });

        // Created after the listeners are attached, which works because the click handlers run
        // only after onCreate returns; the adapter keeps this list, so later adds show up on
        // notifyDataSetChanged.
        BLEDeviceViewList = new ArrayList<>();
        BLEDeviceList = new ArrayList<>();

        BLEDeviceScanListAdapter = new BLEScanListBaseAdapter(BLEDeviceViewList, BondBLEDeviceActivity.this);
        ScanBondDeviceListView.setAdapter(BLEDeviceScanListAdapter);

        BLEDeviceScanListAdapter.setOnItemBondDeviceClickListener(new BLEScanListBaseAdapter.onItemBondDeivceListener() {
            @Override
            public void onBondClick(int option) {
                SelectBondOption = option;
                // Registers the inherited JYBLEDeviceListener with the SDK before the bond starts.
                JalnoRixSDK.sharedInstance().setJYBLEDeviceListenerCallback(JYBLEDeviceListener);

                searchProgerss.setVisibility(View.INVISIBLE);
                startSacnDeviceBtn.setVisibility(View.VISIBLE);
                setProgressDialog("正在绑定....", false, false);
                isScan = false;
                progressDialog.show();
                // The scan is stopped before bonding; with option 2 (third row),
                // BLEDeviceList.get(2) is the device that was appended with that row.
                JalnoRixSDK.sharedInstance().stopPeriodScanBondDevice();
                JYBLEDevice mDevice = BLEDeviceList.get(option);
                mDevice.bondBLEDevice();
            }
        });

    }

    @Override
    public void setProgressDialog(String Message, boolean Cancelable, boolean CanceledOnTouchOutside) {

        // Builds a new dialog on each call and replaces the field, so callers must call this
        // before show().
        progressDialog = new ProgressDialog(BondBLEDeviceActivity.this);
        progressDialog.setMessage(Message);
        progressDialog.setCancelable(Cancelable);
        progressDialog.setCanceledOnTouchOutside(CanceledOnTouchOutside);

    }

    /**
     * Called once per reported device, with no check for duplicates. A stored device counts as
     * bonded only when its netType is "0" and its id matches; a stored id match with netType "1"
     * gives "no", and a null stored list gives "no".
     */
    @Override
    protected void didBondScanDeivceSuccess(JYBLEDevice BLEDevice) {


        boolean isBond = false;
        DeviceList = JalnoRixSDK.sharedInstance().getSQLUserDeviceList();
        if (DeviceList != null) {
            for (JYYLALLDevice SQLDevice : DeviceList) {
                if (SQLDevice.getnetType().equals("0")) {
                    if (SQLDevice.getdeviceId().equals(BLEDevice.getdeviceId())) {
                        isBond = true;
                    }
                }
            }
        }
        // The row keys carry name, id, type, a fixed "ble_access" marker and the yes/no bonded
        // flag.
        HashMap<String, String> BLEDeviceViewMap = new HashMap<>();
        BLEDeviceViewMap.put("content1", BLEDevice.getdevicename());
        BLEDeviceViewMap.put("content2", BLEDevice.getdeviceId());
        BLEDeviceViewMap.put("content3", BLEDevice.getdeviceType());
        BLEDeviceViewMap.put("content4", "ble_access");

        if (isBond) {
            BLEDeviceViewMap.put("content5", "yes");
        } else {
            BLEDeviceViewMap.put("content5", "no");
        }


        // The row and the device are appended in the same step so that they share a position.
        BLEDeviceViewList.add(BLEDeviceViewMap);
        BLEDeviceList.add(BLEDevice);
        BLEDeviceScanListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void didBondScanComplete() {

        // Restores the search button so a new scan can be started.
        isScan = false;
        searchProgerss.setVisibility(View.INVISIBLE);
        startSacnDeviceBtn.setVisibility(View.VISIBLE);
        Toast.makeText(BondBLEDeviceActivity.this, "搜索完成", Toast.LENGTH_SHORT).show();

    }

    @Override
    protected void didDisconnect(int ErrorCode, String msg) {

        // Null check because the dialog is created only by the first bond tap.
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        Toast.makeText(BondBLEDeviceActivity.this, "已经断开连接", Toast.LENGTH_SHORT).show();
    }

    private void quitAlert(String title, String msg) {
        new promptAlertDialog(this)
                .builder()
                .setTitle(title)
                .setMsg(msg)
                .setCancelable(false)
                .setPositiveButton("再试一次", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                })
                .setNegativeButton("不试了", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .show();
    }


    private void quitsuccessAlert(String title, String msg) {
        new promptAlertDialog(this)
                .builder()
                .setTitle(title)
                .setMsg(msg)
                .setCancelable(false)
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .show();
    }

    @Override
    protected void didBondDeivceSuccess(String did) {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        HashMap<String, String> BLEDeviceViewMap = new HashMap<>();
        // The map already stored at SelectBondOption is edited in place, and set writes that same
        // object back before the redraw.
        BLEDeviceViewMap = BLEDeviceViewList.get(SelectBondOption);
        BLEDeviceViewMap.put("content5", "yes");
        BLEDeviceViewList.set(SelectBondOption, BLEDeviceViewMap);
        BLEDeviceScanListAdapter.notifyDataSetChanged();
        quitsuccessAlert("提示", "绑定成功");
    }

    @Override
    protected void didBondDeivceFail(String did, String msg) {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        quitAlert("提示", "绑定失败");
    }

    @Override
    protected void didReciveMessage(String did, byte[] Msg) {

    }

    @Override
    protected void request_turnon_bluetooth() {
        // Asks the SDK to enable Bluetooth, passing this activity and request value 1.
        JalnoRixSDK.sharedInstance().enableBluetoothIfDisabled(this, 1);
    }

    @Override
    protected void onPause() {
        // The hardware back key finishes without setting the mode, so it gets whichever branch
        // matches the initial 0.
        if (FINISH_VIEW_MODE == Constants.BACK_MODE) {
            overridePendingTransition(R.anim.right_in, R.anim.right_out);
        } else if (FINISH_VIEW_MODE == Constants.FORWARD_MODE) {
            overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
        super.onPause();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Finishes on key down, but the event is still passed on to the superclass.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        // Only a running scan is stopped; the SDK's general device scan is then restarted.
        if (isScan) {
            JalnoRixSDK.sharedInstance().stopPeriodScanBondDevice();
            JalnoRixSDK.sharedInstance().restartScandBLEDevice();
        }
        ActivityCollector.removeActivity(this);
        super.onDestroy();
    }
}

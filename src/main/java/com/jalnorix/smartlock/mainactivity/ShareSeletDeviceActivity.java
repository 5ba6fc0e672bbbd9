/*
 * Lets the user tick several devices from the locally stored device list and hands the ticked ones
 * back to the calling screen as a JSON array string. onCreate reads the "activity" extra to choose
 * the JSON key set, fills allowShareDeviceList with devices whose permission is "0", and mirrors
 * them as rows in userDevicelist for the adapter. Each tick or untick reaches ListonClick, which
 * appends to or removes from select_deviceList and adjusts SelectdeviceSum. The title back button,
 * the "选好了" button and the hardware back key all return "deviceList" and "sum" with RESULT_OK when
 * something is selected, and otherwise open quitAlert.
 */
package com.jalnorix.smartlock.mainactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.example.weidgt.promptAlertDialog;
import com.jalnorix.sdk.JYYLALLDevice;
import com.jalnorix.sdk.JalnoRixSDK;
import com.jalnorix.sdk.activty.ActivityCollector;
import com.jalnorix.sdk.activty.JYYLGetShareDeviceBaseActivity;
import com.jalnorix.sdk.config.LogDG;
import com.jalnorix.smartlock.R;
import com.jalnorix.smartlock.adpter.DeviceShareListBaseAdpter;
import com.jalnorix.smartlock.adpter.ListItemClickHelp;
import com.jalnorix.smartlock.config.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 共享/授权/移交多个设备的处理
 */
public class ShareSeletDeviceActivity extends JYYLGetShareDeviceBaseActivity implements ListItemClickHelp {

    private static final String TAG = "ShareSeletDeviceActivity";
    /**
     * Set to Constants.BACK_MODE only by the title back button, so onPause can pick the exit
     * animation.
     */
    private int FINISH_VIEW_MODE = 0;

    //列表
    private ListView shareDeviceListView;
    /**
     * One map per allowed device, in the same order as allowShareDeviceList, so row index i in
     * ListonClick names device i there.
     */
    private ArrayList<HashMap<String, String>> userDevicelist;         //信息显示列表
    private DeviceShareListBaseAdpter DeviceShareListadpter;

    private List<JYYLALLDevice> allowShareDeviceList;    //用户能共享的设备列表
    /**
     * Selected device objects in the order they were ticked, not in list order; its string form is
     * what the caller receives.
     */
    private JSONArray  select_deviceList;
    /**
     * Goes up by one on each tick and down by one on each untick, never below zero; returned as
     * "sum".
     */
    private int SelectdeviceSum = 0;                                   //已经选择设备的总数

    /**
     * 1 when the caller is ShareDeviceToUserActivity (keys dnb, dnm, type, dnet, permission), 2
     * for HandoverActivity or VistorActivity (keys id, name, type, net, state, permission), 0 for
     * any other or missing caller.
     */
    private int JsonMode = 0;                                          //已选设备的JSON格式


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_selet_device);
        ActivityCollector.addActivity(this);

        // The custom title layout can be installed only because FEATURE_CUSTOM_TITLE was requested
        // above.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.next_titlebar);
        //显示标题
        TextView HeadTitle = (TextView)findViewById(R.id.TitleView);
        Intent getIntent = getIntent();
        String titleString = getIntent.getStringExtra("titleText");
        String ActivityString = getIntent.getStringExtra("activity");
        // Without an "activity" extra JsonMode stays 0.
        if(ActivityString != null) {
            if(ActivityString.equals("ShareDeviceToUserActivity")){
                JsonMode = 1;
            }else if(ActivityString.equals("HandoverActivity")|| ActivityString.equals("VistorActivity")){
                JsonMode = 2;
            }
        }
        HeadTitle.setText(titleString);

        // 标题的步骤
        Button Back_button = (Button) findViewById(R.id.back_button);
        Back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FINISH_VIEW_MODE = Constants.BACK_MODE;
                // Comparing the string form with "[]" tests for an empty array; after one tick it
                // reads like "[{...}]".
                if(!select_deviceList.toString().equals("[]")){
                    Intent resultIntent=new Intent();
                    Bundle bundle=new Bundle();
                    bundle.putString("deviceList",select_deviceList.toString());
                    bundle.putInt("sum",SelectdeviceSum);
                    resultIntent.putExtras(bundle);
                    setResult(RESULT_OK, resultIntent);
                    //结束activuty
                    finish();
                }else{
                    quitAlert("提示","您没有选择任何设备!");
                }
            }
        });

        // Created after the listeners are registered, but before any click can run them, since
        // clicks arrive only once onCreate has returned.
        select_deviceList = new JSONArray();

        Button next_button = (Button)findViewById(R.id.next_button);
        next_button.setText("选好了");
        next_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!select_deviceList.toString().equals("[]")){
                    Intent resultIntent=new Intent();
                    Bundle bundle=new Bundle();
                    bundle.putString("deviceList",select_deviceList.toString());
                    bundle.putInt("sum",SelectdeviceSum);
                    resultIntent.putExtras(bundle);
                    setResult(RESULT_OK, resultIntent);
                    //结束activuty
                    finish();
                }else{
                    quitAlert("提示","您没有选择任何设备!");
                }
            }
        });

        allowShareDeviceList = new ArrayList<>();
        shareDeviceListView = (ListView)findViewById(R.id.sharedevice_list);
        userDevicelist = new ArrayList<>();
        // The activity is passed both as context and as the ListItemClickHelp callback; the
        // adapter keeps the userDevicelist reference, so later changes show after
        // notifyDataSetChanged.
        DeviceShareListadpter = new DeviceShareListBaseAdpter(userDevicelist, ShareSeletDeviceActivity.this,ShareSeletDeviceActivity.this);
        shareDeviceListView.setAdapter(DeviceShareListadpter);

        //读取用户可以共享的设备
        userDeviceListInit();


    }

    /**
     * The dialog cannot be dismissed by tapping outside or pressing back, so only its two buttons
     * close it. "继续选择" leaves the user on this screen; "不选了" still returns RESULT_OK, carrying the
     * current empty array and count rather than a cancel result.
     */
    private void quitAlert(String Maintitle,String Msg) {
        new promptAlertDialog(ShareSeletDeviceActivity.this).builder()
                .setTitle(Maintitle).setMsg(Msg)
                .setCancelable(false)
                .setPositiveButton("继续选择", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //不处理，返回
                    }
                })
                .setNegativeButton("不选了", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent resultIntent=new Intent();
                        Bundle bundle=new Bundle();
                        bundle.putString("deviceList",select_deviceList.toString());
                        bundle.putInt("sum",SelectdeviceSum);
                        resultIntent.putExtras(bundle);
                        setResult(RESULT_OK, resultIntent);
                        //结束activuty
                        finish();
                    }
                }).show();
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN is handled, so one press returns once. The key is consumed, so the
        // default back handling cannot finish the screen without a result while the dialog shows.
        if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            // Same return path as the buttons, except FINISH_VIEW_MODE is not set here.
            if(!select_deviceList.toString().equals("[]")){
                Intent resultIntent=new Intent();
                Bundle bundle=new Bundle();
                bundle.putString("deviceList",select_deviceList.toString());
                bundle.putInt("sum",SelectdeviceSum);
                resultIntent.putExtras(bundle);
                setResult(RESULT_OK, resultIntent);
                //结束activuty
                finish();
            }else{
                quitAlert("提示","您没有选择任何设备!");
            }
            return true;
        }
        // Back-key up events and every other key go to the default handling.
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onPause() {
        // The transition chosen here applies to the screen change under way while this activity is
        // pausing.
        if (FINISH_VIEW_MODE == Constants.BACK_MODE)
        {
            overridePendingTransition(R.anim.right_in, R.anim.right_out);
        }
        else if (FINISH_VIEW_MODE == Constants.FORWARD_MODE)
        {
            overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
        super.onPause();
    }

    /**
     * Returns the 1-based position of the first selected entry whose "dnb" (mode 1) or "id" (mode
     * 2) equals the given id, or 0 when none matches; e.g. a match at index 2 returns 3. It throws
     * JSONException if an entry lacks that key.
     */
    private int checkDevicessave(String object)  throws JSONException{
        for(int i=0; i < select_deviceList.length();i++){
            if(JsonMode ==1) {
                if (select_deviceList.getJSONObject(i).getString("dnb").equals(object)) {
                    return i+1;
                }
            }else if(JsonMode==2){
                if(select_deviceList.getJSONObject(i).getString("id").equals(object)){
                    return i+1;
                }
            }
        }
        return 0;
    }

    //设备列表被选择时，处理
    @Override
    public void ListonClick(int i, boolean b) {

        // b is true for a tick; the entry is built from allowShareDeviceList.get(i), so i must be
        // a valid row index there.
        if(b){
            try {

                JSONObject devicejson = new JSONObject();
                if(JsonMode==1) {
                    devicejson.put("dnb", allowShareDeviceList.get(i).getdeviceId());
                    devicejson.put("dnm", allowShareDeviceList.get(i).getdevicename());
                    devicejson.put("type", allowShareDeviceList.get(i).getdeviceType());
                    devicejson.put("dnet", allowShareDeviceList.get(i).getnetType());
                    // Mode 1 always grants "1"; mode 2 copies the device's own permission, which
                    // is "0" for every listed device because of the filter in userDeviceListInit.
                    devicejson.put("permission", "1");
                }else if(JsonMode ==2){
                    devicejson.put("id", allowShareDeviceList.get(i).getdeviceId());
                    devicejson.put("name",allowShareDeviceList.get(i).getdevicename());
                    devicejson.put("type", allowShareDeviceList.get(i).getdeviceType());
                    devicejson.put("net", allowShareDeviceList.get(i).getnetType());
                    devicejson.put("state",allowShareDeviceList.get(i).getstatus());
                    devicejson.put("permission", allowShareDeviceList.get(i).getpermission());
                }

                // Appended with no check for an existing entry, so a second tick of the same row
                // without an untick adds a second copy.
                select_deviceList.put(devicejson);
                SelectdeviceSum++;
                LogDG.i(TAG,select_deviceList.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            try {
                String deviceId = allowShareDeviceList.get(i).getdeviceId();
                // Example: selected [A, B, C] and B unticked gives index 2, remove(1) leaves [A,
                // C].
                int index = checkDevicessave(deviceId);
                if(index > 0) {
                    select_deviceList.remove(index-1);
                }

                // The count drops whether or not a matching entry was found; the guard only stops
                // it from going negative.
                if(SelectdeviceSum >0 ){
                    SelectdeviceSum --;
                }
                LogDG.i(TAG,select_deviceList.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the SDK's stored user device list and keeps only devices with permission "0".
     * allowShareDeviceList is cleared first so a repeat call does not duplicate entries. Rows are
     * rebuilt and the adapter notified only when at least one device qualifies; otherwise the list
     * stays as it was, empty on the first call.
     */
    private void userDeviceListInit() {
        List<JYYLALLDevice> allDeviceList;
        allDeviceList = JalnoRixSDK.sharedInstance().getSQLUserDeviceList();

        allowShareDeviceList.clear();
        for(JYYLALLDevice device :allDeviceList) {
            //可以共享设备的条件
            if(device.getpermission().equals("0")) {
                allowShareDeviceList.add(device);
            }
            LogDG.i(TAG, "device："+ device.getdevicename()+device.getpermission());
        }

        if(allowShareDeviceList.size() > 0){
            userDevicelist.clear();
            //列表中显示项目
            for(JYYLALLDevice device:allowShareDeviceList){
                // Each row map holds the name under "content1" and the network type under
                // "content2".
                HashMap<String, String> map = new HashMap<>();
                map.put("content1", device.getdevicename());
                map.put("content2", device.getnetType());
                userDevicelist.add(map);
            }
            DeviceShareListadpter.notifyDataSetChanged();
        }


    }

    @Override
    protected void onDestroy() {
        // Pairs with addActivity in onCreate so the collector drops this screen once it is
        // destroyed.
        ActivityCollector.removeActivity(this);
        super.onDestroy();
    }
}

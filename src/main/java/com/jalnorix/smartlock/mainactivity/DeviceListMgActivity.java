/*
 * Lists the user's locks and card readers from the SDK's stored device list and lets the user
 * manage each one through a bottom action menu. upDateUiDeviceList copies the SDK devices into row
 * maps that the adapter shares, and onResume, pull-to-refresh and every update callback re-run it
 * and then notify the adapter. Tapping a row picks a menu by net type and device type; rename,
 * bind and delete each send a one-record JSON array through updateuserDeviceApi. The SDK answers
 * through the overridden success and fail callbacks, which close the shared progress dialog and
 * use is_delet to choose the message.
 */
package com.jalnorix.smartlock.mainactivity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.QRCode.DeviceQR_CodeActivityActivity;
import com.example.weidgt.ActionSheetDialog;
import com.example.weidgt.ActionSheetDialog.OnSheetItemClickListener;
import com.example.weidgt.ActionSheetDialog.SheetItemColor;
import com.example.weidgt.AlerteditDialog;
import com.example.weidgt.promptAlertDialog;
import com.jalnorix.sdk.JYYLALLDevice;
import com.jalnorix.sdk.JalnoRixSDK;
import com.jalnorix.sdk.activty.ActivityCollector;
import com.jalnorix.sdk.activty.JYYLUserModuleBaseActivity;
import com.jalnorix.sdk.config.LogDG;
import com.jalnorix.smartlock.R;
import com.jalnorix.smartlock.adpter.DeviceBaseAdapter;
import com.jalnorix.smartlock.adpter.ListItemClickHelp;
import com.jalnorix.smartlock.config.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceListMgActivity extends JYYLUserModuleBaseActivity implements SwipeRefreshLayout.OnRefreshListener, ListItemClickHelp {

    private static final String TAG = "DeviceListMgActivity";

    /**
     * Blank-state image and text; upDateUiDeviceList toggles them, so they must be looked up
     * before its first call in onCreate.
     */
    private ImageView blankImagView;
    private TextView blankTextView;
    /**
     * Row maps handed to the adapter; index i here always matches index i in DeviceList, which
     * ListonClick relies on.
     */
    private ArrayList<HashMap<String, String>> Device_Uslist;
	/**
	 * Built over Device_Uslist, so refilling that list in place and calling notifyDataSetChanged
	 * is how the screen updates.
	 */
	private DeviceBaseAdapter Deviceadapter;
	private SwipeRefreshLayout mRefreshLayout;
    private ProgressDialog progressDialog;
	/**
	 * SDK device objects behind the rows, replaced wholesale on each reload; ListonClick reads the
	 * tapped device from here by row index.
	 */
	private List<JYYLALLDevice> DeviceList;

	/**
	 * Selects the transition in onPause; the back button sets BACK_MODE just before finishing.
	 */
	private int FINISH_VIEW_MODE = 0;
	/**
	 * Marks that the pending SDK update is a delete, so the shared update callbacks can choose
	 * between delete and edit messages.
	 */
	private boolean is_delet = false;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before super.onCreate and setContentView add content;
		// the custom title layout is attached only afterwards.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list_mg);
        ActivityCollector.addActivity(this);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_style4);
		TextView mtiltleTextView = (TextView) findViewById(R.id.title_textview);
		mtiltleTextView.setText("设备");

        Button Back_button = (Button) findViewById(R.id.back_button);
        Back_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	FINISH_VIEW_MODE = Constants.BACK_MODE;
                finish();
            }
        });

        blankImagView = (ImageView) findViewById(R.id.blank_imageView);
		blankTextView = (TextView) findViewById(R.id.blank_textView);
		
		final ListView DeviceListView = (ListView) findViewById(R.id.device_list);
		// Pull-to-refresh is enabled only while the list is scrolled to its very top; otherwise an
		// upward drag in the middle of the list would trigger a refresh instead of scrolling.
		DeviceListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if (DeviceListView != null && DeviceListView.getChildCount() > 0) {
                    // True only when row 0 is the first visible row and its top edge sits at 0;
                    // with firstVisibleItem 0 the lookup is child 0, and an empty list skips the
                    // check entirely.
                    boolean enable = firstVisibleItem == 0 && view.getChildAt(firstVisibleItem).getTop() == 0;
                    setSwipeRefreshEnable(enable);
                }
            }
        });
		
		mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
		// Tapping the refresh spinner calls onRefresh, which only asks the SDK to refresh;
		// refrashDeviceListSuccess or refrashDeviceListFail stops the spinner.
		mRefreshLayout.setColorScheme(R.color.colorAccent);
		mRefreshLayout.setOnRefreshListener(this);

		Device_Uslist = new ArrayList<HashMap<String, String>>();
		// Fills the rows before the adapter exists; onResume reloads them again right after
		// onCreate.
		upDateUiDeviceList();

        Deviceadapter = new DeviceBaseAdapter(Device_Uslist, this, this);
        DeviceListView.setAdapter(Deviceadapter);
    }
     
    public void setSwipeRefreshEnable(boolean enable) {
        mRefreshLayout.setEnabled(enable);
    }

	/**
	 * Rebuilds Device_Uslist from the SDK's current list, keying each row as content1 to content7;
	 * a null or empty list leaves no rows and shows the blank-state views.
	 */
	private void upDateUiDeviceList()
	{
		// Cleared in place rather than replaced, because the adapter holds this same list
		// instance.
		Device_Uslist.clear();	
		DeviceList = JalnoRixSDK.sharedInstance().getSQLUserDeviceList();
		
		if (DeviceList != null)
		{
		    if(DeviceList.size() == 0)
            {
                blankImagView.setVisibility(View.VISIBLE);
                blankTextView.setVisibility(View.VISIBLE);
            }
            else
            {
                blankImagView.setVisibility(View.GONE);
                blankTextView.setVisibility(View.GONE);
            }

			for (int i = 0; i < DeviceList.size(); i++)
			{
				LogDG.d(TAG, "device:" + DeviceList.get(i).getdevicename());
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("content1", DeviceList.get(i).getdevicename());
                // Locks (type "1") show a fixed label when permission is "0", otherwise start and
                // end joined with a dash, e.g. start A and end B give "A-B".
                if(DeviceList.get(i).getdeviceType().equals("1"))
                {
                    if (DeviceList.get(i).getpermission().equals("0"))
                        map.put("content2", "永久权限");
                    else
                        map.put("content2", DeviceList.get(i).getstarttime() + "-" + DeviceList.get(i).getendtime());
                }
                else if(DeviceList.get(i).getdeviceType().equals("2"))
                {
                    map.put("content2", "绑定账号:" + DeviceList.get(i).getstarttime());
                }

				// content3 to content7 carry net type, device type, status, id and permission as
				// raw strings for the adapter.
				map.put("content3", DeviceList.get(i).getnetType());
				map.put("content4", DeviceList.get(i).getdeviceType());
				map.put("content5", DeviceList.get(i).getstatus());

				map.put("content6", DeviceList.get(i).getdeviceId());
				map.put("content7", DeviceList.get(i).getpermission());

				Device_Uslist.add(map);
			}
		}
		else
		{
			blankImagView.setVisibility(View.VISIBLE);
			blankTextView.setVisibility(View.VISIBLE);
		}
	}

    @Override
    protected void onPause() {
        // A mode matching neither constant leaves the system's default transition in place.
        if (FINISH_VIEW_MODE == Constants.BACK_MODE)
            overridePendingTransition(R.anim.right_in, R.anim.right_out);
        else if (FINISH_VIEW_MODE == Constants.FORWARD_MODE)
            overridePendingTransition(R.anim.left_in, R.anim.left_out);

        super.onPause();
    }

    /**
     * Menu for Wi-Fi locks: a browser management page, an opening QR code, rename and delete.
     */
    private void showBottomMenuWifiDevice(final JYYLALLDevice maDevice) {
        new ActionSheetDialog(DeviceListMgActivity.this).builder().setCancelable(true).setCanceledOnTouchOutside(true)
                .addSheetItem("门禁管理", SheetItemColor.Blue, new OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // Both Wi-Fi actions re-check for net type "1" and do nothing otherwise,
                        // even though ListonClick only opens this menu for such devices.
                        if (maDevice != null && maDevice.getnetType().equals("1"))
                        {
                            Intent intent = new Intent();
                            intent.setClass(getApplicationContext(), BrowserActivity.class);
                            // Passes the whole device as an extra, so JYYLALLDevice must be a type
                            // Intent accepts as an extra, Serializable or Parcelable.
                            intent.putExtra("ALLDevice",maDevice);
                            intent.putExtra("Action","wifideviceMangment");
                            startActivity(intent);
                        }
                    }
                }).addSheetItem("开门二维码", SheetItemColor.Blue, new OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                if (maDevice != null && maDevice.getnetType().equals("1"))
                {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), DeviceQR_CodeActivityActivity.class);
                    // The QR screen receives only the device id and a fixed "WIFI" type, not the
                    // device object.
                    intent.putExtra("deviceQrId", maDevice.getdeviceId());
                    intent.putExtra("deviceType", "WIFI");
                    startActivity(intent);
                }
            }
        }).addSheetItem("重命名", SheetItemColor.Blue, new OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                            renameUserDeviceDailog(maDevice);
                    }
                }).addSheetItem("删除", SheetItemColor.Red, new OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                            deletDeviceAlert("警告", "确定删除此设备么?", maDevice);
                    }
                }).show();
    }

    /**
     * Menu for Bluetooth locks; management opens DeviceBLEMgActivity only when net type is "0".
     */
    private void showBottomMenuBLEDevice(final JYYLALLDevice maDevice) {
        new ActionSheetDialog(DeviceListMgActivity.this).builder().setCancelable(true).setCanceledOnTouchOutside(true)
                .addSheetItem("门禁管理", SheetItemColor.Blue, new OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        if (maDevice != null && maDevice.getnetType().equals("0"))
                        {
                            Intent intent = new Intent();
                            intent.setClass(getApplicationContext(), DeviceBLEMgActivity.class);
                            intent.putExtra("ALLDevice", maDevice);
                            startActivity(intent);
                        }
                    }
                }).addSheetItem("重命名", SheetItemColor.Blue, new OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        renameUserDeviceDailog(maDevice);
                    }
                }).addSheetItem("删除", SheetItemColor.Red, new OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        deletDeviceAlert("警告", "确定删除此设备么?", maDevice);
                    }
                }).show();
    }

    /**
     * Menu for card readers: bind an account or card number, rename, or delete.
     */
    private void showBottomMenuReaderDevice(final JYYLALLDevice maDevice) {
        new ActionSheetDialog(DeviceListMgActivity.this).builder().setCancelable(true).setCanceledOnTouchOutside(true)
                .addSheetItem("绑定账号/卡号", SheetItemColor.Blue, new OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        bondReadCardDeviceDailog(maDevice);
                    }
                }).addSheetItem("重命名", SheetItemColor.Blue, new OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                renameUserDeviceDailog(maDevice);
            }
        }).addSheetItem("删除", SheetItemColor.Red, new OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                deletDeviceAlert("警告", "确定删除此设备么?", maDevice);
            }
        }).show();
    }

    /**
     * Confirmation before deleting; the button labeled to confirm is wired to the negative slot
     * and does the work, while the other only closes the dialog.
     */
    private void deletDeviceAlert(String title,String msg,final JYYLALLDevice maDevice)
    {
        new promptAlertDialog(DeviceListMgActivity.this).builder()
                .setTitle(title)
                .setMsg(msg)
                .setCancelable(false)
                .setPositiveButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        })
                .setNegativeButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Shows a fresh blocking progress dialog that stays up until
                        // UpdateDeivceSuccess, UpdateDeivceFail or the JSON error branch closes
                        // it.
                        showLoadingbarDialog("删除设备....");
                        progressDialog.show();
                        try {
                            // The record repeats every field of the device, with start and end
                            // joined into "piroed" as "start-end", and is sent under the "delet"
                            // operation.
                            JSONArray deviceinfo = new JSONArray();
                            JSONObject json = new JSONObject();

                            json.put("name", maDevice.getdevicename());
                            json.put("id", maDevice.getdeviceId());
                            json.put("type", maDevice.getdeviceType());
                            json.put("permission", maDevice.getpermission());
                            json.put("net", maDevice.getnetType());
                            json.put("piroed", maDevice.getstarttime() + "-" + maDevice.getendtime());
                            json.put("state", maDevice.getstatus());

                            deviceinfo.put(json);

                            // Set only once the JSON is built and just before the request, so a
                            // JSON error leaves it false and the callbacks read it only for a real
                            // delete.
                            is_delet = true;
                            JalnoRixSDK.sharedInstance().updateuserDeviceApi("delet", deviceinfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            closeLoadingbarDialog();
                            Toast.makeText(DeviceListMgActivity.this, "更新失败！", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .show();
    }

    /**
     * Rename prompt; on confirm it re-sends the device's record with the typed name in "name"
     * under the "insert" operation, leaving every other field unchanged.
     */
    private void renameUserDeviceDailog(final JYYLALLDevice maDevice)
    {
        final AlerteditDialog editdialog = new AlerteditDialog(DeviceListMgActivity.this).builder();

        editdialog.setTitle("请输入新的设备名称")
                .setMsg("", InputType.TYPE_CLASS_TEXT, false)
                .setCancelable(false)
                .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // An empty name is refused with a toast and nothing is sent.
                                if(editdialog.geteditText().isEmpty() || editdialog.geteditText().equals(""))
                                {
                                    Toast.makeText(DeviceListMgActivity.this, "无效设备名称", Toast.LENGTH_SHORT).show();
                                }
                                else
                                {
                                    showLoadingbarDialog("更新设备信息....");
                                    progressDialog.show();
                                    try {
                                        JSONArray deviceinfo = new JSONArray();
                                        JSONObject json = new JSONObject();

                                        json.put("name", editdialog.geteditText());
                                        json.put("id", maDevice.getdeviceId());
                                        json.put("type", maDevice.getdeviceType());
                                        json.put("permission", maDevice.getpermission());
                                        json.put("net", maDevice.getnetType());
                                        json.put("piroed", maDevice.getstarttime() + "-" + maDevice.getendtime());
                                        json.put("state", maDevice.getstatus());

                                        deviceinfo.put(json);

                                        JalnoRixSDK.sharedInstance().updateuserDeviceApi("insert", deviceinfo);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        closeLoadingbarDialog();
                                        Toast.makeText(DeviceListMgActivity.this, "更新失败！", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .show();
    }

    /**
     * Bind prompt for card readers, using phone-style input; the typed account replaces the period
     * field of the device's record.
     */
    private void bondReadCardDeviceDailog(final JYYLALLDevice maDevice)
    {
        final AlerteditDialog editdialog = new AlerteditDialog(DeviceListMgActivity.this).builder();

        editdialog.setTitle("请输入绑定账号")
                .setMsg("", InputType.TYPE_CLASS_PHONE, true)
                .setCancelable(false)
                .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Accepts 1 to 11 characters: an 11-digit number passes, while 12
                                // or more characters, or an empty field, show the invalid-account
                                // toast and send nothing.
                                if(editdialog.geteditText().isEmpty() || editdialog.geteditText().equals("") || editdialog.geteditText().length() >= 12)
                                {
                                    Toast.makeText(DeviceListMgActivity.this, "无效账号", Toast.LENGTH_SHORT).show();
                                }
                                else
                                {
                                    showLoadingbarDialog("正在保存....");
                                    progressDialog.show();
                                    try {
                                        JSONArray deviceinfo = new JSONArray();
                                        JSONObject json = new JSONObject();

                                        json.put("name", maDevice.getdevicename());
                                        json.put("id", maDevice.getdeviceId());
                                        json.put("type", maDevice.getdeviceType());
                                        json.put("permission", maDevice.getpermission());
                                        json.put("net", maDevice.getnetType());
                                        // The account is placed where the start time goes in
                                        // "start-end", with a fixed placeholder as the end part,
                                        // e.g. "12345" gives "12345-0000/00/00".
                                        json.put("piroed", editdialog.geteditText() + "-0000/00/00");
                                        json.put("state", maDevice.getstatus());

                                        deviceinfo.put(json);

                                        JalnoRixSDK.sharedInstance().updateuserDeviceApi("insert", deviceinfo);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        closeLoadingbarDialog();
                                        Toast.makeText(DeviceListMgActivity.this, "邦定成功！", Toast.LENGTH_SHORT).show();
                                    }
                                }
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
	public void ListonClick(int option, boolean state) {
        JYYLALLDevice maDevice= DeviceList.get(option);
        if(maDevice != null)
        {
            if(maDevice.getnetType() != null)
            {
                // Net "1" with type "1" opens the Wi-Fi lock menu, and net "0" with type "1" the
                // Bluetooth lock menu.
                if(maDevice.getnetType().equals("1") && maDevice.getdeviceType().equals("1")) //wifi lock
                {
                    showBottomMenuWifiDevice(maDevice);
                }
                else if(maDevice.getnetType().equals("0") && maDevice.getdeviceType().equals("1")) //ble lock
                {
                    showBottomMenuBLEDevice(maDevice);
                }
                else if(maDevice.getdeviceType().equals("2")) //card reader
                {
                    showBottomMenuReaderDevice(maDevice);
                }
                else
                {
                    // Any other combination, or a missing net type below, goes straight to a
                    // delete prompt titled as an error.
                    deletDeviceAlert("错误", "无效设备,删除此设备么?", maDevice);
                }
            }
            else
            {
                deletDeviceAlert("错误", "无效设备,删除此设备么?", maDevice);
            }
        }
	}

	@Override
	public void onRefresh() {
        // Only starts the refresh; the list is redrawn in refrashDeviceListSuccess once the SDK
        // reports back.
        JalnoRixSDK.sharedInstance().refrashuserDeviceApi();
	}

    /**
     * Creates a new dialog on each call and overwrites the field, so closeLoadingbarDialog can
     * only cancel the most recent one.
     */
    public void setProgressDialog(String Message,boolean Cancelable,boolean CanceledOnTouchOutside)
    {
        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage(Message);
        progressDialog.setCancelable(Cancelable);
        progressDialog.setCanceledOnTouchOutside(CanceledOnTouchOutside);
    }

    @Override
    protected void onResume() {

		super.onResume();

		// Reloads on every return to this screen, so changes made in screens opened from the menus
		// appear without a manual refresh.
		upDateUiDeviceList();
        Deviceadapter.notifyDataSetChanged();
	}

    @Override
    protected void refrashDeviceListSuccess(int newmsgCount) {
        // Stops the spinner first, then reloads the rows from the SDK list, which the refresh has
        // updated.
        mRefreshLayout.setRefreshing(false);
        upDateUiDeviceList();
        Deviceadapter.notifyDataSetChanged();
    }

    @Override
    protected void refrashDeviceListFail(int ErrorCode, String msg) {
        // On failure only the spinner stops and the rows shown stay unchanged.
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    protected void UpdateDeivceSuccess() {
        closeLoadingbarDialog();
        // is_delet is cleared here so the next rename or bind is not reported as a delete.
        if(is_delet)
        {
            Toast.makeText(this, "删除成功！", Toast.LENGTH_SHORT).show();
            is_delet = false;
        }
        else
        {
            Toast.makeText(this, "信息变更成功！", Toast.LENGTH_SHORT).show();
        }

        // Reloads from the SDK list after the update so the rows match its current state.
        upDateUiDeviceList();
        Deviceadapter.notifyDataSetChanged();
    }

    @Override
    protected void UpdateDeivceFail(int ErrorCode, String msg) {
        closeLoadingbarDialog();
        // is_delet is cleared on failure too; the list is still reloaded so rows keep matching
        // what the SDK holds.
        if(is_delet)
        {
            is_delet = false;
            Toast.makeText(this, "删除失败！", Toast.LENGTH_SHORT).show();
        }
        else
        {
            Toast.makeText(this, "信息变更失败！", Toast.LENGTH_SHORT).show();
        }

        upDateUiDeviceList();
        Deviceadapter.notifyDataSetChanged();
    }

    /**
     * Builds a non-cancelable dialog that neither back nor an outside touch can dismiss, so only
     * the update callbacks or JSON error branches close it.
     */
    private void showLoadingbarDialog(String msg)
    {
        setProgressDialog(msg, false, false);
        progressDialog.show();
    }

    private void closeLoadingbarDialog()
    {
        // Null check covers callbacks that arrive before any progress dialog was ever created.
        if (progressDialog != null)
            progressDialog.cancel();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the addActivity call in onCreate so the collector drops this activity once it
        // is destroyed.
        ActivityCollector.removeActivity(this);
        super.onDestroy();
    }
}

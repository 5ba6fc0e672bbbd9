/*
 * Shows a four-row menu of device sharing and management functions and opens a different screen
 * for each row tapped. onCreate builds the row maps from the fun titles plus fixed descriptions.
 * The click listener then maps the tapped position to a target screen. Every tap sets
 * FINISH_VIEW_MODE to FORWARD_MODE before starting the new screen, and onPause reads that field to
 * choose the slide animation. The activity registers with ActivityCollector in onCreate and
 * unregisters in onDestroy.
 */
package com.jalnorix.smartlock.mainactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalnorix.sdk.JalnoRixSDK;
import com.jalnorix.sdk.activty.ActivityCollector;
import com.jalnorix.sdk.activty.JYYLUserModuleBaseActivity;
import com.jalnorix.sdk.config.LogDG;
import com.jalnorix.smartlock.R;
import com.jalnorix.smartlock.adpter.AuthfunBaseAdapter;
import com.jalnorix.smartlock.config.Constants;

import java.util.ArrayList;
import java.util.HashMap;

public class AuthActivity extends JYYLUserModuleBaseActivity {

    private final static String TAG = "AuthActivity";
    private ListView funlistview;
    private ArrayList<HashMap<String, String>> Authfun_Uslist;
    private AuthfunBaseAdapter authfunadapter;
    /**
     * Starts at 0, which matches neither BACK_MODE nor FORWARD_MODE, so onPause adds no custom
     * animation until a row is tapped; nothing in this class sets BACK_MODE.
     */
    private int FINISH_VIEW_MODE = 0;
    /**
     * The order of these titles must match the case numbers in both initDate_funlistview_List and
     * the click listener, because a row's position is its index here.
     */
    private String fun[] = {"分享设备", "访客管理", "设备分享管理", "移交设备管理权"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        ActivityCollector.addActivity(AuthActivity.this);
        funlistview = (ListView) findViewById(R.id.fun_list);
        Authfun_Uslist = new ArrayList<>();
        // The adapter is given the same list object that initDate_funlistview_List fills
        // afterwards, so the rows appear without a second setAdapter call.
        authfunadapter = new AuthfunBaseAdapter(Authfun_Uslist, AuthActivity.this, 0);
        funlistview.setAdapter(authfunadapter);
        funlistview.setOnItemClickListener(new funlistview_ItemClickListener());
        // Runs inside onCreate before the list is first shown, so no change notification is sent
        // to the adapter.
        initDate_funlistview_List();
    }

    /**
     * Each row map stores the title under "content1" and its description under "content2". A fifth
     * title added to fun would fall into default and get no row.
     */
    private void initDate_funlistview_List() {
        for (int i = 0; i < fun.length; i++) {
            HashMap<String, String> map = new HashMap<>();
            switch (i) {
                case 0:
                    map.put("content1", fun[i]);
                    map.put("content2", "分享设备给其他用户,并设定其使用期限");
                    Authfun_Uslist.add(map);
                    break;
                case 1:
                    map.put("content1", fun[i]);
                    map.put("content2", "生成访客钥匙或查看访客分享记录");
                    Authfun_Uslist.add(map);
                    break;
                case 2:
                    map.put("content1", fun[i]);
                    map.put("content2", "管理分享给其它用户的设备");
                    Authfun_Uslist.add(map);
                    break;
                case 3:
                    map.put("content1", fun[i]);
                    map.put("content2", "移交一个或多个设备的管理权给其它用户");
                    Authfun_Uslist.add(map);
                    break;
                default:
                    break;
            }

        }

    }
    /**
     * funlist显示 触发监听
     */
    public class funlistview_ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                long arg3) {
            // arg2 is the tapped row position, equal to the fun index; for example, position 3
            // opens HandoverActivity.
            switch (arg2) {
                case 0:
                    // Set before startActivity so that the onPause which follows plays the forward
                    // (left) animation.
                    FINISH_VIEW_MODE = Constants.FORWARD_MODE;
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), ShareDeviceToUserActivity.class);
                    startActivity(intent);
                    break;
                case 1:
                    FINISH_VIEW_MODE = Constants.FORWARD_MODE;
                    Intent intent1 = new Intent();
                    intent1.setClass(getApplicationContext(), BrowserActivity.class);
                    // Marks the request as a direct URL load and passes the address in the "URL"
                    // extra.
                    intent1.putExtra("Action", "DerictUrl");
                    // The SDK's current login id is added as the userId query value at the end of
                    // the address.
                    intent1.putExtra("URL", "http://www.lockvendor.example/vistor/vistor_type1.html?" + "productId=" + "YOUR_PRODUCT_ID&userId=" + JalnoRixSDK.sharedInstance().getLoginId());
                    startActivity(intent1);
                    break;
                case 2:
                    FINISH_VIEW_MODE = Constants.FORWARD_MODE;
                    Intent intent2 = new Intent();
                    intent2.setClass(getApplicationContext(), ShareMgActivity.class);
                    startActivity(intent2);
                    break;
                case 3:
                    FINISH_VIEW_MODE = Constants.FORWARD_MODE;
                    Intent intent3 = new Intent();
                    intent3.setClass(getApplicationContext(), HandoverActivity.class);
                    startActivity(intent3);
                    break;
                default:
                    break;
            }
        }
    }

    // 执行activity的正常销毁时的动画
    @Override
    protected void onPause() {
        // BACK_MODE slides right and FORWARD_MODE slides left; the transition is chosen before
        // super.onPause runs.
        if (FINISH_VIEW_MODE == Constants.BACK_MODE) {
            overridePendingTransition(R.anim.right_in, R.anim.right_out);
        } else if (FINISH_VIEW_MODE == Constants.FORWARD_MODE) {
            overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
        super.onPause();
    }
    @Override
    protected void onStart() {
        LogDG.i(TAG, "onStart...");
        super.onStart();
    }
    @Override
    protected void onDestroy() {
        // Pairs with addActivity in onCreate so the collector does not keep a reference to this
        // destroyed activity.
        ActivityCollector.removeActivity(AuthActivity.this);
        super.onDestroy();
    }

}

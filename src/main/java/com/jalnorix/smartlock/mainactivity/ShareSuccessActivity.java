/*
 * Shows the outcome of a share or handover and lets the user either close it or start the same
 * flow again. onCreate shows the "titleText" extra as the result text and maps the "activity"
 * extra to backMode. backMode picks the continue button's label and, on click, which screen to
 * open before this one finishes; the done button only finishes. The screen joins ActivityCollector
 * in onCreate and leaves it in onDestroy.
 */
package com.jalnorix.smartlock.mainactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalnorix.sdk.activty.ActivityCollector;
import com.jalnorix.smartlock.R;

/**
 * 授权分享移交成功的处理窗口
 */
public class ShareSuccessActivity extends Activity {
    /**
     * 1 after ShareDeviceToUserActivity, 2 after HandoverActivity, 0 for any other or missing
     * caller.
     */
    private int backMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_success);
        ActivityCollector.addActivity(this);

        Button DoneButton = (Button) findViewById(R.id.done_button);
        DoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //处理结束
                finish();
            }
        });

        Intent getIntent = getIntent();
        String titleString = getIntent.getStringExtra("titleText");
        String ActivityString = getIntent.getStringExtra("activity");
        // Without an "activity" extra backMode stays 0.
        if(ActivityString != null) {
            if(ActivityString.equals("ShareDeviceToUserActivity")){
                backMode = 1;
            }else if(ActivityString.equals("HandoverActivity")){
                backMode = 2;
            }
        }

        //设置显示内容
        TextView titleText = (TextView)findViewById(R.id.result_textView);
        titleText.setText(titleString);

        //继续操作
        Button ContinuButton = (Button)findViewById(R.id.continu_button);
        // With backMode 0 neither branch runs and the button keeps its label from the layout.
        if(backMode == 1) {
            ContinuButton.setText("继续分享");
        }
        if(backMode ==2){
            ContinuButton.setText("继续移交其它设备管理权");
        }

        ContinuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With backMode 0 there is no flow to go back to, so nothing is started and the
                // button only closes this screen.
                Intent intent = new Intent();
                if(backMode ==1) {
                    intent.setClass(ShareSuccessActivity.this, ShareDeviceToUserActivity.class);
                }else if(backMode ==2){
                    intent.setClass(ShareSuccessActivity.this, HandoverActivity.class);
                }
                if(backMode != 0) {
                    // The next screen is started before finish, so it opens while this one closes
                    // instead of the user dropping back to an earlier screen.
                    startActivity(intent);
                }
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Pairs with addActivity in onCreate.
        ActivityCollector.removeActivity(this);
        super.onDestroy();
    }
}

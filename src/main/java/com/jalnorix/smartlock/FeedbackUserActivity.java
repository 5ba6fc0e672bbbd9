/*
 * Runs a password reset by SMS code: the code button sends the region and phone to the SDK and
 * starts a 60-second countdown that keeps the button disabled, and the submit button sends phone,
 * new password and code. Results come back through the base activity's overridden success and
 * failure hooks. A successful reset opens the login screen with the phone and new password as
 * extras, which that screen uses to log in at once. FINISH_VIEW_MODE, set before each navigation,
 * chooses the slide animation in onPause, and the activity stays registered with ActivityCollector
 * from onCreate to onDestroy.
 */
package com.jalnorix.smartlock;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnorix.sdk.JalnoRixSDK;
import com.jalnorix.sdk.activty.ActivityCollector;
import com.jalnorix.sdk.activty.JYYLUserModuleBaseActivity;
import com.jalnorix.smartlock.config.Constants;

public class FeedbackUserActivity extends JYYLUserModuleBaseActivity{
    
    private EditText regionText;
    private EditText PhoneText;
    private EditText passwordText;
    private EditText smsCodeText;
    private Button Sumbit_RegitserButton;
    private Button Getcode_Button;
    /**
     * Read in onPause to pick a transition; only the back button and a successful reset set it,
     * both to BACK_MODE.
     */
    private int FINISH_VIEW_MODE=0;
    /**
     * One timer shared by the code button, the code failure hook and onDestroy, which start or
     * cancel the same countdown.
     */
    private TimeCount time;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title must be requested before setContentView; setFeatureInt below then
        // installs the title layout that holds title_textview and back_button.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_user);
        ActivityCollector.addActivity(this);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_style1);
        Sumbit_RegitserButton=(Button)findViewById(R.id.sumbit_register_button);
        TextView title= (TextView)findViewById(R.id.title_textview);
        title.setText("重置密码");
        Button Back_button=(Button)findViewById(R.id.back_button);
        regionText=(EditText)findViewById(R.id.telnumberareatextview);
        PhoneText=(EditText)findViewById(R.id.usernumberedittext);
        passwordText=(EditText)findViewById(R.id.userpassedittext);
        smsCodeText=(EditText)findViewById(R.id.uservrcodeedittext);
        Back_button.setOnClickListener(new View.OnClickListener() 
        {

            @Override
            public void onClick(View v) 
            {
                FINISH_VIEW_MODE=Constants.BACK_MODE;
                Intent intent= new Intent();
                intent.setClass(FeedbackUserActivity.this.getApplicationContext(), LoginAcivity.class);
                startActivity(intent);
                FeedbackUserActivity.this.finish();
            }
        });
        
        // 60000 ms in total with 1000 ms ticks; the label shows whole seconds by integer division,
        // so 42500 ms left reads 42s.
        time = new TimeCount(60000, 1000);
        Getcode_Button=(Button)findViewById(R.id.getcode_button);
        Getcode_Button.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v) 
            {
                // Only the phone must be non-empty; the region is sent as typed, even when blank.
                if (PhoneText.getText().toString()!=null &&!PhoneText.getText().toString().equals("")) 
                {
                    JalnoRixSDK.sharedInstance().getSMScodeforReset(regionText.getText().toString(),PhoneText.getText().toString(), "YOUR_APP_KEY");
                    // The countdown starts right after the request, without waiting for a reply;
                    // the failure hook cancels it.
                    time.start();
                }
                else
                {
                    Toast.makeText(FeedbackUserActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
                }
            }
        });
        
        Sumbit_RegitserButton.setOnClickListener(new View.OnClickListener() 
        {
            
            @Override
            public void onClick(View v) {
                // Phone, password and code must all be non-empty; the region is neither checked
                // nor sent here.
                if (PhoneText.getText().toString()!=null &&!PhoneText.getText().toString().equals("") &&passwordText.getText().toString()!=null &&!passwordText.getText().toString().equals("")&& smsCodeText.getText().toString()!=null &&!smsCodeText.getText().toString().equals("")) 
                {
                    // The outcome arrives later through resetUserSuccess or resetUserFail.
                    JalnoRixSDK.sharedInstance().resetUserPasswordApi(PhoneText.getText().toString(),passwordText.getText().toString(),smsCodeText.getText().toString(), "YOUR_APP_KEY");
                }
                else
                {
                    Toast.makeText(FeedbackUserActivity.this, "请输入完整的注册信息", Toast.LENGTH_SHORT).show();
                }
                
            }
        });
    }
    
    class TimeCount extends CountDownTimer 
    {      
        public TimeCount(long millisInFuture, long countDownInterval) 
        {       
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔      
        }

        @Override    
        public void onFinish()
        {//计时完毕时触发      
            Getcode_Button.setText("获取验证码");
            Getcode_Button.setClickable(true);
        }

        @Override    
        public void onTick(long millisUntilFinished)
        {//计时过程显示      
            // Clickable is cleared on every tick so the button stays disabled for the whole
            // minute; onFinish restores both the label and clickability.
            Getcode_Button.setClickable(false);          
            Getcode_Button.setText("重新获取(" + millisUntilFinished / 1000+"s)");            
        }            
    }

    @Override
    protected void getresetPasswordMsMCodeSuccess()
    {
        Toast.makeText(this, "验证码已发送", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void getresetPasswordMsMCodeFail(int Error_code, String Error_msg)
    {
        // A failed request resets the button and stops the countdown so a new code can be asked
        // for at once.
        Getcode_Button.setText("获取验证码");
        Getcode_Button.setClickable(true);
        time.cancel();
        // Code 20001 gives a network toast, 10005 one saying the number has no account, 10004 one
        // saying the number is wrong, and any other code a generic retry toast.
        if (Error_code==20001) 
        {
            Toast.makeText(this, "请检查手机网络是否畅通", Toast.LENGTH_SHORT).show();
        }
        else if (Error_code==10005) 
        {
            Toast.makeText(this, "您的手机码还未注册账号", Toast.LENGTH_SHORT).show();
        }
        else if (Error_code==10004) 
        {
            Toast.makeText(this, "您输入的手机号码有误", Toast.LENGTH_SHORT).show();
        }
        else{
            Toast.makeText(this, "获取验证码异常,您可以重试", Toast.LENGTH_SHORT).show();
        }
        
        
    }

    @Override
    protected void resetUserSuccess() {
        Toast.makeText(FeedbackUserActivity.this, "密码重置成功", Toast.LENGTH_SHORT).show();
        FINISH_VIEW_MODE=Constants.BACK_MODE;
        Intent intent= new Intent();
        // The keys userId and userPassword are the ones LoginAcivity.getAutoLoginuser reads; with
        // both present that screen fills its fields and logs in straight away.
        intent.putExtra("userId", PhoneText.getText().toString());
        intent.putExtra("userPassword", passwordText.getText().toString());
        intent.setClass(FeedbackUserActivity.this.getApplicationContext(), LoginAcivity.class);
        startActivity(intent);
        FeedbackUserActivity.this.finish();
        
    }

    @Override
    protected void resetUserFail(int Error_code, String Error_msg)
    {
        // The SDK's message is appended to the fixed failure text.
        Toast.makeText(FeedbackUserActivity.this, "重置密码失败"+Error_msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onPause() {
        // The transition is chosen before super.onPause: BACK_MODE slides right, FORWARD_MODE
        // slides left, and any other value keeps the default animation.
        if (FINISH_VIEW_MODE==Constants.BACK_MODE) 
        {
            overridePendingTransition(R.anim.right_in, R.anim.right_out);
        }
        else if (FINISH_VIEW_MODE==Constants.FORWARD_MODE) 
        {
            overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Removing the activity keeps ActivityCollector from holding a destroyed instance; the
        // countdown stops with the screen.
        ActivityCollector.removeActivity(this);
        time.cancel();
        super.onDestroy();
    }

    
    
}

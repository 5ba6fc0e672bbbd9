/*
 * Logs a user in from an account field and a password field: both must be non-empty, a progress
 * dialog is shown, and the SDK call reports back through the base activity's userLoginSuccess or
 * userLoginFail hooks. On success it sets the JPush alias to the account text and opens
 * MainActivity with a Logined flag; on failure it maps the error code to a toast. When started
 * with userId and userPassword extras, as the password reset screen does, the fields are filled
 * and login begins during onCreate. The register and forgot-password links go forward and finish
 * this screen.
 */
package com.jalnorix.smartlock;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.jalnorix.sdk.JalnoRixSDK;
import com.jalnorix.sdk.activty.ActivityCollector;
import com.jalnorix.sdk.activty.JYYLUserModuleBaseActivity;
import com.jalnorix.sdk.config.LogDG;
import com.jalnorix.smartlock.config.Constants;

import java.util.Random;

public class LoginAcivity extends JYYLUserModuleBaseActivity
{
    private static final String TAG = "LoginActivity";
    private ProgressDialog progressDialog;
    private Button LoginButton;
    private TextView RegisterTextView;
    private TextView ForgetTextView;

    private EditText usernameEditText;
    private EditText userpassEditText;
    /**
     * Stays at its initial value until a link or a successful login sets it to FORWARD_MODE, which
     * onPause reads.
     */
    private int FINISH_VIEW_MODE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate and setContentView, as a window feature must be, so
        // setFeatureInt below can install the title layout.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_acivity);
        ActivityCollector.addActivity(this);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_style1);
        LoginButton = (Button) findViewById(R.id.loginbutton);
        TextView title_textview = (TextView) findViewById(R.id.title_textview);
        title_textview.setText("用户登录");
        usernameEditText = (EditText) findViewById(R.id.usernameedittext);
        userpassEditText = (EditText) findViewById(R.id.userpassedittext);
        RegisterTextView = (TextView) findViewById(R.id.registernewusertextView);
        ForgetTextView = (TextView) findViewById(R.id.forgetpasstextview);
        Button Back_button = (Button) findViewById(R.id.back_button);
        // The shared title layout's back button is hidden, so this screen offers no back
        // navigation in the title bar.
        Back_button.setVisibility(View.INVISIBLE);
        RegisterTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FINISH_VIEW_MODE = Constants.FORWARD_MODE;
                Intent intent = new Intent();
                intent.setClass(LoginAcivity.this.getApplicationContext(), RegisterActivity.class);
                startActivity(intent);
                LoginAcivity.this.finish();
            }
        });
        ForgetTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FINISH_VIEW_MODE = Constants.FORWARD_MODE;
                Intent intent = new Intent();
                intent.setClass(LoginAcivity.this.getApplicationContext(), FeedbackUserActivity.class);
                startActivity(intent);
                LoginAcivity.this.finish();
            }
        });
        // Auto-login runs after the edit texts are found, because getAutoLoginuser writes into
        // them, and before the Login button gets its listener.
        if (getAutoLoginuser()) {
            userLogin();
        }
        LoginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                userLogin();
            }
        });
    }


    /**
     * 用户登录
     */
    private void userLogin() {
        String mIdString = usernameEditText.getText().toString();
        String mPwdString = userpassEditText.getText().toString();
        LogDG.i(TAG, mIdString);
        // The account is checked first, so with both fields empty only the account toast appears.
        if (mIdString != null && !mIdString.equals("")) {
            if (mPwdString != null && !mPwdString.equals("")) {
                // Builds a new dialog that back and outside touches cannot cancel; it stays up
                // until one of the result hooks cancels it.
                setProgressDialog("正在登录...", false, false);
                progressDialog.show();
                JalnoRixSDK.sharedInstance().userLoginApi(mIdString, mPwdString);
            } else {
                Toast.makeText(LoginAcivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(LoginAcivity.this, "请输入账号", Toast.LENGTH_SHORT).show();
        }
    }

    private boolean getAutoLoginuser() {
        boolean userFlag = false;
        Intent mIntent = getIntent();
        // Both extras are needed; with only one present, nothing is filled and false is returned.
        if (mIntent.getStringExtra("userId") != null && mIntent.getStringExtra("userPassword") != null) {
            usernameEditText.setText(mIntent.getStringExtra("userId"));
            userpassEditText.setText(mIntent.getStringExtra("userPassword"));
            userFlag = true;
        }

        return userFlag;
    }

    @Override
    protected void userLoginSuccess(String acountId) {
        // Closes the dialog shown by userLogin.
        progressDialog.cancel();
        JPushInterface.init(this);
        Random randomJG = new Random();//生成随机种子
        // nextInt(10) yields 0 to 9, which is passed to setAlias as its sequence number; the alias
        // itself is the account text as typed.
        int aliasSeed = randomJG.nextInt(10);

        JPushInterface.setAlias(this, aliasSeed, usernameEditText.getText().toString());//设置通知alias
        Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
        FINISH_VIEW_MODE = Constants.FORWARD_MODE;
        Intent intent = new Intent();
        // MainActivity receives Logined as true.
        intent.putExtra("Logined", true);
        intent.setClass(LoginAcivity.this.getApplicationContext(), MainActivity.class);
        startActivity(intent);
        LoginAcivity.this.finish();

    }

    @Override
    protected void userLoginFail(int Error_code, String Error_msg) {
        progressDialog.cancel();
        // 20001 gives a timeout and network toast, 10002 a wrong account or password toast, and
        // any other code a generic retry toast.
        if (Error_code == 20001) {
            Toast.makeText(this, "登录超时,请检查网络是否畅通", Toast.LENGTH_SHORT).show();
        } else if (Error_code == 10002) {
            Toast.makeText(this, "您的账号或密码错误", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "登录错误,请重试", Toast.LENGTH_SHORT).show();
        }

    }

    public void setProgressDialog(String Message, boolean Cancelable, boolean CanceledOnTouchOutside) {
        // Each call replaces the field with a new dialog, so it must run before
        // progressDialog.show().
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(Message);
        progressDialog.setCancelable(Cancelable);
        progressDialog.setCanceledOnTouchOutside(CanceledOnTouchOutside);
    }

    @Override
    protected void onPause() {// 系统进入暂停时调用
        // Uses the same rule as the other screens: BACK_MODE slides right, FORWARD_MODE slides
        // left, and other values keep the default.
        if (FINISH_VIEW_MODE == Constants.BACK_MODE) {
            overridePendingTransition(R.anim.right_in, R.anim.right_out);
        } else if (FINISH_VIEW_MODE == Constants.FORWARD_MODE) {
            overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {// 系统方法，在Activity被销毁时调用
        ActivityCollector.removeActivity(this);
        super.onDestroy();

    }


}

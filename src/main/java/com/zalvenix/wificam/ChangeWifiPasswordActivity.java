/*
 * Changes the camera's Wi-Fi password through the shared LetvApplication object. On creation the
 * screen registers itself as the password listener and asks for the current settings, whose
 * password reply fills both fields. Save checks the two entries, then sends the new password and
 * keeps it only as a temporary value. When the success callback arrives, that value becomes the
 * saved connection password; the camera Wi-Fi is then restarted, the link dropped and
 * ConnectActivity brought back to the front.
 */
package com.zalvenix.wificam;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.Selection;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalvenix.wificam.widget.CustomToast;

//修改密码
public class ChangeWifiPasswordActivity extends AppCompatActivity implements LetvApplication.OnWifiPasswordListener {

    /**
     * Application-wide state shared with other screens; it carries the look-password flag, the
     * pending and saved passwords and the connection status checked in onResume.
     */
    private LetvApplication letvApp;

    private SwitchCompat look_password_switchCompat;
    private EditText etNewPassword;
    private EditText etConfirmPassword;
    private LinearLayout btnBack;
    private LinearLayout btnSaveWiFiPassWord;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_wifi_password);

        letvApp = (LetvApplication) getApplication();
        // The listener is registered before the settings request so that replies to this interface
        // reach this activity.
        letvApp.setOnWifiPasswordListener(this);
        letvApp.getWifiSettings();//获取密码

        etNewPassword = (EditText) findViewById(R.id.tx_wifi_password1);
        etConfirmPassword = (EditText) findViewById(R.id.tx_wifi_password2);

        //查看密码开关
        look_password_switchCompat = (SwitchCompat) findViewById(R.id.look_password_switchCompat);
        // The switch is set before its listener is attached, so this setChecked fires no callback
        // and the masking is applied by the direct call below instead.
        look_password_switchCompat.setChecked(letvApp.isLookPassWord());
        lookPassWord(letvApp.isLookPassWord());
        look_password_switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                letvApp.setLookPassWord(isChecked);
                lookPassWord(isChecked);
            }
        });

        //返回按钮
        btnBack = (LinearLayout)findViewById(R.id.btn_wifi_password_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //保存密码按钮
        btnSaveWiFiPassWord = (LinearLayout) findViewById(R.id.save_wifi_password);
        btnSaveWiFiPassWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order and the first failure shows its toast and stops:
                // mismatch, then empty, then shorter than 8 characters; e.g. "abc123" in both
                // fields passes the first two and is rejected for its length of 6.
                if (!etNewPassword.getText().toString().equals(etConfirmPassword.getText().toString())){
                    CustomToast.showToast(ChangeWifiPasswordActivity.this,"两次密码输入不一致", 1000);
                }else {
                    if (etNewPassword.getText().toString().equals("")){
                        CustomToast.showToast(ChangeWifiPasswordActivity.this,"密码不能为空", 1000);
                    }else {
                        if (etNewPassword.getText().toString().length()< 8){
                            CustomToast.showToast(ChangeWifiPasswordActivity.this,"密码长度至少8位", 1000);
                        }else {
                            //密码符合规则，提交修改
                            letvApp.setWifiSetting("AP_PASSWD="+etNewPassword.getText().toString()+"\\nAP_PUBLIC=no");
                            // Kept only as a temporary value because the device has not accepted
                            // it yet; onChangePasswordSucess promotes it.
                            letvApp.setConWifiPWTemp(etNewPassword.getText().toString());//保存临时连接的Wifi密码
                        }
                    }

                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to this screen after the camera connection was dropped closes it at once.
        if (letvApp.isDisConnectWifi()){
            finish();
        }
    }

    /**
     * Switches both fields between plain and masked text; after each change the cursor is put back
     * at the end of each field's text.
     */
    private void lookPassWord(boolean isLook){
        if (isLook){
            etNewPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            etConfirmPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            Editable newPasswordText = etNewPassword.getText();
            Selection.setSelection(newPasswordText,newPasswordText.length());
            Editable confirmPasswordText = etConfirmPassword.getText();
            Selection.setSelection(confirmPasswordText,confirmPasswordText.length());
            Log.i("wifichange","lookPassWord: length="+confirmPasswordText.length());
        }else {
            etNewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            etConfirmPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());

            Editable newPasswordText = etNewPassword.getText();
            Selection.setSelection(newPasswordText,newPasswordText.length());
            Editable confirmPasswordText = etConfirmPassword.getText();
            Selection.setSelection(confirmPasswordText,confirmPasswordText.length());
        }
    }

    @Override
    public void onChangePasswordSucess() {
        CustomToast.showToast(ChangeWifiPasswordActivity.this,"密码修改成功，Wifi正在重启...",2000);
        // The accepted password is the one to reconnect with, now and after a restart.
        letvApp.setConWifiPW(letvApp.getConWifiPWTemp());
        // Reads getConWifiPW, so it must follow the line above; the value is stored under "WifiPW"
        // in the preferences file named by ConnectActivity.FW_VERSION.
        getSharedPreferences(ConnectActivity.FW_VERSION, MODE_PRIVATE).edit()
                .putString("WifiPW", letvApp.getConWifiPW()).commit();
        letvApp.restartWifi();
        letvApp.disConnectWifi();

        //再进入ConnectActivity
        letvApp.setAgreeConWifi(false);
        // Together with the cleared agree flag above, the timer is started before ConnectActivity
        // opens; CLEAR_TOP closes the activities above an existing ConnectActivity instance in the
        // task.
        letvApp.startAgreeConWifiTimer();
        Intent it = new Intent(ChangeWifiPasswordActivity.this, ConnectActivity.class);
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(it);
    }

    @Override
    public void onChangePasswordError() {
        // Nothing else changes, so the fields keep the user's entry for another try.
        CustomToast.showToast(ChangeWifiPasswordActivity.this,"密码修改失败.",2000);
    }

    @Override
    public void onGetPassWord(String passWord) {
        Log.i("wifichaneg", "onGetPassWord");
        etNewPassword.setText(passWord);//密码赋值
        etConfirmPassword.setText(passWord);
         Editable newPasswordText = etNewPassword.getText();
        Selection.setSelection(newPasswordText,newPasswordText.length());
         Editable confirmPasswordText = etConfirmPassword.getText();
        Selection.setSelection(confirmPasswordText,confirmPasswordText.length());
    }
}

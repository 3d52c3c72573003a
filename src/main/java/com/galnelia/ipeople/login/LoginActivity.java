/*
 * Shows a login screen where the user picks an organization and a user from lists that background
 * threads load, types a password and saves the choice. Worker threads post status and JSON data
 * messages to MyHandler, which passes them to setUIState on the main thread. That method parses
 * the data into spinner adapters and turns the inputs on or off. Picking an organization starts a
 * user load for it. A successful login stores a LoginInfo through Settings and opens MainActivity,
 * and if Settings already reports a login the screen is skipped.
 */
package com.galnelia.ipeople.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galnelia.ipeople.BaseActivity;
import com.galnelia.ipeople.MyApplication;
import com.galnelia.ipeople.R;
import com.galnelia.ipeople.home.MainActivity;
import com.galnelia.ipeople.models.LoginInfo;
import com.galnelia.ipeople.models.OrgInfo;
import com.galnelia.ipeople.models.UserInfo;
import com.galnelia.ipeople.settings.Settings;
import com.galnelia.ipeople.utils.MyHoloMsgBox;
import com.galnelia.ipeople.utils.MyHoloToast;
import com.galnelia.utils.MyJson;
import com.galnelia.utils.MyResources;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 应用登录页面.
 */
public class LoginActivity extends BaseActivity
        implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private Spinner spinnerOrg = null;
    private Spinner spinnerUser = null;
    private EditText editTextPassword = null;
    private Button buttonLogin = null;
    private Button buttonCancel = null;
    /**
     * Shared with every worker thread started here; created in initView and cleared in onDestroy.
     */
    private Handler myHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An existing login skips the layout entirely; finish removes this screen so Back from
        // MainActivity does not return here.
        if (Settings.isLogin()) {
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            this.finish();
        } else {
            setView();
            initView();
        }
    }

    @Override
    protected void onDestroy() {
        myHandler = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back closes the screen and then ends the whole process with System.exit, so no earlier
        // activity is resumed; returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            System.exit(0);
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonLogin:
                login();
                break;
            // Cancel takes the same exit path as Back.
            case R.id.buttonCancel:
                this.finish();
                System.exit(0);
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only the organization spinner is handled. The org id is read from textViewOrgId inside
        // the selected row's view, so the row layout used by OrgAdapter must contain that view.
        // Each selection starts a new LoadUserInfosThread that reports through myHandler.
        switch (parent.getId()) {
            case R.id.spinnerOrg:
                TextView textViewOrgId = (TextView) view.findViewById(R.id.textViewOrgId);
                LoadUserInfosThread loadUserInfosThread = new LoadUserInfosThread(myHandler, textViewOrgId.getText().toString());
                loadUserInfosThread.start();
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private void setView() {
        this.setContentView(R.layout.activity_login);

        spinnerOrg = (Spinner) this.findViewById(R.id.spinnerOrg);
        spinnerOrg.setOnItemSelectedListener(this);
        spinnerUser = (Spinner) this.findViewById(R.id.spinnerUser);
        editTextPassword = (EditText) this.findViewById(R.id.editTextPassword);
        buttonLogin = (Button) this.findViewById(R.id.buttonLogin);
        buttonLogin.setOnClickListener(this);
        buttonCancel = (Button) this.findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(this);
    }

    private void initView() {
        // With app name "A" and version "2.0" the format gives "A V2.0".
        actionBar.setTitle(String.format("%s V%s", MyResources.getStrings(this, R.string.app_name), MyApplication.getVersion()));
        // Built here on the main thread, so its messages are handled there; it must exist before
        // either thread below starts.
        myHandler = new MyHandler(LoginActivity.this);

        // An empty company id, the CompanyInfo default, runs DeleteOldUserOrgThread first. Its
        // finish message, success or error, then starts LoadOrgInfosThread in setUIState.
        if (Settings.getCompanyInfo().companyId.equals("")) {
            DeleteOldUserOrgThread oldThread = new DeleteOldUserOrgThread(myHandler);
            oldThread.start();
        } else {
            LoadOrgInfosThread orgThread = new LoadOrgInfosThread(myHandler);
            orgThread.start();
        }
    }

    /**
     * Runs on the main thread through MyHandler. Codes from three thread classes share this
     * switch, so their constant values must all differ or it will not compile. A START code
     * disables the inputs until the matching SUCCEED or ERROR code turns them back on.
     */
    public void setUIState(Message msg) {
        switch (msg.what) {
            case LoadOrgInfosThread.MSG_GET_ORG_START:
            case LoadUserInfosThread.MSG_GET_USER_START:
                spinnerOrg.setEnabled(false);
                spinnerUser.setEnabled(false);
                editTextPassword.setEnabled(false);
                buttonLogin.setEnabled(false);
                break;
            case LoadOrgInfosThread.MSG_GET_ORG_DATA:
                Type orgType = new TypeToken<List<OrgInfo>>() {
                }.getType();
                // msg.obj holds a JSON array; the Gson TypeToken keeps the generic element type,
                // so each item becomes an OrgInfo.
                List<OrgInfo> orgs = MyJson.fromJson(msg.obj.toString(), orgType);
                OrgAdapter orgAdapter = new OrgAdapter(LoginActivity.this, orgs);
                spinnerOrg.setAdapter(orgAdapter);
                // Preselects the organization saved at the last login; the selection on spinnerOrg
                // reaches onItemSelected, which then loads that organization's users.
                OrgInfo org = Settings.getLoginInfo().org;
                spinnerOrg.setSelection(((OrgAdapter) spinnerOrg.getAdapter()).getPosition(org));
                break;
            case LoadOrgInfosThread.MSG_GET_ORG_SUCCEED:
            case LoadUserInfosThread.MSG_GET_USER_SUCCEED:
                spinnerOrg.setEnabled(true);
                spinnerUser.setEnabled(true);
                editTextPassword.setEnabled(true);
                buttonLogin.setEnabled(true);
                break;
            case LoadUserInfosThread.MSG_GET_USER_DATA:
                Type userType = new TypeToken<List<UserInfo>>() {
                }.getType();
                List<UserInfo> users = MyJson.fromJson(msg.obj.toString(), userType);
                UserAdapter userAdapter = new UserAdapter(LoginActivity.this, users);
                spinnerUser.setAdapter(userAdapter);
                UserInfo user = Settings.getLoginInfo().user;
                spinnerUser.setSelection(((UserAdapter) spinnerUser.getAdapter()).getPosition(user));
                break;
            case LoadOrgInfosThread.MSG_GET_ORG_ERROR:
            case LoadUserInfosThread.MSG_GET_USER_ERROR:
                spinnerOrg.setEnabled(true);
                spinnerUser.setEnabled(true);
                editTextPassword.setEnabled(true);
                buttonLogin.setEnabled(true);

                // Errors turn the form back on so the user can retry, then show msg.obj as text in
                // a dialog.
                MyHoloMsgBox.info(this, msg.obj.toString());
                break;
            // A failed delete does not stop the flow: both outcomes go on to load the organization
            // list.
            case DeleteOldUserOrgThread.MSG_DEL_USER_SUCCEED:
            case DeleteOldUserOrgThread.MSG_DEL_USER_ERROR:
                LoadOrgInfosThread orgThread = new LoadOrgInfosThread(myHandler);
                orgThread.start();
                break;
        }
    }

    private void login() {
        if (checkInput() == true) {
            OrgInfo org = (OrgInfo) spinnerOrg.getSelectedItem();
            UserInfo user = (UserInfo) spinnerUser.getSelectedItem();

            LoginInfo loginInfo = new LoginInfo();
            // Only the org's id and name and the user's id, userId, name, type and password are
            // copied into a fresh LoginInfo; orgId, policeId and orgName keep their defaults.
            loginInfo.org.id = org.id;
            loginInfo.org.name = org.name;
            loginInfo.user.id = user.id;
            loginInfo.user.userId = user.userId;
            loginInfo.user.name = user.name;
            loginInfo.user.type = user.type;
            loginInfo.user.password = user.password;

            // setLoginInfo reports whether the info was stored. Only then is MainActivity opened;
            // otherwise a toast asks for another login and the form stays.
            if (Settings.setLoginInfo(loginInfo)) {
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                this.finish();
            } else {
                MyHoloToast.cs(this, "登录失败,请重新登录!");
            }
        }
    }

    /**
     * Runs the checks in order and stops at the first failure with one toast, returning true only
     * when all pass. The blank test trims but the match test does not: "   " fails as empty, while
     * " abc" against a stored "abc" fails as a wrong password.
     */
    private boolean checkInput() {
        Boolean result = false;
        OrgInfo org = (OrgInfo) spinnerOrg.getSelectedItem();
        UserInfo user = (UserInfo) spinnerUser.getSelectedItem();

        if (org == null) {
            MyHoloToast.cs(this, "请选择责任区!");
        } else if (user == null) {
            MyHoloToast.cs(this, "请选择用户!");
        } else if (editTextPassword.getText().toString().trim().length() <= 0) {
            MyHoloToast.cs(this, "请输入密码!");
        } else if (!editTextPassword.getText().toString().equals(user.password)) {
            MyHoloToast.cs(this, "用户名或密码不正确!");
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Holds the activity only through a WeakReference, so queued messages do not keep it alive; a
     * message that arrives after it is collected is dropped.
     */
    static class MyHandler extends Handler {
        private WeakReference<LoginActivity> refActivity;

        public MyHandler(LoginActivity activity) {
            refActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LoginActivity activity = refActivity.get();
            if (activity != null) {
                activity.setUIState(msg);
            }
        }
    }
}

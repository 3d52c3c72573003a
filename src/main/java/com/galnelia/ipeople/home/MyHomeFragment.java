/*
 * Shows the home screen with the logged-in user, organisation, device id, company activation
 * status and the counts of records not yet uploaded. It lets the user upload everything or
 * generate test data, running each job as a chain of worker threads. Every thread reports back
 * through the static MyHandler, which updates one shared progress dialog and starts the next
 * stage: people, then worker, then unit for uploads, and people, then worker for test data.
 * Pending counts come from UploadStatThread whenever the fragment becomes visible and after a
 * chain completes. The fragment registers on MyEventBus in initView and unregisters in onDestroy,
 * and an UPGRADE event re-reads the company info.
 */
package com.galnelia.ipeople.home;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galnelia.event.EventArgs;
import com.galnelia.event.EventCode;
import com.galnelia.event.MyEventBus;
import com.galnelia.ipeople.MyApplication;
import com.galnelia.ipeople.R;
import com.galnelia.ipeople.about.AboutActivity;
import com.galnelia.ipeople.models.CompanyInfo;
import com.galnelia.ipeople.net.UploadPeopleThread;
import com.galnelia.ipeople.net.UploadUnitThread;
import com.galnelia.ipeople.net.UploadWorkerThread;
import com.galnelia.ipeople.net.WebServiceThread;
import com.galnelia.ipeople.settings.Settings;
import com.galnelia.ipeople.settings.SettingsActivity;
import com.galnelia.ipeople.test.MakePeopleThread;
import com.galnelia.ipeople.test.MakeWorkerThread;
import com.galnelia.ipeople.upgrade.MyUpgrade;
import com.galnelia.ipeople.utils.MyDeviceUtils;
import com.galnelia.ipeople.utils.MyHoloMsgBox;
import com.galnelia.ipeople.utils.MyHoloToast;
import com.galnelia.utils.MyMsgBox;
import com.galnelia.utils.MyNet;
import com.galnelia.utils.MyResources;

import java.lang.ref.WeakReference;

public class MyHomeFragment extends Fragment implements View.OnClickListener {

    private TextView textViewUser = null;
    private TextView textViewDeviceId = null;
    private TextView textViewCompanyId = null;
    private TextView textViewCompanyName = null;
    private TextView textViewOrgName = null;
    private TextView textViewPeopleCount = null;
    private TextView textViewWorkerCount = null;
    private TextView textViewUnitCount = null;
    private Button buttonUploadAll = null;
    private Button buttonTest = null;
    private EditText editTextMakeRownum = null;
    /**
     * Cached root view: onCreateView inflates only while this is null, so views are bound,
     * listeners set and the event-bus registration made once per fragment instance.
     */
    private View view = null;
    /**
     * Target for every background thread's messages; created in initView or setUserVisibleHint,
     * whichever runs first, and set to null in onDestroy.
     */
    private Handler myHandler = null;
    /**
     * One dialog is shared by every upload and test stage. Apart from the first show, only
     * MyHandler shows or dismisses it. A null value is what tells MyHandler the fragment has been
     * destroyed.
     */
    private ProgressDialog progressDlg = null;
    /**
     * The pending counts are kept as the strings reported by the stat messages, and "0" means
     * nothing is waiting. They start at "0", so until the first stat result arrives, onClick
     * treats the upload as empty.
     */
    private String peopleCount = "0";
    private String workerCount = "0";
    private String unitCount = "0";
    /**
     * Static so that the static MyHandler can reach it when the unit upload finishes; a new
     * instance replaces it each time initView runs.
     */
    public static MyUpgrade myUpgrade = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_my_home, container, false);

            setView(view);
            initView();
        }

        return view;
    }

    public void setCompanyInfo(){
        CompanyInfo companyInfo = Settings.getCompanyInfo();
        // Blank or whitespace-only ids count as not activated. The field must be non-null, or trim
        // throws.
        if(companyInfo.companyId.trim().length()> 0){
            textViewCompanyId.setText("企业编码：" + companyInfo.companyId);
        }else{
            textViewCompanyId.setText("企业编码：未激活");
        }
        if(companyInfo.companyName.trim().length()>0){
            textViewCompanyName.setText("所属企业：" + companyInfo.companyName);
        } else {
            textViewCompanyName.setText("所属企业：未激活");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so company info changed while another activity was in front shows
        // up on return.
        setCompanyInfo();
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed before the reference is dropped. Setting it to null makes
        // MyHandler drop any later message except the two that carry the upload chain forward.
        if (progressDlg != null) {
            progressDlg.dismiss();
            progressDlg = null;
        }
        myHandler = null;

        MyEventBus.unregister(this);

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonUploadAll:
                Settings.setLatestVersion("");// 清除最新版本立即更新提示
                Settings.setIsPrompt(false);
                // The check proceeds only if at least one count is not "0"; for example people
                // "0", worker "0" and unit "3" goes on to the confirmation. The values are
                // compared as strings, so " 0" also counts as empty because of trim.
                if (peopleCount.trim().equals("0")
                        && workerCount.trim().equals("0")
                        && unitCount.trim().equals("0")) {
                    MyHoloToast.cs(getActivity(), "没有未上传的采集信息!");
                    return;
                }
                MyHoloMsgBox.confirm(getActivity(), "确定要全部上传吗?", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int button) {
                        if (button == DialogInterface.BUTTON_POSITIVE) {
                            uploadAll();
                        }
                    }
                });

                break;
            case R.id.buttonTest:
                if (editTextMakeRownum.getText().toString().trim().length() <= 0) {
                    MyHoloToast.cs(getActivity(), "请输入生成记录总数!");
                } else {
                    // Integer.parseInt throws on out-of-range input, which is refused like empty input.
                    try {
                        // The row count is read again from the same field in handleTestMsg when
                        // the people stage finishes, so the worker stage uses whatever text is in
                        // the box at that moment.
                        new MakePeopleThread(myHandler, Integer.parseInt(editTextMakeRownum.getText().toString())).start();
                    } catch (NumberFormatException e) {
                        MyHoloToast.cs(getActivity(), "请输入生成记录总数!");
                    }
                }
                break;
            default:

        }
    }

    // 当Fragment对用户可见或不可见会触发此方法
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Pending counts are refreshed each time the fragment becomes visible. If this runs before
        // initView has created progressDlg, MyHandler drops the stat results and the labels keep
        // their previous values.
        if (isVisibleToUser) {
            if (myHandler == null) {
                myHandler = new MyHandler(this);
            }
            new UploadStatThread(myHandler).start();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // onOptionsItemSelected matches these titles by text, so renaming an item here needs the
        // same change there.
        SubMenu menuSettings = menu.addSubMenu("系统设置");
        menuSettings.add("设置");
        menuSettings.add("升级");
        menuSettings.add("关于");
        menuSettings.add("退出");

        MenuItem menuItem = menuSettings.getItem();
        menuItem.setIcon(getResources().getDrawable(R.drawable.ic_setting));
        // The submenu stays on the action bar as a settings icon, not in the overflow menu.
        MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The method returns true for every item, including titles that match none of the
        // branches.
        if (item.getTitle().equals("设置")) {
            startActivity(new Intent(getActivity(), SettingsActivity.class));
        } else if (item.getTitle().equals("升级")) {
            MyHoloMsgBox.confirm(getActivity(), "确定要升级软件吗？",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int button) {
                            if (button == DialogInterface.BUTTON_POSITIVE) {
                                // Uses the static instance that initView last created.
                                myUpgrade.upgrade(true, true);
                            }
                        }
                    });
        } else if (item.getTitle().equals("关于")) {
            startActivity(new Intent(getActivity(), AboutActivity.class));
        } else if (item.getTitle().equals("退出")) {
            exit();
        }

        return true;
    }

    private void setView(View view) {
        textViewUser = (TextView) view.findViewById(R.id.textViewUser);
        textViewDeviceId = (TextView) view.findViewById(R.id.textViewDeviceId);
        textViewCompanyId = (TextView) view.findViewById(R.id.textViewCompanyId);
        textViewCompanyName = (TextView) view.findViewById(R.id.textViewCompanyName);
        textViewOrgName = (TextView) view.findViewById(R.id.textViewOrgName);
        textViewPeopleCount = (TextView) view.findViewById(R.id.textViewPeopleCount);
        textViewWorkerCount = (TextView) view.findViewById(R.id.textViewWorkerCount);
        textViewUnitCount = (TextView) view.findViewById(R.id.textViewUnitCount);

        editTextMakeRownum = (EditText) view.findViewById(R.id.editTextMakeRownum);

        buttonUploadAll = (Button) view.findViewById(R.id.buttonUploadAll);
        // Both buttons share the fragment as listener, and onClick tells them apart by view id.
        buttonUploadAll.setOnClickListener(this);

        buttonTest = (Button) view.findViewById(R.id.buttonTest);
        buttonTest.setOnClickListener(this);
    }

    private void initView() {
        // 设置事件订阅者
        MyEventBus.register(this);

        if (myHandler == null) {
            myHandler = new MyHandler(this);
        }

        if (progressDlg == null) {
            // The spinner cannot be cancelled by back or by an outside touch, so it stays up until
            // a handler branch dismisses it on finish or error.
            progressDlg = new ProgressDialog(getActivity());
            progressDlg.setCancelable(false);
            progressDlg.setIndeterminate(true);
            progressDlg.setCanceledOnTouchOutside(false);
            progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }

        // Both the login user and the org are read without null checks.
        textViewUser.setText("当前用户：" + Settings.getLoginInfo().user.name);
        textViewOrgName.setText("所属机构：" + Settings.getLoginInfo().org.name);
        // If reading the device id throws, the stack trace is printed and the label keeps its
        // layout text.
        try {
            textViewDeviceId.setText("设备编码：" + MyDeviceUtils.getDeviceId(getActivity()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the people and worker labels are reset here; the unit label keeps its layout text
        // until a stat message arrives.
        textViewPeopleCount.setText("0");
        textViewWorkerCount.setText("0");

        myUpgrade = new MyUpgrade(getActivity());
        // The upgrade prompt is checked once, when the view is first built.
        myUpgrade.upgradePrompt();

        // Unlike setCompanyInfo, only an exactly empty id triggers this message; a whitespace-only
        // id does not.
        if(Settings.getCompanyInfo().companyId.equals("")){
            MyMsgBox.info(getActivity(), "由于软件更新，请在系统设置里重新激活设备！");
        }
    }

    // 上传所有记录
    private void uploadAll() {
        // On WiFi the chain starts at once. On any other network the user must first confirm with
        // the custom "continue" button.
        if (MyNet.isWiFi(MyApplication.getAppContext())) {
            new UploadPeopleThread(myHandler).start();
        } else {
            String msgTxt = "注意：当前网络环境不是WiFi，" + "建议在WiFi环境下上传，否则会产生较大流量！" + "是否要继续上传？";
            MyHoloMsgBox.confirm(getActivity(), msgTxt, "取消上传", "继续上传", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int button) {
                    if (button == DialogInterface.BUTTON_POSITIVE) {
                        new UploadPeopleThread(myHandler).start();
                    }
                }
            });
        }
    }

    private void exit() {
        MyMsgBox.confirm(getActivity(), "确定要退出当前用户吗？", "取消", "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int button) {
                if (button == DialogInterface.BUTTON_POSITIVE) {
                    Settings.logout();
                    getActivity().finish();
                    // The activity is finished and then the whole process is ended, so nothing
                    // after this callback runs.
                    System.exit(0);
                }
            }
        });
    }

    // 使用Handler类获取线程返回的数据
    static class MyHandler extends Handler {
        /**
         * A weak reference lets messages still queued from running threads avoid keeping a
         * destroyed fragment in memory. That is why every handler method reads the fragment
         * through get().
         */
        private WeakReference<MyHomeFragment> refFragment = null;

        public MyHandler(MyHomeFragment fragment) {
            refFragment = new WeakReference<MyHomeFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // After the fragment is collected or destroyed (progressDlg is nulled in onDestroy)
            // nothing is shown, but an upload under way still goes on to its next stage (1403 and
            // 1503 only start it and touch no view).
            if ((refFragment.get() == null || refFragment.get().progressDlg == null)
                    && msg.what != UploadPeopleThread.MSG_UPLOAD_PEOPLE_FINISHED
                    && msg.what != UploadWorkerThread.MSG_UPLOAD_WORKER_FINISHED) return;
            // Every message is offered to all six handlers in turn, and each one acts only on its
            // own codes. This relies on the msg.what values being distinct across all the thread
            // classes.
            this.handleUploadStatMsg(msg);
            this.handleUploadMsg(msg);
            this.handleUploadPeopleMsg(msg);
            this.handleUploadWorkerMsg(msg);
            this.handleUploadUnitMsg(msg);
            this.handleTestMsg(msg);
        }

        // 处理获取上传记录统计信息的消息
        private void handleUploadStatMsg(Message msg) {
            switch (msg.what) {
                case UploadStatThread.MSG_UPLOAD_STAT_PEOPLE:
                    // msg.obj must be non-null. The stored string is the value onClick compares
                    // with "0".
                    refFragment.get().textViewPeopleCount.setText(msg.obj.toString());
                    refFragment.get().peopleCount = msg.obj.toString();
                    break;

                case UploadStatThread.MSG_UPLOAD_STAT_WORKER:
                    refFragment.get().textViewWorkerCount.setText(msg.obj.toString());
                    refFragment.get().workerCount = msg.obj.toString();
                    break;

                case UploadStatThread.MSG_UPLOAD_STAT_UNIT:
                    refFragment.get().textViewUnitCount.setText(msg.obj.toString());
                    refFragment.get().unitCount = msg.obj.toString();
                    break;

                default:
                    break;
            }
        }

        // 全部上传时的公共消息
        private void handleUploadMsg(Message msg) {
            switch (msg.what) {
                case WebServiceThread.MSG_WEB_SEV_NOTREG:
                case WebServiceThread.MSG_WEB_SEV_DISABLED:
                case WebServiceThread.MSG_WEB_SEV_REJECT:
                case WebServiceThread.MSG_WEB_SEV_NONET:
                case WebServiceThread.MSG_WEB_SEV_ERROR:
                    // Any web-service failure ends the chain here: the dialog closes and the
                    // server's message is shown, and no later stage is started.
                    refFragment.get().progressDlg.dismiss();
                    MyHoloMsgBox.info(refFragment.get().getActivity(), msg.obj.toString());
                    break;

                default:
                    break;
            }
        }

        // 上传流动人员信息的消息
        private void handleUploadPeopleMsg(Message msg) {
            switch (msg.what) {
                case UploadPeopleThread.MSG_UPLOAD_PEOPLE_START:
                    refFragment.get().progressDlg.setMessage("正在上传流动人员信息...");
                    refFragment.get().progressDlg.show();
                    break;

                case UploadPeopleThread.MSG_UPLOAD_PEOPLE_ROWNUM:
                    refFragment.get().progressDlg.setMessage("已上传 " + msg.obj + " 条流动人员信息...");
                    break;

                case UploadPeopleThread.MSG_UPLOAD_PEOPLE_FINISHED:
                    // The worker upload reports to this same handler, so the chain continues even
                    // after the fragment has gone.
                    new UploadWorkerThread(this).start();
                    break;

                case UploadPeopleThread.MSG_UPLOAD_PEOPLE_ERROR:
                    refFragment.get().progressDlg.dismiss();
                    MyHoloMsgBox.info(refFragment.get().getActivity(), msg.obj.toString());
                    break;

                default:
                    break;
            }
        }

        // 上传从业人员信息的消息
        private void handleUploadWorkerMsg(Message msg) {
            switch (msg.what) {
                case UploadWorkerThread.MSG_UPLOAD_WORKER_START:
                    refFragment.get().progressDlg.setMessage("正在上传从业人员信息...");
                    refFragment.get().progressDlg.show();
                    break;

                case UploadWorkerThread.MSG_UPLOAD_WORKER_ROWNUM:
                    refFragment.get().progressDlg.setMessage("已上传 " + msg.obj + " 条从业人员信息...");
                    break;

                case UploadWorkerThread.MSG_UPLOAD_WORKER_FINISHED:
                    // The unit stage is started only after the worker stage finishes.
                    new UploadUnitThread(this).start();
                    break;

                case UploadWorkerThread.MSG_UPLOAD_WORKER_ERROR:
                    refFragment.get().progressDlg.dismiss();
                    MyHoloMsgBox.info(refFragment.get().getActivity(), msg.obj.toString());
                    break;

                default:
                    break;
            }
        }

        // 上传商业网点信息的消息
        private void handleUploadUnitMsg(Message msg) {
            switch (msg.what) {
                case UploadUnitThread.MSG_UPLOAD_UNIT_START:
                    refFragment.get().progressDlg.setMessage("正在上传商业网点信息...");
                    refFragment.get().progressDlg.show();
                    break;

                case UploadUnitThread.MSG_UPLOAD_UNIT_ROWNUM:
                    refFragment.get().progressDlg.setMessage("已上传 " + msg.obj + " 条商业网点信息...");
                    break;

                case UploadUnitThread.MSG_UPLOAD_UNIT_FINISHED:
                    refFragment.get().progressDlg.dismiss();
                    // The pending counts are recounted after a full upload, so the labels and the
                    // values onClick checks fall back to what is still left.
                    new UploadStatThread(this).start();
                    MyHoloMsgBox.info(refFragment.get().getActivity(), "上传完毕!\r\n\r\n" + MyResources
                            .getStrings(MyApplication.getAppContext(), R.string.upload_comment));
                    Log.e("IPeople", "Detec new versions!");
                    // After a successful upload, an upgrade check runs on the static instance with
                    // both flags false, unlike the menu's upgrade(true, true).
                    myUpgrade.upgrade(false, false);
                    break;

                case UploadUnitThread.MSG_UPLOAD_UNIT_ERROR:
                    refFragment.get().progressDlg.dismiss();
                    MyHoloMsgBox.info(refFragment.get().getActivity(), msg.obj.toString());
                    break;

                default:
                    break;
            }
        }

        // 生成测试数据的消息
        private void handleTestMsg(Message msg) {
            switch (msg.what) {
                case MakePeopleThread.MSG_TEST_PEOPLE_MAKE_START:
                    refFragment.get().progressDlg.setMessage("正在生成流动人员数据...");
                    refFragment.get().progressDlg.show();
                    break;

                case MakePeopleThread.MSG_TEST_PEOPLE_MAKE_FINISHED:// 制造流动人员信息完毕时，开始制造从业人员
                    // The current text of the row-count field is parsed again to size the worker
                    // stage.
                    new MakeWorkerThread(this, Integer.parseInt(refFragment.get().editTextMakeRownum.getText()
                            .toString())).start();
                    break;

                case MakeWorkerThread.MSG_TEST_WORKER_MAKE_START:
                    refFragment.get().progressDlg.setMessage("正在生成从业人员数据...");
                    // There is no show() here because the dialog is still open from the people
                    // stage, which never dismissed it.
                    break;

                case MakeWorkerThread.MSG_TEST_WORKER_MAKE_FINISHED:// 制造从业人员信息完毕时
                    refFragment.get().progressDlg.dismiss();
                    // After test data is generated, the counts are refreshed so the new rows show
                    // up as pending uploads.
                    new UploadStatThread(this).start();
                    MyHoloMsgBox.info(refFragment.get().getActivity(), "数据生成完毕!");
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 设置事件响应方法
     *
     * @param e
     */
    public void onEventMainThread(EventArgs e) {
        // Only UPGRADE events are handled; after an upgrade the company labels are rebuilt from
        // Settings.
        if (e.code == EventCode.UPGRADE) {
            setCompanyInfo();
        }
    }
}

/*
 * Shows one unit record in two swipeable pages, base and other, and saves it either as a new entry
 * or as an edit of an existing one. Whether the screen is in add or detail mode depends on the
 * "unitId" extra read in initView. That value drives the subtitle, the action-bar menu, Back-key
 * handling and which save path runs. Saving first validates the fragments and then fills one
 * UnitInfo from both. A background thread then reports progress through MyHandler, which updates
 * the dialog, toasts and activity result on the main thread.
 */
package com.galnelia.ipeople.unit;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnelia.ipeople.BaseActivity;
import com.galnelia.ipeople.R;
import com.galnelia.ipeople.models.UnitInfo;
import com.galnelia.ipeople.utils.FragmentAdapter;
import com.galnelia.ipeople.utils.MyHoloMsgBox;
import com.galnelia.ipeople.utils.MyHoloToast;
import com.galnelia.utils.MyResources;
import com.galnelia.utils.MyView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Owns the two page fragments and passes edit-mode changes and input collection to them; it keeps
 * no unit data of its own.
 */
public class UnitInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These indices equal the pager positions, the order of fragmentList and the values that
     * setTabTextColor switches on.
     */
    private static final int TAB_BASE = 0;
    private static final int TAB_OTHER = 1;

    private ViewPager viewPager = null;

    private TextView textViewTabBase = null;
    private TextView textViewTabOther = null;
    private ImageView imageViewIndicator = null;

    private List<Fragment> fragmentList = null;
    private UnitOtherFragment otherFragment = null;
    private UnitBaseFragment baseFragment = null;

    /**
     * This is read by onPageSelected as the animation's start tab before it is overwritten, so it
     * always holds the previously shown page until that point.
     */
    private int currentTabIndex = TAB_BASE;
    private int tabIndicatorWidth = 0;
    private int tabIndicatorOffset = 0;
    /**
     * This is the distance in pixels the indicator moves per tab. It is computed once in
     * initTabIndicator and is zero until then.
     */
    private int pageOffset = 0;

    private Menu actionbarMenu = null;

    private Handler myHandler = null;
    private ProgressDialog progressDlg = null;
    /**
     * A non-blank value means detail/edit mode; null or blank means add mode. Every mode check in
     * this class uses the same trim-and-length test.
     */
    private String unitId = "";
    /**
     * This is true only while an existing unit is being edited, and is set through setEditSate. In
     * add mode it stays false, so save goes to addUnitInfo.
     */
    private boolean editState = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run first because it loads the layout, finds the views and reads unitId,
        // which the pager and indicator setup then use.
        super.onCreate(savedInstanceState);
        initView();
        initPagerView();
        initTabIndicator();
    }


    @Override
    protected void onResume() {
        super.onResume();
        getSupportActionBar().setTitle(MyResources.getStrings(this, R.string.title_unit));
        if (unitId != null && unitId.trim().length() > 0)
            getSupportActionBar().setSubtitle(MyResources.getStrings(this, R.string.title_details));
        else
            getSupportActionBar().setSubtitle(MyResources.getStrings(this, R.string.title_addnew));
    }

    @Override
    protected void onDestroy() {
        if (progressDlg != null) {
            progressDlg.dismiss();
            progressDlg = null;
        }
        fragmentList = null;
        myHandler = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In detail mode, Back first leaves edit mode and closes the screen only on a second
            // press. In add mode it asks before discarding the entry.
            if (unitId != null && unitId.trim().length() > 0) {
                if (editState) {
                    setEditSate(false);
                } else {
                    finish();
                }
            } else {
                MyHoloMsgBox.confirm(this, "确定要取消本次采集吗?", "否", "是",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the positive button cancels with RESULT_CANCELED; the
                                // other button just closes the dialog.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    setResult(RESULT_CANCELED);
                                    finish();
                                }
                            }
                        });
            }
            ret = true;
        } else {
            ret = super.onKeyUp(keyCode, event);
        }
        return ret;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is rebuilt from scratch. The Menu is kept in actionbarMenu so setEditSate can
        // later swap it without invalidating the options menu.
        menu.clear();
        if (unitId != null && unitId.trim().length() > 0) {
            getMenuInflater().inflate(R.menu.edit_menu, menu);
        } else {
            getMenuInflater().inflate(R.menu.save_menu, menu);
        }
        actionbarMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.edit_menu_edit: {
                setEditSate(true);
                break;
            }
            case R.id.edit_menu_cancel: {
                setResult(RESULT_CANCELED);
                finish();
                break;
            }
            case R.id.save_menu_save: {
                // The same save item serves both modes: editState is true only after the edit item
                // was chosen, otherwise the screen is adding a new unit.
                if (editState)
                    updateUnitInfo();
                else
                    addUnitInfo();
                break;
            }
            case R.id.save_menu_cancel: {
                progressDlg.dismiss();
                if (editState) {
                    setEditSate(false);
                } else {
                    MyHoloMsgBox.confirm(this, "确定要取消本次采集吗?", "否", "是",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        setResult(RESULT_CANCELED);
                                        finish();
                                    }
                                }
                            });
                }
                break;
            }
        }
        return true;
    }

    /**
     * Swaps the action-bar menu, save while editing and edit otherwise, and tells both fragments
     * whether their fields are editable. This relies on onCreateOptionsMenu having already stored
     * actionbarMenu and on initPagerView having created the fragments.
     */
    public void setEditSate(boolean state) {
        editState = state;
        actionbarMenu.clear();
        if (editState) {
            getMenuInflater().inflate(R.menu.save_menu, actionbarMenu);
        } else {
            getMenuInflater().inflate(R.menu.edit_menu, actionbarMenu);
        }
        baseFragment.enabledEdit(editState);
        otherFragment.enabledEdit(editState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textViewTabBase: {
                viewPager.setCurrentItem(TAB_BASE);
                break;
            }
            case R.id.textViewTabOther: {
                viewPager.setCurrentItem(TAB_OTHER);
                break;
            }
        }
    }

    private void initView() {
        setContentView(R.layout.activity_unit_info);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        textViewTabBase = (TextView) findViewById(R.id.textViewTabBase);
        textViewTabOther = (TextView) findViewById(R.id.textViewTabOther);
        imageViewIndicator = (ImageView) findViewById(R.id.imageViewIndicator);

        textViewTabBase.setOnClickListener(this);
        textViewTabOther.setOnClickListener(this);

        actionBar.setDisplayHomeAsUpEnabled(false);

        progressDlg = MyView.getProgressDlg(this);
        myHandler = new MyHandler(this);

        Intent i = getIntent();
        if (i != null) {
            // Read here so initPagerView, onResume and the menu can see it. A missing key, or no
            // extras at all, leaves unitId null, which counts as add mode.
            unitId = i.getStringExtra("unitId");
        }
    }

    private void initPagerView() {
        baseFragment = new UnitBaseFragment();
        otherFragment = new UnitOtherFragment();
        // Both fragments get the id before they are attached, so each can load or skip existing
        // data for its page.
        baseFragment.setUnitId(unitId);
        otherFragment.setUnitId(unitId);

        fragmentList = new ArrayList<Fragment>();
        fragmentList.add(baseFragment);
        fragmentList.add(otherFragment);

        viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), fragmentList));
        // With only two pages this keeps both fragments alive, so checkInput and getInput can
        // reach the page that is not shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(currentTabIndex);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The animation runs from the old tab's x offset to the new one. currentTabIndex
                // is updated only after this line. For example, with pageOffset 540, going from
                // page 0 to 1 moves the indicator from 0 to 540 px.
                Animation animation = new TranslateAnimation(pageOffset * currentTabIndex, pageOffset * position, 0, 0);
                currentTabIndex = position;
                animation.setFillAfter(true);
                animation.setDuration(200);

                imageViewIndicator.startAnimation(animation);

                setTabTextColor();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initTabIndicator() {
        // The indicator's width comes from the drawable's bitmap, not from the ImageView's
        // measured size.
        tabIndicatorWidth = BitmapFactory.decodeResource(getResources(), R.drawable.tab_indicator_2).getWidth();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        // This centers the indicator within half the screen. For example, with a width of 1080 and
        // a bitmap of 100, the offset is (540 - 100) / 2 = 220.
        tabIndicatorOffset = (screenW / 2 - tabIndicatorWidth) / 2;
        // offset*2 + width equals half the screen (220*2 + 100 = 540), so one step moves the
        // indicator to the center of the next tab.
        pageOffset = tabIndicatorOffset * 2 + tabIndicatorWidth;

        Matrix matrix = new Matrix();
        // The initial shift is applied through the image matrix, while later tab changes move the
        // view through the fill-after TranslateAnimation, so the two offsets add up.
        matrix.postTranslate(tabIndicatorOffset, 0);
        imageViewIndicator.setImageMatrix(matrix);
        setTabTextColor();
    }

    private void setTabTextColor() {
        // Both tabs are reset to the hint color first, so only the tab matching currentTabIndex
        // ends up blue.
        textViewTabBase.setTextColor(getResources().getColor(R.color.hint_text));
        textViewTabOther.setTextColor(getResources().getColor(R.color.hint_text));

        switch (currentTabIndex) {
            case TAB_BASE:
                textViewTabBase.setTextColor(getResources().getColor(R.color.blue));
                break;
            case TAB_OTHER:
                textViewTabOther.setTextColor(getResources().getColor(R.color.blue));
                break;
        }
    }

    private void addUnitInfo() {
        //验证基础页面输入
        if (!baseFragment.checkInput()) {
            // The first failing page is brought into view. The base page is checked before the
            // other page, so its errors are shown first.
            viewPager.setCurrentItem(TAB_BASE);
            return;
        }

        //验证其它页面输入
        if (!otherFragment.checkInput()) {
            viewPager.setCurrentItem(TAB_OTHER);
            return;
        }

        // One UnitInfo is filled by both fragments in turn, so each must write only its own
        // fields.
        UnitInfo unitInfo = new UnitInfo();
        baseFragment.getInput(unitInfo);
        otherFragment.getInput(unitInfo);

        // The thread receives myHandler and reports back through it; results are handled by
        // MyHandler on the main thread.
        new AddUnitThread(myHandler, unitInfo).start();
    }


    private void updateUnitInfo() {
        //验证基础页面输入
        if (!baseFragment.checkInput()) {
            viewPager.setCurrentItem(TAB_BASE);
            return;
        }

        //检查其它页面输入不需要

        UnitInfo unitInfo = new UnitInfo();
        baseFragment.getInput(unitInfo);
        otherFragment.getInput(unitInfo);

        new EditUnitThread(myHandler, unitInfo).start();
    }

    /**
     * Holds the activity only weakly so pending messages don't keep a destroyed activity in
     * memory. Every case reads the activity again through get(); messages that arrive after the
     * activity is collected or destroyed (progressDlg is nulled in onDestroy) are dropped.
     */
    static class MyHandler extends Handler {
        private WeakReference<UnitInfoActivity> refActivity = null;

        public MyHandler(UnitInfoActivity activity) {
            refActivity = new WeakReference<UnitInfoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (refActivity.get() == null || refActivity.get().progressDlg == null) return;
            // Both dispatchers see every message. Their codes don't overlap (the 2001–2004 block
            // versus the 2101–2104 block), so at most one of them acts.
            handleSaveMsg(msg);
            handleEditMsg(msg);
        }

        // messages posted by the add-unit thread
        private void handleSaveMsg(Message msg) {
            switch (msg.what) {
                case AddUnitThread.MSG_ADD_UNIT_START: {
                    refActivity.get().progressDlg.setMessage("正在保存商业网点信息...");
                    refActivity.get().progressDlg.show();
                    break;
                }
                // After a successful add, the screen stays open and both pages are cleared, ready
                // for another entry, instead of finishing.
                case AddUnitThread.MSG_ADD_UNIT_SUCCEED: {
                    refActivity.get().viewPager.setCurrentItem(TAB_BASE);
                    refActivity.get().baseFragment.clearInput();
                    refActivity.get().otherFragment.clearInput();
                    refActivity.get().progressDlg.dismiss();
                    MyHoloToast.cs(refActivity.get(), "商业网点信息保存成功");
                    break;
                }
                case AddUnitThread.MSG_ADD_UNIT_FAILED: {
                    refActivity.get().progressDlg.dismiss();
                    MyHoloMsgBox.info(refActivity.get(), "商业网点信息保存失败!");
                    break;
                }
                case AddUnitThread.MSG_ADD_UNIT_ERROR: {
                    refActivity.get().progressDlg.dismiss();

                    // When obj is present, its text is shown as the failure message; otherwise the
                    // generic save-failed text is used.
                    if (msg.obj != null) {
                        MyHoloMsgBox.info(refActivity.get(), msg.obj.toString());
                    } else {
                        MyHoloMsgBox.info(refActivity.get(), "商业网点信息保存失败!");
                    }
                    break;
                }
            }
        }

        // messages posted by the edit-unit thread
        private void handleEditMsg(Message msg) {
            switch (msg.what) {
                case EditUnitThread.MSG_EDIT_UNIT_START: {
                    refActivity.get().progressDlg.setMessage("正在保存商业网点信息...");
                    refActivity.get().progressDlg.show();
                    break;
                }
                // An edit ends the screen with RESULT_OK, unlike an add, which keeps it open.
                case EditUnitThread.MSG_EDIT_UNIT_SUCCEED: {
                    refActivity.get().progressDlg.dismiss();
                    MyHoloToast.cs(refActivity.get(), "商业网点信息保存成功");
                    refActivity.get().setResult(RESULT_OK);
                    refActivity.get().finish();
                    break;
                }
                case EditUnitThread.MSG_EDIT_UNIT_FAILED: {
                    refActivity.get().progressDlg.dismiss();
                    MyHoloMsgBox.info(refActivity.get(), "商业网点信息保存失败!");
                    break;
                }
                case EditUnitThread.MSG_EDIT_UNIT_ERROR: {
                    refActivity.get().progressDlg.dismiss();

                    if (msg.obj != null) {
                        MyHoloMsgBox.info(refActivity.get(), msg.obj.toString());
                    } else {
                        MyHoloMsgBox.info(refActivity.get(), "商业网点信息保存失败!");
                    }
                    break;
                }
            }
        }
    }
}

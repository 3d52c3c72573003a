/*
 * Hosts the main screen: a ViewPager with four fragment pages (home, people, workers, units)
 * switched by four tab labels and a sliding indicator image. onCreate binds the views, applies
 * login parameters passed in the launching Intent to the app settings, builds the pages and then
 * measures the indicator. The pager setup needs the views, and the page-change listener animates
 * with the pageOffset computed last. The tab constants, the order of fragmentList and the
 * quarter-screen layout of the indicator must stay in step. Activity results for search and add
 * requests are routed to the fragment that owns them.
 */
package com.galnelia.ipeople.home;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnelia.ipeople.BaseActivity;
import com.galnelia.ipeople.MyApplication;
import com.galnelia.ipeople.R;
import com.galnelia.ipeople.defins.MyDefins;
import com.galnelia.ipeople.models.CompanyInfo;
import com.galnelia.ipeople.models.LoginInfo;
import com.galnelia.ipeople.models.OrgInfo;
import com.galnelia.ipeople.models.RegInfo;
import com.galnelia.ipeople.models.UserInfo;
import com.galnelia.ipeople.people.PeopleListFragment;
import com.galnelia.ipeople.settings.Settings;
import com.galnelia.ipeople.unit.UnitListFragment;
import com.galnelia.ipeople.utils.FragmentAdapter;
import com.galnelia.ipeople.worker.WorkerListFragment;
import com.galnelia.utils.MyJson;
import com.galnelia.utils.MyResources;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /** ViewPager控件 */
    private ViewPager viewPager = null;
    /** 首页标签 */
    private TextView textViewTabHome = null;
    /** 人员标签 */
    private TextView textViewTabPeople = null;
    /** 从业人员标签 */
    private TextView textViewTabWorker = null;
    /** 单位标签 */
    private TextView textViewTabUnit = null;
    /** 标签页指示器 */
    private ImageView imageViewIndicator = null;
    
    /** 标签页指示器宽度 */
    private int tabIndicatorWidth  = 0;
    /** 标签页指示器偏移 */
    private int tabIndicatorOffset = 0;
    /** 当前标签位置 */
    private int currentTabIndex    = 0;
    /** 页面偏移量 */
    private int pageOffset         = 0;
    /** 页面列表 */
    private List<Fragment> fragmentList = null;
    
    /** 我的主页 */
    private MyHomeFragment myHomeFragment       = null;
    /** 人员列表 */
    private PeopleListFragment peopleListFragment = null;
    /** 从业人员列表 */
    private WorkerListFragment workerListFragment = null;
    /** 单位列表 */
    private UnitListFragment unitListFragment   = null;
    
    /**
     * Tab indexes 0 to 3; each equals the position of its fragment in fragmentList and the
     * quarter-screen slot the indicator slides to.
     */
    private static final int TAB_HOME   = 0;
    private static final int TAB_PEOPLE = TAB_HOME + 1;
    private static final int TAB_WORKER = TAB_PEOPLE + 1;
    private static final int TAB_UNIT   = TAB_WORKER + 1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // initView must come first, because initPagerView uses viewPager and initTabIndicator uses
        // the indicator and tab labels that it looks up.
        initView();
        initData();
        initPagerView();
        initTabIndicator();
    }
    
    /**
     * 接收外部传递参数
     */
    private void initData() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            // Holds the JSON of a RegInfo from the last successful login; if it is missing, null
            // or empty, nothing is applied and the current settings stay.
            String lastAppParams = b.getString("lastAppParams");
            if (lastAppParams != null && "".equals(lastAppParams) == false) {
                // 根据上次登录成功的参数初始化
                RegInfo regInfo = MyJson.fromJson(lastAppParams, RegInfo.class);
                if (regInfo == null) return; // text that does not parse leaves the settings as they are
                updateSettings(regInfo); // 更新设置项
                LoginInfo loginInfo = new LoginInfo(); // 登录信息
                
                // orgInfos and userInfos are themselves JSON strings nested in RegInfo and are
                // parsed separately; a part that yields null leaves the matching LoginInfo fields
                // at their defaults, and setLoginInfo is still called.
                OrgInfo orgInfo = 
                        MyJson.fromJson(regInfo.orgInfos, OrgInfo.class);
                if (orgInfo != null) {
                    loginInfo.org.id   = orgInfo.id;
                    loginInfo.org.name = orgInfo.name;
                }
                
                UserInfo userInfo =
                        MyJson.fromJson(regInfo.userInfos, UserInfo.class);
                if (userInfo != null) {
                    loginInfo.user.id       = userInfo.id;
                    loginInfo.user.userId   = userInfo.userId;
                    loginInfo.user.name     = userInfo.name;
                    loginInfo.user.type     = userInfo.type; // 登录类型
                    loginInfo.user.password = userInfo.password;
                }
                
                Settings.setLoginInfo(loginInfo); // 设置登录信息
            }
        }
    }
    /**
     * 更新设置项
     * @return 是否成功
     */
    private boolean updateSettings(RegInfo regInfo) {
        // Copies the company, organization, device, permission and OCR fields of the registration
        // into a new CompanyInfo and stores it, returning whether Settings accepted it.
        CompanyInfo settings = new CompanyInfo();
        settings.companyId     = regInfo.companyId;
        settings.companyName   = regInfo.companyName;
        settings.orgId         = regInfo.orgId;
        settings.orgName       = regInfo.orgName;
        settings.deviceNum     = regInfo.deviceNum;
        settings.permission    = regInfo.permission;
        settings.ocrSN         = regInfo.ocrSN;
        settings.ocrTel        = regInfo.ocrTel;
        return Settings.setCompanyInfo(settings);
    }
    
    @Override
    protected void onDestroy() {
        fragmentList = null;
        super.onDestroy();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Search and add request codes are forwarded to the list fragment that owns them, and any
        // other code goes only to the superclass; the fragment fields are set in initPagerView
        // during onCreate.
        switch (requestCode) {
        case MyDefins.REQ_CODE_SEARCH_PEOPLE: // 人员
        case MyDefins.REQ_CODE_ADDNEW_PEOPLE:
            peopleListFragment.onActivityResult(requestCode, resultCode, data);
            break;
        case MyDefins.REQ_CODE_SEARCH_WORKER: // 从业人员
        case MyDefins.REQ_CODE_ADDNEW_WORKER:
            workerListFragment.onActivityResult(requestCode, resultCode, data);
            break;
        case MyDefins.REQ_CODE_SEARCH_UNIT: // 单位
        case MyDefins.REQ_CODE_ADDNEW_UNIT:
            unitListFragment.onActivityResult(requestCode, resultCode, data);
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onClick(View v) {
        // Only moves the pager; the indicator animation and label colours follow from the
        // page-change listener.
        switch (v.getId()) {
        case R.id.textViewTabHome: 
            viewPager.setCurrentItem(TAB_HOME);
            break;
        case R.id.textViewTabPeople:
            viewPager.setCurrentItem(TAB_PEOPLE);
            break;
        case R.id.textViewTabWorker:
            viewPager.setCurrentItem(TAB_WORKER);
            break;
        case R.id.textViewTabUnit:
            viewPager.setCurrentItem(TAB_UNIT);
            break;
        }
    }

    /**
     * 初始化界面控件
     */
    private void initView() {
        setContentView(R.layout.activity_home);
        viewPager           = (ViewPager) findViewById(R.id.viewPager);
        textViewTabHome     = (TextView) findViewById(R.id.textViewTabHome);
        textViewTabPeople   = (TextView) findViewById(R.id.textViewTabPeople);
        textViewTabWorker   = (TextView) findViewById(R.id.textViewTabWorker);
        textViewTabUnit     = (TextView) findViewById(R.id.textViewTabUnit);
        imageViewIndicator  = (ImageView) findViewById(R.id.imageViewIndicator);

        textViewTabHome.setOnClickListener(this);
        textViewTabPeople.setOnClickListener(this);
        textViewTabWorker.setOnClickListener(this);
        textViewTabUnit.setOnClickListener(this);
        
        
        // actionBar comes from BaseActivity; the subtitle shows the version prefixed with V.
        actionBar.setTitle(MyResources.getStrings(this, R.string.app_name));
        actionBar.setSubtitle("V" + MyApplication.getVersion());
    }

    /**
     * 初始化页面切换View
     */
    private void initPagerView() {
        myHomeFragment       = new MyHomeFragment();
        peopleListFragment   = new PeopleListFragment();
        workerListFragment   = new WorkerListFragment();
        unitListFragment     = new UnitListFragment();

        fragmentList = new ArrayList<Fragment>();
        fragmentList.add(myHomeFragment);
        fragmentList.add(peopleListFragment);
        fragmentList.add(workerListFragment);
        fragmentList.add(unitListFragment);

        viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), fragmentList));
        // With four pages, a limit of 4 keeps every other page loaded, so switching tabs does not
        // recreate fragments.
        viewPager.setOffscreenPageLimit(4); // 预加载页面数
        viewPager.setCurrentItem(currentTabIndex);
        // Registered after the initial setCurrentItem, so that call triggers no listener.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // 页面切换选中事件
                Animation animation = new TranslateAnimation(
                        currentTabIndex * pageOffset, pageOffset * position, 0, 0);
                currentTabIndex = position;
                animation.setFillAfter(true); // 停留在动画结束的位置
                animation.setDuration(200); // 动画时长200毫秒
                // The view's layout position never changes: fill-after only holds the drawn
                // offset, and the next animation's fromX works out the same spot again from
                // currentTabIndex.
                imageViewIndicator.startAnimation(animation);
                setTabTextColor(); // 设置标签颜色
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 初始化页面切换动画
     */
    private void initTabIndicator() {
        // The indicator width is taken from the decoded drawable rather than from the ImageView.
        tabIndicatorWidth  = BitmapFactory.decodeResource(
        		getResources(), R.drawable.tab_indicator_1).getWidth();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels; // 屏幕宽度
        // Each tab gets a quarter of the screen, and the indicator is centred in it. With a 1080
        // px screen and a 60 px image, the offset is (270 - 60) / 2 = 105 and pageOffset is 105 *
        // 2 + 60 = 270, one tab width. With integer division, pageOffset is one pixel less than
        // screenW / 4 when screenW / 4 minus the width is odd.
        tabIndicatorOffset = (screenW / 4 - tabIndicatorWidth) / 2;
        pageOffset         = tabIndicatorOffset * 2 + tabIndicatorWidth;
        Matrix matrix = new Matrix();
        // Places the image in the first tab's slot; the translate animations then move it on top
        // of this starting offset.
        matrix.postTranslate(tabIndicatorOffset, 0); // 将图片往右移动指定距离
        imageViewIndicator.setImageMatrix(matrix); // 设置动画初始位置
        setTabTextColor(); // 设置标签颜色
    }
    
    /**
     * 设置标签文字的颜色
     */
    private void setTabTextColor() {
        // All labels are reset to the hint colour and only the current tab is turned blue; an
        // index outside 0 to 3 leaves every label in the hint colour.
        textViewTabHome.setTextColor(getResources().getColor(R.color.hint_text));
        textViewTabPeople.setTextColor(getResources().getColor(R.color.hint_text));
        textViewTabWorker.setTextColor(getResources().getColor(R.color.hint_text));
        textViewTabUnit.setTextColor(getResources().getColor(R.color.hint_text));
        switch (currentTabIndex) {
        case TAB_HOME :
            textViewTabHome.setTextColor(getResources().getColor(R.color.blue));
            break;
        case TAB_PEOPLE:
            textViewTabPeople.setTextColor(getResources().getColor(R.color.blue));
            break;
        case TAB_WORKER:
            textViewTabWorker.setTextColor(getResources().getColor(R.color.blue));
            break;
        case TAB_UNIT   :
            textViewTabUnit.setTextColor(getResources().getColor(R.color.blue));
            break;
        }
    }
}

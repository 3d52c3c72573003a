/*
 * Hosts one person record across three ViewPager pages (card, base and live fragments), with
 * clickable tab labels and an indicator image that slides under the selected tab. A non-blank
 * peopleId from the launching intent opens an existing record with the edit menu; otherwise the
 * activity starts a new record with the save menu. Saving checks each fragment in page order,
 * gathers their input into a PeopleBaseInfo and a PeopleLiveInfo, and starts a background thread.
 * That thread reports back through MyHandler using codes 401–404 for add and 501–504 for update.
 * The fields peopleId and editState together decide the menu, the back-key behaviour and which
 * save path runs.
 */
package com.galnelia.ipeople.people;

import android.app.AlertDialog;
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnelia.ipeople.BaseActivity;
import com.galnelia.ipeople.R;
import com.galnelia.ipeople.defins.MyDefins;
import com.galnelia.ipeople.models.PeopleBaseInfo;
import com.galnelia.ipeople.models.PeopleLiveInfo;
import com.galnelia.ipeople.utils.FragmentAdapter;
import com.galnelia.ipeople.utils.MyHoloMsgBox;
import com.galnelia.ipeople.utils.MyHoloToast;
import com.galnelia.utils.MyResources;
import com.galnelia.utils.MyView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 流动人员信息维护
 */
public class PeopleInfoActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * These indices match the order fragments are added to fragmentList in initPagerView, so they
	 * also serve as ViewPager page positions.
	 */
	private final static int TAB_CARD = 0;
	private final static int TAB_BASE = 1;
	private final static int TAB_LIVE = 2;
	
	private LayoutInflater mInflater;
	private ViewPager viewPager = null;
	private TextView textViewTabCard = null;
	private TextView textViewTabBase = null;
	private TextView textViewTabLive = null;
	private ImageView imageViewIndicator = null;
	private List<Fragment> fragmentList = null;
	private PeopleCardFragment cardFragment = null;
	private PeopleBaseFragment baseFragment = null;
	private PeopleLiveFragment liveFragment = null;
	
	/**
	 * Page shown now; onPageSelected uses it as the indicator's starting point and setTabTextColor
	 * reads it to pick the highlighted label.
	 */
	private int currentTabIndex = 0;
	private int tabIndicatorWidth = 0;// 滚动条宽度
	private int tabIndicatorOffset = 0;// 滚动条偏移量
	/**
	 * Pixel distance the indicator moves per tab, computed in initTabIndicator as one tab slot's
	 * width.
	 */
	private int pageOffset = 0;
	
	/**
	 * Kept from onCreateOptionsMenu so setEditSate can swap menus later; it stays null until that
	 * callback has run.
	 */
	private Menu actionbarMenu = null;
	private Handler myHandler = null;
	private ProgressDialog progressDlg = null;
	
	/**
	 * Non-blank means an existing record; null or blank means a new one. Filled from the intent's
	 * "peopleId" extra in initView.
	 */
	private String peopleId = "";
	/**
	 * Set only through setEditSate; while true, save calls updatePeopleInfo instead of
	 * addPeopleInfo.
	 */
	private boolean editState = false;

	/* (non-Javadoc)
	 * @see com.galnelia.ipeople.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Order matters: initView loads peopleId and finds the views that initPagerView and
		// initTabIndicator use.
		this.initView();
		this.initPagerView();
		this.initTabIndicator();
	}

	/* (non-Javadoc)
	 * @see com.galnelia.ipeople.BaseActivity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		this.getSupportActionBar().setTitle(MyResources.getStrings(this, R.string.title_people));
		// Same blank test used throughout: an existing record gets the details subtitle, a new one
		// the add-new subtitle.
		if (peopleId != null && peopleId.trim().length() > 0)
			this.getSupportActionBar().setSubtitle(MyResources.getStrings(this, R.string.title_details));
		else
			this.getSupportActionBar().setSubtitle(MyResources.getStrings(this, R.string.title_addnew));
	}

	/* (non-Javadoc)
	 * @see com.galnelia.ipeople.BaseActivity#onDestroy()
	 */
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

	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyUp(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back is always consumed. An existing record leaves edit mode if editing, otherwise
		// finishes. A new record asks for confirmation, and only the positive button finishes with
		// RESULT_CANCELED.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ret = true;
			if (peopleId != null && peopleId.trim().length() > 0) {
				if (editState)
					this.setEditSate(false);
				else
					this.finish();
			}	
			else
				MyHoloMsgBox.confirm(PeopleInfoActivity.this, "确定要取消本次采集吗?", "否", "是",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (which == AlertDialog.BUTTON_POSITIVE) {
								PeopleInfoActivity.this.setResult(RESULT_CANCELED);
								PeopleInfoActivity.this.finish();
							}
						}
					});
		}
		else
			ret = super.onKeyUp(keyCode, event);
		
		return ret;
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only these request codes go to the card fragment; every result still reaches super
		// afterwards.
		if (requestCode == MyDefins.REQ_CODE_CAMERA 
				|| requestCode == MyDefins.REQ_CODE_READER
				|| requestCode == MyDefins.REQ_CODE_OCR) {
			this.cardFragment.onActivityResult(requestCode, resultCode, data);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Cleared first so repeated calls never stack both menus; the inflated menu depends on the
		// same blank-id test as onResume.
		menu.clear();
		if (peopleId != null && peopleId.trim().length() > 0) {
			getMenuInflater().inflate(R.menu.edit_menu, menu);
		}
		else {
			getMenuInflater().inflate(R.menu.save_menu, menu);
		}
		this.actionbarMenu = menu;
		
		return true;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.edit_menu_cancel:
				this.setResult(RESULT_CANCELED);
				this.finish();
				break;
			case R.id.edit_menu_edit:
				this.setEditSate(true);
				break;
			case R.id.save_menu_save:
				// One save item serves both paths; editState alone picks update or insert.
				if (this.editState)
					this.updatePeopleInfo();
				else
					this.addPeopleInfo();
				break;
			case R.id.save_menu_cancel:
				progressDlg.dismiss();
				
				// Mirrors the back key: leave edit mode, or confirm before discarding a new
				// record.
				if (this.editState)
					this.setEditSate(false);
				else
					MyHoloMsgBox.confirm(PeopleInfoActivity.this, "确定要取消本次采集吗?", "否", "是",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (which == AlertDialog.BUTTON_POSITIVE) {
									PeopleInfoActivity.this.setResult(RESULT_CANCELED);
									PeopleInfoActivity.this.finish();
								}
							}
						});
				break;
			default:
				break;
		}
		
		return true;
	}
	
	/**
	 * Swaps the menu in place and sets the same edit state on all three fragments. It requires
	 * actionbarMenu, so it only works after onCreateOptionsMenu has run.
	 */
	public void setEditSate(boolean state) {
		this.editState = state;
		
		actionbarMenu.clear();
		if (this.editState)
			getMenuInflater().inflate(R.menu.save_menu, actionbarMenu);
		else
			getMenuInflater().inflate(R.menu.edit_menu, actionbarMenu);
		
		this.cardFragment.enabledEdit(this.editState);
		this.baseFragment.enabledEdit(this.editState);
		this.liveFragment.enabledEdit(this.editState);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Only changes the page; the indicator animation and label colours follow from
		// onPageSelected.
		switch(v.getId()) {
		case R.id.textViewTabCard:
			this.viewPager.setCurrentItem(TAB_CARD);
			break;
		case R.id.textViewTabBase:
			this.viewPager.setCurrentItem(TAB_BASE);
			break;
		case R.id.textViewTabStay:
			this.viewPager.setCurrentItem(TAB_LIVE);
			break;
		default:break;
		}
	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		this.setContentView(R.layout.activity_people_info);
		
		this.viewPager = (ViewPager) this.findViewById(R.id.viewPager);
		this.textViewTabCard = (TextView) this.findViewById(R.id.textViewTabCard);
		this.textViewTabBase = (TextView) this.findViewById(R.id.textViewTabBase);
		this.textViewTabLive = (TextView) this.findViewById(R.id.textViewTabStay);
		this.imageViewIndicator = (ImageView) this.findViewById(R.id.imageViewIndicator);
		
		this.textViewTabCard.setOnClickListener(this);
		this.textViewTabBase.setOnClickListener(this);
		this.textViewTabLive.setOnClickListener(this);
		
		this.actionBar.setDisplayHomeAsUpEnabled(false);
		
		this.progressDlg = MyView.getProgressDlg(this);
		this.myHandler = new MyHandler(this);
		
		Intent intent = this.getIntent();
		if (intent != null) {
			// The extra is read only when getIntent returns non-null.
			peopleId = intent.getExtras().getString("peopleId");
		}
	}
	
	/**
	 * 初始化主界面
	 */
	private void initPagerView() {
		this.cardFragment = new PeopleCardFragment();
		this.baseFragment = new PeopleBaseFragment();
		this.liveFragment = new PeopleLiveFragment();
		
		// Every fragment receives the id before the adapter is set, so all three work on the same
		// record.
		this.cardFragment.setPeopleId(peopleId);
		this.baseFragment.setPeopleId(peopleId);
		this.liveFragment.setPeopleId(peopleId);
		
		this.fragmentList = new ArrayList<Fragment>();
		this.fragmentList.add(this.cardFragment);
		this.fragmentList.add(this.baseFragment);
		this.fragmentList.add(this.liveFragment);
		
		viewPager.setAdapter(new FragmentAdapter(this.getSupportFragmentManager(), fragmentList));
		
		// With three pages and a limit of three, none of the fragments is destroyed when its page
		// leaves the screen. The validation, input and edit calls made on all three at once rely
		// on this.
		this.viewPager.setOffscreenPageLimit(3);
		this.viewPager.setCurrentItem(currentTabIndex);
		
		this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// The animation runs from the old tab's offset to the new one; for example, going from
			// 0 to 2 with pageOffset 360 moves it from 0 to 720. currentTabIndex is updated only
			// after the animation is built because the old value is needed. setFillAfter leaves
			// the indicator at its end position.
			@Override
			public void onPageSelected(int position) {
				// 平移动画
				Animation animation = new TranslateAnimation(currentTabIndex * pageOffset, position * pageOffset,
						0, 0);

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
	
	
	/**
	 * 初始化标签行
	 */
	private void initTabIndicator() {
		// 获取图片宽度
		this.tabIndicatorWidth = BitmapFactory.decodeResource(this.getResources(), R.drawable.tab_indicator).getWidth();
		// 获取分辨率宽度
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;

		// Integer arithmetic centres the indicator in one third of the screen. For example, with
		// width 1080 and an image 120 wide: 1080/3 = 360, (360−120)/2 = 120, pageOffset = 2·120 +
		// 120 = 360, exactly one tab slot.
		this.tabIndicatorOffset = ((screenW / 3) - tabIndicatorWidth) / 2;// tab视图居中显示
		this.pageOffset = this.tabIndicatorOffset * 2 + this.tabIndicatorWidth;
		// 设置滚动条的初始位置
		Matrix matrix = new Matrix();
		// Places the indicator under the first tab; the page animations shift it relative to this
		// starting offset.
		matrix.postTranslate(this.tabIndicatorOffset, 0);
		this.imageViewIndicator.setImageMatrix(matrix);
		
		this.setTabTextColor();
	}
	
	/**
	 * 设置标签栏的文字颜色
	 */
	private void setTabTextColor() {
		// All labels are reset to the hint colour first so that only the current tab ends up blue.
		this.textViewTabCard.setTextColor(this.getResources().getColor(R.color.hint_text));
		this.textViewTabBase.setTextColor(this.getResources().getColor(R.color.hint_text));
		this.textViewTabLive.setTextColor(this.getResources().getColor(R.color.hint_text));
		switch(this.currentTabIndex) {
		case TAB_CARD:
			this.textViewTabCard.setTextColor(this.getResources().getColor(R.color.blue));
			break;
		case TAB_BASE:
			this.textViewTabBase.setTextColor(this.getResources().getColor(R.color.blue));
			break;
		case TAB_LIVE:
			this.textViewTabLive.setTextColor(this.getResources().getColor(R.color.blue));
			break;
		default:break;
		}
	}
	
	/**
	 * 添加新数据
	 */
	private void addPeopleInfo() {
		// Fragments are checked in page order. The first one that fails brings its tab into view
		// and stops the save, so nothing is sent.
		if (!cardFragment.checkInput()) {
			this.viewPager.setCurrentItem(TAB_CARD);
			return;
		}
		if (!this.baseFragment.checkInput()) {
			this.viewPager.setCurrentItem(TAB_BASE);
			return;
		}
		if (!this.liveFragment.checkInput()) {
			this.viewPager.setCurrentItem(TAB_LIVE);
			return;
		}
		
		PeopleBaseInfo baseInfo = new PeopleBaseInfo();
		PeopleLiveInfo liveInfo = new PeopleLiveInfo();
		// Card and base input fill the same baseInfo. The live fragment receives baseInfo.id only
		// after both have run, so it sees whatever id they set.
		this.cardFragment.getInput(baseInfo);
		this.baseFragment.getInput(baseInfo);
		this.liveFragment.getInput(baseInfo.id, liveInfo);
				
		(new AddPeopleThread(myHandler, baseInfo, liveInfo)).start();
	}
		
	/**
	 * 更新数据
	 */
	private void updatePeopleInfo() {
		// Same checks and gathering as addPeopleInfo; only the worker thread differs.
		if (!cardFragment.checkInput()) {
			this.viewPager.setCurrentItem(TAB_CARD);
			return;
		}
		if (!this.baseFragment.checkInput()) {
			this.viewPager.setCurrentItem(TAB_BASE);
			return;
		}
		if (!this.liveFragment.checkInput()) {
			this.viewPager.setCurrentItem(TAB_LIVE);
			return;
		}
		
		PeopleBaseInfo baseInfo = new PeopleBaseInfo();
		PeopleLiveInfo liveInfo = new PeopleLiveInfo();
		this.cardFragment.getInput(baseInfo);
		this.baseFragment.getInput(baseInfo);
		this.liveFragment.getInput(baseInfo.id, liveInfo);
		
		(new EditPeopleThread(myHandler, baseInfo, liveInfo)).start();
	}
	
	/**
	 * 询问是否退出
	 */
	private void setExit() {
		// Shown after a successful add. The OK text sits on the negative button: it clears the
		// card input, and the base and live inputs are cleared partly or fully depending on the
		// checkbox, keeping the activity open for the next entry. The cancel-labelled positive
		// button finishes with RESULT_OK.
		this.mInflater = LayoutInflater.from(this);
		View view = mInflater.inflate(R.layout.dialog_exit, null);
		final CheckBox checkBoxIsKeep = (CheckBox) view.findViewById(R.id.checkBoxIsKeep);
		
		new AlertDialog.Builder(PeopleInfoActivity.this).setTitle(R.string.title_confirm)
			.setView(view)
			.setNegativeButton(R.string.btn_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							PeopleInfoActivity.this.cardFragment.clearInput();
							
							if (checkBoxIsKeep.isChecked()) {
								PeopleInfoActivity.this.baseFragment.clearPartInput();
								PeopleInfoActivity.this.liveFragment.clearPartInput();
							}
							else {
								PeopleInfoActivity.this.baseFragment.clearInput();
								PeopleInfoActivity.this.liveFragment.clearInput();
							}
						}
					})
			.setPositiveButton(R.string.btn_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							PeopleInfoActivity.this.setResult(RESULT_OK);
							PeopleInfoActivity.this.finish();
						}
					})
			.show();
	}
	
	/**
	 * Holds the activity only through a weak reference, so queued messages don't keep it alive.
	 * Each message goes to both dispatchers; each one ignores codes outside its own range.
	 */
	static class MyHandler extends Handler {
		private WeakReference<PeopleInfoActivity> refActivity;
		
		public MyHandler(PeopleInfoActivity activity) {
			refActivity = new WeakReference<PeopleInfoActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// A result that arrives after onDestroy (or after the activity was collected) is dropped.
			if (refActivity.get() == null || refActivity.get().progressDlg == null) return;
			handleSaveMsg(msg);
			handleEditMsg(msg);
		}
		
		private void handleSaveMsg(Message msg) {
			switch (msg.what) {
				// 401 shows the progress dialog; 402 returns to the first tab and asks via setExit
				// whether to continue; 403 reports a fixed failure text; 404 shows msg.obj's text
				// when present, otherwise the same text.
				case AddPeopleThread.MSG_ADD_PEOPLE_START:
					refActivity.get().progressDlg.setMessage("正在保存流动人员信息...");
					refActivity.get().progressDlg.show();
					break;
				case AddPeopleThread.MSG_ADD_PEOPLE_SUCCEED:
					refActivity.get().viewPager.setCurrentItem(TAB_CARD);
					refActivity.get().progressDlg.dismiss();
					refActivity.get().setExit();
					break;
				case AddPeopleThread.MSG_ADD_PEOPLE_FAILED:
					refActivity.get().progressDlg.dismiss();
					MyHoloMsgBox.info(refActivity.get(), "流动人员信息保存失败!");
					break;
				case AddPeopleThread.MSG_ADD_PEOPLE_ERROR:
					refActivity.get().progressDlg.dismiss();
					if (msg.obj != null) 
						MyHoloMsgBox.info(refActivity.get(), msg.obj.toString());
					else
						MyHoloMsgBox.info(refActivity.get(), "流动人员信息保存失败!");
					break;
			}
		}

		private void handleEditMsg(Message msg) {
			switch (msg.what) {
				// Same pattern for updates, except that success (502) shows a toast and finishes
				// with RESULT_OK instead of offering another entry.
				case EditPeopleThread.MSG_EDIT_PEOPLE_START:
					refActivity.get().progressDlg.setMessage("正在保存流动人员信息...");
					refActivity.get().progressDlg.show();
					break;
				case EditPeopleThread.MSG_EDIT_PEOPLE_SUCCEED:
					refActivity.get().progressDlg.dismiss();
					MyHoloToast.cs(refActivity.get(), "流动人员信息保存成功");
					refActivity.get().setResult(RESULT_OK);
					refActivity.get().finish();
					break;
				case EditPeopleThread.MSG_EDIT_PEOPLE_FAILED:
					refActivity.get().progressDlg.dismiss();
					MyHoloMsgBox.info(refActivity.get(), "流动人员信息保存失败!");
					break;
				case EditPeopleThread.MSG_EDIT_PEOPLE_ERROR:
					refActivity.get().progressDlg.dismiss();
					if (msg.obj != null) 
						MyHoloMsgBox.info(refActivity.get(), msg.obj.toString());
					else
						MyHoloMsgBox.info(refActivity.get(), "流动人员信息保存失败!");
					break;
			}
		}
	}

}

/*
 * Hosts a three-page pager for entering or viewing one worker record, with card, base and work
 * fragments each holding part of the input. The peopleId intent extra decides the mode. A
 * non-blank id is an existing record shown with an edit menu, and a blank one is a new record
 * shown with a save menu. Saving checks the fragments in tab order and gathers their input into a
 * PeopleBaseInfo and a PeopleWorkInfo. It then starts a background thread that reports back to
 * MyHandler by message code. Tab clicks and page swipes keep a sliding indicator and the tab
 * colors in step with the current page.
 */
package com.galnelia.ipeople.worker;

import android.app.Activity;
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
import com.galnelia.ipeople.defins.MyDefins;
import com.galnelia.ipeople.models.PeopleBaseInfo;
import com.galnelia.ipeople.models.PeopleWorkInfo;
import com.galnelia.ipeople.people.PeopleWorkFragment;
import com.galnelia.ipeople.utils.FragmentAdapter;
import com.galnelia.ipeople.utils.MyHoloMsgBox;
import com.galnelia.ipeople.utils.MyHoloToast;
import com.galnelia.utils.MyResources;
import com.galnelia.utils.MyView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class WorkerInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Page indexes; they must match the order in which initPagerView adds the fragments to
	 * fragmentList.
	 */
	private static final int TAB_CARD = 0;
	private static final int TAB_BASE = 1;
	private static final int TAB_WORK = 2;
	private ViewPager viewPager = null;
	private TextView textViewTabCard = null;
	private TextView textViewTabBase = null;
	private TextView textViewTabWork = null;
	private ImageView imageViewIndicator = null;
	private List<Fragment> fragmentList = null;
	private WorkerCardFragment workerCardFragment = null;
	private WorkerBaseFragment workerBaseFragment = null;
	private PeopleWorkFragment workerWorkFragment = null;
	/**
	 * onPageSelected uses the old value as the start of the indicator animation before overwriting
	 * it, and setTabTextColor uses it to pick the highlighted tab.
	 */
	private int currentTabIndex = 0;
	/**
	 * Indicator geometry in pixels, filled by initTabIndicator; pageOffset is how far the
	 * indicator moves per page.
	 */
	private int tabIndicatorWidth = 0;
	private int tabIndicatorOffset = 0;
	private int pageOffset = 0;
	/**
	 * Kept from onCreateOptionsMenu so setEditSate can swap its items later; it is null until the
	 * menu has been created.
	 */
	private Menu actionbarMenu = null;

  private Handler myHandler = null;
  /**
   * Built in initView during onCreate, so it runs on the main thread and save threads reach the
   * dialog and views only through its messages. The activity is held weakly so a queued message
   * does not keep a closed activity alive.
   */
  static class MyHandler extends Handler {
  	private WeakReference<WorkerInfoActivity> refActivity;
  	
  	public MyHandler(WorkerInfoActivity activity) {
  		refActivity = new WeakReference<WorkerInfoActivity>(activity);
  	}
  	
  	@Override
  	public void handleMessage(Message msg) {
  		// A result that arrives after onDestroy (or after the activity was collected) is dropped.
  		if (refActivity.get() == null || refActivity.get().progressDlg == null) return;
  		// Every message goes through both switches; their codes don't overlap, so at most one of
  		// them acts.
  		handleSaveMsg(msg);
  		handleEditMsg(msg);
  	}	
  	
  	private void handleSaveMsg(Message msg) {
  		switch (msg.what) {
			// 801 shows the progress dialog; 802 returns to the first tab and clears card and base
			// input, leaving the activity open for another entry; 803 and 804 report failure.
			case AddWorkerThread.MSG_ADD_WORKER_START:
				refActivity.get().progressDlg.setMessage("正在保存从业人员信息...");
				refActivity.get().progressDlg.show();
				break;
			case AddWorkerThread.MSG_ADD_WORKER_SUCCEED:
			  refActivity.get().viewPager.setCurrentItem(TAB_CARD);
			  refActivity.get().workerCardFragment.clearInput();
			  refActivity.get().workerBaseFragment.clearInput();
				refActivity.get().progressDlg.dismiss();
				MyHoloToast.cs(refActivity.get(), "从业人员信息保存成功");
				break;
			case AddWorkerThread.MSG_ADD_WORKER_FAILED:
				refActivity.get().progressDlg.dismiss();
				MyHoloMsgBox.info(refActivity.get(), "从业人员信息保存失败!");
				break;
			case AddWorkerThread.MSG_ADD_WORKER_ERROR:
				refActivity.get().progressDlg.dismiss();
				// 804 may carry its own message text in msg.obj; without it the generic failure
				// text is shown.
				if (msg.obj != null) {
				  MyHoloMsgBox.info(refActivity.get(), msg.obj.toString());
				} else {
					MyHoloMsgBox.info(refActivity.get(), "从业人员信息保存失败!");
				}
				break;
			default:
				break;
  		}
  	}
  	
  	private void handleEditMsg(Message msg) {
  		switch (msg.what) {
			// Same pattern as the 80x codes, except that success (1002) closes the activity with
			// RESULT_OK instead of clearing the form.
			case EditWorkerThread.MSG_EDIT_WORKER_START:
				refActivity.get().progressDlg.setMessage("正在保存从业人员信息...");
				refActivity.get().progressDlg.show();
				break;
			case EditWorkerThread.MSG_EDIT_WORKER_SUCCEED:
				refActivity.get().progressDlg.dismiss();
				MyHoloToast.cs(refActivity.get(), "从业人员信息保存成功");
				refActivity.get().setResult(Activity.RESULT_OK);
				refActivity.get().finish();
				break;
			case EditWorkerThread.MSG_EDIT_WORKER_FAILED:
				refActivity.get().progressDlg.dismiss();
				MyHoloMsgBox.info(refActivity.get(), "从业人员信息保存失败!");
				break;
			case EditWorkerThread.MSG_EDIT_WORKER_ERROR:
				refActivity.get().progressDlg.dismiss();
				if (msg.obj != null) {
				  MyHoloMsgBox.info(refActivity.get(), msg.obj.toString());
				} else {
					MyHoloMsgBox.info(refActivity.get(), "从业人员信息保存失败!");
				}
				break;
			default:
				break;
  		}
  	}
  }
	private ProgressDialog progressDlg = null;
  /**
   * Blank means a new record. initView replaces it with the intent extra, which is null when the
   * key is absent, so every check tests for null as well as blank.
   */
  private String peopleId = "";
  /**
   * True only while an existing record is being edited; setEditSate toggles it, and the save menu
   * item reads it to choose update or add.
   */
  private boolean editState = false;
	
  @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initPagerView();
		initTabIndicator();
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		getSupportActionBar().setTitle(MyResources.getStrings(this, R.string.title_worker));
		// The subtitle follows the same blank-id test as the menu: details for an existing record,
		// add-new otherwise.
		if (peopleId != null && peopleId.trim().length() > 0 ) {
  		getSupportActionBar().setSubtitle(MyResources.getStrings(this, R.string.title_details));	
		} else {
  		getSupportActionBar().setSubtitle(MyResources.getStrings(this, R.string.title_addnew));	
		}
	}
	
	@Override
	protected void onDestroy() {
		// The dialog may still be showing if the activity closes while a save is running, so it is
		// dismissed here.
		if (progressDlg != null) {
			progressDlg.dismiss();
			progressDlg = null;
		}
		myHandler = null;
		fragmentList = null;
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is handled on key up and always consumed. For an existing record, the first press
		// leaves edit mode and a later press closes the activity. For a new record it asks for
		// confirmation, and confirming returns RESULT_OK.
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ret = true;
			if (peopleId != null && peopleId.trim().length() > 0) {
				if (editState) {
					setEditSate(false);
				} else {
					finish();
				}
			} else {
				MyHoloMsgBox.confirm(WorkerInfoActivity.this, "确定要取消本次采集吗?", "否", "是",
					new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only the positive button finishes; any other choice leaves the form
							// as it is.
							if (which == DialogInterface.BUTTON_POSITIVE) {
								setResult(Activity.RESULT_OK);
								finish();
							}
						}				
			  });
			}
		} else {
    	ret = super.onKeyUp(keyCode, event);
		}
		return ret;
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// photo/capture results belong to the card fragment
		if (requestCode == MyDefins.REQ_CODE_CAMERA
				|| requestCode == MyDefins.REQ_CODE_READER
				|| requestCode == MyDefins.REQ_CODE_OCR) {
		  // Results for these codes are handed to the card fragment explicitly, then still go to
		  // super.
		  workerCardFragment.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu depends only on peopleId: new records get the save menu and existing ones the
		// edit menu. setEditSate swaps it later.
		menu.clear();
		if (peopleId != null && peopleId.trim().length() > 0 ) {	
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
			case R.id.save_menu_save:
				// The save item serves both modes; editState picks an update of the existing
				// record or an add of a new one.
				if (editState) {
				  updateWorkerInfo();
				} else {
				  addWorkerInfo();
				}
				break;
			case R.id.save_menu_cancel:
				progressDlg.dismiss();
				if (editState) {
					setEditSate(false);
				} else {
				  MyHoloMsgBox.confirm(WorkerInfoActivity.this, "确定要取消本次采集吗?", "否", "是",
					  new DialogInterface.OnClickListener(){
						  @Override
						  public void onClick(DialogInterface dialog, int which) {
						  	if (which == DialogInterface.BUTTON_POSITIVE) {
								  setResult(Activity.RESULT_CANCELED);
									finish();			  		
						  	}
						  }				
			    });
				}
				break;
			case R.id.edit_menu_cancel:
				setResult(Activity.RESULT_CANCELED);
				finish();			  		
				break;				
			case R.id.edit_menu_edit:
				setEditSate(true);
				break;
			default :
				break;
		}
		return true;
	}

	/**
	 * Rebuilds the kept menu and turns editing on or off in all three fragments. actionbarMenu
	 * must already exist, so this runs only after onCreateOptionsMenu. Example: edit tapped puts
	 * up save_menu and enables the fragments; cancel or back puts up edit_menu and disables them.
	 */
	public void setEditSate(boolean state) {
		editState = state;
		actionbarMenu.clear();
		if (editState) {
			getMenuInflater().inflate(R.menu.save_menu, actionbarMenu);
		} else {
			getMenuInflater().inflate(R.menu.edit_menu, actionbarMenu);
		}
		workerCardFragment.enabledEdit(editState);
		workerBaseFragment.enabledEdit(editState);
		workerWorkFragment.enabledEdit(editState);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	  super.onConfigurationChanged(newConfig); 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.textViewTabCard:
			  viewPager.setCurrentItem(TAB_CARD);
			  break;
			case R.id.textViewTabBase:
			  viewPager.setCurrentItem(TAB_BASE);
			  break;
			case R.id.textViewTabWork:
			  viewPager.setCurrentItem(TAB_WORK);
			  break;
			default:
				break;
		}
	}
	
	private void initView() {
		setContentView(R.layout.activity_worker_info);
		viewPager = (ViewPager) findViewById(R.id.viewPager); 
		textViewTabCard = (TextView) findViewById(R.id.textViewTabCard);
		textViewTabBase = (TextView) findViewById(R.id.textViewTabBase);
		textViewTabWork = (TextView) findViewById(R.id.textViewTabWork);
		imageViewIndicator = (ImageView) findViewById(R.id.imageViewIndicator);
		textViewTabCard.setOnClickListener(this);
		textViewTabBase.setOnClickListener(this);
		textViewTabWork.setOnClickListener(this);
		actionBar.setDisplayHomeAsUpEnabled(false);
		// The dialog and handler are created before any save can start, because the handler's
		// messages use progressDlg.
		progressDlg = MyView.getProgressDlg(this);
		myHandler = new MyHandler(this);	
		Intent intent = getIntent();
		if (intent != null) {
		  // Read before initPagerView, which passes this id on to every fragment.
		  peopleId = intent.getExtras().getString("peopleId");
		}
	}
	
	private void initPagerView() {
		workerCardFragment = new WorkerCardFragment();
		workerBaseFragment = new WorkerBaseFragment();
		workerWorkFragment = new PeopleWorkFragment();
		// Each fragment gets the id before the pager attaches it.
		workerCardFragment.setPeopleId(peopleId);
		workerBaseFragment.setPeopleId(peopleId);
		workerWorkFragment.setPeopleId(peopleId);
		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(workerCardFragment);
		fragmentList.add(workerBaseFragment);
		fragmentList.add(workerWorkFragment);
		viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), fragmentList));
		// Keeping all pages alive preserves every fragment's input across tab switches, so all
		// three can be checked and read at save time.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setCurrentItem(currentTabIndex);
		viewPager.setOnPageChangeListener(new PageChangeListener());
	}
	
	private void initTabIndicator() {
		tabIndicatorWidth = BitmapFactory.decodeResource(getResources(),R.drawable.tab_indicator).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Centers the indicator in one third of the screen. Example: 1080 px wide with a 120 px
		// indicator gives offset (360 - 120) / 2 = 120 and pageOffset 120 * 2 + 120 = 360, exactly
		// one tab width.
		tabIndicatorOffset = (screenW / 3 - tabIndicatorWidth) / 2;
		pageOffset = tabIndicatorOffset * 2 + tabIndicatorWidth;
		Matrix matrix = new Matrix();
		// The matrix sets only the starting position under the first tab; later moves use
		// translate animations.
		matrix.postTranslate(tabIndicatorOffset, 0);
		imageViewIndicator.setImageMatrix(matrix);
		setTabTextColor();
	}
		
	private void setTabTextColor() {
		// Every tab is reset to the hint color first, so only the current one ends up blue.
		textViewTabCard.setTextColor(getResources().getColor(R.color.hint_text));
		textViewTabBase.setTextColor(getResources().getColor(R.color.hint_text));
		textViewTabWork.setTextColor(getResources().getColor(R.color.hint_text));
		switch (currentTabIndex) {
			case TAB_CARD:
				textViewTabCard.setTextColor(getResources().getColor(R.color.blue));
				break;
			case TAB_BASE:
				textViewTabBase.setTextColor(getResources().getColor(R.color.blue));
				break;
			case TAB_WORK:
				textViewTabWork.setTextColor(getResources().getColor(R.color.blue));
				break;
			default:
				break;
		}
	}

  private void addWorkerInfo() {
  	// Checking stops at the first failing fragment in tab order and jumps to its page; nothing is
  	// sent unless all three pass.
  	if (!workerCardFragment.checkInput()) {
			viewPager.setCurrentItem(TAB_CARD);
  		return;
  	}
  	if (!workerBaseFragment.checkInput()) {
  		viewPager.setCurrentItem(TAB_BASE);
  		return;
  	}
  	if (!workerWorkFragment.checkInput()) {
  		viewPager.setCurrentItem(TAB_WORK);
  		return;
  	}
  	PeopleBaseInfo baseInfo = new PeopleBaseInfo();
  	PeopleWorkInfo workInfo = new PeopleWorkInfo();
  	// Card and base both write into the same PeopleBaseInfo, and baseInfo.id is passed to the work
  	// fragment only after both have filled it in.
  	workerCardFragment.getInput(baseInfo);
  	workerBaseFragment.getInput(baseInfo);
  	workerWorkFragment.getInput(baseInfo.id, workInfo);
  	// The new thread gets only the handler and the two models, and reports back through message
  	// codes.
  	new AddWorkerThread(myHandler, baseInfo, workInfo).start();
  }
  
  private void updateWorkerInfo() {
  	// Mirrors addWorkerInfo step for step; only the thread started differs.
  	if (!workerCardFragment.checkInput()) {
			viewPager.setCurrentItem(TAB_CARD);
  		return;
  	}
  	if (!workerBaseFragment.checkInput()) {
  		viewPager.setCurrentItem(TAB_BASE);
  		return;
  	}
  	if (!workerWorkFragment.checkInput()) {
  		viewPager.setCurrentItem(TAB_WORK);
  		return;
  	}
  	PeopleBaseInfo baseInfo = new PeopleBaseInfo();
  	PeopleWorkInfo workInfo = new PeopleWorkInfo();
  	workerCardFragment.getInput(baseInfo);
  	workerBaseFragment.getInput(baseInfo);
  	workerWorkFragment.getInput(baseInfo.id, workInfo);
  	new EditWorkerThread(myHandler, baseInfo, workInfo).start();
  }

  class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int index) {
			// Animates from the old tab's x to the new one's. For example, going from tab 0 to 2
			// with pageOffset 360 moves from 0 to 720, which is why currentTabIndex is read before
			// it is updated.
			Animation animation = new TranslateAnimation(
				currentTabIndex * pageOffset, pageOffset * index, 0, 0
			);
			currentTabIndex = index;
			// A translate animation does not move the view itself, so fill-after keeps the
			// indicator at the end position instead of snapping back.
			animation.setFillAfter(true);
			animation.setDuration(200);
			imageViewIndicator.startAnimation(animation); 
			setTabTextColor();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}	
	}
}

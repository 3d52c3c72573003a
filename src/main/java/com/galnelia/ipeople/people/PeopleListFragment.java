/*
 * Shows a list of people loaded by a background search thread and lets the user open, add, search
 * for, delete or upload an entry. SearchThread, DeletePeopleThread and UploadPeopleThread report
 * back through MyHandler using numeric message codes. The handler then replaces the list adapter,
 * shows or dismisses the shared progress dialog, or pops up a message. initView is the only place
 * that creates the search filter and the progress dialog, so menu actions that read them depend on
 * the view having been created. A click or long click on a row stores that row's id and name in
 * fields that the context-menu actions read later.
 */
package com.galnelia.ipeople.people;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBarActivity;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galnelia.ipeople.MyApplication;
import com.galnelia.ipeople.R;
import com.galnelia.ipeople.defins.MyDefins;
import com.galnelia.ipeople.models.PeopleBaseInfo;
import com.galnelia.ipeople.models.PeopleWhere;
import com.galnelia.ipeople.net.UploadPeopleThread;
import com.galnelia.ipeople.net.WebServiceThread;
import com.galnelia.ipeople.search.PeopleAdapter;
import com.galnelia.ipeople.search.SearchPeopleActivity;
import com.galnelia.ipeople.search.SearchThread;
import com.galnelia.ipeople.settings.Settings;
import com.galnelia.ipeople.utils.MyHoloMsgBox;
import com.galnelia.ipeople.utils.MyHoloToast;
import com.galnelia.utils.MyJson;
import com.galnelia.utils.MyResources;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 流动人员基本信息列表Fragment
 * <p>TITLE:PeopleListFragment</p>
 */
public class PeopleListFragment extends ListFragment implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * Item ids for the context menu built in onCreateContextMenu; onContextItemSelected switches
	 * on the same values.
	 */
	private final int MENU_DELETE = 2;
	private final int MENU_UPLOAD = 3;

	private ListView listView = null;
	/**
	 * Filled from the tapped row's text views by onItemClick and onItemLongClick; the delete and
	 * upload actions read them, so a long click always sets them before the context menu appears.
	 */
	private String peopleId = "";
	private String peopleName = "";
	private Handler myHandler = null;
	/**
	 * Current search filter, created with "1" in initView, updated from the search screen's result
	 * in onActivityResult and handed to every SearchThread.
	 */
	private PeopleWhere searchWhere = null;
	private ProgressDialog progressDlg = null;

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.ListFragment#onViewCreated(android.view.View, android.os.Bundle)
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
		// fragment.
		setHasOptionsMenu(true);
		super.onViewCreated(view, savedInstanceState);
		initView();
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.ListFragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// Dismisses the shared dialog in case a delete or upload is still showing it when the
		// fragment is destroyed.
		if (progressDlg != null) {
			progressDlg.dismiss();
			progressDlg = null;
		}
		myHandler = null;
		searchWhere = null;
		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.ListFragment#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes 3, 5 and 7 match the ones used when starting the search screen, the add
		// screen and the detail screen.
		switch (requestCode) {
		case MyDefins.REQ_CODE_SEARCH_PEOPLE:// Search People
			if (resultCode == Activity.RESULT_OK) {
				// Copies the chosen name and card id into the shared filter so the reload below
				// searches with them.
				searchWhere.name = data.getExtras().getString("name");
				searchWhere.cardId = data.getExtras().getString("cardId");
				loadListView();
			}
			break;
		case MyDefins.REQ_CODE_ADDNEW_PEOPLE:// Add People
			// Adding reloads the list whatever the result code, unlike search and detail, which
			// reload only on RESULT_OK.
			loadListView();
			break;
		case MyDefins.REQ_CODE_EDIT_PEOPLE:
			if (resultCode == Activity.RESULT_OK) {
				loadListView();
			}
		default:
			break;
		}
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.ListFragment#setUserVisibleHint(boolean)
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Reloads each time the page becomes visible; the handler is recreated first in case
		// onDestroy cleared it.
		if (isVisibleToUser) {
			if (myHandler == null) {
				myHandler = new MyHandler(this);
			}
			loadListView();
		}
	}

	/**
	 * 准备工作,设置FastScroll的配置
	 */
	@SuppressLint("NewApi")
	protected void onPrepareList(ListView list) {
		list.setFastScrollAlwaysVisible(false);// 不显示快速滚动条
		list.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_RIGHT);// 快速滚动条位于右侧
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (view != null) {
			TextView textViewId = (TextView) view.findViewById(R.id.textViewId);
			TextView textViewName = (TextView) view
					.findViewById(R.id.textViewName);
			// The id and name are read back from the row's own text views, not from the adapter's
			// data.
			peopleId = textViewId.getText().toString().trim();
			peopleName = textViewName.getText().toString().trim();
			// 显示流动人员基本信息
			Intent intentAddNew = new Intent(getActivity(),
					PeopleInfoActivity.class);
			intentAddNew.putExtra("peopleId", peopleId);
			startActivityForResult(intentAddNew, MyDefins.REQ_CODE_EDIT_PEOPLE);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemLongClickListener#onItemLongClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (view != null) {
			TextView textViewId = (TextView) view.findViewById(R.id.textViewId);
			TextView textViewName = (TextView) view
					.findViewById(R.id.textViewName);
			peopleId = textViewId.getText().toString().trim();
			peopleName = textViewName.getText().toString().trim();
		}
		// Returning false lets the long press continue to the context menu registered in initView.
		return false;
	}

	/**
	 * 创建Option菜单
	 * @param menu
	 * @param inflater
	 */
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		((ActionBarActivity) getActivity()).getSupportActionBar()
				.setDisplayShowCustomEnabled(false);
		// 加载 菜单项
		inflater.inflate(R.menu.list_menu, menu);
	}

	/**
	 * 菜单事件
	 * @param item
	 * @return 是否已处理
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.main_menu_search:
			Intent intentSearch = new Intent(getActivity(),
					SearchPeopleActivity.class);
			intentSearch.putExtra("name", searchWhere.name);
			intentSearch.putExtra("cardId", searchWhere.cardId);
			intentSearch.putExtra("peopleType", "1");
			getActivity().startActivityForResult(intentSearch, MyDefins.REQ_CODE_SEARCH_PEOPLE);
			break;
		case R.id.main_menu_addnew:
			// 如果用户的类型是系统管理员，则不允许收集信息
			if (Settings.getLoginInfo().user.type.equals("0")) {
				MyHoloToast.cs(getActivity(), "系统管理员不能采集信息,请更换其他用户!");
				break;
			}
			// 显示增加流动人员基本信息画面
			Intent intentAddNew = new Intent(getActivity(),
					PeopleInfoActivity.class);
			// An empty peopleId is passed here, whereas a row click passes the row's id under
			// request code 7.
			intentAddNew.putExtra("peopleId", "");
			getActivity().startActivityForResult(intentAddNew, MyDefins.REQ_CODE_ADDNEW_PEOPLE);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		// True marks the search and add items as handled; any other item goes to the superclass.
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Order values Menu.FIRST and Menu.FIRST + 1 put delete above upload.
		menu.add(Menu.FIRST, MENU_DELETE, Menu.FIRST, "删除");
		menu.add(Menu.FIRST, MENU_UPLOAD, Menu.FIRST + 1, "上传");
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onContextItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_DELETE:
			// Only the positive button starts the delete thread, which reports back with codes 601
			// to 604.
			MyHoloMsgBox.confirm(getActivity(), "确定要删除【" + peopleName
					+ "】的信息吗?", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						new DeletePeopleThread(myHandler, peopleId).start();
					}
				}
			});
			break;
		case MENU_UPLOAD:
			MyHoloMsgBox.confirm(getActivity(), "确定要上传【" + peopleName
					+ "】的信息吗?", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						UploadPeopleThread uploadPeopleThread = new UploadPeopleThread(
								myHandler);
						// Configured with false and the selected id before start; results arrive
						// as codes 1401 to 1806.
						uploadPeopleThread.setUploadMode(false, peopleId);
						uploadPeopleThread.start();
					}
				}
			});
			break;
		}
		// The superclass result is returned even for the two items handled above.
		return super.onContextItemSelected(item);
	}

	/**
	 * 初始化画面
	 */
	private void initView() {
		setEmptyText("无流动人员信息");
		listView = getListView();
		listView.setOnItemClickListener(this);
		// Registering the list is what makes a long press show the delete and upload menu.
		registerForContextMenu(listView);// 添加长按菜单
		listView.setOnItemLongClickListener(this);
		listView.setFastScrollEnabled(false);
		listView.setBackgroundColor(Color.WHITE);
		myHandler = new MyHandler(this);
		searchWhere = new PeopleWhere("1");
		// One spinner dialog is shared by delete and upload; because it cannot be cancelled, it
		// stays up until a result message dismisses it.
		progressDlg = new ProgressDialog(getActivity());
		progressDlg.setCancelable(false);
		progressDlg.setIndeterminate(true);
		progressDlg.setCanceledOnTouchOutside(false);
		progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}

	/**
	 * 加载列表
	 */
	public void loadListView() {
		// Each call starts a new thread; the result comes back as 1202 (rows) or 1203 (message).
		new SearchThread(myHandler, searchWhere).start();
	}

	/**
	 * 自定义Handler
	 * <p>
	 * TITLE:MyHandler
	 * </p>
	 * <p>
	 * DESCRIPTION:解决Handler类引起的Memory Leak
	 * </p>
	 */
	static class MyHandler extends Handler {
		/**
		 * Held weakly so a pending message does not keep the fragment alive; handleMessage checks
		 * get() before any branch below calls it.
		 */
		private WeakReference<PeopleListFragment> refFragment;

		public MyHandler(PeopleListFragment fragment) {
			this.refFragment = new WeakReference<PeopleListFragment>(fragment);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			// A result that arrives after onDestroy (or after the fragment was collected) is dropped.
			if (refFragment.get() == null || refFragment.get().progressDlg == null) return;
			// Every message goes through all three methods; their codes do not overlap, so at most
			// one of them acts.
			handleSearchMsg(msg);
			handleDeleteMsg(msg);
			handleUploadMsg(msg);
		}

		/**
		 * 处理搜索消息
		 * @param msg
		 */
		private void handleSearchMsg(android.os.Message msg) {
			switch (msg.what) {
			case SearchThread.MSG_SEARCH_PEOPLE_DATA://刷新视图
				// The 1202 payload is a JSON array of PeopleBaseInfo, and the whole adapter is
				// replaced with a new one built from it.
				List<PeopleBaseInfo> list = MyJson.fromJson(msg.obj.toString(),
						new TypeToken<List<PeopleBaseInfo>>() {
						}.getType());
				refFragment.get().setListAdapter(
						new PeopleAdapter(refFragment.get().getActivity(),
								list));
				break;
			case SearchThread.MSG_SEARCH_PEOPLE_ERROR://弹出消息框
				// A 1203 message without an object falls back to a fixed load-failure text.
				if (msg.obj != null) {
					MyHoloMsgBox.info(refFragment.get().getActivity(),
							msg.obj.toString());
				} else {
					MyHoloMsgBox.info(refFragment.get().getActivity(), "数据加载失败!");
				}
				break;
			default:
				break;
			}
		}

		/**
		 * 处理删除消息
		 * @param msg
		 */
		private void handleDeleteMsg(android.os.Message msg) {
			switch (msg.what) {
			case DeletePeopleThread.MSG_DEL_PEOPLE_START://开始删除
				// 601 opens the dialog; 602, 603 and 604 each dismiss it.
				refFragment.get().progressDlg.setMessage("正在删除,请稍后...");
				refFragment.get().progressDlg.show();
				break;
			case DeletePeopleThread.MSG_DEL_PEOPLE_SUCCEED://刷新视图
				refFragment.get().progressDlg.dismiss();
				// A successful delete triggers a fresh search so the removed row disappears.
				refFragment.get().loadListView();// 重新加载视图
				// 删除后提示框
				MyHoloToast.cs(refFragment.get().getActivity(), "删除成功");
				break;
			case DeletePeopleThread.MSG_DEL_PEOPLE_FAILED://弹出消息框
				refFragment.get().progressDlg.dismiss();
				MyHoloMsgBox.info(refFragment.get().getActivity(), "删除流动人员信息失败!");
				break;
			case DeletePeopleThread.MSG_DEL_PEOPLE_ERROR:
				refFragment.get().progressDlg.dismiss();
				// 604 shows the thread's own text when present, otherwise the same failure text as
				// 603.
				if (msg.obj != null) {
					MyHoloMsgBox.info(refFragment.get().getActivity(),
							msg.obj.toString());
				} else {
					MyHoloMsgBox.info(refFragment.get().getActivity(),
							"删除流动人员信息失败!");
				}
				break;
			default:
				break;
			}
		}

		/**
		 * 处理上传消息
		 * @param msg
		 */
		private void handleUploadMsg(android.os.Message msg) {
			switch (msg.what) {
			case UploadPeopleThread.MSG_UPLOAD_PEOPLE_START:
				// 1401 opens the shared dialog; every other upload code below closes it.
				refFragment.get().progressDlg.setMessage("正在上传,请稍后...");
				refFragment.get().progressDlg.show();
				break;
			case UploadPeopleThread.MSG_UPLOAD_PEOPLE_FINISHED:
				refFragment.get().progressDlg.dismiss();
				refFragment.get().loadListView();
				// On success the list is reloaded and the fixed text is followed by the
				// upload_comment string resource.
				MyHoloMsgBox.info(
						refFragment.get().getActivity(),
						"上传成功!\r\n\r\n"
								+ MyResources.getStrings(MyApplication
										.getAppContext(),
										R.string.upload_comment));
				break;
			case UploadPeopleThread.MSG_UPLOAD_PEOPLE_FAILED:// 弹出消息
				refFragment.get().progressDlg.dismiss();
				MyHoloMsgBox.info(refFragment.get().getActivity(), "上传流动人员信息失败!");
				break;
			case UploadPeopleThread.MSG_UPLOAD_PEOPLE_ERROR:
				refFragment.get().progressDlg.dismiss();
				MyHoloMsgBox.info(refFragment.get().getActivity(),
						msg.obj.toString());
				break;
			// Codes 1802 to 1806 share one branch that shows the text sent by the thread.
			case WebServiceThread.MSG_WEB_SEV_NOTREG:// 弹出消息
			case WebServiceThread.MSG_WEB_SEV_DISABLED:
			case WebServiceThread.MSG_WEB_SEV_REJECT:
			case WebServiceThread.MSG_WEB_SEV_NONET:
			case WebServiceThread.MSG_WEB_SEV_ERROR:
				refFragment.get().progressDlg.dismiss();
				MyHoloMsgBox.info(refFragment.get().getActivity(),
						msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};
}

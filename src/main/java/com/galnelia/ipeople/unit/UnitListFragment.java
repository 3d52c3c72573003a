/*
 * Shows a list of units loaded by a background search thread, and lets the user search, add, open,
 * delete or upload them. SearchThread, DeleteUnitThread and UploadUnitThread are each given
 * myHandler. MyHandler turns their message codes into list refreshes, progress dialog changes and
 * message boxes on the thread that created it. The list view, handler, search conditions and
 * dialog are built in initView, so they must exist before any thread reports back. A row's id and
 * name are stored in fields on click or long click, and the form or context menu actions read them
 * later.
 */
package com.galnelia.ipeople.unit;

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
import com.galnelia.ipeople.models.UnitInfo;
import com.galnelia.ipeople.models.UnitWhere;
import com.galnelia.ipeople.net.UploadUnitThread;
import com.galnelia.ipeople.net.WebServiceThread;
import com.galnelia.ipeople.settings.Settings;
import com.galnelia.ipeople.utils.MyHoloMsgBox;
import com.galnelia.ipeople.utils.MyHoloToast;
import com.galnelia.utils.MyJson;
import com.galnelia.utils.MyResources;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.List;

@SuppressLint("HandlerLeak")
public class UnitListFragment extends ListFragment implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener {
	/**
	 * Item ids for the two context menu entries; onContextItemSelected tells the entries apart by
	 * these ids.
	 */
	private final int MENU_DELETE = 6;
	private final int MENU_UPLOAD = 7;
	private ListView listView=null;
	/**
	 * Id and name of the row last clicked or long-clicked; the delete and upload confirmations
	 * read them, so they must be set before the context menu opens.
	 */
	private String unitId = "";
	private String unitName = "";
	
	private Handler myHandler = null;
    private UnitWhere searchWhere = null;
    private ProgressDialog progressDlg = null;
	
	@Override 
	public void onViewCreated(View view, Bundle savedInstanceState) {   
	    setHasOptionsMenu(true);
	    super.onViewCreated(view, savedInstanceState);
	    initView();
    }
	
	@Override
	public void onDestroy() {    	
		if (progressDlg!=null) {
			progressDlg.dismiss();
			progressDlg = null;
		}
		// Nulling the handler here means setUserVisibleHint must build a new MyHandler before
		// loading again, which it does when the field is null.
		myHandler=null;
		searchWhere = null;
		super.onDestroy();
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {        
        // The request codes match the ones this class starts with: 10 for search, 11 for add and
        // 12 for editing a row.
        switch(requestCode) {
            case MyDefins.REQ_CODE_SEARCH_UNIT:
            	if(resultCode==Activity.RESULT_OK) {
            		// The returned conditions are kept in searchWhere, so the next search screen
            		// is pre-filled with them and every later reload uses them.
            		searchWhere.unitName = data.getExtras().getString("unitName");
            		searchWhere.legalName = data.getExtras().getString("legalName");
                	loadListView();
            	}
                break;
            case MyDefins.REQ_CODE_ADDNEW_UNIT:
            	// The list is reloaded after an add whatever the result code, but after an edit
            	// (12) only on RESULT_OK.
            	loadListView();
            	break;
            case MyDefins.REQ_CODE_EDIT_UNIT:
            	if(resultCode==Activity.RESULT_OK) {
            		loadListView();
            	}
            	break;
            default: break;
        }
    } 
   
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible always starts a fresh search, so switching back to this page refreshes
        // the list.
        if(isVisibleToUser) {
        	if(myHandler==null) {
        		myHandler = new MyHandler(UnitListFragment.this);
        	}
        	loadListView();
        }
    }
    
    @SuppressLint("NewApi")
	protected void onPrepareList(ListView list) {
    	// Keeps the fast-scroll thumb from always showing and places the vertical scrollbar on the
    	// right.
    	list.setFastScrollAlwaysVisible(false);
    	list.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_RIGHT);
    }
	
    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(view!=null) {
			// The id and name are read from the row's text views, not from the adapter data, so
			// they are whatever the row layout currently shows, trimmed.
			TextView textViewId = (TextView) view.findViewById(R.id.textViewId);
			TextView textViewName = (TextView) view.findViewById(R.id.textViewUnitName);
			unitId = textViewId.getText().toString().trim();
			unitName = textViewName.getText().toString().trim();
			
	    	Intent intentAddNew = new Intent(getActivity(), UnitInfoActivity.class);
	    	intentAddNew.putExtra("unitId",unitId);
	    	startActivityForResult(intentAddNew, MyDefins.REQ_CODE_EDIT_UNIT);
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,long id) {	
        if(view!=null) {	
			TextView textViewId = (TextView) view.findViewById(R.id.textViewId);
			TextView textViewName = (TextView) view.findViewById(R.id.textViewUnitName);
			unitId = textViewId.getText().toString().trim();
			unitName = textViewName.getText().toString().trim();
		}
		// Returning false leaves the long press unconsumed, so the list still opens the context
		// menu registered in initView, using the fields just stored.
		return false;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {	
		((ActionBarActivity)getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(false);
		inflater.inflate(R.menu.list_menu, menu);
	} 
	 
	//菜单选择事件
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		    case R.id.main_menu_search://查询
		    	Intent intentSearch = new Intent(getActivity(), SearchUnitActivity.class);
		    	intentSearch.putExtra("unitName", searchWhere.unitName); //上次查询条件
		    	intentSearch.putExtra("legalName", searchWhere.legalName);
		    	getActivity().startActivityForResult(intentSearch,MyDefins.REQ_CODE_SEARCH_UNIT);
	    	    break;
		    case R.id.main_menu_addnew://新增
		    	if(Settings.getLoginInfo().user.type.equals("0")) {//系统管理员
		    		MyHoloToast.cs(getActivity(), "系统管理员不能采集信息,请更换其他用户!");
		    		// Returning true consumes the menu event without opening the add form.
		    		return true;
		    	}
		    	Intent intentAddNew = new Intent(getActivity(), UnitInfoActivity.class);
		    	intentAddNew.putExtra("unitId",""); //为了区分参数，传个空字串..
		    	getActivity().startActivityForResult(intentAddNew, MyDefins.REQ_CODE_ADDNEW_UNIT);
		    	break;
		    default:
		        return super.onOptionsItemSelected(item); 
		}	 
		return true; 
	} 
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		// Both entries share group 1; the order values 1 and 2 put Delete above Upload.
		menu.add(1, MENU_DELETE, 1, "删除");
		menu.add(1, MENU_UPLOAD, 2, "上传");
		super.onCreateContextMenu(menu, v, menuInfo);
	}
		
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		    case MENU_DELETE:
		    	// The name is built into the prompt now, but unitId is read only when the positive
		    	// button is pressed, so the thread deletes whichever row was stored last.
		    	MyHoloMsgBox.confirm(getActivity(),"确定要删除【" + unitName + "】的信息吗?",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which==DialogInterface.BUTTON_POSITIVE){
							DeleteUnitThread deleteUnitThread = new DeleteUnitThread(myHandler, unitId);
							deleteUnitThread.start();
						}
					}
				 });
		    	break;
		    case MENU_UPLOAD:	    	 
		    	MyHoloMsgBox.confirm(getActivity(),"确定要上传【" + unitName + "】的信息吗?",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which==DialogInterface.BUTTON_POSITIVE){
							UploadUnitThread uploadUnitThread = new UploadUnitThread(myHandler);
							// The stored unitId goes to the upload thread, whose progress and
							// results come back through myHandler.
							uploadUnitThread.setUploadMode(false, unitId);
							uploadUnitThread.start();
						}
					}
				 });
		    	break;	    	     
		}
		// The call falls through to the superclass result even after an entry has been handled.
		return super.onContextItemSelected(item);
	}

	private void initView() {
		setEmptyText("无商业网点信息");
		listView = getListView();
		listView.setOnItemClickListener(this);
		registerForContextMenu(listView);
		listView.setOnItemLongClickListener(this);
		listView.setFastScrollEnabled(false);  //去掉右侧快速滑动条
		listView.setBackgroundColor(Color.WHITE);//白色背景
		
		myHandler = new MyHandler(this);		
		searchWhere = new UnitWhere();
		// One non-cancelable spinner dialog is reused by the delete and upload flows; only its
		// message text changes between them.
		progressDlg = new ProgressDialog(getActivity());
        progressDlg.setCancelable(false);
        progressDlg.setIndeterminate(true);
        progressDlg.setCanceledOnTouchOutside(false);
        progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}
	
	/**
	 * 加载商业网点列表
	 */
	public void loadListView() {
		// Each call starts a new thread with the current conditions, so overlapping calls may
		// finish in any order and the last result to arrive sets the adapter.
		SearchThread searchThread = new SearchThread(myHandler, searchWhere);
		searchThread.start();
	}
	
	static class MyHandler extends Handler {
		/**
		 * The handler holds the fragment weakly, so queued messages do not keep a destroyed
		 * fragment in memory.
		 */
		private WeakReference<UnitListFragment> refFragment;
		public MyHandler(UnitListFragment fragment) {
			refFragment = new WeakReference<UnitListFragment>(fragment);
		}
		public void handleMessage(android.os.Message msg) {
			// Messages that arrive after the fragment is collected or destroyed (progressDlg is
			// nulled in onDestroy) are dropped.
			if (refFragment.get() == null || refFragment.get().progressDlg == null) return;
			// Every message goes through all three methods; the code sets do not overlap, so at
			// most one acts and the others fall to default.
			handleSearchMsg(msg); //刷新查询
			handleDeleteMsg(msg); //删除
			handleUploadMsg(msg); //上传			
		}
		//处理查询消息
		private void handleSearchMsg(Message msg) {
			switch (msg.what) {			
		        case SearchThread.MSG_SEARCH_UNIT_DATA:
		        	Type type = new TypeToken <List <UnitInfo>> (){}.getType();
		    		// msg.obj is read as a JSON array of units; a two-element array gives a
		    		// two-item list and a two-row adapter, and the new adapter replaces the old
		    		// one.
		    		List<UnitInfo> list = MyJson.fromJson(msg.obj.toString(), type);
			    	UnitAdapter adapter = new UnitAdapter(refFragment.get().getActivity(), list);
			    	refFragment.get().setListAdapter(adapter);
		        	break;	
		        case SearchThread.MSG_SEARCH_UNIT_ERROR:
		    		if(msg.obj!=null) {
		    		    MyHoloMsgBox.info(refFragment.get().getActivity(),msg.obj.toString());
		    		}else {
		    			MyHoloMsgBox.info(refFragment.get().getActivity(),"数据加载失败!");
		    		}
		    	   break;
			    default:		
			        break;
			}
		}
		//处理删除消息
		private void handleDeleteMsg(Message msg) {
			switch (msg.what) {			
				case DeleteUnitThread.MSG_DEL_UNIT_START:
					// 2201 shows the dialog; each of the other delete codes dismisses it before
					// reporting.
					refFragment.get().progressDlg.setMessage("正在删除,请稍后...");
					refFragment.get().progressDlg.show();
					break;
	            case DeleteUnitThread.MSG_DEL_UNIT_FAILED:
	            	refFragment.get().progressDlg.dismiss();
	            	MyHoloMsgBox.info(refFragment.get().getActivity(),"删除商业网点信息失败!");
			    	break;
	            case DeleteUnitThread.MSG_DEL_UNIT_SUCCEED:
	            	refFragment.get().progressDlg.dismiss();
	    			// After a delete succeeds the list is reloaded with the current searchWhere,
	    			// so the removed row disappears.
	    			refFragment.get().loadListView();
	    			MyHoloToast.cs(refFragment.get().getActivity(),"删除成功");
			    	break;
	            case DeleteUnitThread.MSG_DEL_UNIT_ERROR:
	            	refFragment.get().progressDlg.dismiss();
	            	if(msg.obj!=null) {
	            		MyHoloMsgBox.info(refFragment.get().getActivity(),msg.obj.toString());
	            	}else {
	            		MyHoloMsgBox.info(refFragment.get().getActivity(),"删除商业网点信息失败!");
	            	}
			    	break;
	            default:		
			          break;
			}
		}
		//处理上传消息
		private void handleUploadMsg(Message msg) {
			switch (msg.what) {
	    
			    case UploadUnitThread.MSG_UPLOAD_UNIT_FINISHED:
					refFragment.get().progressDlg.dismiss();
					refFragment.get().loadListView();
					// The success box adds the upload_comment string resource after two line
					// breaks.
					MyHoloMsgBox.info(refFragment.get().getActivity(),"上传成功!\r\n\r\n" + MyResources.getStrings(MyApplication.getAppContext(), R.string.upload_comment));
				    break;
			    case UploadUnitThread.MSG_UPLOAD_UNIT_START:
					refFragment.get().progressDlg.setMessage("正在上传,请稍后...");
					refFragment.get().progressDlg.show();
					break;	
			    case UploadUnitThread.MSG_UPLOAD_UNIT_FAILED:
					refFragment.get().progressDlg.dismiss();
					MyHoloMsgBox.info(refFragment.get().getActivity(),"上传商业网点信息失败!");
		           break;	   
			    case UploadUnitThread.MSG_UPLOAD_UNIT_ERROR:
					refFragment.get().progressDlg.dismiss();
					MyHoloMsgBox.info(refFragment.get().getActivity(),msg.obj.toString());
					break;
			    // Codes 1802 to 1806 all dismiss the dialog and show the thread's message text
			    // unchanged.
			    case WebServiceThread.MSG_WEB_SEV_NOTREG:
			    case WebServiceThread.MSG_WEB_SEV_DISABLED:
			    case WebServiceThread.MSG_WEB_SEV_REJECT:
			    case WebServiceThread.MSG_WEB_SEV_NONET:
			    case WebServiceThread.MSG_WEB_SEV_ERROR:		
					refFragment.get().progressDlg.dismiss();
					MyHoloMsgBox.info(refFragment.get().getActivity(),msg.obj.toString());
				    break;
				default:		
				    break;
			}
		}
	    
	}
	
}

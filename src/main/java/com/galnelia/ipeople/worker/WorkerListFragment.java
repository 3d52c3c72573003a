/*
 * Shows a list of workers (people type "2") and lets the user search it, add a new entry, open an
 * entry, and delete or upload the selected one. Every data operation runs on its own thread
 * (SearchThread, DeleteWorkerThread, UploadWorkerThread). Each thread is given the fragment's
 * MyHandler, which receives result codes on the UI thread and updates the adapter, the shared
 * progress dialog and the message boxes. Click and long-click store the chosen row's id and name
 * in fields, and the context-menu actions read them later. initView must run before any load or
 * menu action, because it creates searchWhere, the handler and the dialog.
 */
package com.galnelia.ipeople.worker;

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
import com.galnelia.ipeople.net.UploadWorkerThread;
import com.galnelia.ipeople.net.WebServiceThread;
import com.galnelia.ipeople.search.PeopleAdapter;
import com.galnelia.ipeople.search.SearchThread;
import com.galnelia.ipeople.search.SearchWorkerActivity;
import com.galnelia.ipeople.settings.Settings;
import com.galnelia.ipeople.utils.MyHoloMsgBox;
import com.galnelia.ipeople.utils.MyHoloToast;
import com.galnelia.utils.MyJson;
import com.galnelia.utils.MyResources;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 从业人员列表
 */
public class WorkerListFragment extends ListFragment implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener{
	/**
	 * Item ids for the context menu, offset from Menu.FIRST; onContextItemSelected matches on
	 * these same values.
	 */
	final private int MENU_DELETE = Menu.FIRST + 3;//删除
    final private int MENU_UPLOAD = Menu.FIRST + 4;//上传
	
	// 窗口控件
	private ListView listView = null;
	
	/**
	 * Filled from the row's text views by onItemClick or onItemLongClick; the delete and upload
	 * confirmations read them later. Both stay empty until a row is touched.
	 */
	private String workerId = "",workerName="";//工人Id,工人姓名
	
	/**
	 * Cleared in onDestroy and rebuilt in setUserVisibleHint; every worker thread posts its
	 * results to whatever instance is here when it starts.
	 */
	private Handler myHandler = null;//消息处理器
	/**
	 * Search criteria built for people type "2"; a result from the search screen overwrites its
	 * name and cardId.
	 */
	private PeopleWhere searchWhere=null;
	// 等待窗
	private ProgressDialog progressDlg = null;
	
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	// Needed so the framework calls onCreateOptionsMenu for this fragment.
    	setHasOptionsMenu(true);
		super.onViewCreated(view, savedInstanceState);
        initView();
    }
    
    @Override
    public void onDestroy() {
    	// Dismissed here so the dialog is not left on the activity's window after the fragment is
    	// gone.
    	if(progressDlg!=null){
			progressDlg.dismiss();
			progressDlg = null;
		}
    	myHandler = null;
    	searchWhere=null;
    	super.onDestroy();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// These request codes match the startActivityForResult calls: 4 from the search menu item,
    	// 6 from add, and 8 from an item click.
    	switch (requestCode) {
	        case MyDefins.REQ_CODE_SEARCH_WORKER:
	            if (resultCode == Activity.RESULT_OK) {
	            	// Copies the criteria entered on the search screen into searchWhere, so the
	            	// reload that follows runs the search with them.
	            	searchWhere.name=data.getExtras().getString("name");
	            	searchWhere.cardId=data.getExtras().getString("cardId");
	            	loadListView();
	            }
	            break;
	        // The list reloads whatever the result code, so it also refreshes after a cancelled
	        // add.
	        case MyDefins.REQ_CODE_ADDNEW_WORKER://添加新的从业人员信息
		    	loadListView();
		    	break;
	        case MyDefins.REQ_CODE_EDIT_WORKER://更新人员信息
		    	if (resultCode == Activity.RESULT_OK) {
		    		loadListView();
		        }
		    	break;
    	}
	}
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    	super.setUserVisibleHint(isVisibleToUser);
    	// Each time the fragment becomes visible it reruns the search, first rebuilding the
    	// handler if onDestroy cleared it.
    	if(isVisibleToUser){
    		if(myHandler==null) myHandler = new MyHandler(this);
			loadListView();
		}
    }
    
    @SuppressLint("NewApi")
    protected void onPrepareList(ListView list) {
        list.setFastScrollAlwaysVisible(false);
        list.setVerticalScrollbarPosition(ListView.SCROLLBAR_POSITION_RIGHT);
    }
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
    	// The id and name are read from the row's own views rather than from the adapter, so the
    	// row layout must contain textViewId and textViewName.
    	if (view != null) {  
    		TextView textViewId = (TextView) view.findViewById(R.id.textViewId);
    		TextView textViewName = (TextView) view.findViewById(R.id.textViewName);
    		this.workerId=textViewId.getText().toString().trim();
    		this.workerName=textViewName.getText().toString().trim();
            Intent intentAddNew = new Intent(getActivity(),WorkerInfoActivity.class);
            // A non-empty peopleId opens an existing worker; request code 8 reloads only on
            // RESULT_OK.
            intentAddNew.putExtra("peopleId", this.workerId);//老工人
            startActivityForResult(intentAddNew, MyDefins.REQ_CODE_EDIT_WORKER);
       }
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (view != null) {  
    		TextView textViewId = (TextView) view.findViewById(R.id.textViewId);
    		TextView textViewName = (TextView) view.findViewById(R.id.textViewName);
    		this.workerId=textViewId.getText().toString().trim();
    		this.workerName=textViewName.getText().toString().trim();
       }
		// Returning false leaves the long press unconsumed, so the list then opens the context
		// menu registered in initView; this method only records which row was picked.
		return false;
	}

    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.list_menu, menu);
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.main_menu_search:
			Intent intentSearch = new Intent(getActivity(),SearchWorkerActivity.class);
			// Passes the current criteria so the search screen starts with them filled in;
			// peopleType "2" matches the PeopleWhere built in initView.
			intentSearch.putExtra("name",searchWhere.name);
	    	intentSearch.putExtra("cardId",searchWhere.cardId);
	    	intentSearch.putExtra("peopleType","2");
			startActivityForResult(intentSearch,MyDefins.REQ_CODE_SEARCH_WORKER);
			return true;
		case R.id.main_menu_addnew:
			// Users whose type is "0" get a toast, and no entry screen opens.
			if(Settings.getLoginInfo().user.type.equals("0")){
			   MyHoloToast.cs(getActivity(),"系统管理员不能采集信息,请更换其他用户!");
			}else{
				 Intent intentAddNew = new Intent(getActivity(),WorkerInfoActivity.class);
		         // An empty peopleId means a new worker; request code 6 reloads whatever the
		         // result.
		         intentAddNew.putExtra("peopleId", "");//新工人
		         startActivityForResult(intentAddNew, MyDefins.REQ_CODE_ADDNEW_WORKER);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The order values 3 and 4 place delete above upload.
        menu.add(Menu.NONE, MENU_DELETE, 3, "删除");
        menu.add(Menu.NONE, MENU_UPLOAD, 4, "上传");
        super.onCreateContextMenu(menu, v, menuInfo);
    }
    
    @Override  
    public boolean onContextItemSelected(MenuItem item) {  
    	switch (item.getItemId()) {
         case MENU_DELETE://删除工人信息
        	 // The prompt uses the name from the last long press; the thread starts only if the
        	 // positive button is chosen.
        	 MyHoloMsgBox.confirm(getActivity(),"确定要删除【" +this.workerName+ "】的信息吗?",new DialogInterface.OnClickListener() {
                 @Override public void onClick(DialogInterface dialog, int which) {
                     if (which == DialogInterface.BUTTON_POSITIVE) {
                      	 DeleteWorkerThread deleteThread=new DeleteWorkerThread(myHandler,workerId);
                      	 deleteThread.start();
                     } 
                 }
        	 });
             break; 
         case MENU_UPLOAD://上传
        	 MyHoloMsgBox.confirm(getActivity(),"确定要上传【" +this.workerName+ "】的信息吗?",new DialogInterface.OnClickListener() {
                 @Override public void onClick(DialogInterface dialog, int which) {
                     if (which == DialogInterface.BUTTON_POSITIVE) {
                    	 // The upload thread reports through myHandler, so its codes reach
                    	 // handleUploadMsg.
                    	 UploadWorkerThread uploadThread=new UploadWorkerThread(myHandler);
                    	 uploadThread.setUploadMode(false,workerId);
                    	 uploadThread.start(); 
                     } 
                 }
        	 });
         	 break;	
         }
    	// Both actions still return the result of the superclass call.
    	return super.onContextItemSelected(item);
    }  
	
	private void initView() {
		setEmptyText("无从业人员信息");
		// 获取控件
		listView = this.getListView();
		listView.setOnItemClickListener(this);
		// Registering the list lets a long press open the menu built in onCreateContextMenu.
		registerForContextMenu(listView); 
		listView.setOnItemLongClickListener(this);
		listView.setFastScrollEnabled(false);
		listView.setBackgroundColor(Color.WHITE);
		// 消息处理器
		myHandler = new MyHandler(this);
		// "2" is the same people type that the search screen is sent.
		searchWhere=new PeopleWhere("2");
		
		// A single dialog serves both delete and upload; each show step sets its own message
		// first.
		progressDlg = new ProgressDialog(getActivity());
    	progressDlg.setCancelable(false);
    	progressDlg.setIndeterminate(true);
    	progressDlg.setCanceledOnTouchOutside(false);
    	progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}
	
	public void loadListView() {
		// 开启人员列表搜索线程,执行人员列表搜索
		SearchThread searchThread=new SearchThread(myHandler,searchWhere);
		searchThread.start();
	}
	
	static class MyHandler extends Handler {
		 /**
		  * Holds the fragment weakly, so messages waiting in the queue do not keep it strongly
		  * reachable.
		  */
		 private WeakReference<WorkerListFragment> refFragment;
		 
		 public MyHandler(WorkerListFragment fragment){
			 this.refFragment = new WeakReference<WorkerListFragment>(fragment);
		 }
		 
		 @Override
		 public void handleMessage(Message msg) {
			 // A result that arrives after onDestroy (or after the fragment was collected) is dropped.
			 if (refFragment.get() == null || refFragment.get().progressDlg == null) return;
			 // Every message goes through all three methods; each acts only on its own codes and
			 // ignores the others, so the code sets must not overlap.
			 handleSearchMsg(msg);
			 handleDeleteMsg(msg);
			 handleUploadMsg(msg);
		 }
		 
		 /**
		  * 处理人员列表搜索结果消息
		  * @param msg
		  */
		 private void handleSearchMsg(Message msg){
			 switch (msg.what) {
				 case SearchThread.MSG_SEARCH_PEOPLE_DATA:
					 // msg.obj is JSON text that Gson parses into a list through the TypeToken;
					 // each result replaces the adapter with a new PeopleAdapter.
					 List<PeopleBaseInfo> list=MyJson.fromJson(msg.obj.toString(),new TypeToken<List<PeopleBaseInfo>>() {}.getType());
					 refFragment.get().setListAdapter(new PeopleAdapter(refFragment.get().getActivity(),list));
					 break;
				 case SearchThread.MSG_SEARCH_PEOPLE_ERROR:
					// Shows the sender's text when one is given, otherwise a fixed failure
					// message.
					if(msg.obj!=null){
						MyHoloMsgBox.info(refFragment.get().getActivity(),msg.obj.toString());
					}else{
						MyHoloMsgBox.info(refFragment.get().getActivity(),"数据加载失败!");
					}						 
					 break;
			 } 
		 }
		 
		 /**
		  * 处理删除消息
		  * @param msg
		  */
		 private void handleDeleteMsg(Message msg){
			 switch (msg.what) {
				case DeleteWorkerThread.MSG_DEL_WORKER_START:
					// 901 shows the spinner and 902 to 904 dismiss it; only 902 also reloads the
					// list and shows a success toast.
					refFragment.get().progressDlg.setMessage("正在删除,请稍后...");
					refFragment.get().progressDlg.show();
					break;
				case DeleteWorkerThread.MSG_DEL_WORKER_SUCCEED:
					refFragment.get().progressDlg.dismiss();
					refFragment.get().loadListView();
					MyHoloToast.cs(refFragment.get().getActivity(),"删除成功");
					break;
				case DeleteWorkerThread.MSG_DEL_WORKER_FAILED:
					refFragment.get().progressDlg.dismiss();
					MyHoloMsgBox.info(refFragment.get().getActivity(),"删除从业人员信息失败!");
					break;
				case DeleteWorkerThread.MSG_DEL_WORKER_ERROR:
					refFragment.get().progressDlg.dismiss();
					if(msg.obj!=null){
						MyHoloMsgBox.info(refFragment.get().getActivity(),msg.obj.toString());
					}else{
						MyHoloMsgBox.info(refFragment.get().getActivity(),"删除从业人员信息失败!");
					}		
					break;
			 }
		 }
		 
		 /**
		  * 处理上传消息
		  * @param msg
		  */
		 private void handleUploadMsg(Message msg){
			 switch (msg.what) {
				 case UploadWorkerThread.MSG_UPLOAD_WORKER_START:
					// 1501 shows the spinner; every other upload code below dismisses it.
					refFragment.get().progressDlg.setMessage("正在上传,请稍后...");
					refFragment.get().progressDlg.show();
					break;
				 case UploadWorkerThread.MSG_UPLOAD_WORKER_FINISHED:
					refFragment.get().progressDlg.dismiss();
					refFragment.get().loadListView();
					// A string resource, read through the application context, is appended to the
					// success text after a blank line.
					MyHoloMsgBox.info(refFragment.get().getActivity(),"上传成功!\r\n\r\n"+MyResources.getStrings(MyApplication.getAppContext(), R.string.upload_comment));
					break;
				 case UploadWorkerThread.MSG_UPLOAD_WORKER_FAILED:
					refFragment.get().progressDlg.dismiss();
					MyHoloMsgBox.info(refFragment.get().getActivity(),"上传从业人员信息失败!");
					break;
				 case UploadWorkerThread.MSG_UPLOAD_WORKER_ERROR:
					refFragment.get().progressDlg.dismiss();
					MyHoloMsgBox.info(refFragment.get().getActivity(),msg.obj.toString());
					break;		
				 // These codes share one branch: dismiss the dialog and show the thread's message
				 // text.
				 case WebServiceThread.MSG_WEB_SEV_NOTREG:
				 case WebServiceThread.MSG_WEB_SEV_DISABLED:
				 case WebServiceThread.MSG_WEB_SEV_REJECT:
				 case WebServiceThread.MSG_WEB_SEV_NONET:
				 case WebServiceThread.MSG_WEB_SEV_ERROR:
					refFragment.get().progressDlg.dismiss();
					MyHoloMsgBox.info(refFragment.get().getActivity(),msg.obj.toString()); 
					break;
			 }
		 }
		 
	 }
	
}

/*
 * Lets the user choose a working address and a police officer, then saves both as settings.
 * Start-up fills the three text views from the stored address and officer and starts
 * DownAddressThread, whose status messages MyHandler turns into spinner and toast updates. Tapping
 * a field opens a picker activity, and its result updates that field. The submit menu item checks
 * the fields and saves them. The back key asks for confirmation when the shown choice differs from
 * the stored one.
 */
package com.galnelia.ipeople.address;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.galnelia.ipeople.BaseActivity;
import com.galnelia.ipeople.R;
import com.galnelia.ipeople.address.dic.AddressActivity;
import com.galnelia.ipeople.models.DicInfo;
import com.galnelia.ipeople.models.UserInfo;
import com.galnelia.ipeople.net.DownAddressThread;
import com.galnelia.ipeople.net.WebServiceThread;
import com.galnelia.ipeople.police.dic.PoliceActivity;
import com.galnelia.ipeople.settings.Settings;
import com.galnelia.ipeople.utils.MyHoloMsgBox;
import com.galnelia.ipeople.utils.MyHoloToast;
import com.galnelia.utils.MyJson;
import com.galnelia.utils.MyMsgBox;

import java.lang.ref.WeakReference;

public class AddressSelectActivity extends BaseActivity implements View.OnClickListener {
		 
	private Handler myHandler = null;
	private ProgressDialog progressDlg = null;	
	
	private TextView textViewAddress = null;		
	private TextView textViewPoliceName = null;	
	private TextView textViewPoliceId = null;

	/**
	 * Officer currently chosen. It starts as the stored officer and is replaced by the picker's
	 * result; on submit it is saved as both the police info and the user info.
	 */
	UserInfo policeInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);						
		setContentView(R.layout.activity_address_select);
		initView();												
	}	
	
	private void initView(){			
		textViewAddress = (TextView)this.findViewById(R.id.textViewAddress);			
		textViewAddress.setOnClickListener(this);			
		textViewPoliceName = (TextView)this.findViewById(R.id.textViewPoliceName);			
		textViewPoliceName.setOnClickListener(this);			
		textViewPoliceId = (TextView)this.findViewById(R.id.textViewPoliceId);			
		textViewPoliceId.setOnClickListener(this);	
		// Must exist before the download thread starts below, because that thread reports through
		// it.
		myHandler = new MyHandler(this);				
		progressDlg = new ProgressDialog(this);
		// The dialog can be closed neither by the back key nor by an outside touch, so the spinner
		// stays until MyHandler hides it on a finish or error message.
		progressDlg.setCancelable(false);
		progressDlg.setIndeterminate(true);
		progressDlg.setCanceledOnTouchOutside(false);
		progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		actionBar.setTitle("选择警员信息");	
		this.policeInfo = Settings.getPoliceInfo();		
		DicInfo dicInfo = Settings.getAddressInfo();
		textViewAddress.setText(dicInfo.name);
		// The address id is kept in the view's tag, not its text; submit and checkData read it
		// from there.
		textViewAddress.setTag(dicInfo.id);
		textViewPoliceId.setText(policeInfo.policeId);
		textViewPoliceName.setText(policeInfo.name);
		// Runs the address download in the background; its status codes arrive in
		// MyHandler.handleMessage on this activity's main thread.
		new DownAddressThread(myHandler).start();		
	}			
			
	@Override
	protected void onDestroy() {	
		if(progressDlg!=null){
			if(progressDlg.isShowing()){
				progressDlg.hide();
			}
			progressDlg.dismiss();
			progressDlg=null;
		}
		myHandler = null;	
		super.onDestroy();
	}	
	
	@Override
	public void onClick(View v) {
		// Both officer fields open the same picker under request code 1, since one pick sets name
		// and id together; the address picker uses code 0.
		switch(v.getId()){				
			case R.id.textViewAddress:
				startActivityForResult(new Intent(this, AddressActivity.class),0);
				break;
			case R.id.textViewPoliceName:
				startActivityForResult(new Intent(this, PoliceActivity.class),1);
				break;
			case R.id.textViewPoliceId:
				startActivityForResult(new Intent(this, PoliceActivity.class),1);
				break;
		}	
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // AddressActivity's back key returns result 0, which is RESULT_CANCELED and carries no
        // Intent. This guard therefore keeps the extras below from being read on a canceled pick
        // and leaves the old choice shown.
        if(resultCode!=Activity.RESULT_CANCELED){
        	switch (requestCode) {            
        		case 0:
        			this.textViewAddress.setText(data.getExtras().getString("value"));
        			this.textViewAddress.setTag(data.getExtras().getString("id"));
               	 	break;	        
        		case 1:        			
        			// The officer picker returns the whole officer as JSON in the value extra. It
        			// is parsed back into a UserInfo so submit saves every field, not only the two
        			// shown.
        			this.policeInfo = MyJson.fromJson(data.getExtras().getString("value"), UserInfo.class);   
        			this.textViewPoliceName.setText(policeInfo.name);
        			this.textViewPoliceId.setText(policeInfo.policeId);
               	 	break;	        
            	default:
            		break;
        	}               
        }        
	}		
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) { 
		// Clearing first keeps repeated calls from adding the submit item twice.
		menu.clear();		
		getMenuInflater().inflate(R.menu.submit_menu, menu);		
        return true; 
    }
	
	@Override 
    public boolean onOptionsItemSelected(MenuItem item) { 
        switch(item.getItemId()) { 
        case R.id.submit_menu_submit:
        	if(checkInput()){    
				//保存当前警员和地址配置信息                  				        	        				
        		Settings.setAddressInfo(textViewAddress.getTag().toString(),textViewAddress.getText().toString());	
        		Settings.setPoliceInfo(policeInfo);
        		Settings.setUserInfo(policeInfo); 				
				finish();        	        				
        	}            
        	break;
        } 
        return true; 
    } 			
	
	/**
	 * Checks address, officer name and officer id in that order and toasts about the first one
	 * whose trimmed text is empty. It returns true only when all three have text.
	 */
	public boolean checkInput(){
		boolean ret = false;						
		if(textViewAddress.getText().toString().trim().length()<=0){
			textViewAddress.requestFocus();
			MyHoloToast.cs(this,"请选择地址名称!");
		}else if(textViewPoliceName.getText().toString().trim().length()<=0){			
			textViewPoliceName.requestFocus();
			MyHoloToast.cs(this,"请选择警员姓名!");			
		}else if(textViewPoliceId.getText().toString().trim().length()<=0){			
			textViewPoliceId.requestFocus();
			MyHoloToast.cs(this,"请选择警员编号!");
		}else{
			ret = true;					
		}
		return ret;			
	}	
	
	/**
	 * 返回按钮
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event){		
		boolean ret = false;;
		switch (keyCode) {		
			// Always consumes the back key. If a field is blank, checkInput's toast shows and the
			// screen stays. Otherwise the screen closes at once when the shown choice matches the
			// stored one, or asks first when it differs.
			case KeyEvent.KEYCODE_BACK:	
				if(checkInput()){
					if(!checkData()){
						MyMsgBox.confirm(this, "信息还未提交，确定要退出吗？", "取消", "确定", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Finishes only on the positive button; the other button just
								// closes the dialog and keeps the screen open.
								if(which == DialogInterface.BUTTON_POSITIVE){
									finish();
								}									
							}
						});						
					}else{
						finish();		
					}					
				}
				ret = true;										
				break;
			default:
				ret = super.onKeyUp(keyCode, event);				
				break;							
		}			
		return ret;
	} 	
	
	/**
	 * Returns true when the shown officer id and the address tag both equal the values stored in
	 * Settings, meaning nothing is left unsaved.
	 */
	private boolean checkData(){
		boolean ret = true;		
		String policeId = Settings.getPoliceInfo().policeId;
		String addressId = Settings.getAddressInfo().id;
		if(!policeId.equals(textViewPoliceId.getText())){
			ret = false;
		}else if(!addressId.equals(textViewAddress.getTag())){
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Handles DownAddressThread's status messages on the main thread.
	 */
	static class MyHandler extends Handler {
		
		/**
		 * Held weakly so that a queued message, or the download thread's reference to this
		 * handler, does not keep a closed activity in memory.
		 */
		private WeakReference<AddressSelectActivity> refActivity = null;
					
		public MyHandler(AddressSelectActivity activity){
			refActivity = new WeakReference<AddressSelectActivity>(activity);
		}	
		
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the activity is collected or destroyed (progressDlg is
			// nulled in onDestroy) are dropped.
			if (refActivity.get() == null || refActivity.get().progressDlg == null) return;
			// 2801 shows the spinner, 2802 only changes its text, and 2803 hides it and toasts
			// success; any code not listed is ignored.
			switch(msg.what){
				case DownAddressThread.MSG_DOWN_ADDRESS_START:
					refActivity.get().progressDlg.setMessage("正在下载地址,请稍后...");
					refActivity.get().progressDlg.show();
					break;
				case DownAddressThread.MSG_DOWN_ADDRESS_UPDATE:	
					refActivity.get().progressDlg.setMessage("正在更新地址数据...");								
					break;					
				case DownAddressThread.MSG_DOWN_ADDRESS_SUCCEED:
					refActivity.get().progressDlg.hide();
					MyHoloToast.cs(refActivity.get(), "地址下载成功");
					break;														
				// Each of these codes hides the spinner and shows msg.obj as text in an info box,
				// so the sender must attach a non-null object.
				case WebServiceThread.MSG_WEB_SEV_NOTREG:
				case WebServiceThread.MSG_WEB_SEV_DISABLED:	
				case WebServiceThread.MSG_WEB_SEV_REJECT:	
				case WebServiceThread.MSG_WEB_SEV_NONET:
				case WebServiceThread.MSG_WEB_SEV_ERROR:	
				case DownAddressThread.MSG_DOWN_ADDRESS_FAILED:
				case DownAddressThread.MSG_DOWN_ADDRESS_ERROR:
					refActivity.get().progressDlg.hide();							
					MyHoloMsgBox.info(refActivity.get(), msg.obj.toString());
					break;																																				
			}			
		}		
	}	
	
}

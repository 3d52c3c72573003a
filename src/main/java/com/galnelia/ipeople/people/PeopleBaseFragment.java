/*
 * Shows and edits a person's basic record in a form made of four dictionary-backed spinners, plain
 * text boxes and five text views that are filled from a dictionary picker activity. On first view
 * creation it binds the widgets, then starts four background threads that post dictionary lists to
 * a weakly held handler. Each list fills the spinner named by its items' type. When the
 * manage_type list arrives and a people id has been set, the fragment starts a details thread,
 * switches the form to read-only and shows the record once its JSON reply lands in baseInfo. The
 * host checks and reads the form through checkInput and getInput, and resets it with clearInput or
 * clearPartInput.
 */
package com.galnelia.ipeople.people;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galnelia.ipeople.R;
import com.galnelia.ipeople.dic.DicActivity;
import com.galnelia.ipeople.dic.DicAdapter;
import com.galnelia.ipeople.dic.LoadDicItemsThread;
import com.galnelia.ipeople.models.DicInfo;
import com.galnelia.ipeople.models.PeopleBaseInfo;
import com.galnelia.ipeople.utils.MyHoloMsgBox;
import com.galnelia.ipeople.utils.MyHoloToast;
import com.galnelia.ipeople.utils.MyViewUtil;
import com.galnelia.utils.MyJson;
import com.galnelia.utils.MyText;
import com.galnelia.utils.MyView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 流动人口基本信息Fragment
 */
public class PeopleBaseFragment extends Fragment implements View.OnClickListener{

	private Spinner spinnerEducation = null;
	private Spinner spinnerMarital = null;
	private Spinner spinnerRank = null;
	private Spinner spinnerManageType = null;
	private EditText editTextTel = null;
	private EditText editTextNowAddr = null;
	private TextView textViewMilitary = null;
	private TextView textViewJobType = null;
	private TextView textViewHousePlace =null;
	private TextView textViewBlood = null;
	private TextView textViewReligion = null;
	private EditText editTextHeight = null;
	private EditText editTextServicePlace = null;
	private EditText editTextJob = null;
	
	/**
	 * Inflated only once and kept, so a later onCreateView returns the same tree with its entered
	 * values instead of rebuilding it.
	 */
	private View view = null;
	/**
	 * Created in initView. onDestroy sets it to null, and a null value here tells MyHandler to
	 * drop late messages.
	 */
	private MyHandler myHandler = null;
	/**
	 * Empty by default, so no details are loaded unless setPeopleId supplies a non-blank id.
	 */
	private String peopleId="";
    
	/**
	 * Filled from the details reply by MyHandler and read by loadDetails; it stays null until
	 * then.
	 */
	public PeopleBaseInfo baseInfo=null;
	 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	if(view==null){
    		view = inflater.inflate(R.layout.fragment_people_baseinfo, container, false);
    		// setView must run first, because initView starts threads whose replies set adapters
    		// on the spinners that setView looks up.
    		setView();//设置对象
    		initView();//初始化控件
    	}
		return view;
    }
    
	@Override
	public void onDestroy() {
		myHandler=null;
		baseInfo=null;
		super.onDestroy();
	}
	
	/**
	 * Stores the id; it must be called before the manage_type
	 * dictionary arrives, or the details are never loaded.
	 */
	public void setPeopleId(String peopleId){
    	this.peopleId=peopleId;
    }
	
	private void setView(){
		spinnerEducation = (Spinner)view.findViewById(R.id.spinnerEducation);
		spinnerMarital = (Spinner)view.findViewById(R.id.spinnerMarital);
		spinnerRank = (Spinner)view.findViewById(R.id.spinnerRank);
		spinnerManageType = (Spinner)view.findViewById(R.id.spinnerManageType);
		editTextTel = (EditText)view.findViewById(R.id.editTextTel);
		editTextNowAddr = (EditText)view.findViewById(R.id.editTextNowAddr);
		textViewMilitary = (TextView)view.findViewById(R.id.textViewMilitary);
		// The five text views start out clickable; enabledEdit removes these listeners or restores
		// them.
		textViewMilitary.setOnClickListener(this);
		textViewJobType = (TextView)view.findViewById(R.id.textViewJobType);
		textViewJobType.setOnClickListener(this);
		textViewHousePlace = (TextView)view.findViewById(R.id.textViewHousePlace);
		textViewHousePlace.setOnClickListener(this);
		textViewBlood = (TextView)view.findViewById(R.id.textViewBlood);
		textViewBlood.setOnClickListener(this);
		textViewReligion = (TextView)view.findViewById(R.id.textViewReligion);
		textViewReligion.setOnClickListener(this);
		editTextHeight = (EditText)view.findViewById(R.id.editTextHeight);
		editTextServicePlace = (EditText)view.findViewById(R.id.editTextServicePlace);
		editTextJob = (EditText)view.findViewById(R.id.editTextJob);
	}
	
	private void initView(){
		myHandler = new MyHandler(this);
		// The four loads run in parallel, so the spinners may be filled in any order. The handler
		// is created on the calling thread, and that thread receives every reply.
		new LoadDicItemsThread(myHandler, "education").start();
		new LoadDicItemsThread(myHandler, "marital_status").start();
		new LoadDicItemsThread(myHandler, "rank").start();
		new LoadDicItemsThread(myHandler, "manage_type").start();
	}

	public void enabledEdit(boolean enabled){
		MyViewUtil.setEnabled(editTextTel, enabled);
		MyViewUtil.setEnabled(editTextNowAddr, enabled);
		MyViewUtil.setEnabled(spinnerEducation, enabled);
		MyViewUtil.setEnabled(spinnerMarital, enabled);
		MyViewUtil.setEnabled(spinnerRank, enabled);
		MyViewUtil.setEnabled(spinnerManageType, enabled);
		// The four spinners are passed the same enabled flag again, so they follow the edit mode.
		MyView.setViewEnabled(spinnerEducation, enabled);
		MyView.setViewEnabled(spinnerMarital, enabled);
		MyView.setViewEnabled(spinnerRank, enabled);
		MyView.setViewEnabled(spinnerManageType, enabled);
		MyViewUtil.setEnabled(editTextHeight, enabled);
		MyViewUtil.setEnabled(editTextServicePlace, enabled);
		MyViewUtil.setEnabled(editTextJob, enabled);
		// In read-only mode the five dictionary text views lose their listeners, so tapping them
		// no longer opens a picker.
		if(enabled){
			textViewMilitary.setOnClickListener(this);
			textViewJobType.setOnClickListener(this);
			textViewHousePlace.setOnClickListener(this);
			textViewBlood.setOnClickListener(this);
			textViewReligion.setOnClickListener(this);
		}else{
			textViewMilitary.setOnClickListener(null);
			textViewJobType.setOnClickListener(null);
			textViewHousePlace.setOnClickListener(null);
			textViewBlood.setOnClickListener(null);
			textViewReligion.setOnClickListener(null);
		}
		
		//只读状态下显示已加载的信息
		if(!enabled){
			// Rewrites every field from baseInfo, which discards unsaved edits; it changes nothing
			// while baseInfo is null.
			loadDetails();
		}
	}
	
	private void setSpinnerItems(Message msg){
		java.lang.reflect.Type type = new TypeToken<List<DicInfo>>(){}.getType();
		// The reply is a JSON array of DicInfo, and the first item's type decides which spinner it
		// fills, so an empty list changes nothing.
		List<DicInfo> dicItems = MyJson.fromJson(msg.obj.toString(), type);
		if(dicItems.size()>0){
			DicAdapter dicAdapter=new DicAdapter(getActivity(), dicItems);
		    if(dicItems.get(0).type.equals( "education" )){
		    	spinnerEducation.setAdapter(dicAdapter);
		    	// Index 5 is the default entry, and clearInput restores the same index; rank uses
		    	// 12 in both places.
		    	spinnerEducation.setSelection(5);//默认项
		    }else if(dicItems.get(0).type.equals( "marital_status" )){
		    	spinnerMarital.setAdapter(dicAdapter);
		    }else if(dicItems.get(0).type.equals( "rank" )){
		    	spinnerRank.setAdapter(dicAdapter);
		    	spinnerRank.setSelection(12);//默认项
		    }else if(dicItems.get(0).type.equals( "manage_type" )){
		    	spinnerManageType.setAdapter(dicAdapter);
		    	//有peopleId时，枚举加载后开始读取人员数据。
		    	if(peopleId!=null && peopleId.trim().length()>0){
		    	    // The person is loaded only after the manage_type list arrives, so that
		    	    // spinner already has its adapter when the details are shown; the other three
		    	    // lists may still be pending.
		    	    new DetailsPeopleThread(myHandler,peopleId,1).start();
					// This also calls loadDetails right away, which has nothing to show until the
					// details reply sets baseInfo and calls loadDetails again.
					enabledEdit(false);
		    	}
		    }
		}
	}
	
	//打开字典选择界面
    @Override
    public void onClick(View v) {
    	Intent dicIntent=null;
    	// Each text view opens DicActivity with its own dictionary name and title. The request
    	// code (blood 0, military 1, religion 2, job type 3, house place 4) tells onActivityResult
    	// which view receives the chosen value.
    	switch (v.getId()) {
		case R.id.textViewReligion:
			dicIntent=new Intent(getActivity(),DicActivity.class);
            dicIntent.putExtra("dicName", "faith");
            dicIntent.putExtra("dicTitle", "请选择宗教信仰");
			startActivityForResult(dicIntent, 2);	
			break;
		case R.id.textViewMilitary:
			dicIntent=new Intent(getActivity(),DicActivity.class);
            dicIntent.putExtra("dicName", "army");
            dicIntent.putExtra("dicTitle", "请选择兵役状况");
			startActivityForResult(dicIntent, 1);	
			break;
		case R.id.textViewJobType:
			dicIntent=new Intent(getActivity(),DicActivity.class);
            dicIntent.putExtra("dicName", "job_type");
            dicIntent.putExtra("dicTitle", "请选择职业类别");
			startActivityForResult(dicIntent, 3);	
			break;
		case R.id.textViewHousePlace:
			dicIntent=new Intent(getActivity(),DicActivity.class);
            dicIntent.putExtra("dicName", "house_place");
            dicIntent.putExtra("dicTitle", "请选择户口所在地");
			startActivityForResult(dicIntent, 4);	
			break;
		case R.id.textViewBlood:
			dicIntent=new Intent(getActivity(),DicActivity.class);
            dicIntent.putExtra("dicName", "blood_type");
            dicIntent.putExtra("dicTitle", "请选择血型");
			startActivityForResult(dicIntent, 0);	
			break;
		default:
			break;
		}
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Any result other than cancel is treated as a choice whose extras carry the picked text
    	// under the key value.
    	if(resultCode==Activity.RESULT_CANCELED){
    		return;
    	}
    	switch (requestCode) {
		case 0://血型
			textViewBlood.setText(data.getExtras().getString("value"));
			break;
		case 1://兵役状况
			textViewMilitary.setText(data.getExtras().getString("value"));
			break;
		case 2://宗教信仰
			textViewReligion.setText(data.getExtras().getString("value"));
			break;
		case 3://职业类别
			textViewJobType.setText(data.getExtras().getString("value"));
			break;
		case 4://户口所在地
			textViewHousePlace.setText(data.getExtras().getString("value"));
			break;
		default:
			break;
		}
    }
    
    public boolean checkInput(){
		boolean isCheck=false;
		// The checks run in a fixed order: address, telephone, house place. Only the first blank
		// field gets focus and a toast, and the method returns true only when all three are
		// non-blank after trimming.
		if(editTextNowAddr.getText().toString().trim().length()<=0){
			editTextNowAddr.requestFocus();
			MyHoloToast.cs(getActivity(), "请填写现住详址!");
		}else if(editTextTel.getText().toString().trim().length()<=0){
			editTextTel.requestFocus();
			MyHoloToast.cs(getActivity(), "请填写联系电话!");
		}else if(textViewHousePlace.getText().toString().trim().length()<=0){
			textViewHousePlace.requestFocus();
			MyHoloToast.cs(getActivity(), "请选择户口所在地!");
		}else{
			isCheck=true;
		}
		return isCheck;
   	}
    
   	public void clearInput(){
   		// These indexes match the defaults set when the lists load: 5 for education, 12 for rank
   		// and 0 for the other two.
   		spinnerEducation.setSelection(5);//默认项
		spinnerMarital.setSelection( 0);
		spinnerRank.setSelection(12);
		spinnerManageType.setSelection(0);
		editTextTel.setText("");
		editTextNowAddr.setText("");
		textViewMilitary.setText("");
		textViewJobType.setText("");
		textViewHousePlace.setText("");
		textViewBlood.setText("");
		textViewReligion.setText("");
		editTextHeight.setText("");
		editTextServicePlace.setText("");
		editTextJob.setText("");
	}

   	/**
   	 * Clears six fields only; the address, height, service place, blood type and all four spinners
   	 * keep their values.
   	 */
   	public void clearPartInput(){
		editTextTel.setText("");
		editTextJob.setText("");
		textViewMilitary.setText("");
		textViewJobType.setText("");
		textViewHousePlace.setText("");
		textViewReligion.setText("");
	}   
   	 
    /**
     * Writes into the caller's object instead of returning a new one; a spinner with no selected
     * item leaves its field unchanged.
     */
    public void getInput(PeopleBaseInfo baseInfo){
    	DicInfo dicInfo=(DicInfo)spinnerEducation.getSelectedItem();
    	if(dicInfo!=null){
    		// Stored as the id, a space, then the name, so id 3 and name X give "3 X". loadDetails
    		// passes this string with the space separator to MyText.getLeftStr.
    		baseInfo.education = dicInfo.id+" "+dicInfo.name;
    	}
    	dicInfo=(DicInfo)spinnerMarital.getSelectedItem();
    	if(dicInfo!=null){
    		baseInfo.maritalStatus=dicInfo.id+" "+dicInfo.name;
    	}
    	dicInfo=(DicInfo)spinnerRank.getSelectedItem();
    	if(dicInfo!=null){
    		baseInfo.rank=dicInfo.id+" "+dicInfo.name;
    	}
    	dicInfo=(DicInfo)spinnerManageType.getSelectedItem();
    	if(dicInfo!=null){
    		baseInfo.manageType=dicInfo.id+" "+dicInfo.name;
    	}
    	// Text views and boxes are trimmed, and an empty one is stored as an empty string, not
    	// null.
    	baseInfo.housePlace = textViewHousePlace.getText().toString().trim();
    	baseInfo.bloodType = textViewBlood.getText().toString().trim();
    	baseInfo.jobType = textViewJobType.getText().toString().trim();
    	baseInfo.faith = textViewReligion.getText().toString().trim();
    	baseInfo.army = textViewMilitary.getText().toString().trim();
    	baseInfo.tel = editTextTel.getText().toString().trim();
    	baseInfo.addrNow = editTextNowAddr.getText().toString().trim();
    	baseInfo.stature = editTextHeight.getText().toString().trim();
    	baseInfo.servicePlace = editTextServicePlace.getText().toString().trim();
    	baseInfo.job = editTextJob.getText().toString().trim();
    }
    
    public void loadDetails(){
    	if( baseInfo != null ){
    		// A spinner gets its DicAdapter only when setSpinnerItems receives a non-empty
    		// dictionary; until then getAdapter returns null and its selection is left as it is.
    		DicAdapter.select(spinnerEducation, MyText.getLeftStr( baseInfo.education , " "));
    		DicAdapter.select(spinnerMarital, MyText.getLeftStr( baseInfo.maritalStatus , " "));
    		DicAdapter.select(spinnerRank, MyText.getLeftStr( baseInfo.rank , " "));
    		DicAdapter.select(spinnerManageType, MyText.getLeftStr( baseInfo.manageType , " "));
    		// Text fields are set straight from baseInfo; only the spinners go through
    		// DicAdapter.select.
    		textViewBlood.setText( baseInfo.bloodType );
    		textViewReligion.setText( baseInfo.faith );
    		textViewJobType.setText( baseInfo.jobType );
    		textViewHousePlace.setText( baseInfo.housePlace );
    		textViewMilitary.setText( baseInfo.army );
    		editTextNowAddr.setText( baseInfo.addrNow );
    		editTextTel.setText( baseInfo.tel );
    		editTextHeight.setText( baseInfo.stature );
    		editTextServicePlace.setText( baseInfo.servicePlace );
    		editTextJob.setText( baseInfo.job );
    	}
    }
        
    /**
     * Holds the fragment weakly so that queued messages do not keep it in memory; messages that
     * arrive once the fragment is destroyed or collected are dropped.
     */
    static class MyHandler extends Handler{
		private WeakReference<PeopleBaseFragment> refFragment=null;
		public MyHandler(PeopleBaseFragment fragment){
			refFragment=new WeakReference<PeopleBaseFragment>(fragment);
		}
		@Override
		public void handleMessage(Message msg){
			// A message that arrives after onDestroy (or after the fragment was collected) is dropped.
			if(refFragment.get()==null || refFragment.get().myHandler==null) return;
			// Every message goes through both switches, and a what code that matches neither is
			// ignored.
			handleDicMsg(msg);
			handleDetailsMsg(msg);
		}
		private void handleDicMsg(Message msg){
			switch (msg.what) {
			case LoadDicItemsThread.MSG_GET_DIC_DATA://加载枚举字典成功
				refFragment.get().setSpinnerItems(msg);
				break;
			case LoadDicItemsThread.MSG_GET_DIC_ERROR://加载枚举字典失败
				// A failed dictionary load only shows a message box and leaves that spinner
				// without an adapter. If the failed list is manage_type, the details are never
				// requested.
				MyHoloMsgBox.info(refFragment.get().getActivity(), msg.obj.toString());	//弹出失败信息
				break;
			}
		}
		private void handleDetailsMsg(Message msg){
			switch (msg.what) {
			case DetailsPeopleThread.MSG_PEOPLE_INFO_BASE://加载流动人员基本信息成功
				// Replaces baseInfo with the parsed reply and shows it at once, whatever the
				// current edit mode.
				refFragment.get().baseInfo = MyJson.fromJson(msg.obj.toString(), PeopleBaseInfo.class);
				refFragment.get().loadDetails();
				break;
			case DetailsPeopleThread.MSG_PEOPLE_INFO_ERROR://加载流动人员基本信息失败
				// Falls back to a fixed message when the thread sent no text.
				if( msg.obj != null ){
					MyHoloMsgBox.info(refFragment.get().getActivity(), msg.obj.toString());
				}else{
					MyHoloMsgBox.info(refFragment.get().getActivity(), "获取流动人员基本信息失败!");
				}	
				break;
			}
		}
    }//MyHandler
}

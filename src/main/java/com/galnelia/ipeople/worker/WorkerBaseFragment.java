/*
 * Shows and edits a worker's base details in four dictionary spinners and two text fields. The
 * first onCreateView starts four LoadDicItemsThread loads that report back through MyHandler on
 * the main thread, and each returned list fills the spinner that matches its first item's type.
 * When the manage_type list arrives and a peopleId is set, a DetailsWorkerThread is started and
 * editing is turned off. Its JSON reply is parsed into baseInfo, and loadDetails copies that into
 * the views. The public checkInput, clearInput and getInput validate the form, reset it and copy
 * it into a PeopleBaseInfo.
 */
package com.galnelia.ipeople.worker;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.reflect.TypeToken;
import com.galnelia.ipeople.R;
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
import java.lang.reflect.Type;
import java.util.List;

public class WorkerBaseFragment extends Fragment {

	private Spinner spinnerEducation=null;
	private Spinner spinnerMarital=null;
	private Spinner spinnerRank=null;
	private Spinner spinnerManageType=null;
	private EditText editTextTel=null;
	private EditText editTextNowAddr=null;
	
	/**
	 * The cached layout makes onCreateView inflate and start the dictionary loads only once; later
	 * calls return the same view with its current state.
	 */
	private View view=null;
	private MyHandler myHandler=null;
	/**
	 * Empty by default, so unless setPeopleId stores a non-blank id, no details are fetched.
	 */
	private String peopleId="";
	/**
	 * Null until a MSG_WORKER_INFO_BASE reply is parsed, and while it is null loadDetails changes
	 * nothing.
	 */
	private PeopleBaseInfo baseInfo=null;
	
	public WorkerBaseFragment() {
		super();
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(view==null)
		{
			view = inflater.inflate(R.layout.fragment_worker_baseinfo, container, false);
			setView(view);
			initView();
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
	 * Stores the id. It must be called before the manage_type
	 * dictionary loads, or no details are fetched.
	 */
	public void setPeopleId(String peopleId)
	{
		this.peopleId=peopleId;
	}
	
	private void setView(View view) 
	{
		spinnerEducation=(Spinner)view.findViewById(R.id.spinnerEducation);
		spinnerMarital=(Spinner)view.findViewById(R.id.spinnerMarital);
		spinnerRank=(Spinner)view.findViewById(R.id.spinnerRank);
		spinnerManageType=(Spinner)view.findViewById(R.id.spinnerManageType);
		editTextTel=(EditText)view.findViewById(R.id.editTextTel);
		editTextNowAddr=(EditText)view.findViewById(R.id.editTextNowAddr);
	}

	private void initView() 
	{
		// The handler is built on the main thread, so its messages are handled there; it must
		// exist before the threads start because each thread posts its result to it.
		myHandler=new MyHandler(this);
		new LoadDicItemsThread(myHandler, "education").start();
		new LoadDicItemsThread(myHandler, "marital_status").start();
		new LoadDicItemsThread(myHandler, "rank").start();
		new LoadDicItemsThread(myHandler, "manage_type").start();
	}
    
	/**
	 * Static and holding only a weak reference, so messages still queued do not keep the fragment
	 * in memory.
	 */
	static class MyHandler extends Handler
	{
		 private WeakReference<WorkerBaseFragment> refFragment;

		
		public  MyHandler(WorkerBaseFragment fragment) 
		{
			this.refFragment=new WeakReference<WorkerBaseFragment>(fragment);
		}
		
		@Override
		public void handleMessage(Message msg) 
		{
			// A message that arrives after onDestroy (or after the fragment was collected) is dropped.
			if(refFragment.get()==null || refFragment.get().myHandler==null) return;
			// Each message passes through both switches, and each switch ignores codes it does not
			// handle.
			handleDicMsg(msg);	
			handleDetailsMsg(msg);
		}
	
		private void handleDicMsg(Message msg) 
		{
			switch (msg.what) 
			{
				// dictionary items loaded
				case LoadDicItemsThread.MSG_GET_DIC_DATA:
					refFragment.get().setSpinnerItems(msg);					
					break;
				// dictionary loading failed
				case LoadDicItemsThread.MSG_GET_DIC_ERROR:
					MyHoloMsgBox.info(refFragment.get().getActivity(), msg.obj.toString());
					break;
				default:
					break;
			}
		}
		

		private void handleDetailsMsg(Message msg) 
		{
			switch (msg.what) 
			{
				// worker base info received
				case DetailsWorkerThread.MSG_WORKER_INFO_BASE:
					// The reply text is parsed first and then pushed into the views, so
					// loadDetails sees the new values.
					refFragment.get().baseInfo=MyJson.fromJson(msg.obj.toString(), PeopleBaseInfo.class);
					refFragment.get().loadDetails();
					break;	
				// fetching worker details failed
				case DetailsWorkerThread.MSG_WORKER_INFO_ERROR:
					if(msg.obj!=null)
					{
						MyHoloMsgBox.info(refFragment.get().getActivity(), msg.obj.toString());					
					}
					else 
					{
						MyHoloMsgBox.info(refFragment.get().getActivity(), "获取从业人员基本信息失败!");
					}
					break;
				default:
					break;
			}
			
		}
		

	} 
	
	/**
	 * Both helpers are applied to the spinners, but only MyViewUtil to the text fields.
	 */
	public void enabledEdit(boolean enabled) 
	{
		MyViewUtil.setEnabled(spinnerEducation, enabled);
		MyViewUtil.setEnabled(spinnerMarital, enabled);
		MyViewUtil.setEnabled(spinnerRank, enabled);
		MyViewUtil.setEnabled(spinnerManageType, enabled);
		MyViewUtil.setEnabled(editTextTel, enabled);
		MyViewUtil.setEnabled(editTextNowAddr, enabled);
		
		MyView.setViewEnabled(spinnerEducation, enabled);
		MyView.setViewEnabled(spinnerMarital, enabled);
		MyView.setViewEnabled(spinnerRank, enabled);
		MyView.setViewEnabled(spinnerManageType, enabled);
		
 
		// Turning editing off puts the stored details back into the views and replaces unsaved
		// edits; if baseInfo is null, the views keep their contents.
		if(!enabled)
		{
			loadDetails();
		}
		
	}
	
	
	private void setSpinnerItems(Message msg) 
	{		
		// The TypeToken keeps the List<DicInfo> element type, which generics would otherwise lose
		// at runtime.
		Type type = new TypeToken<List<DicInfo>>(){}.getType();
		List<DicInfo> items = MyJson.fromJson(msg.obj.toString(),type);
		
		if(items.size()>0)
		{
			DicAdapter dicAdapter = new DicAdapter(getActivity(), items);
			// The target spinner is chosen from the first item's type, so an empty list fills
			// nothing; for example, a list starting with a "rank" item fills spinnerRank and
			// selects position 12.
			if(items.get(0).type.equals("education"))
			{
				spinnerEducation.setAdapter(dicAdapter);
				spinnerEducation.setSelection(5);
			}
			else if(items.get(0).type.equals("marital_status"))
			{
				spinnerMarital.setAdapter(dicAdapter);
			}
			else if(items.get(0).type.equals("rank"))
			{
				spinnerRank.setAdapter(dicAdapter);
				spinnerRank.setSelection(12);
			}
			else if(items.get(0).type.equals("manage_type"))
			{
				spinnerManageType.setAdapter(dicAdapter);
				
				// all dictionaries ready: load the existing worker's details
				if(peopleId!=null&&peopleId.trim().length()>0)
				{					
					new DetailsWorkerThread(myHandler,peopleId,1).start();
					// baseInfo is normally still null here, so the views only change when the
					// details reply arrives.
					enabledEdit(false);
				}
			}
		}
	}

	/**
	 * The address is checked before the phone, so when both are blank only the address gets focus
	 * and a toast; the method returns false at the first blank field.
	 */
	public boolean checkInput() 
	{
		if(editTextNowAddr.getText().toString().trim().length()<=0)
		{
			editTextNowAddr.requestFocus();
			MyHoloToast.cs(this.getActivity(), "请填写现住详址!");
			return false;
		}
		if(editTextTel.getText().toString().trim().length()<=0)
		{
			editTextTel.requestFocus();
			MyHoloToast.cs(this.getActivity(), "请填写联系电话!");

			return false;
		}
		return true;
	}

	/**
	 * The spinners go back to the same positions setSpinnerItems selects (5, 0, 12, 0);
	 * editTextNowAddr keeps its text.
	 */
	public void clearInput() 
	{
		spinnerEducation.setSelection(5);
		spinnerMarital.setSelection(0);
		spinnerRank.setSelection(12);
		spinnerManageType.setSelection(0);

		editTextTel.setText("");

	}
	public void getInput(PeopleBaseInfo peopleBase) 
	{			
		DicInfo dicInfo=(DicInfo)spinnerEducation.getSelectedItem();
		// getSelectedItem returns null while a spinner has no adapter or no items, and the field
		// on peopleBase is then left unchanged.
		if(dicInfo!=null){					
			// Stored as "id name", for example id 3 gives "3 <name>"; loadDetails passes the part
			// left of the first space to DicAdapter.select.
			peopleBase.education=dicInfo.id+" "+dicInfo.name;				
		}				
		DicInfo dicMaritalInfo=(DicInfo)spinnerMarital.getSelectedItem();
		if(dicMaritalInfo!=null)
		{					
			peopleBase.maritalStatus=dicMaritalInfo.id+" "+dicMaritalInfo.name;	
			
		}				
		DicInfo dicRankInfo=(DicInfo)spinnerRank.getSelectedItem();
		if(dicRankInfo!=null){					
			peopleBase.rank=dicRankInfo.id+" "+dicRankInfo.name;				
		}				
		DicInfo dicManageTypeInfo=(DicInfo)spinnerManageType.getSelectedItem();
		if(dicManageTypeInfo!=null){					
			peopleBase.manageType=dicManageTypeInfo.id+" "+dicManageTypeInfo.name;				
		}				
		peopleBase.tel=editTextTel.getText().toString().trim();
		peopleBase.addrNow=editTextNowAddr.getText().toString().trim();
		// These fixed values always overwrite whatever the caller had put in these fields.
		peopleBase.stature="0";		
		peopleBase.bloodType="";
		peopleBase.faith="";
		peopleBase.army="";		
	}
	
	/**
	 * Runs after each details reply and each time editing is disabled; it only writes into views
	 * and never reads them.
	 */
	public void loadDetails() 
	{			
		if(baseInfo!=null)
		{
			
        // A spinner gets its DicAdapter only when setSpinnerItems receives a non-empty
        // dictionary; until then getAdapter returns null and its selection is left as it is.
        DicAdapter.select(spinnerEducation, MyText.getLeftStr(baseInfo.education, " "));
        DicAdapter.select(spinnerMarital, MyText.getLeftStr(baseInfo.maritalStatus, " "));
        DicAdapter.select(spinnerRank, MyText.getLeftStr(baseInfo.rank, " "));
        DicAdapter.select(spinnerManageType, MyText.getLeftStr(baseInfo.manageType, " "));
        editTextNowAddr.setText(baseInfo.addrNow);
        editTextTel.setText(baseInfo.tel);

	
		}		
	}
	
}

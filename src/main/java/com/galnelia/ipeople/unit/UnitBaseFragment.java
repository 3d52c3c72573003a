/*
 * Edits the basic record of one unit in a form. Two dictionary lists load on background threads,
 * and their messages reach MyHandler, which fills the industry and card type spinners. Once the
 * card type list is in, a non-empty unitId starts DetailsUnitThread and locks the form. The detail
 * message stores the parsed UnitInfo in baseInfo, and loadDetails copies it into the widgets; it
 * runs again when the industry list arrives, so details that came first are reapplied. The owning
 * screen calls checkInput before getInput, which writes the widgets back into a UnitInfo, and
 * clearInput resets the form; the foreign check box picks which legal person fields are shown,
 * checked and saved.
 */
package com.galnelia.ipeople.unit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galnelia.ipeople.R;
import com.galnelia.ipeople.dic.DicAdapter;
import com.galnelia.ipeople.dic.DicMultiActivity;
import com.galnelia.ipeople.dic.LoadDicItemsThread;
import com.galnelia.ipeople.models.DicInfo;
import com.galnelia.ipeople.models.LoginInfo;
import com.galnelia.ipeople.models.UnitInfo;
import com.galnelia.ipeople.settings.Settings;
import com.galnelia.ipeople.utils.MyHoloMsgBox;
import com.galnelia.ipeople.utils.MyHoloToast;
import com.galnelia.ipeople.utils.MyViewUtil;
import com.galnelia.utils.MyDateTime;
import com.galnelia.utils.MyIDCard;
import com.galnelia.utils.MyJson;
import com.galnelia.utils.MyText;
import com.galnelia.utils.MyView;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

/**
 * Implements OnClickListener so the economic type field can open the dictionary picker;
 * enabledEdit detaches this listener again when the form is read-only.
 */
public class UnitBaseFragment extends Fragment implements View.OnClickListener {
	private EditText editTextUnitAddr = null;
    private EditText editTextUnitName = null;
    private EditText editTextEnglishName = null;
    private EditText editTextUnitNum = null;
    private EditText editTextTel = null;
    private EditText editTextLegalName = null;
    private EditText editTextLegalCard = null;
    private EditText editTextForeignCard = null;
    private EditText editTextSurname = null;
    private EditText editTextFirstName = null;
    private EditText editTextLegalTel = null;
    
    private TextView textViewEconomicType = null;
    private Spinner spinnerIndustryType = null;
    private Spinner spinnerCardType = null;
    
    private CheckBox checkBoxIsForeign = null;
    private CheckBox checkBoxIsImportant = null;
    
   
    /**
     * linearLayoutInner holds the domestic legal person fields and linearLayoutForeign the foreign
     * ones; the foreign check box keeps exactly one of them visible.
     */
    private LinearLayout linearLayoutInner = null;
    private LinearLayout linearLayoutForeign = null; 
    
    /**
     * Kept across onCreateView calls, so the widgets and their contents survive when the
     * fragment's view is requested again.
     */
    private View view = null;
    /**
     * Created in initView before either loader thread starts, and dropped in onDestroy.
     */
    private MyHandler myHandler = null; 
    
    /**
     * unitId must be set through setUnitId before the card_type list arrives, or the fragment
     * stays in input mode.
     */
    private String unitId = "";			// if not empty, an existing unit is modified; otherwise a new one is input
     
    /**
     * Written by the handler from the detail message and read by loadDetails; while it is null,
     * which includes after onDestroy, loadDetails does nothing.
     */
    public UnitInfo baseInfo = null;
   
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

    	// Inflation, widget lookup and the loader threads happen only on the first call; later
    	// calls return the same view without reloading the dictionaries.
    	if(view == null){
    		view = inflater.inflate(R.layout.fragment_unit_baseinfo, container, false);
    		setView();
    		initView();
    	}
        
        return view;
    }
    
    @Override
    public void onDestroy() {
    	// A message still queued after this is ignored, because the handler checks that the
    	// fragment and its activity still exist.
    	myHandler = null;
    	baseInfo = null;
    	
    	super.onDestroy();
    }
    
    /*
     * get the unit id of unit information.
     * id is empty, fragment only for input.
     * id is not empty, fragment for modify.
     */
    public void setUnitId(String id){
    	// Null and blank both count as empty in setSpinnerItems and getInput, so either one means
    	// input mode.
    	unitId = id;
    }
    
    private void setView() {
    	this.editTextUnitAddr = (EditText) view.findViewById(R.id.editTextUnitAddr);
        this.editTextUnitName = (EditText) view.findViewById(R.id.editTextUnitName);
        this.editTextEnglishName = (EditText) view.findViewById(R.id.editTextEnglishName);
        this.editTextUnitNum = (EditText) view.findViewById(R.id.editTextUnitNum);
        this.editTextTel = (EditText) view.findViewById(R.id.editTextTel);
        this.editTextLegalName = (EditText) view.findViewById(R.id.editTextLegalName);
        this.editTextLegalCard = (EditText) view.findViewById(R.id.editTextLegalCard);
        // Runs on every focus change, gaining or losing: an entry of exactly 17 characters is
        // upper-cased and gets "X" appended, giving 18; entries of any other length are left as
        // typed.
        this.editTextLegalCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {  
            @Override  
            public void onFocusChange(View v, boolean hasFocus) {  
            	String cardId = editTextLegalCard.getText().toString().toUpperCase(Locale.ENGLISH);
            	if(cardId.length() == 17)
            	{
            		cardId = cardId + "X";
            		editTextLegalCard.setText(cardId);
            	}
            	}  
        });
        this.editTextForeignCard = (EditText) view.findViewById(R.id.editTextForeignCard);
        this.editTextSurname = (EditText) view.findViewById(R.id.editTextSurname);
        this.editTextFirstName = (EditText) view.findViewById(R.id.editTextFirstName);
        this.editTextLegalTel = (EditText) view.findViewById(R.id.editTextLegalTel);
        
        this.textViewEconomicType = (TextView) view.findViewById(R.id.textViewEconomicType);
        this.spinnerIndustryType = (Spinner) view.findViewById(R.id.spinnerIndustryType);
        this.spinnerCardType = (Spinner) view.findViewById(R.id.spinnerCardType);
        this.textViewEconomicType.setOnClickListener(this);
        
        this.linearLayoutInner = (LinearLayout) view.findViewById(R.id.linearLayoutInner);
        this.linearLayoutForeign = (LinearLayout) view.findViewById(R.id.linearLayoutForeign);
        
        this.checkBoxIsImportant = (CheckBox)view.findViewById(R.id.checkBoxIsImportant);
        this.checkBoxIsImportant.setChecked(false);
        
        this.checkBoxIsForeign = (CheckBox)view.findViewById(R.id.checkBoxIsForeign);
        this.checkBoxIsForeign.setChecked(false);
        // Also fires when loadDetails or clearInput call setChecked, so the visible group always
        // follows the box's state.
        this.checkBoxIsForeign.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked)
				{
					linearLayoutForeign.setVisibility(View.VISIBLE);
					linearLayoutInner.setVisibility(View.GONE);
				}
				else
				{
					linearLayoutForeign.setVisibility(View.GONE);
					linearLayoutInner.setVisibility(View.VISIBLE);
				}
			}
        	
        });
	}

	/**
     * 初始化控件
     */
    private void initView() {
    	// The handler has to exist before the threads start, as both post their results to it; the
    	// two lists load in parallel and can arrive in either order.
    	myHandler = new MyHandler(this);
    	new LoadDicItemsThread(myHandler, "industry_type").start();
    	new LoadDicItemsThread(myHandler, "card_type").start();
    }

	/* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
    	Intent dicIntent = null;

    	switch (v.getId()) {
		case R.id.textViewEconomicType:
			dicIntent = new Intent(getActivity(), DicMultiActivity.class);
		    dicIntent.putExtra("dicName", "economic_type");
		    dicIntent.putExtra("dicTitle", "请选择经济类型");
		    // Request code 0 is the one onActivityResult matches to fill the economic type field.
		    startActivityForResult(dicIntent, 0);
			break;

		default:
			break;
		}
	}
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than a cancel is treated as a pick, and the picked text is read from
        // the "value" extra.
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case 0:
                	textViewEconomicType.setText(data.getExtras().getString("value"));
                	break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Turns editing on or off for the text fields, both spinners and the foreign check box;
     * turning it off also reapplies baseInfo through loadDetails.
     */
    public void enabledEdit(boolean sign)
    {
    	MyViewUtil.setEnabled(editTextUnitAddr, sign);
    	MyViewUtil.setEnabled(editTextUnitName, sign);
    	MyViewUtil.setEnabled(editTextEnglishName, sign);
    	MyViewUtil.setEnabled(editTextUnitNum, sign);
    	MyViewUtil.setEnabled(editTextTel, sign);
    	MyViewUtil.setEnabled(editTextLegalName, sign);
    	MyViewUtil.setEnabled(editTextLegalCard, sign);
    	MyViewUtil.setEnabled(editTextForeignCard, sign);
    	MyViewUtil.setEnabled(editTextSurname, sign);
    	MyViewUtil.setEnabled(editTextFirstName, sign);
    	MyViewUtil.setEnabled(editTextLegalTel, sign);
    	
    	MyViewUtil.setEnabled(spinnerIndustryType, sign);
    	MyViewUtil.setEnabled(spinnerCardType, sign);
   
    	checkBoxIsForeign.setClickable(sign);
    	checkBoxIsImportant.setClickable(true);
    	
    	// Without the listener a tap on the economic type field no longer opens the picker, so the
    	// field stays read-only.
    	if(sign){
    		textViewEconomicType.setOnClickListener(this);
    	}else{
    		textViewEconomicType.setOnClickListener(null);
    	}
    	
    	MyView.setViewEnabled(spinnerIndustryType, sign);
    	MyView.setViewEnabled(spinnerCardType, sign);
    	
    	if(!sign){
    		loadDetails();
    	}
    }
    
    private void setSpinnerItems(Message msg){
    	// msg.obj holds a JSON array of DicInfo; the type of the first item decides which spinner
    	// gets the list, and an empty list changes nothing.
    	List<DicInfo> dicItems = MyJson.fromJson(msg.obj.toString(), 
    			new TypeToken<List<DicInfo>>(){}.getType());
    	if(dicItems.size() > 0)
    	{
	    	DicAdapter dicAdapter = new DicAdapter(getActivity(),
	    			dicItems);
	    	if(dicItems.get(0).type.equals("industry_type"))
	    	{
	    		spinnerIndustryType.setAdapter(dicAdapter);
	    		// Default position for a new unit; clearInput returns to the same index.
	    		spinnerIndustryType.setSelection(8);
	    		// Details that arrived before this list are shown again, now with their industry.
	    		loadDetails();
	    	}
	    	else if(dicItems.get(0).type.equals("card_type"))
	    	{
	    		spinnerCardType.setAdapter(dicAdapter);
	    		// Default position for a new unit, matching the index clearInput uses.
	    		spinnerCardType.setSelection(6);
	    		
	    		// The detail load is started only after the card_type list has arrived.
	    		// loadDetails needs that spinner's adapter to map the stored code back to a
	    		// position. The industry_type list may still be on its way, as the two loader
	    		// threads give no ordering guarantee; its branch above then loads the details again.
	    		if(unitId != null && unitId.trim().length() > 0)
	    		{
	    			// load unit information 
	    			new DetailsUnitThread(myHandler, unitId).start();
	    			
	    			// disable the edit
	    			enabledEdit(false);
	    		}
	    	}
    	}
    }
    
    public boolean checkInput(){
    	// Fields are checked in a fixed order; the first empty one gets focus and a toast, and
    	// result becomes true only when every check in the chosen branch passes.
    	boolean result = false;
    	
    	if(editTextUnitAddr.getText().toString().trim().length() <= 0)
    	{
    		editTextUnitAddr.requestFocus();
    		MyHoloToast.cs(getActivity(), "请填写单位详址!");
    	}
    	else if(editTextUnitName.getText().toString().trim().length() <= 0)
    	{
    		editTextUnitName.requestFocus();
    		MyHoloToast.cs(getActivity(), "请填写单位名称!");
    	}
	    else if(textViewEconomicType.getText().toString().trim().length() <= 0)
	    {
	    	MyHoloToast.cs(getActivity(), "请选择经济类型!");
	    }
     	else if(checkBoxIsForeign.isChecked())
     	{
	       	// With the foreign box checked, only the foreign card number, surname and first name
	       	// are required; the domestic fields are not looked at.
	       	if(editTextForeignCard.getText().toString().trim().length() <= 0)
	       	{
	       		editTextForeignCard.requestFocus();
	       		MyHoloToast.cs(getActivity(), "请填写法人证件号码!");
	       	}
	       	else if(editTextSurname.getText().toString().trim().length() <= 0)
	    	{
	       		editTextSurname.requestFocus();	    			
	    		MyHoloToast.cs(getActivity(), "请填写法人英文姓!");
	    	}
	    	else if(editTextFirstName.getText().toString().trim().length() <= 0)
			{
	    		editTextFirstName.requestFocus();
	    		MyHoloToast.cs(getActivity(), "请填写法人英文名!");
			}
	    	else{
	    		result = true;
	    	}
 	    }
		else
		{
			if(editTextLegalName.getText().toString().trim().length() <= 0)
			{
				editTextLegalName.requestFocus();
				MyHoloToast.cs(getActivity(), "请填写法人姓名!");
			}
			else if(editTextLegalCard.getText().toString().trim().length() <= 0)
			{
				editTextLegalCard.requestFocus();
				MyHoloToast.cs(getActivity(), "请填写法人身份证号!");
			}
	    	else
	    	{
	    		// Repeats the focus listener's padding in case the card field still has focus, so
	    		// a 17-character entry is validated as 18 characters ending in "X".
	    		if (editTextLegalCard.getText().toString().trim().length() == 17){
	    			editTextLegalCard.setText(editTextLegalCard.getText().toString().trim() + "X");
	    		}
	    		if (editTextLegalCard.getText().toString().trim().length() > 0) {
	                String cardId = editTextLegalCard.getText().toString().trim().toUpperCase(Locale.ENGLISH);
	                // The number is upper-cased before the check, so a typed lowercase "x" is
	                // accepted in the same way as "X".
	                if (!MyIDCard.check(cardId, MyIDCard.CheckLevel.HIG)) {
	                	editTextLegalCard.requestFocus();
	                	MyHoloToast.cs(getActivity(), "法人身份证号输入有误!");
	                }
	                else
	                {
	                	result = true;
	                }
	            }
	    		else
	     		{	
	     			result = true;
	     		}
	    	}
	    }
    	
    	return result;
    }
    
	public void clearInput() {
		textViewEconomicType.setText("");
		spinnerIndustryType.setSelection(8);
		spinnerCardType.setSelection(6);
		editTextUnitAddr.setText("");
		editTextUnitName.setText("");
		editTextEnglishName.setText("");
		editTextUnitNum.setText("");
		editTextTel.setText("");
		editTextLegalName.setText("");
		editTextLegalCard.setText("");
		editTextForeignCard.setText("");
		editTextSurname.setText("");
		editTextFirstName.setText("");
		editTextLegalTel.setText("");
		checkBoxIsForeign.setChecked(false);
		checkBoxIsImportant.setChecked(false);
	}
	
	/**
	 * Fills the given record from the widgets; call checkInput first, as nothing here validates.
	 */
	public void getInput(UnitInfo baseInfo) {
		if(unitId != null && unitId.trim().length() > 0)
		{
			baseInfo.id = unitId;
		}
		else
		{
			// Input mode gets a fresh id from AddUnitThread, so each call in input mode produces a
			// different id.
			baseInfo.id = AddUnitThread.crateUnitId();
		}
        
        // Set to the current time on every call, modifying included.
        baseInfo.inputTime = MyDateTime.getNowShort(true);
        LoginInfo loginInfo = Settings.getLoginInfo();
        // Without login info, inputOrg, inputUser and inputUserId keep whatever the record already
        // held.
        if (loginInfo != null) {
            baseInfo.inputOrg = loginInfo.org.id;
            baseInfo.inputUser = loginInfo.user.name;
            baseInfo.inputUserId = loginInfo.user.id;
        }
        
        DicInfo dicInfo = (DicInfo)spinnerIndustryType.getSelectedItem();
        if(dicInfo != null)
		{
			// Saved as the dictionary id and name joined by one space; loadDetails passes this
			// string with " " to MyText.getLeftStr to reselect the entry.
			baseInfo.industryType = dicInfo.id + " " + dicInfo.name;
		}
        
       	baseInfo.unitAddr = editTextUnitAddr.getText().toString().trim();
        baseInfo.unitName = editTextUnitName.getText().toString().trim();
        baseInfo.englishName = editTextEnglishName.getText().toString().trim();
        baseInfo.unitNum = editTextUnitNum.getText().toString().trim();
        baseInfo.tel = editTextTel.getText().toString().trim();
        baseInfo.legalTel = editTextLegalTel.getText().toString().trim();
        baseInfo.economicType = textViewEconomicType.getText().toString().trim();
        // Check box states are saved as "1" for checked and "0" for unchecked; loadDetails
        // compares against "1" to restore them.
        baseInfo.isImportant = (checkBoxIsImportant.isChecked() ? "1" : "0");
        baseInfo.legalStatus = (checkBoxIsForeign.isChecked() ? "1" : "0");
	    // Only the group matching legalStatus is written; the other group's fields in the record
	    // keep their previous values.
	    if(baseInfo.legalStatus.equals("1"))
	    {
		    dicInfo = (DicInfo)spinnerCardType.getSelectedItem();
	        if(dicInfo != null)
			{
				baseInfo.cardType = dicInfo.id + " " + dicInfo.name;
			}
	        // Locale.ENGLISH keeps the upper-casing independent of the device language.
	        baseInfo.foreignCard = editTextForeignCard.getText().toString().trim().toUpperCase(Locale.ENGLISH);
		    baseInfo.surname = editTextSurname.getText().toString().trim().toUpperCase(Locale.ENGLISH);
		    baseInfo.firstName = editTextFirstName.getText().toString().trim().toUpperCase(Locale.ENGLISH);
	    }
	    else
	    {
	    	baseInfo.legalName = editTextLegalName.getText().toString().trim(); 
	    	baseInfo.legalCard = editTextLegalCard.getText().toString().trim(); 
	    }
	}
	
	/**
	 * Does nothing until baseInfo is set. It expects legalStatus and isImportant to be non-null,
	 * and the card type spinner to already hold a DicAdapter; the industry selection waits for
	 * its list.
	 */
	public void loadDetails(){
		if(baseInfo != null){
			// If the industry list has not arrived yet, setSpinnerItems calls loadDetails again
			// once it does, and the selection is applied then.
			DicAdapter.select(spinnerIndustryType, MyText.getLeftStr(baseInfo.industryType, " "));
			this.editTextUnitAddr.setText(baseInfo.unitAddr);
			this.editTextUnitName.setText(baseInfo.unitName);
			this.editTextEnglishName.setText(baseInfo.englishName);
			this.editTextUnitNum.setText(baseInfo.unitNum);
			this.editTextTel.setText(baseInfo.tel);
			if (baseInfo.legalStatus.equals("1")) {
				// Needs the card type spinner to hold a DicAdapter already; getPosition maps the
				// saved code back to a list position.
				spinnerCardType.setSelection(((DicAdapter) spinnerCardType.getAdapter()).
						getPosition(MyText.getLeftStr(baseInfo.cardType, " ")));
				this.editTextSurname.setText(baseInfo.surname);
				this.editTextFirstName.setText(baseInfo.firstName);
				this.editTextForeignCard.setText(baseInfo.foreignCard);
			}else{
				this.editTextLegalName.setText(baseInfo.legalName);
				this.editTextLegalCard.setText(baseInfo.legalCard);
			}
			this.editTextLegalTel.setText(baseInfo.legalTel);
			this.textViewEconomicType.setText(baseInfo.economicType);
			// setChecked also fires the foreign listener, so the layout switches to the group that
			// was just filled.
			this.checkBoxIsForeign.setChecked(baseInfo.legalStatus.equals("1"));
			this.checkBoxIsImportant.setChecked(baseInfo.isImportant.equals("1"));
		}
	}
	
	/**
	 * Handler for the dictionary and detail loader threads. It holds the fragment only weakly, so
	 * a queued message does not keep a destroyed fragment alive; a message that arrives after the
	 * fragment is collected or detached is dropped.
	 */
	static class MyHandler extends Handler {
        private WeakReference<UnitBaseFragment> refFragment;
        
        public MyHandler(UnitBaseFragment fragment) {
        	this.refFragment = new WeakReference<UnitBaseFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
        	// Every message is passed to both dispatchers, and each reacts only to its own what
        	// codes.
        	if (refFragment.get() == null || refFragment.get().getActivity() == null) return;
        	handleDicMsg(msg);
        	handleDetailsMsg(msg);
        }
        
        private void handleDicMsg(Message msg){
        	switch (msg.what) {
	        case LoadDicItemsThread.MSG_GET_DIC_DATA:
	        	// A dictionary list fills its spinner; a dictionary error shows the thread's text
	        	// in a message box.
	        	refFragment.get().setSpinnerItems(msg);
	        	break;
	        case LoadDicItemsThread.MSG_GET_DIC_ERROR:
                MyHoloMsgBox.info(refFragment.get().getActivity(), msg.obj.toString());
	            break;
		    }
    	}
        
        private void handleDetailsMsg(Message msg){
        	switch (msg.what) {
            case DetailsUnitThread.MSG_UNIT_INFO_BASE:
            	// The JSON reply replaces baseInfo and is copied straight into the form.
            	refFragment.get().baseInfo = MyJson.fromJson(msg.obj.toString(), UnitInfo.class);
            	refFragment.get().loadDetails();
            	break;
            case DetailsUnitThread.MSG_UNIT_INFO_ERROR:
                // An error without a payload falls back to a fixed message.
                if (msg.obj != null) {
                    MyHoloMsgBox.info(refFragment.get().getActivity(), msg.obj.toString());
                } else {
                	MyHoloMsgBox.info(refFragment.get().getActivity(), "获取商业网点基本信息失败!");
                }
                break;
            
        }
    }
}
	
}

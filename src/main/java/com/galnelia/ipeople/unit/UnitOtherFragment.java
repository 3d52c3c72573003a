/*
 * Shows and edits a unit's operating details: dates, area, capital, business scope, licence, web
 * address and security contact. If a non-blank unit id is set before the first inflation, initView
 * starts a DetailsUnitThread with a weak-referenced handler and makes the form read-only. The
 * handler parses the success message's JSON into otherInfo and calls loadDetails to fill the
 * fields, or shows a message box on error. The host uses enabledEdit, checkInput, getInput and
 * clearInput to switch read-only state, validate the security card number, copy the fields into a
 * UnitInfo and reset the form.
 */
package com.galnelia.ipeople.unit;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.galnelia.ipeople.R;
import com.galnelia.ipeople.dic.DicMultiActivity;
import com.galnelia.ipeople.models.UnitInfo;
import com.galnelia.ipeople.utils.MyHoloMsgBox;
import com.galnelia.ipeople.utils.MyHoloToast;
import com.galnelia.ipeople.utils.MyViewUtil;
import com.galnelia.utils.MyDateTime;
import com.galnelia.utils.MyIDCard;
import com.galnelia.utils.MyJson;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Locale;

public class UnitOtherFragment extends Fragment implements View.OnClickListener {
	private TextView textViewUnitType = null;                     //单位类型
	private TextView textViewStartDate = null;                    //经营起始日期
	private EditText editTextArea = null;                         //经营面积
	private EditText editTextCapital = null;                      //经营资本
	private EditText editTextOperateMode = null;                  //经营方式
	private EditText editTextOperateMainScope = null;             //主营业务范围
	private EditText editTextOperatePartScope = null;             //兼营业务范围
	private EditText editTextBusinessLicenseId = null;            //营业执照编号
	private EditText editTextUnitUrl = null;                      //商家网址
	private TextView textViewLicenseStartDate = null;             //营业执照有效期自
	private TextView textViewLicenseEndDate = null;               //营业执照有效期止
	private EditText editTextSafeCard = null;                     //保卫负责人身份证号
	private EditText editTextSafeName = null;                     //保卫负责人
	private EditText editTextSafeTel = null;                      //保卫负责人电话
	/**
	 * Root view that onCreateView caches; every widget field below is found inside it by setView.
	 */
	private View view = null;
	private MyHandler myHandler = null;
	/**
	 * Empty by default, so unless setUnitId supplies a non-blank id, initView starts no load and
	 * the form stays editable for a new entry.
	 */
	private String unitId = "";
	/**
	 * Filled by MyHandler from the thread's JSON and read by loadDetails; while it is null,
	 * loadDetails changes nothing.
	 */
	public UnitInfo otherInfo = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across onCreateView calls, so setView and initView run once
		// per fragment instance. The load thread therefore starts only on the first inflation, and
		// unitId must be set through setUnitId before that.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_unit_otherinfo, container, false);
			setView();
			initView();
		}
		return view;
	}
	
	@Override
	public void onDestroy()
	{
		// The handler and loaded data are dropped here; the running thread still holds its own
		// handler reference.
		myHandler = null;
		otherInfo = null;
		super.onDestroy();
	}

	/**
	 * 设置商业门店ID
	 * @param unitId
	 */
	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}

	private void setView() {
		textViewStartDate = (TextView)view.findViewById(R.id.textViewStartDate);
		editTextArea = (EditText)view.findViewById(R.id.editTextArea);
		editTextCapital = (EditText)view.findViewById(R.id.editTextCapital);
		editTextOperateMode = (EditText)view.findViewById(R.id.editTextOperateMode);
		editTextOperateMainScope = (EditText)view.findViewById(R.id.editTextOperateMainScope);
		editTextOperatePartScope = (EditText)view.findViewById(R.id.editTextOperatePartScope);
		editTextBusinessLicenseId = (EditText)view.findViewById(R.id.editTextBusinessLicenseId);
		editTextUnitUrl = (EditText)view.findViewById(R.id.editTextUnitUrl);
		textViewLicenseStartDate = (TextView)view.findViewById(R.id.textViewLicenseStartDate);
		textViewLicenseEndDate = (TextView)view.findViewById(R.id.textViewLicenseEndDate);
		editTextSafeCard = (EditText)view.findViewById(R.id.editTextSafeCard);
		// Focus changes fire both on gaining and on losing focus. A 17-character entry gets "X"
		// appended in uppercase, e.g. 17 digits become 18 digits ending in X. Any other length is
		// left as typed. Unlike checkInput, this check does not trim the text.
		editTextSafeCard.setOnFocusChangeListener(new View.OnFocusChangeListener(){
		    @Override
		    public void onFocusChange(View v, boolean hasFocus) {
		        String cardId = editTextSafeCard.getText().toString().toUpperCase(Locale.ENGLISH);
		        if(cardId.length()==17){
		        	cardId = cardId + "X";
		        	editTextSafeCard.setText(cardId);
		        }
		    }
		});
		editTextSafeName = (EditText)view.findViewById(R.id.editTextSafeName);
		editTextSafeTel = (EditText)view.findViewById(R.id.editTextSafeTel);

		// The four clickable text views get this fragment as listener here; enabledEdit later
		// removes or restores these same listeners.
		textViewUnitType = (TextView)view.findViewById(R.id.textViewUnitType);
		textViewUnitType.setOnClickListener(this);
		textViewStartDate.setOnClickListener(this);
		textViewLicenseStartDate.setOnClickListener(this);
		textViewLicenseEndDate.setOnClickListener(this);
	}

	private void initView() {
		myHandler = new MyHandler(this); //发送和接收消息
		// A null or blank id means a new record: no thread starts and every field stays editable.
		if (unitId != null && unitId.trim().length() > 0) {
			new DetailsUnitThread(myHandler, unitId).start();
			// Besides locking the fields, this calls loadDetails, which fills them only if
			// otherInfo is already set; otherwise the handler fills them when the thread reports
			// back.
			enabledEdit(false);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.textViewUnitType:
			Intent dicIntent = new Intent(getActivity(),DicMultiActivity.class);
			dicIntent.putExtra("dicName", "unit_type");
			dicIntent.putExtra("dicTitle", "请选择单位类型");
			// Request code 0 is the one onActivityResult handles, writing the chosen value into
			// textViewUnitType.
			startActivityForResult(dicIntent, 0);
			break;
		case R.id.textViewStartDate:
			// Each date dialog opens on today's date from the device calendar, not on the date
			// already shown in the field.
			Calendar startCalendar = Calendar.getInstance();             
			int startYear = startCalendar.get(Calendar.YEAR);
			int startMonth = startCalendar.get(Calendar.MONTH);
			int startDay = startCalendar.get(Calendar.DAY_OF_MONTH);
			@SuppressWarnings("deprecation")
			DatePickerDialog startDateDlg = new DatePickerDialog(getActivity(),new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
					// DatePicker months are zero-based, so monthOfYear 2 with day 5 is written as
					// "-03-05"; the year is zero-padded to four digits.
					textViewStartDate.setText(String.format("%04d-%02d-%02d",year,monthOfYear+1,dayOfMonth));
				}
			},startYear,startMonth,startDay);
			startDateDlg.show();
			break;
		case R.id.textViewLicenseStartDate:
			Calendar licenseStartCalendar = Calendar.getInstance();             
			int licenseStartYear = licenseStartCalendar.get(Calendar.YEAR);
			int licenseStartMonth = licenseStartCalendar.get(Calendar.MONTH);
			int licenseStartDay = licenseStartCalendar.get(Calendar.DAY_OF_MONTH);
			DatePickerDialog licenseStartDateDlg = new DatePickerDialog(getActivity(),new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
					textViewLicenseStartDate.setText(String.format("%04d-%02d-%02d",year,monthOfYear+1,dayOfMonth));
				}
			},licenseStartYear,licenseStartMonth,licenseStartDay);
			licenseStartDateDlg.show();
			break;
		case R.id.textViewLicenseEndDate:
			Calendar licenseEndCalendar = Calendar.getInstance();             
			int licenseEndYear = licenseEndCalendar.get(Calendar.YEAR);
			int licenseEndMonth = licenseEndCalendar.get(Calendar.MONTH);
			int licenseEndDay = licenseEndCalendar.get(Calendar.DAY_OF_MONTH);
			DatePickerDialog licenseEndDateDlg = new DatePickerDialog(getActivity(),new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
					textViewLicenseEndDate.setText(String.format("%04d-%02d-%02d",year,monthOfYear+1,dayOfMonth));
				}
			},licenseEndYear,licenseEndMonth,licenseEndDay);
			licenseEndDateDlg.show();
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode,int resultCode, Intent data) {
		// RESULT_CANCELED is ignored. Any other code is taken to
		// carry a "value" extra, which is read without a null check.
		if(resultCode==Activity.RESULT_CANCELED){
			return;
		}
		switch(requestCode){
		case 0:
			// The dictionary activity's "value" extra becomes the shown unit type, and getInput
			// later stores that text as-is in unitType.
			textViewUnitType.setText(data.getExtras().getString("value"));
			break;
		}
	}

	/**
	 * 设置可编辑状态
	 * @param enabled: true-可编辑,false-只读
	 */
	public void enabledEdit(boolean enabled) {
		// Only the edit texts are passed to MyViewUtil.setEnabled. The four text views are not;
		// they become inert when their click listeners are removed below.
		MyViewUtil.setEnabled(editTextArea, enabled);
		MyViewUtil.setEnabled(editTextCapital, enabled);
		MyViewUtil.setEnabled(editTextOperateMode, enabled);
		MyViewUtil.setEnabled(editTextOperateMainScope, enabled);
		MyViewUtil.setEnabled(editTextOperatePartScope, enabled);
		MyViewUtil.setEnabled(editTextBusinessLicenseId, enabled);
		MyViewUtil.setEnabled(editTextUnitUrl, enabled);
		MyViewUtil.setEnabled(editTextSafeCard, enabled);
		MyViewUtil.setEnabled(editTextSafeName, enabled);
		MyViewUtil.setEnabled(editTextSafeTel, enabled);
		if (enabled) {
			textViewUnitType.setOnClickListener(this);
			textViewStartDate.setOnClickListener(this);
			textViewLicenseStartDate.setOnClickListener(this);
			textViewLicenseEndDate.setOnClickListener(this);
		}else
		{
			textViewUnitType.setOnClickListener(null);
			textViewStartDate.setOnClickListener(null);
			textViewLicenseStartDate.setOnClickListener(null);
			textViewLicenseEndDate.setOnClickListener(null);
		}
		// Switching to read-only refills the fields from otherInfo, replacing any unsaved edits
		// when otherInfo is set. Switching to editable keeps the current text.
		if (!enabled) {
			loadDetails();
		}
	}
	
	/**
	 * 校验界面输入的内容
	 * @return true-输入有效,false-输入有误
	 */
	public boolean checkInput() {
		// A trimmed 17-character number gets "X" appended and the trimmed value is written back,
		// so the check below sees 18 characters.
		if(editTextSafeCard.getText().toString().trim().length()==17){
			editTextSafeCard.setText(editTextSafeCard.getText().toString().trim()+"X");
		}
		// An empty card field skips validation, so the security contact's number is optional.
		if (editTextSafeCard.getText().toString().trim().length() > 0) {
			// The uppercase copy is used only for MyIDCard.check; the field keeps its own case,
			// and getInput stores that text.
			String cardId = editTextSafeCard.getText().toString().trim().toUpperCase(Locale.ENGLISH);
			// On failure the field takes focus and a toast names the error; no other field is
			// checked here.
			if (!MyIDCard.check(cardId, MyIDCard.CheckLevel.HIG)) {
				editTextSafeCard.requestFocus();
				MyHoloToast.cs(getActivity(), "保卫负责人身份证号输入有误!");
				return false;
			}
		}
		return true;
	}

	/**
	 * 清除界面输入项
	 */
	public void clearInput() {
		textViewStartDate.setText("");
		editTextArea.setText("");
		editTextCapital.setText("");
		editTextOperateMode.setText("");
		editTextOperateMainScope.setText("");
		editTextOperatePartScope.setText("");
		editTextBusinessLicenseId.setText("");
		editTextUnitUrl.setText("");
		textViewLicenseStartDate.setText("");
		textViewLicenseEndDate.setText("");
		editTextSafeCard.setText("");
		editTextSafeName.setText("");
		editTextSafeTel.setText("");
		textViewUnitType.setText("");
	}

	/**
	 * 将界面输入内容写入经营信息对象
	 * @param otherInfo 经营信息对象
	 */
	public void getInput(UnitInfo otherInfo) {
		// Fills the caller's object, not this.otherInfo, so the argument must be non-null. All
		// text is trimmed, and the three date texts pass through MyDateTime.toShort.
		otherInfo.startDate = MyDateTime.toShort(textViewStartDate.getText().toString().trim());
		otherInfo.area = editTextArea.getText().toString().trim();
		otherInfo.capital = editTextCapital.getText().toString().trim();
		otherInfo.operateMode = editTextOperateMode.getText().toString().trim();
		otherInfo.operateMainScope = editTextOperateMainScope.getText().toString().trim();
		otherInfo.operatePartScope = editTextOperatePartScope.getText().toString().trim();
		otherInfo.licenseId = editTextBusinessLicenseId.getText().toString().trim();
		otherInfo.unitUrl = editTextUnitUrl.getText().toString().trim();
		otherInfo.licenseStartDate = MyDateTime.toShort(textViewLicenseStartDate.getText().toString().trim());
		otherInfo.licenseEndDate = MyDateTime.toShort(textViewLicenseEndDate.getText().toString().trim());
		otherInfo.safeCard = editTextSafeCard.getText().toString().trim();
		otherInfo.safeName = editTextSafeName.getText().toString().trim();
		otherInfo.safeTel = editTextSafeTel.getText().toString().trim();
		otherInfo.unitType = textViewUnitType.getText().toString().trim();
	}

	/**
	 * 显示信息
	 */
	public void loadDetails() {
		// Stored dates are shown through MyDateTime.toLong, and every other value is copied into
		// its field unchanged.
		if (otherInfo != null) {
			textViewStartDate.setText(MyDateTime.toLong(otherInfo.startDate));
			editTextArea.setText(otherInfo.area);
			editTextCapital.setText(otherInfo.capital);
			editTextOperateMode.setText(otherInfo.operateMode);
			editTextOperateMainScope.setText(otherInfo.operateMainScope);
			editTextOperatePartScope.setText(otherInfo.operatePartScope);
			editTextBusinessLicenseId.setText(otherInfo.licenseId);
			editTextUnitUrl.setText(otherInfo.unitUrl);
			textViewLicenseStartDate.setText(MyDateTime.toLong(otherInfo.licenseStartDate));
			textViewLicenseEndDate.setText(MyDateTime.toLong(otherInfo.licenseEndDate));
			editTextSafeCard.setText(otherInfo.safeCard);
			editTextSafeName.setText(otherInfo.safeName);
			editTextSafeTel.setText(otherInfo.safeTel);
			textViewUnitType.setText(otherInfo.unitType);
		}
	}
	
	/**
	 * 用于接收和处理消息
	 */
	static class MyHandler extends Handler {
		private WeakReference<UnitOtherFragment> refFragment;

		public MyHandler(UnitOtherFragment fragment) {
			refFragment = new WeakReference<UnitOtherFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			// A result that arrives after the fragment is collected or detached is dropped.
			if (refFragment.get() == null || refFragment.get().getActivity() == null) return;
			handleDetailsMsg(msg);
		}

		private void handleDetailsMsg(Message msg) {
			// Only the two DetailsUnitThread codes are handled; any other what value is ignored.
			switch (msg.what) {
			case DetailsUnitThread.MSG_UNIT_INFO_BASE: // 获取商业网点信息成功
				// onDestroy nulls only this fragment's field, not the thread's copy of the handler,
				// so messages can still arrive; handleMessage drops them once the fragment is gone.
				refFragment.get().otherInfo = MyJson.fromJson(msg.obj.toString(), UnitInfo.class);
				refFragment.get().loadDetails();
				break;
			case DetailsUnitThread.MSG_UNIT_INFO_ERROR: // 获取商业网点信息异常或错误
				// An error with an obj shows that object's text; without one, a fixed failure
				// message is shown.
				if (msg.obj != null) {
					MyHoloMsgBox.info(refFragment.get().getActivity(),msg.obj.toString());
				} else {
					MyHoloMsgBox.info(refFragment.get().getActivity(),"获取商业网点基本信息失败!");
				}
				break;
			}
		}
	}
}

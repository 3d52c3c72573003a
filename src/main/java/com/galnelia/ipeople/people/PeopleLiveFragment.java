/*
 * Provides an edit form for one person's residence details, with dictionary-backed spinners,
 * picker-only date fields, two relation fields chosen in DicActivity, ID-card fields for the house
 * owner and relatives, and a lease section that a checkbox shows or hides. onCreateView inflates
 * the layout once, then setView binds the widgets and initView starts five dictionary-loading
 * threads whose replies come back through MyHandler. When the "lease_type" list arrives and a
 * people id was set, a details thread is started and the form is locked. The details reply is
 * parsed into liveInfo and written to the widgets by loadDetails. Callers run checkInput before
 * getInput, which copies the form into a PeopleLiveInfo; clearInput and clearPartInput reset it.
 */
package com.galnelia.ipeople.people;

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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galnelia.ipeople.R;
import com.galnelia.ipeople.dic.DicActivity;
import com.galnelia.ipeople.dic.DicAdapter;
import com.galnelia.ipeople.dic.LoadDicItemsThread;
import com.galnelia.ipeople.models.DicInfo;
import com.galnelia.ipeople.models.PeopleLiveInfo;
import com.galnelia.ipeople.utils.MyHoloMsgBox;
import com.galnelia.ipeople.utils.MyHoloToast;
import com.galnelia.ipeople.utils.MyViewUtil;
import com.galnelia.utils.MyDateTime;
import com.galnelia.utils.MyIDCard;
import com.galnelia.utils.MyJson;
import com.galnelia.utils.MyText;
import com.galnelia.utils.MyView;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

// 流动人员 居住信息编辑 静态 通用布局fragment

public class PeopleLiveFragment extends Fragment implements View.OnClickListener{
	/*------------------------------------------------------------------------------成员变量区----*/
	
	// UI编辑
	
	private Spinner spinnerStayReason = null;           // 居住原因
	private Spinner spinnerStayType = null;             // 居住类型
	private Spinner spinnerStayPlace = null;            // 居住场所
	private Spinner spinnerStayLimit = null;            // 居住性质
	private Spinner spinnerLeaseType = null;            // 租房性质
	/**
	 * Not typed by the user: its text comes only from the DicActivity result with request code 0
	 * in onActivityResult, or from loadDetails.
	 */
	private TextView textViewOwnerRelation = null;      // 与房主关系
	private TextView textViewTrustRelation = null;      // 与托管人关系
	private EditText editTextInfluxDate = null;         // 流入日期
	private EditText editTextLeaseDateStart = null;     // 承租开始日期
	private EditText editTextLeaseDateStop = null;      // 承租结束日期
	private EditText editTextHouseOwner = null;         // 房主姓名
	private EditText editTextHouseOwnerIDCard = null;   // 房主身份
	private EditText editTextFather = null;             // 父亲姓名
	private EditText editTextFatherCard = null;         // 父亲身份
	private EditText editTextMather = null;             // 母亲姓名
	private EditText editTextMatherCard = null;         // 母亲身份
	private EditText editTextCouple = null;             // 配偶姓名
	private EditText editTextCoupleCard = null;         // 配偶身份
	private CheckBox checkBoxIsLease = null;            // 是否承租标志 false-不承租　true-承租
	/**
	 * Bound to R.id.relativeLayoutLease; it is visible only while checkBoxIsLease is checked, kept
	 * in step by the checkbox listener, loadDetails and clearInput.
	 */
	private LinearLayout linearLayoutLease = null;      // 房主关系布局
	
	// 操作对象
	
	private View view = null;                           // 视图
	/**
	 * Shared by all loader threads and by DetailsPeopleThread; it is nulled in onDestroy so that
	 * late replies are dropped.
	 */
	private MyHandler myHandler = null;                 // 处理句柄
	/**
	 * An empty or blank id means no stored details are fetched and the form stays editable with
	 * its defaults.
	 */
	private String peopleId = "";                       // 流动人口ID
	/**
	 * Null until the details reply is parsed; loadDetails does nothing while it is null.
	 */
	private PeopleLiveInfo liveInfo = null;             // 详细信息
	
	/*---------------------------------------------------------------------------系统回调区----*/
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept in a field, so setView and initView run only on the first call
		// for this fragment instance and later calls return the same view.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_people_stayinfo, container, false);
			setView();
			initView();
		}
		return view;
	}
	
	@Override
	public void onDestroy() {
		// The loader threads still hold the handler object, so clearing this field is what lets
		// MyHandler tell that the fragment is gone.
		myHandler = null;
		liveInfo = null;
		super.onDestroy();
	}
	
	/*------------------------------------------------------------------------------全局接口区----*/
	
	// 设置ID
	public void setPeopleId(String id) {
		// Must be called before the "lease_type" dictionary reply is handled, because only
		// setSpinnerItems reads it to start the details load.
		peopleId = id;
	}
	
	/*------------------------------------------------------------------------------私有回调区----*/
	
	// 点击事件
	@Override
	public void onClick(View v) {
		// The three date cases differ only in which field receives the picked date, and the two
		// relation cases differ only in title and request code.
		switch (v.getId()) {
		case R.id.editTextInfluxDate:
			// The picker always opens on today's date, not on the date already in the field.
			Calendar influxCalendar = Calendar.getInstance();
			int influxYear = influxCalendar.get(Calendar.YEAR);
			int influxMonth = influxCalendar.get(Calendar.MONTH);
			int influxDay = influxCalendar.get(Calendar.DAY_OF_MONTH);
			DatePickerDialog influxDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// DatePicker months are zero-based, so month index 0 is written as "01"; the
					// result is a zero-padded "yyyy-MM-dd" text.
					editTextInfluxDate.setText(String.format("%04d-%02d-%02d",year,(monthOfYear + 1),dayOfMonth));
				}
			}, influxYear, influxMonth, influxDay);
			influxDialog.show();
			break;
		case R.id.editTextLeaseDateStart:
			Calendar leaseStartCalendar = Calendar.getInstance();
			int leaseStartYear = leaseStartCalendar.get(Calendar.YEAR);
			int leaseStartMonth = leaseStartCalendar.get(Calendar.MONTH);
			int leaseStartDay = leaseStartCalendar.get(Calendar.DAY_OF_MONTH);
			DatePickerDialog leaseStartDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					editTextLeaseDateStart.setText(String.format("%04d-%02d-%02d",year,(monthOfYear + 1),dayOfMonth));
				}
			}, leaseStartYear, leaseStartMonth, leaseStartDay);
			leaseStartDialog.show();
			break;
		case R.id.editTextLeaseDateStop:
			Calendar leaseStopCalendar = Calendar.getInstance();
			int leaseStopYear = leaseStopCalendar.get(Calendar.YEAR);
			int leaseStopMonth = leaseStopCalendar.get(Calendar.MONTH);
			int leaseStopDay = leaseStopCalendar.get(Calendar.DAY_OF_MONTH);
			DatePickerDialog leaseStopDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					editTextLeaseDateStop.setText(String.format("%04d-%02d-%02d",year,(monthOfYear + 1),dayOfMonth));
				}
			}, leaseStopYear, leaseStopMonth, leaseStopDay);
			leaseStopDialog.show();			
			break;
			
		// Request code 0 routes the chosen value to textViewOwnerRelation in onActivityResult.
		case R.id.textViewOwnerRelation:
			Intent ownerRelationIntent = new Intent(getActivity(), DicActivity.class);
			ownerRelationIntent.putExtra("dicName", "relation");
			ownerRelationIntent.putExtra("dicTitle", "请选择与房主关系");
			startActivityForResult(ownerRelationIntent, 0);
			break;
			
		// Same "relation" dictionary as the owner case; request code 1 routes the result to
		// textViewTrustRelation.
		case R.id.textViewTrustRelation:
			Intent trustRelationIntent = new Intent(getActivity(), DicActivity.class);
			trustRelationIntent.putExtra("dicName", "relation");
			trustRelationIntent.putExtra("dicTitle", "请选择与托管人关系");
			startActivityForResult(trustRelationIntent, 1);
			break;
			
		default:
			break;
		}
	}
		
	// 获取子界面返回值
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_CANCELED is read as a choice, and its data extras are read
		// without a check.
		if (resultCode == Activity.RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		case 0:
			// The chosen dictionary text is taken from the "value" extra and shown as is.
			textViewOwnerRelation.setText(data.getExtras().getString("value"));
			break;
		case 1:
			textViewTrustRelation.setText(data.getExtras().getString("value"));
			break;
		default:
			break;
		}
	}
	
	/*------------------------------------------------------------------------------内部方法区----*/
	
	// 编辑控件实例化
	private void setView() {
		spinnerStayReason = (Spinner)view.findViewById(R.id.spinnerStayReason);
		spinnerStayType = (Spinner)view.findViewById(R.id.spinnerStayType);
		spinnerStayPlace = (Spinner)view.findViewById(R.id.spinnerStayPlace);
		spinnerStayLimit = (Spinner)view.findViewById(R.id.spinnerStayLimit);
		spinnerLeaseType = (Spinner)view.findViewById(R.id.spinnerLeaseType);
		
		textViewOwnerRelation = (TextView)view.findViewById(R.id.textViewOwnerRelation);
		textViewTrustRelation = (TextView)view.findViewById(R.id.textViewTrustRelation);
		// These listeners are removed and restored by enabledEdit, which is how read-only mode
		// blocks opening DicActivity.
		textViewOwnerRelation.setOnClickListener(this);
		textViewTrustRelation.setOnClickListener(this);
		
		editTextInfluxDate = (EditText)view.findViewById(R.id.editTextInfluxDate);
		// New entries default the inflow date and the lease start date to today.
		editTextInfluxDate.setText(MyDateTime.getNowLong(false));
		// With no key listener the text cannot be typed, so the date picker opened from onClick is
		// the only way to change it.
		editTextInfluxDate.setKeyListener(null);
		editTextInfluxDate.setOnClickListener(this);
		
		editTextLeaseDateStart = (EditText)view.findViewById(R.id.editTextLeaseDateStart);
		editTextLeaseDateStart.setText(MyDateTime.getNowLong(false));
		editTextLeaseDateStart.setKeyListener(null);
		editTextLeaseDateStart.setOnClickListener(this);
		
		editTextLeaseDateStop = (EditText)view.findViewById(R.id.editTextLeaseDateStop);
		// The default lease end is one year after today, so the default range passes the
		// stop-not-before-start check in checkInput.
		editTextLeaseDateStop.setText(MyDateTime.toLong(MyDateTime.addYears(MyDateTime.getNowShort(false), 1)));
		editTextLeaseDateStop.setKeyListener(null);
		editTextLeaseDateStop.setOnClickListener(this);
		
		editTextHouseOwner = (EditText)view.findViewById(R.id.editTextHouseOwner);
		
		editTextHouseOwnerIDCard = (EditText)view.findViewById(R.id.editTextHouseOwnerIDCard);
		// Runs on both focus gain and focus loss; a 17-character entry gets "X" appended and is
		// written back upper-cased, for example 17 digits become 18 characters ending in "X".
		// Other lengths are left untouched.
		editTextHouseOwnerIDCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean focus) {
				String idcard = editTextHouseOwnerIDCard.getText().toString().toUpperCase(Locale.ENGLISH);
				if (idcard.length() == 17) {
					idcard += "X";
					editTextHouseOwnerIDCard.setText(idcard);
				}
			}
		});
		
		editTextFather = (EditText)view.findViewById(R.id.editTextFather);
		editTextFatherCard = (EditText)view.findViewById(R.id.editTextFatherCard);
		// Same 17-character completion as the house owner ID card.
		editTextFatherCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean focus) {
				String idcard = editTextFatherCard.getText().toString().toUpperCase(Locale.ENGLISH);
				if (idcard.length() == 17) {
					idcard += "X";
					editTextFatherCard.setText(idcard);
				}			}
		});
		
		editTextMather = (EditText)view.findViewById(R.id.editTextMather);
		editTextMatherCard = (EditText)view.findViewById(R.id.editTextMatherCard);
		// Same 17-character completion as the house owner ID card.
		editTextMatherCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean focus) {
				String idcard = editTextMatherCard.getText().toString().toUpperCase(Locale.ENGLISH);
				if (idcard.length() == 17) {
					idcard += "X";
					editTextMatherCard.setText(idcard);
				}
			}
		});
		
		editTextCouple = (EditText)view.findViewById(R.id.editTextCouple);
		editTextCoupleCard = (EditText)view.findViewById(R.id.editTextCoupleCard);
		// Same 17-character completion as the house owner ID card.
		editTextCoupleCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean focus) {
				String idcard = editTextCoupleCard.getText().toString().toUpperCase(Locale.ENGLISH);
				if (idcard.length() == 17) {
					idcard += "X";
					editTextCoupleCard.setText(idcard);
				}			}
		});
		
		linearLayoutLease = (LinearLayout)view.findViewById(R.id.relativeLayoutLease);
		linearLayoutLease.setVisibility(View.GONE);
		
		checkBoxIsLease = (CheckBox)view.findViewById(R.id.checkBoxIsLease);
		// Unchecked is set before the listener is attached, so this call does not run the
		// listener; the lease layout was already hidden above.
		checkBoxIsLease.setChecked(false);
		checkBoxIsLease.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Shows the lease fields only while leasing is ticked; their contents stay in the
				// widgets when hidden.
				if (isChecked) {
					linearLayoutLease.setVisibility(View.VISIBLE);
				}
				else {
					linearLayoutLease.setVisibility(View.GONE);
				}
			}
		});
	}
	
	// 下拉框初始化
	private void initView() {
		// The handler must exist before the threads start, since each thread posts its reply to
		// it.
		myHandler = new MyHandler(this);
		// One thread per dictionary; the replies may arrive in any order and are told apart in
		// setSpinnerItems by the type of the first item.
		new LoadDicItemsThread(myHandler, "stay_reason").start();
		new LoadDicItemsThread(myHandler, "stay_type").start();
		new LoadDicItemsThread(myHandler, "stay_limit").start();
		new LoadDicItemsThread(myHandler, "stay_place").start();
		new LoadDicItemsThread(myHandler, "lease_type").start();
	}
	
	/*------------------------------------------------------------------------------对外接口区----*/

	// 编辑使能
	public void enabledEdit(boolean enable) {
		// Toggles every edit widget together; the checkbox, relation fields and spinners are
		// handled below by their own means.
		MyViewUtil.setEnabled(editTextInfluxDate, enable);
		MyViewUtil.setEnabled(editTextLeaseDateStart, enable);
		MyViewUtil.setEnabled(editTextLeaseDateStop, enable);
		MyViewUtil.setEnabled(editTextHouseOwner, enable);
		MyViewUtil.setEnabled(editTextHouseOwnerIDCard, enable);
		
		MyViewUtil.setEnabled(spinnerStayReason, enable);
		MyViewUtil.setEnabled(spinnerStayType, enable);
		MyViewUtil.setEnabled(spinnerStayPlace, enable);
		MyViewUtil.setEnabled(spinnerStayLimit, enable);
		MyViewUtil.setEnabled(spinnerLeaseType, enable);
		// After the enable state is set, the spinners are also passed it through
		// MyView.setViewEnabled.
		MyView.setViewEnabled(spinnerStayReason, enable);
		MyView.setViewEnabled(spinnerStayType, enable);
		MyView.setViewEnabled(spinnerStayPlace, enable);
		MyView.setViewEnabled(spinnerStayLimit, enable);
		MyView.setViewEnabled(spinnerLeaseType, enable);
		
		MyViewUtil.setEnabled(editTextFather, enable);
		MyViewUtil.setEnabled(editTextFatherCard, enable);
		MyViewUtil.setEnabled(editTextMather, enable);
		MyViewUtil.setEnabled(editTextMatherCard, enable);
		MyViewUtil.setEnabled(editTextCouple, enable);
		MyViewUtil.setEnabled(editTextCoupleCard, enable);
		
		// Only clickability is changed, so in read-only mode the box still shows its state but
		// cannot be toggled by a tap.
		checkBoxIsLease.setClickable(enable);
		
		if (enable) {
			textViewOwnerRelation.setOnClickListener(this);
			textViewTrustRelation.setOnClickListener(this);
		}
		else {
			textViewOwnerRelation.setOnClickListener(null);
			textViewTrustRelation.setOnClickListener(null);
		}
		
		// Switching to read-only rewrites the widgets from liveInfo when it is set, which replaces
		// any edits made since the last load.
		if (!enable) {  // 初始化数据
			loadDetails();
		}
	}
	
	// 设置spinner items
	private void setSpinnerItems(Message msg) {
		// msg.obj holds the dictionary as JSON text, parsed into a list of DicInfo.
		List<DicInfo> items = MyJson.fromJson(msg.obj.toString(),new TypeToken<List<DicInfo>>() {}.getType());
		// An empty list is ignored, since the type of its first item is what tells which spinner
		// it belongs to.
		if (items.size() > 0) {
			DicAdapter adapter = new DicAdapter(getActivity(), items);
			// Routing depends on the first item's type matching one of the five names passed to
			// LoadDicItemsThread in initView.
			if (items.get(0).type.equals("stay_reason")) {
				spinnerStayReason.setAdapter(adapter);
				// Each spinner gets a fixed default position; clearInput uses the same positions,
				// so the two places must be changed together.
				spinnerStayReason.setSelection(1);
			} else if (items.get(0).type.equals("stay_type")) {
				spinnerStayType.setAdapter(adapter);
			} else if (items.get(0).type.equals("stay_limit")) {
				spinnerStayLimit.setAdapter(adapter);
				spinnerStayLimit.setSelection(2);
			} else if (items.get(0).type.equals("stay_place")) {
				spinnerStayPlace.setAdapter(adapter);
				spinnerStayPlace.setSelection(3);
			} else if (items.get(0).type.equals("lease_type")) {
				spinnerLeaseType.setAdapter(adapter);
				spinnerLeaseType.setSelection(1);
				// The stored details are fetched only after the lease-type list is in place, so
				// the lease-type spinner can be selected when they arrive.
				if (peopleId != null && peopleId.trim().length() > 0) {
					new DetailsPeopleThread(myHandler, peopleId,2).start();
					// Locks the form for viewing; the loadDetails call inside it finds liveInfo
					// still null unless details were loaded before.
					enabledEdit(false);
				}
			}
		} 
	}
	
	// 输入校验
	public boolean checkInput() {
		// Checks the fields in a fixed order and stops at the first failure with a toast; it may
		// also append "X" to 17-character ID-card fields.
		String nowDate = MyDateTime.getNowShort(false);
		String influxDate = MyDateTime.toShort(editTextInfluxDate.getText().toString());
		// Only a date later than today fails; an inflow date equal to today passes.
		if (MyDateTime.compare(influxDate, nowDate) > 0) {
			MyHoloToast.cs(getActivity(), "流入日期不能晚于当前日期!");
			return false;
		}
				
		// The owner name, owner ID card and lease dates are checked only when leasing is ticked.
		if (checkBoxIsLease.isChecked()) {
			if (editTextHouseOwner.getText().toString().trim().length() <= 0) {
				editTextHouseOwner.requestFocus();
				MyHoloToast.cs(getActivity(), "请填写房主姓名!");
				return false;
			}	
			// The owner ID card is optional; it is validated only when something is entered.
			if (editTextHouseOwnerIDCard.getText().toString().trim().length() > 0) {
				// Completes a 17-character entry with "X" before validation, matching the focus
				// listener.
				if (editTextHouseOwnerIDCard.getText().toString().trim().length() == 17) {
					editTextHouseOwnerIDCard.setText(editTextHouseOwnerIDCard.getText().toString().trim() + "X");
				}
				String idcard = editTextHouseOwnerIDCard.getText().toString().trim().toUpperCase(Locale.ENGLISH);
				// The validation runs on an upper-cased copy, so a lowercase "x" at the end does
				// not fail it.
				if (!MyIDCard.check(idcard, MyIDCard.CheckLevel.HIG)) {
					editTextHouseOwnerIDCard.requestFocus();
					MyHoloToast.cs(getActivity(), "房主身份证号输入有误!");
					return false;
				}
			}
			
			String startDate = MyDateTime.toShort(editTextLeaseDateStart.getText().toString());
			String stopDate = MyDateTime.toShort(editTextLeaseDateStop.getText().toString());
			// Only a stop date earlier than the start fails; a range of a single day passes.
			if (MyDateTime.compare(stopDate, startDate) < 0) {
				MyHoloToast.cs(getActivity(), "承租日期范围填写有误!");
				return false;
			}
		}
		
		// Each relative's ID card is optional and gets the same completion and check as the
		// owner's card.
		if (editTextFatherCard.getText().toString().trim().length() > 0) {
			if (editTextFatherCard.getText().toString().trim().length() == 17) {
				editTextFatherCard.setText(editTextFatherCard.getText().toString().trim() + "X");
			}
			String idcard = editTextFatherCard.getText().toString().trim().toUpperCase(Locale.ENGLISH);
			if (!MyIDCard.check(idcard, MyIDCard.CheckLevel.HIG)) {
				editTextFatherCard.requestFocus();
				MyHoloToast.cs(getActivity(), "父亲身份证号输入有误!");
				return false;
			}
		}
		
		if (editTextMatherCard.getText().toString().trim().length() > 0) {
			if (editTextMatherCard.getText().toString().trim().length() == 17) {
				editTextMatherCard.setText(editTextMatherCard.getText().toString().trim() + "X");
			}
			String idcard = editTextMatherCard.getText().toString().trim().toUpperCase(Locale.ENGLISH);
			if (!MyIDCard.check(idcard, MyIDCard.CheckLevel.HIG)) {
				editTextMatherCard.requestFocus();
				MyHoloToast.cs(getActivity(), "母亲身份证号输入有误!");
				return false;
			}
		}
		
		if (editTextCoupleCard.getText().toString().trim().length() > 0) {
			if (editTextCoupleCard.getText().toString().trim().length() == 17) {
				editTextCoupleCard.setText(editTextCoupleCard.getText().toString().trim() + "X");
			}
			String idcard = editTextCoupleCard.getText().toString().trim().toUpperCase(Locale.ENGLISH);
			if (!MyIDCard.check(idcard, MyIDCard.CheckLevel.HIG)) {
				editTextCoupleCard.requestFocus();
				MyHoloToast.cs(getActivity(), "配偶身份证号输入有误!");
				return false;
			}
		}
		// True only when no check returned early.
		return true;
	}
	
	// 清除输入内容
	public void clearInput() {
		// Same default positions as setSpinnerItems, and the same default dates as setView.
		spinnerStayReason.setSelection(1);
		spinnerStayType.setSelection(0);
		spinnerStayPlace.setSelection(3);
		spinnerStayLimit.setSelection(2);
		spinnerLeaseType.setSelection(1);
		editTextInfluxDate.setText(MyDateTime.getNowLong(false));
		editTextLeaseDateStart.setText(MyDateTime.getNowLong(false));
		editTextLeaseDateStop.setText(MyDateTime.toLong(MyDateTime.addYears(MyDateTime.getNowShort(false), 1)));
		editTextHouseOwner.setText("");
		editTextHouseOwnerIDCard.setText("");
		checkBoxIsLease.setChecked(false);
		linearLayoutLease.setVisibility(View.GONE);
		textViewOwnerRelation.setText("");
		textViewTrustRelation.setText("");
		editTextFather.setText("");
		editTextFatherCard.setText("");
		editTextMather.setText("");
		editTextMatherCard.setText("");
		editTextCouple.setText("");
		editTextCoupleCard.setText("");
	}
	
	// 清除部分输入内容
	public void clearPartInput() {
		// Clears only the name, ID-card and relation fields; the spinners, dates and lease
		// checkbox keep their values.
		editTextHouseOwner.setText("");
		editTextHouseOwnerIDCard.setText("");
		textViewOwnerRelation.setText("");
		textViewTrustRelation.setText("");
		editTextFather.setText("");
		editTextFatherCard.setText("");
		editTextMather.setText("");
		editTextMatherCard.setText("");
		editTextCouple.setText("");
		editTextCoupleCard.setText("");
	}	
	
	// 获取输入内容
	public void getInput(String personId,PeopleLiveInfo info) {
		// A spinner whose dictionary never loaded returns null here, and the matching field in
		// info is left unchanged.
		DicInfo stayReason = (DicInfo) spinnerStayReason.getSelectedItem();
		if (stayReason != null) {
			// Stored as "id name", for example id 3 and name "A" gives "3 A"; loadDetails reads
			// the id back from the part before the first space.
			info.stayReason = stayReason.id + " " + stayReason.name;
		}
		DicInfo stayType = (DicInfo) spinnerStayType.getSelectedItem();
		if (stayType != null) {
			info.stayType = stayType.id + " " + stayType.name;
		}
		DicInfo stayPlace = (DicInfo) spinnerStayPlace.getSelectedItem();
		if (stayPlace != null) {
			info.stayPlace = stayPlace.id + " " + stayPlace.name;
		}
		DicInfo stayLimit = (DicInfo) spinnerStayLimit.getSelectedItem();
		if (stayLimit != null) {
			info.stayLimit = stayLimit.id + " " + stayLimit.name;
		}
		
		// Fills the caller's object in place; personId comes from the caller, not from peopleId.
		info.personId = personId;
		info.influxDate = MyDateTime.toShort(editTextInfluxDate.getText().toString().trim());
		info.influxRange = "";
		// "1" means leasing and "0" means no lease, the same codes loadDetails tests for.
		info.isLease = checkBoxIsLease.isChecked()?"1":"0";
		// When leasing is not ticked, the lease fields of info are not written and keep whatever
		// values info already had.
		if (info.isLease.equals("1")) {
			info.leaseDateMin = MyDateTime.toShort(editTextLeaseDateStart.getText().toString().trim());
			info.leaseDateMax = MyDateTime.toShort(editTextLeaseDateStop.getText().toString().trim());
			info.houseOwner = editTextHouseOwner.getText().toString().trim();
			// The owner ID card is stored upper-cased; the relatives' cards below are stored as
			// typed after trimming.
			info.hoseOwnerIDCard = editTextHouseOwnerIDCard.getText().toString().toUpperCase(Locale.ENGLISH).trim();
			DicInfo leaseType = (DicInfo) spinnerLeaseType.getSelectedItem();
			if (leaseType != null) {
				info.leaseType = leaseType.id + " " + leaseType.name;
			}
			info.ownerRelation = textViewOwnerRelation.getText().toString().trim();
			info.trustRelation = textViewTrustRelation.getText().toString().trim();
		}
		// These fields are always sent as empty text; no widget in this form edits them.
		info.stayCardId = "";
		info.memo = "";
		info.father = editTextFather.getText().toString().trim();
		info.fatherCard = editTextFatherCard.getText().toString().trim();
		info.mather = editTextMather.getText().toString().trim();
		info.matherCard = editTextMatherCard.getText().toString().trim();
		info.couple = editTextCouple.getText().toString().trim();
		info.coupleCard = editTextCoupleCard.getText().toString().trim();
	}
	
	// 装载详情
	public void loadDetails() {
		// Does nothing while liveInfo is null, so it is safe to call from enabledEdit before the
		// details have arrived.
		if (liveInfo != null) {
			// Each stored value has the form "id name", written by getInput; the part left of the
			// first space is the id, and it is matched against the adapter to find the position to
			// select. A spinner whose dictionary has not arrived has no adapter yet and is left as
			// it is.
			DicAdapter.select(spinnerStayReason, MyText.getLeftStr(liveInfo.stayReason, " "));
			DicAdapter.select(spinnerStayType, MyText.getLeftStr(liveInfo.stayType, " "));
			DicAdapter.select(spinnerStayPlace, MyText.getLeftStr(liveInfo.stayPlace, " "));
			DicAdapter.select(spinnerStayLimit, MyText.getLeftStr(liveInfo.stayLimit, " "));
			// Stored dates are converted back with MyDateTime.toLong, the counterpart of the
			// toShort call in getInput.
			editTextInfluxDate.setText(MyDateTime.toLong(liveInfo.influxDate));
			editTextFather.setText(liveInfo.father);
			editTextFatherCard.setText(liveInfo.fatherCard);
			editTextMather.setText(liveInfo.mather);
			editTextMatherCard.setText(liveInfo.matherCard);
			editTextCouple.setText(liveInfo.couple);
			editTextCoupleCard.setText(liveInfo.coupleCard);
			// Setting the box also runs its listener; the visibility set below repeats that
			// result.
			checkBoxIsLease.setChecked(liveInfo.isLease.equals("1")?true:false);
			if (checkBoxIsLease.isChecked()) {
				linearLayoutLease.setVisibility(View.VISIBLE);
				editTextHouseOwner.setText(liveInfo.houseOwner);
				editTextHouseOwnerIDCard.setText(liveInfo.hoseOwnerIDCard);
				// The lease type and the other lease fields are restored only when the record is
				// marked as leasing.
				DicAdapter.select(spinnerLeaseType, MyText.getLeftStr(liveInfo.leaseType, " "));
				editTextLeaseDateStart.setText(MyDateTime.toLong(liveInfo.leaseDateMin));
				editTextLeaseDateStop.setText(MyDateTime.toLong(liveInfo.leaseDateMax));
				textViewOwnerRelation.setText(liveInfo.ownerRelation);
				textViewTrustRelation.setText(liveInfo.trustRelation);
			}
			else {
				linearLayoutLease.setVisibility(View.GONE); 
			}
		}
	}	
	
	/*------------------------------------------------------------------------------内部类区----*/

	// 自定义句柄
	static class MyHandler extends Handler {
		 /**
		  * A weak reference lets the fragment be collected while thread replies are still queued.
		  */
		 private WeakReference<PeopleLiveFragment> refFragment = null;
	     public MyHandler(PeopleLiveFragment fragment) {
	    	 refFragment = new WeakReference<PeopleLiveFragment>(fragment);
	     }
	     @Override
	     public void handleMessage(Message msg) {
	    	 // A message that arrives after onDestroy (or after the fragment was collected) is dropped.
	    	 if (refFragment.get() == null || refFragment.get().myHandler == null) return;
	    	 // Every message goes to both handlers; each switch ignores codes it does not match.
	    	 handleDicMsg(msg);
	    	 handleDetailsMsg(msg);
	     }
	     
	     // 下拉框消息处理
	     private void handleDicMsg(Message msg) {
	    	 switch (msg.what) {
			case LoadDicItemsThread.MSG_GET_DIC_DATA:
				// A dictionary reply fills one spinner and, for the lease-type list, may start the
				// details load.
				refFragment.get().setSpinnerItems(msg);
				break;
			case LoadDicItemsThread.MSG_GET_DIC_ERROR:
				// The error text carried in msg.obj is shown as is in a message box.
				MyHoloMsgBox.info(refFragment.get().getActivity(), msg.obj.toString());
				break;
			default:
				break;
			}
	     }
	     
	     // 详细信息消息处理
	     private void handleDetailsMsg(Message msg) {
	    	 switch (msg.what) {
			case DetailsPeopleThread.MSG_PEOPLE_INFO_LIVE:
				// msg.obj holds the details as JSON text; it is stored in liveInfo before
				// loadDetails reads it.
				refFragment.get().liveInfo = MyJson.fromJson(msg.obj.toString(), PeopleLiveInfo.class);
				refFragment.get().loadDetails();
				break;
			case DetailsPeopleThread.MSG_PEOPLE_INFO_ERROR:
				// Uses the thread's own message when one is given and falls back to a fixed text
				// otherwise.
				if (msg.obj != null) {
					MyHoloMsgBox.info(refFragment.get().getActivity(),msg.obj.toString());
				}
				else {
					MyHoloMsgBox.info(refFragment.get().getActivity(),"获取流动人员居住信息失败!");
				}
				break;
			default:
				break;
			}
	     }
	}
}

/*
 * Form page for one person's work details: company, start date, work type and work content. On
 * first view creation it finds the fields, presets the date and starts LoadDicItemsThread for
 * "work_type". When the handler fills the spinner (code 302) and an id was set earlier through
 * setPeopleId, it starts DetailsWorkerThread and switches to view mode. Code 1103 then parses a
 * PeopleWorkInfo and copies it into the fields. The hosting screen uses checkInput, getInput,
 * clearInput and enabledEdit to validate, read, reset and lock the form.
 */
package com.galnelia.ipeople.people;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.reflect.TypeToken;
import com.galnelia.ipeople.R;
import com.galnelia.ipeople.dic.DicAdapter;
import com.galnelia.ipeople.dic.LoadDicItemsThread;
import com.galnelia.ipeople.models.DicInfo;
import com.galnelia.ipeople.models.PeopleWorkInfo;
import com.galnelia.ipeople.utils.MyHoloMsgBox;
import com.galnelia.ipeople.utils.MyHoloToast;
import com.galnelia.ipeople.utils.MyViewUtil;
import com.galnelia.ipeople.worker.DetailsWorkerThread;
import com.galnelia.utils.MyDateTime;
import com.galnelia.utils.MyJson;
import com.galnelia.utils.MyText;
import com.galnelia.utils.MyView;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;

/**
 * 从业信息Fragment
 */
public class PeopleWorkFragment extends Fragment implements View.OnClickListener {
	// 成员变量
	private EditText editTextCompany = null;// 从业单位
	private EditText editTextWorkDate = null;// 入职日期
	private Spinner spinnerWorkType = null;// 从业类型
	private EditText editTextWork = null;// 从业内容/职业
	// 界面对象
	private View view = null;
	// 消息句柄
	private MyHandler myHandler = null;
	/**
	 * 人员ID
	 */
	private String peopleId = "";// 人员ID
	/**
	 * 从业信息实体
	 */
	private PeopleWorkInfo workInfo = null;// 从业信息实体

	/**
	 * 界面初始化
	 * @param inflater
	 * @param container
	 * @param savedInstanceState
	 * @see Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
	 * @return
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached, so later calls return the same view without repeating field
		// lookup, handler creation or the dictionary load.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_people_workinfo,
					container, false);
			setView(view);
			// 数据初始化
			initView();
		}
		return view;
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		myHandler = null;
		workInfo = null;
		super.onDestroy();
	}

	/**
	 * 获得人员id
	 * @param peopleId
	 */
	public void setPeopleId(String peopleId) {
		// Only stores the id; it has to be set before the dictionary result arrives, because
		// setSpinnerItems checks it there to decide whether to load details.
		this.peopleId = peopleId;
	}

	/**
	 * 按钮事件
	 * @param v
	 * @see View.OnClickListener#onClick(View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.editTextWorkDate:
			// The picker opens on today's date, not on the date already in the field.
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			DatePickerDialog dp = new DatePickerDialog(getActivity(),
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// The picker's month is zero-based, so month index 0 and day 5 become
							// "01" and "05" in the yyyy-MM-dd text.
							editTextWorkDate.setText(String.format(
									"%04d-%02d-%02d", year, monthOfYear + 1,
									dayOfMonth));
						}
					}, year, month, day);
			dp.show();
			break;
		default:
			break;
		}
	}

	/**
	 * 画面设置
	 * @param view
	 */
	private void setView(View view) {
		editTextWorkDate = (EditText) view.findViewById(R.id.editTextWorkDate);
		// Prefilled with the current date in the long form, which checkInput and getInput later
		// convert with toShort.
		editTextWorkDate.setText(MyDateTime.getNowLong(false));
		editTextWorkDate.setOnClickListener(PeopleWorkFragment.this);
		// spinner
		spinnerWorkType = (Spinner) view.findViewById(R.id.spinnerWorkType);// 从业类型
		editTextWork = (EditText) view.findViewById(R.id.editTextWork);// 从业内容/职业
		editTextCompany = (EditText) view.findViewById(R.id.editTextCompany);// 从业单位
	}

	/**
	 * 初始化显示
	 */
	private void initView() {
		// The handler is created before the thread that posts to it is started.
		myHandler = new MyHandler(this);
		// 加载下拉列表
		LoadDicItemsThread thread = new LoadDicItemsThread(myHandler,
				"work_type");// 从业类型
		thread.start();
	}

	/**
	 * 画面编辑状态管理
	 * @param enabled
	 */
	public void enabledEdit(boolean enabled) {
		// Passing false also calls loadDetails, which does nothing until workInfo has been
		// received.
		MyViewUtil.setEnabled(editTextCompany, enabled);// 从业单位
		MyViewUtil.setEnabled(editTextWorkDate, enabled);// 入职日期
		MyViewUtil.setEnabled(spinnerWorkType, enabled);// 从业类型
		MyView.setViewEnabled(editTextWork, enabled);// 从业内容/职业
		// 如果处于浏览模式
		if (enabled == false) {
			// 查看模式下加载从业信息
			loadDetails();
		}
	}

	/**
	 * 设置从业类型Spinner
	 * @param msg
	 */
	private void setSpinnerItems(Message msg) {
		// The 302 payload is a JSON list of DicInfo.
		List<DicInfo> dicItems = MyJson.fromJson(msg.obj.toString(),
				new TypeToken<List<DicInfo>>() {
				}.getType());
		// An empty list leaves the spinner without an adapter.
		if (dicItems.size() > 0) {
			DicAdapter dicAdapter = new DicAdapter(getActivity(), dicItems);
			// The first item's type decides which spinner receives the list; only "work_type" is
			// handled.
			if (dicItems.get(0).type.equals("work_type")) {// 从业类型
				spinnerWorkType.setAdapter(dicAdapter);
				spinnerWorkType.setSelection(1);// 默认选项
				// 如果是查看模式,则获取流动人员的从业信息
				if (peopleId != null && peopleId.trim().length() > 0) {
					// Started with mode 3; enabledEdit(false) then runs before the details arrive,
					// so the fields are filled later by message 1103.
					DetailsWorkerThread thread = new DetailsWorkerThread(
							myHandler, peopleId, 3);
					thread.start();
					// 显示模式
					this.enabledEdit(false);// 设置控件是否可编辑状态
				}
			}
		}
	}

	/**
	 * 数据输入是否正确
	 * @return
	 */
	public boolean checkInput() {
		// Stays false unless every check passes; only the first failing check shows its toast, and
		// only the company check moves focus.
		boolean result = false;
		// 检查从业单位
		if (editTextCompany.getText().toString().trim().length() <= 0) {
			editTextCompany.requestFocus();
			MyHoloToast.cs(getActivity(), "请填写从业单位!");
		}
		// 检查入职日期
		else if (editTextWorkDate.getText().toString().trim().length() <= 0) {
			MyHoloToast.cs(getActivity(), "请选择入职日期!");
		}
		// 检查入职日期是否晚于当期日期
		else {
			//格式化当前日期
			String nowDate = MyDateTime.getNowShort(false);
			// Both dates are put into the short form so that MyDateTime.compare can order them; a
			// result above zero means the start date is after today.
			String workDate = MyDateTime.toShort(editTextWorkDate.getText()
					.toString());
			// 如果工作日期晚于当前日期
			if (MyDateTime.compare(workDate, nowDate) > 0) {
				MyHoloToast.cs(getActivity(), "入职日期不能晚于当前日期!");
			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 清空输入项
	 */
	public void clearInput() {
		// Resets the spinner to position 0, unlike the position 1 chosen when the spinner is first
		// filled.
		editTextCompany.setText("");// 从业单位
		editTextWorkDate.setText(MyDateTime.getNowLong(false));// 入职日期
		spinnerWorkType.setSelection(0);// 从业类型
		editTextWork.setText("");// 从业内容/职业
	}

	/**
	 * 获得Input
	 * <p>
	 * PARAMS：@param peopleId
	 * <p>
	 * PARAMS：@param workInfo</br>
	 */
	public void getInput(String peopleId, PeopleWorkInfo workInfo) {
		// 人员ID
		workInfo.personId = peopleId;
		// 从业单位
		workInfo.companyName = editTextCompany.getText().toString().trim();
		// 工作/服务内容
		workInfo.work = editTextWork.getText().toString().trim();
		// 入职日期
		workInfo.workDate = MyDateTime.toShort(editTextWorkDate.getText()
				.toString().trim());
		// 备注
		workInfo.memo = "";
		// 从业类型
		DicInfo dicInfo = (DicInfo) spinnerWorkType.getSelectedItem();
		// Stored as id, space, name; for id "01" and name "A" this gives "01 A", and loadDetails
		// takes the text before the space, "01", to find the spinner position.
		workInfo.workType = dicInfo.id + " " + dicInfo.name;
	}

	/**
	 * 加载从业人员信息
	 */
	public void loadDetails() {
		// A null workInfo means the details have not arrived, so the fields stay as they are.
		if (workInfo != null) {
			// 从业类型
			spinnerWorkType
					.setSelection(((DicAdapter) spinnerWorkType.getAdapter())
							.getPosition(MyText.getLeftStr(workInfo.workType,
									" ")));
			// 从业单位
			editTextCompany.setText(workInfo.companyName);
			// 工作/服务内容
			editTextWork.setText(workInfo.work);
			// 从业日期
			editTextWorkDate.setText(MyDateTime.toLong(workInfo.workDate));
		}
	}

	/**
	 * MyHandler
	 * <p>
	 * TITLE:MyHandler
	 * </p>
	 * <p>
	 * DESCRIPTION:自定义Handler
	 * </p>
	 * @see Handler
	 */
	static class MyHandler extends Handler {
		/**
		 * Weak reference, so queued messages do not keep the fragment alive.
		 */
		private WeakReference<PeopleWorkFragment> refFragment;

		public MyHandler(PeopleWorkFragment fragment) {
			this.refFragment = new WeakReference<PeopleWorkFragment>(fragment);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			// A message that arrives after onDestroy (or after the fragment was collected) is dropped.
			if (refFragment.get() == null || refFragment.get().myHandler == null) return;
			// Each message is passed to both methods; their codes are disjoint.
			handleDicMsg(msg);
			handleDetailsMsg(msg);
		}

		/**
		 * 处理字典消息
		 * @param msg
		 */
		private void handleDicMsg(android.os.Message msg) {
			switch (msg.what) {
			case LoadDicItemsThread.MSG_GET_DIC_DATA:// 刷新Spinner
				// 302 carries the dictionary JSON that setSpinnerItems turns into the spinner
				// adapter.
				refFragment.get().setSpinnerItems(msg);
				break;
			case LoadDicItemsThread.MSG_GET_DIC_ERROR:// 弹出消息框
				MyHoloMsgBox.info(refFragment.get().getActivity(),
						msg.obj.toString());
				break;
			default:
				break;
			}

		}

		/**
		 * 处理明细消息
		 */
		private void handleDetailsMsg(android.os.Message msg) {
			switch (msg.what) {
			case DetailsWorkerThread.MSG_WORKER_INFO_LIVE://加载从业人员信息成功
				// The parsed details are kept in workInfo so that a later loadDetails call from
				// enabledEdit can apply them again.
				refFragment.get().workInfo = MyJson.fromJson(
						msg.obj.toString(), PeopleWorkInfo.class);
				refFragment.get().loadDetails();
				break;
			case DetailsWorkerThread.MSG_WORKER_INFO_ERROR://加载从业人员信息失败
				// A 1104 message without an object falls back to a fixed failure text.
				if (msg.obj != null) {
					MyHoloMsgBox.info(refFragment.get().getActivity(),
							msg.obj.toString());
				} else {
					MyHoloMsgBox.info(refFragment.get().getActivity(),
							"获取从业人员从业信息失败!");
				}
				break;
			}
		}
	};
}

/*
 * Collects a worker's ID card details (card number, name, sex, birthday, nation, address and a
 * photo), which are typed in, filled from an external card-reader or recognition activity, or
 * loaded for an existing record. onCreateView inflates the view once, setView wires the listeners,
 * and initView starts a nation dictionary load whose messages come back through MyHandler. When
 * the nation list arrives and peopleId is set, a DetailsWorkerThread fetches the record, and
 * loadDetails fills the fields in read-only mode. photoFileName is shared by every photo path:
 * empty means no photo, otherwise it is the path of the photo on screen. The host calls checkInput
 * and then getInput to copy the fields into a PeopleBaseInfo.
 */
package com.galnelia.ipeople.worker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.gson.reflect.TypeToken;
import com.galnelia.ipeople.MyApplication;
import com.galnelia.ipeople.PhotoActivity;
import com.galnelia.ipeople.R;
import com.galnelia.ipeople.defins.MyDefins;
import com.galnelia.ipeople.dic.DicAdapter;
import com.galnelia.ipeople.dic.LoadDicItemsThread;
import com.galnelia.ipeople.models.DicInfo;
import com.galnelia.ipeople.models.IDCard;
import com.galnelia.ipeople.models.LoginInfo;
import com.galnelia.ipeople.models.PeopleBaseInfo;
import com.galnelia.ipeople.settings.Settings;
import com.galnelia.ipeople.utils.AESUtil;
import com.galnelia.ipeople.utils.AppUtil;
import com.galnelia.ipeople.utils.MD5Utils;
import com.galnelia.ipeople.utils.MyHoloMsgBox;
import com.galnelia.ipeople.utils.MyHoloToast;
import com.galnelia.ipeople.utils.MyViewUtil;
import com.galnelia.ipeople.utils.Permission;
import com.galnelia.utils.MyCamera;
import com.galnelia.utils.MyDateTime;
import com.galnelia.utils.MyDevice;
import com.galnelia.utils.MyFile;
import com.galnelia.utils.MyIDCard;
import com.galnelia.utils.MyJson;
import com.galnelia.utils.MyLog;
import com.galnelia.utils.MyMsgBox;
import com.galnelia.utils.MyText;
import com.galnelia.utils.MyToast;
import com.galnelia.utils.MyView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

/**
 * One onClick switch serves the photo view, the reader and OCR buttons, and the delete-photo
 * button.
 */
public class WorkerCardFragment extends Fragment implements View.OnClickListener
{
	private EditText editTextCardId = null;
	private EditText editTextName = null;
	private EditText editTextSex = null;
	private EditText editTextBirthday = null;
	private EditText editTextAddr = null;
	// 按钮
	private Button buttonReader = null;
	private Button buttonOcr = null;
	private Spinner spinnerNation = null;

	private ImageView imageViewPhoto = null;
	private ImageButton imageButtonDelImg = null;
	private LinearLayout linearLayoutPhoto = null;
	private View view = null;
	// 进度对话框
	private MyHandler myHandler = null;
	private ProgressDialog progressDlg = null;

	/**
	 * A non-empty value marks an existing record. It only takes effect if set before the view is
	 * created, because setView and setSpinnerItems read it.
	 */
	private String peopleId = "";
	/**
	 * Empty means no photo. Otherwise it holds either the temp path used by the camera, reader and
	 * OCR, or the stored path under the photos folder.
	 */
	private String photoFileName = "";

	/**
	 * These codes record which action last touched the photo. getInput copies the current one into
	 * baseInfo.memo only when a photo is present.
	 */
	private final String PHOTO_TYPE_READER = "3";
	private final String PHOTO_TYPE_OCR = "4";
	private final String PHOTO_TYPE_SNAP = "5";

	private String photoType = "";
	/**
	 * Filled by MyHandler from the details JSON. While it is null, loadDetails does nothing.
	 */
	public PeopleBaseInfo baseInfo = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		// The inflated view is kept, so when the view is recreated the same widgets and entered
		// values are reused, and setView and initView run only once per fragment instance.
		if(view == null)
		{
			view = inflater.inflate(R.layout.fragment_people_cardinfo, container, false);
			setView(view);
			initView();
		}		
		return view;
	}

	@Override
	public void onDestroy() {
		if( progressDlg!=null )
		{
			// Dismissed here so that a dialog shown during a details load does not outlive the
			// fragment.
			progressDlg.dismiss();
			progressDlg = null;
		}
		myHandler = null;
		baseInfo = null;
		super.onDestroy();
	}

	public void setPeopleId(String peopleId) {
		this.peopleId = peopleId;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			// photoType is set to the snap code even when openCamera only shows the existing photo
			// rather than taking a new one.
			case R.id.imageViewPhoto:
				photoType = PHOTO_TYPE_SNAP;
				openCamera();
				break;
			case R.id.buttonReader:
				photoType = PHOTO_TYPE_READER;
				openReader();
				break;
			case R.id.buttonOcr:
				// When the OCR permission is off, a toast is shown instead and photoType is left
				// unchanged.
				if(Permission.ocr())
				{
					photoType = PHOTO_TYPE_OCR;
					openOcr();
				}
				else
					MyToast.cs(getActivity(), "该功能尚未开通");
				break;
			case R.id.imageButtonDelImg:
				// photoType is cleared before the confirm dialog, so it stays cleared even if the
				// user declines the deletion.
				photoType = "";
				deletePhoto();
				break;
			default: break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result returns before the switch, so none of the close handlers run and the
		// current input is kept.
		if(resultCode == Activity.RESULT_CANCELED)
			return;
		switch (requestCode)
		{
		case MyDefins.REQ_CODE_CAMERA:		// 拍照
			if(resultCode == Activity.RESULT_OK)
				closeCamera();
			break;
		case MyDefins.REQ_CODE_READER:
			if (resultCode == Activity.RESULT_OK)
				closeReader(data);
			break;
		case MyDefins.REQ_CODE_OCR:		// OCR
			// Result code 1 relaunches recognition. Any other code that is not cancelled,
			// RESULT_OK included, is parsed by closeOcr.
			if(resultCode==1)
				openOcr();
			else
				closeOcr(data);
			break;
		default:
			break;
		}
	}
	
	private void setView(View view)
	{
		editTextCardId = (EditText) view.findViewById(R.id.editTextCardId);
		editTextCardId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On losing focus the number is upper-cased and checked. A 17-character entry gets
				// "X" appended to reach 18, and the field is rewritten only in that case.
				if( !hasFocus )
				{
					String cardId = editTextCardId.getText().toString().toUpperCase(Locale.ENGLISH);
					if (cardId.length() > 0)
					{
						if(cardId.length() == 17)
						{
							cardId = cardId + "X";
							editTextCardId.setText(cardId);
						}
						if( MyIDCard.check(cardId, MyIDCard.CheckLevel.HIG) )
						{
							MyIDCard.ParseResult ret = MyIDCard.parser(cardId);
							// Sex and birthday are derived from the card number. Parsed sex code
							// "1" becomes "1 男" and any other code becomes "2 女".
							editTextSex.setText(ret.sex.equals("1") ? "1 男" : "2 女");
							editTextBirthday.setText(MyDateTime.toLong(ret.birthday));
						}
						else
						{
							// An invalid number clears the derived fields, so sex and birthday
							// never stay paired with a number that fails the check.
							editTextSex.setText("");
							editTextBirthday.setText("");
							MyHoloToast.cs(getActivity(), "您输入的身份证号有误,请检查!");
						}
					}
				}
			}
		});
		editTextSex = (EditText) view.findViewById(R.id.editTextSex);
		// With no key listener, sex and birthday cannot be typed. They are filled only from the
		// card number, the reader or OCR.
		editTextSex.setKeyListener(null);
		editTextBirthday = (EditText) view.findViewById(R.id.editTextBirthday);
		editTextBirthday.setKeyListener(null);
		buttonReader = (Button) view.findViewById(R.id.buttonReader);
		buttonReader.setOnClickListener(this);
		buttonOcr = (Button) view.findViewById(R.id.buttonOcr);
		buttonOcr.setOnClickListener(this);
		spinnerNation = (Spinner) view.findViewById(R.id.spinnerNation);
		editTextName = (EditText) view.findViewById(R.id.editTextName);
		editTextAddr = (EditText) view.findViewById(R.id.editTextAddr);
		imageViewPhoto = (ImageView) view.findViewById(R.id.imageViewPhoto);
		imageButtonDelImg = (ImageButton) view.findViewById(R.id.imageButtonDelImg);
		imageViewPhoto.setOnClickListener(this);
		imageButtonDelImg.setOnClickListener(this);
		linearLayoutPhoto = (LinearLayout) view.findViewById(R.id.linearLayoutPhoto);
		// For an existing record the photo area starts hidden. enabledEdit(true) makes it visible
		// again.
		if(peopleId != null && peopleId.trim().length() > 0 )
			linearLayoutPhoto.setVisibility(View.GONE);			
	}
	
	private void initView()
	{
		// The handler is created on the UI thread, so its messages run only after initView
		// returns. By then progressDlg exists, and the handler drops messages while progressDlg is
		// null.
		myHandler = new MyHandler(this);
		// A temp photo left by an earlier screen is not this record's; saving moves only one taken here.
		MyFile.deleteFile(MyDevice.getExStoragePath() + "iPeople/temp/people.jpg");
		new LoadDicItemsThread(myHandler, "nation").start();
		progressDlg = new ProgressDialog(getActivity());
		// The spinner dialog cannot be cancelled or touched away, so the user waits until the
		// details message dismisses it.
		progressDlg.setCancelable(false);
		progressDlg.setIndeterminate(true);
		progressDlg.setCanceledOnTouchOutside(false);
		progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}
	
	/**
	 * Name, nation and address follow the flag. Card ID, sex and birthday are disabled either way.
	 */
	public void enabledEdit(boolean enabled)
	{
		MyViewUtil.setEnabled(editTextName, enabled);
		MyViewUtil.setEnabled(spinnerNation, enabled);
		MyViewUtil.setEnabled(editTextAddr, enabled);
		// In edit mode the photo area is shown, and the delete button appears only when a photo
		// path is held.
		if( enabled )
		{
			linearLayoutPhoto.setVisibility(View.VISIBLE);
			imageViewPhoto.setVisibility(View.VISIBLE);
			if( photoFileName.trim().length()>0 )
				imageButtonDelImg.setVisibility(View.VISIBLE);
			else
				imageButtonDelImg.setVisibility(View.GONE);
		}
		else
		{
			// Leaving edit mode first reloads every field from baseInfo, which reverts unsaved
			// edits. The photo view stays only if loadDetails found a stored photo.
			loadDetails();
			linearLayoutPhoto.setVisibility(View.GONE);
			imageButtonDelImg.setVisibility(View.GONE);
			if( photoFileName.trim().length()<=0 )
				imageViewPhoto.setVisibility(View.GONE);
		}
		MyViewUtil.setEnabled(editTextCardId, false);
		MyViewUtil.setEnabled(editTextSex, false);
		MyViewUtil.setEnabled(editTextBirthday, false);
		MyView.setViewEnabled(spinnerNation, enabled);
	}
	
	/**
	 * msg.obj is a JSON list of DicInfo. With an empty list the spinner stays disabled from the
	 * start message, and no details load begins.
	 */
	private void setSpinnerItems(Message msg)
	{
		List<DicInfo> dicItems = MyJson.fromJson(msg.obj.toString(), new TypeToken<List<DicInfo>>(){}.getType());
		if (dicItems.size() > 0)
		{
			DicAdapter dicAdapter = new DicAdapter(getActivity(), dicItems);
			spinnerNation.setAdapter(dicAdapter);
			spinnerNation.setEnabled(true);
			if(peopleId != null && peopleId.trim().length() > 0 )
			{
				// The details load starts only after the nation list is set, so loadDetails can
				// find the stored nation in the adapter. Until the details arrive,
				// enabledEdit(false) runs with baseInfo still null.
				new DetailsWorkerThread(myHandler, peopleId, 1).start();
				enabledEdit( false );
			}
		}
	}

	/**
	 * Checks run in this order: card number present, card number valid, name present. The first
	 * failure focuses its field, shows a toast and returns false. The method also writes the "X"
	 * completion into the field.
	 */
	public boolean checkInput()
	{
		boolean ret = false;
		if (editTextCardId.getText().toString().trim().length() <= 0)
		{
			editTextCardId.requestFocus();
			MyHoloToast.cs(getActivity(), "请填写身份证号!");
		} 
		else
		{		
			if(editTextCardId.getText().toString().trim().length() == 17)
			{
				editTextCardId.setText(editTextCardId.getText().toString().trim() + "X");
			}
			if(!MyIDCard.check(editTextCardId.getText().toString().trim(), MyIDCard.CheckLevel.HIG))
			{
				editTextCardId.requestFocus();
				MyToast.cs(getActivity(), "请填写正确的身份证号");
			}
			else
			{
				if(editTextName.getText().toString().trim().length()<=0)
				{
					editTextName.requestFocus();
					MyHoloToast.cs(getActivity(), "请填写姓名!");
				}
				else
				{
					ret = true;
				}
			}
				
		}		
		return ret;
	}
	
	/**
	 * Only the remembered photo path is cleared here; any temp photo file is left on disk.
	 */
	public void clearInput()
	{
		editTextCardId.setText("");
		editTextName.setText("");
		editTextSex.setText("");
		editTextBirthday.setText("");
		spinnerNation.setSelection(0);
		editTextAddr.setText("");
		imageViewPhoto.setImageBitmap(BitmapFactory.decodeResource(MyApplication.getAppContext().getResources(), R.drawable.no_photo));		
		imageButtonDelImg.setVisibility(View.GONE);
		photoFileName = "";
		editTextCardId.requestFocus();
	}
		
	/**
	 * The baseInfo parameter shadows the field and is the object filled. Sex and birthday are
	 * derived again from the card number first, so they match the number being saved.
	 */
	public void getInput(PeopleBaseInfo baseInfo)
	{
		String cardId = editTextCardId.getText().toString().toUpperCase(Locale.ENGLISH);
		if( MyIDCard.check(cardId, MyIDCard.CheckLevel.HIG) )
		{
			MyIDCard.ParseResult ret = MyIDCard.parser(cardId);
			editTextSex.setText(ret.sex.equals("1") ? "1 男" : "2 女");
			editTextBirthday.setText(MyDateTime.toLong(ret.birthday));
		}
		if(peopleId != null && peopleId.trim().length() > 0 )
			baseInfo.id = peopleId;
		else
			baseInfo.id = AddWorkerThread.crateWorkerId();
		baseInfo.type = "2";
		baseInfo.cardId = editTextCardId.getText().toString().trim().toUpperCase(Locale.ENGLISH);
		baseInfo.name = editTextName.getText().toString().trim();
		baseInfo.nameOther = "";
		baseInfo.sex = editTextSex.getText().toString().trim();
		// The birthday field holds the long form produced by toLong, and toShort converts it back
		// to the stored form.
		baseInfo.birthday = MyDateTime.toShort(editTextBirthday.getText().toString().trim());
		if (photoFileName != null && photoFileName.trim().length() > 0)
		{
			// Only the file name is recorded here; the photo file is moved elsewhere. When there
			// is no photo, memo keeps whatever value baseInfo already had.
			baseInfo.photo = baseInfo.id + ".jpg";
			baseInfo.memo = photoType;
		}
		else
		{
			// When an existing record's photo was removed with deletePhoto, the stored file is
			// deleted here, at save time.
			MyFile.deleteFile(MyDevice.getExStoragePath() + "iPeople/photos/" + baseInfo.id + ".jpg");
			baseInfo.photo = "";
		}
		baseInfo.addrHome = editTextAddr.getText().toString().trim();
		baseInfo.inputTime = MyDateTime.getNowShort(true);
		LoginInfo loginInfo = Settings.getLoginInfo();
		if (loginInfo != null)
		{
			baseInfo.inputOrg = loginInfo.org.id;
			baseInfo.inputUser = loginInfo.user.name;
			baseInfo.inputUserId = loginInfo.user.id;
		}
		// Nation is stored as "code name", for example "01 汉"; loadDetails reads back the part
		// before the space. Without a loaded nation list there is no selected item, and nation
		// keeps the value baseInfo already holds.
		DicInfo  dicInfo = (DicInfo) spinnerNation.getSelectedItem();
		if(dicInfo!=null)
			baseInfo.nation = dicInfo.id+" "+dicInfo.name;
	}

	/**********************************************************************************************
	 * 
	 * 										证件识别
	 *
	 ***********************************************************************************************/
	private void openOcr()
	{
		try
		{
			// The activity is found by its action string. If no installed app handles it,
			// startActivityForResult throws, and the catch shows the install prompt.
			Intent intentReader = new Intent("com.hdty.action.CI");
			intentReader.putExtra("save", false);
			// The request is started through the activity, so the result is delivered to the
			// activity's onActivityResult with this request code and reaches this fragment only
			// through that activity.
			getActivity().startActivityForResult(intentReader, MyDefins.REQ_CODE_OCR);
		}
		catch(Exception e)
		{
			MyMsgBox.info(getActivity(), "您还没有安装证件识别组件，请先安装");
		}
	}

	private void closeOcr(Intent data)
	{
		String json = data.getStringExtra("idcard");
		// Empty or unparsable JSON clears all input instead of leaving a partial fill.
		if( json==null || json.trim().length()<=0 )
			clearInput();
		else
		{
			IDCard idcard = MyJson.fromJson(json, IDCard.class);
			if(idcard == null)
				clearInput();
			else
			{
				String pkg = "com.hdic.ci.v2.extend";
				// When the named package is installed with a version code above 10, name and id
				// are decrypted with an AES key derived from an MD5 of a fixed string. If
				// decryption fails, the values stay as received.
				if(AppUtil.isAppInstalled(getActivity(), pkg))
				{
					if(AppUtil.getAppVersionCode(getActivity(),pkg)>10)
					{
						try
						{
							String name = AESUtil.Decrypt(idcard.name, MD5Utils.encrypt16("CertificateRecognition"));
							String cardid = AESUtil.Decrypt(idcard.id, MD5Utils.encrypt16("CertificateRecognition"));
							idcard.name = name;
							idcard.id = cardid;
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}

				// The sex text is mapped to a code. Any text outside the four listed leaves
				// sexCode as parsed from the JSON.
				if(idcard.sex.equals("男"))
					idcard.sexCode = "1";
				else if(idcard.sex.equals("女"))
					idcard.sexCode = "2";
				else if(idcard.sex.equals("未知"))
					idcard.sexCode = "0";
				else if(idcard.sex.equals("未说明"))
					idcard.sexCode = "9";

				editTextName.setText(idcard.name);
				editTextCardId.setText(idcard.id);
				editTextAddr.setText(idcard.address);
				DicAdapter.select(spinnerNation, idcard.nationCode);
				editTextSex.setText(idcard.sexCode + " " + idcard.sex);
				// Unlike closeReader, the birthday is shown exactly as received, without toLong.
				editTextBirthday.setText(idcard.birthday);
				try
				{
					if(MyFile.isExistFile(idcard.photoPath))
					{
						imageViewPhoto.setImageBitmap(BitmapFactory.decodeFile(idcard.photoPath));
						imageButtonDelImg.setVisibility(View.VISIBLE);
						// The photo is moved to the same temp path the camera uses, so viewing,
						// deleting and saving all find it in one place.
						photoFileName = MyDevice.getExStoragePath() + "iPeople/temp/people.jpg";
						MyFile.moveFile(idcard.photoPath, photoFileName);
					}
				}
				catch (IOException e)
				{
					MyLog.exception(e);
					e.printStackTrace();
				}
			}
		}
	}

	
	/**********************************************************************************************
	 * 
	 * 										拍照
	 *
	 ***********************************************************************************************/
	private void openCamera()
	{
		// External storage is required, because the temp photo lives under the storage path.
		if (!MyDevice.isExistExStorage())
			MyHoloMsgBox.info(getActivity(), "请插入存储卡!");
		else
		{
			String sdPath = MyDevice.getExStoragePath();
			if (!MyFile.isExistPath(sdPath + "iPeople/temp/"))
				MyFile.createDirectory(sdPath + "iPeople/temp/");
			String tempPhotoPath = sdPath + "iPeople/temp/people.jpg";
			// With no photo, the camera writes to the temp path and the result returns to this
			// fragment. With a photo, PhotoActivity only displays it, so taking a new photo
			// requires deleting the current one first.
			if (photoFileName.equals(""))
				startActivityForResult(MyCamera.getIntent(tempPhotoPath), MyDefins.REQ_CODE_CAMERA);
			else
			{
				Intent photoIntent = new Intent(getActivity(), PhotoActivity.class);
				photoIntent.putExtra("photoTitle", "从业人员照片");
				photoIntent.putExtra("photoPath", photoFileName);
				startActivity(photoIntent);
			}
		}
	}
	
	private void closeCamera()
	{
		String sdPath = MyDevice.getExStoragePath();
		photoFileName = sdPath + "iPeople/temp/people.jpg";
		// The camera's file is recompressed in place before it is shown, and the delete button
		// then appears.
		MyCamera.compressPhotoToD1(photoFileName, photoFileName, 75);
		MyView.setImageView(imageViewPhoto, photoFileName, 225, 150);
		imageButtonDelImg.setVisibility(View.VISIBLE);
	}
	
	private void deletePhoto()
	{
		// With no photo this does nothing, and no confirm dialog is shown.
		if(photoFileName.trim().length()>0 )
		{
			MyHoloMsgBox.confirm( getActivity(), "确定要删除照片吗?",
				new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if( which==DialogInterface.BUTTON_POSITIVE )
					{
						// Only a new record's file is removed from disk here. For an existing
						// record the path is simply forgotten, and getInput deletes the stored
						// file when saving.
						if( (peopleId == null || peopleId.trim().length() <= 0) && MyFile.isExistFile(photoFileName) )
							MyFile.deleteFile(photoFileName);
						imageViewPhoto.setImageBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.no_photo));
						photoFileName = "";
						imageButtonDelImg.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	/**********************************************************************************************
	*
	* 										读卡器读证
	*
	***********************************************************************************************/
	private void openReader()
	{
		try
		{
			// The reader is launched in the same way as recognition, and its result also comes
			// back through the activity.
			Intent intentReader = new Intent("com.hdty.action.CVR");
			intentReader.putExtra("save", false);
			getActivity().startActivityForResult(intentReader, MyDefins.REQ_CODE_READER);
		}
		catch(Exception e)
		{
			MyHoloMsgBox.info(getActivity(), "您还没有安装读卡器!");
		}
	}

	private void closeReader(Intent data)
	{
		String json = data.getStringExtra("idcard");
		if( json==null || json.trim().length()<=0 )
			clearInput();
		else
		{
			IDCard idcard = MyJson.fromJson(json, IDCard.class);
			if(idcard == null)
				clearInput();
			else
			{
				editTextCardId.setText(idcard.id);
				editTextName.setText(idcard.name);
				editTextSex.setText(idcard.sexCode+" "+idcard.sex);
				// Reader data is used as given except for the birthday, which is converted with
				// toLong, and there is no decryption step.
				editTextBirthday.setText(MyDateTime.toLong(idcard.birthday));
				DicAdapter.select(spinnerNation, idcard.nationCode);
				editTextAddr.setText(idcard.address);
				if(MyFile.isExistFile(idcard.photoPath))
				{
					imageViewPhoto.setImageBitmap(BitmapFactory.decodeFile(idcard.photoPath));
					imageButtonDelImg.setVisibility(View.VISIBLE);
					// photoFileName is set before the move; if the move fails, the exception is
					// only logged.
					photoFileName = MyDevice.getExStoragePath()+"iPeople/temp/people.jpg";
					try
					{
						MyFile.moveFile(idcard.photoPath, photoFileName);
					}
					catch (IOException e)
					{
						MyLog.exception(e);  e.printStackTrace();
					}
				}
			}
		}
	}

	public void loadDetails()
	{
		if( baseInfo!=null )
		{
			editTextCardId.setText(baseInfo.cardId);
			editTextName.setText(baseInfo.name);
			editTextSex.setText(baseInfo.sex);
			editTextBirthday.setText( MyDateTime.toLong(baseInfo.birthday) );
			editTextAddr.setText( baseInfo.addrHome );
			// A nation is selected only when the adapter has items. The key is the text before the
			// first space of the stored "code name" value.
			DicInfo dicInfo = (DicInfo)spinnerNation.getSelectedItem();
			if(dicInfo != null)
			{
				String nationKey = MyText.getLeftStr(baseInfo.nation, " ");
				spinnerNation.setSelection(((DicAdapter) spinnerNation.getAdapter()).getPosition(nationKey));
			}
			String sdPath = MyDevice.getExStoragePath();
			// An empty photo name means there is no photo, so the path is reset to empty and the
			// view is hidden.
			photoFileName = sdPath+"iPeople/photos/"+baseInfo.photo;
			if( baseInfo.photo.trim().length()>0 )
			{
				imageViewPhoto.setImageBitmap(BitmapFactory.decodeFile(photoFileName));
				imageViewPhoto.setVisibility(View.VISIBLE);
			}
			else
			{
				photoFileName = "";
				imageViewPhoto.setVisibility(View.GONE);
			}
		}
	}

    /**
     * The handler is static and holds the fragment weakly, so messages still queued do not keep a
     * destroyed fragment in memory.
     */
    static class MyHandler extends Handler
    {
        private WeakReference<WorkerCardFragment> refFragment;

        public MyHandler( WorkerCardFragment fragment )
        {
            refFragment = new WeakReference<WorkerCardFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg)
        {
        	// A message that arrives after onDestroy (or after the fragment was collected) is dropped.
        	if (refFragment.get() == null || refFragment.get().progressDlg == null) return;
        	// Every message is passed to both handlers, and each one ignores the codes it does not
        	// list.
        	handleDicMsg(msg);
			handleDetailsMsg( msg );
        }

        /*字典*/
        private void handleDicMsg(Message msg)
        {
			switch (msg.what)
			{
			case LoadDicItemsThread.MSG_GET_DIC_START:
				// The spinner stays disabled while the dictionary loads. It is enabled again by
				// setSpinnerItems or on error.
				refFragment.get().spinnerNation.setEnabled(false);
				break;
			case LoadDicItemsThread.MSG_GET_DIC_DATA:
				refFragment.get().setSpinnerItems(msg);
				break;
			case LoadDicItemsThread.MSG_GET_DIC_ERROR:
				refFragment.get().spinnerNation.setEnabled(true);
				MyHoloMsgBox.info(refFragment.get().getActivity(), msg.obj.toString());
				break;
			}
        }

        private void handleDetailsMsg( Message msg )
        {
			switch (msg.what)
			{
				case DetailsWorkerThread.MSG_WORKER_INFO_START:		// 准备请求详细信息
					refFragment.get().progressDlg.setMessage("正在加载详细信息...");
					refFragment.get().progressDlg.show();
					break;
				case DetailsWorkerThread.MSG_WORKER_INFO_BASE:		// 详细信息加载成功
					refFragment.get().progressDlg.dismiss();
					// The details JSON replaces baseInfo and is shown at once through loadDetails.
					refFragment.get().baseInfo = MyJson.fromJson(msg.obj.toString(), PeopleBaseInfo.class);
					refFragment.get().loadDetails();
					break;
				case DetailsWorkerThread.MSG_WORKER_INFO_ERROR:		// 详细信息加载失败
					refFragment.get().progressDlg.dismiss();
					// The server's message is shown when there is one; otherwise a default failure
					// text is used.
					if( msg.obj!=null )
						MyHoloMsgBox.info(refFragment.get().getActivity(), msg.obj.toString());
					else
						MyHoloMsgBox.info(refFragment.get().getActivity(), "获取从业人员身份证信息失败!");
					break;
				default: break;
			}
        }
    }
}

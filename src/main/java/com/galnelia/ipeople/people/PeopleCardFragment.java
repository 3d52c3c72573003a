/*
 * Drives the ID-card part of a person entry form: card number, name, sex, birthday, nation,
 * address and photo are filled by typing, by an external card reader, by an external OCR app or by
 * the camera. On creation the nation list is loaded on a LoadDicItemsThread whose messages reach
 * MyHandler. When that list arrives and peopleId is set, a DetailsPeopleThread is started, and its
 * result becomes baseInfo and is written to the fields by loadDetails. The host calls checkInput
 * and then getInput to copy the fields into a PeopleBaseInfo. photoFileName and photoType hold the
 * current photo and its source across these paths.
 */
package com.galnelia.ipeople.people;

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
 * 流动人员身份信息Fragment 
 */
public class PeopleCardFragment extends Fragment implements View.OnClickListener{	
	/**
	 * These codes go into baseInfo.memo in getInput when a photo is present; onClick sets one
	 * before launching the matching source.
	 */
	private final String PHOTO_TYPE_READER="3";//照片类型: 读卡器(3)
	private final String PHOTO_TYPE_OCR="4";//照片类型: OCR(4)
	private final String PHOTO_TYPE_SNAP="5";//照片类型: 抓拍(5)
	
	private EditText editTextCardId=null;//身份证号
	private EditText editTextName=null;//姓名
	private EditText editTextSex=null;//性别
	private EditText editTextBirthday=null;//出生日期
	private EditText editTextAddr=null;//现住址
	private Button buttonReader=null;//读卡器
	private Button buttonOcr=null;//OCR
	private Spinner spinnerNation=null;//民族
	private ImageView imageViewPhoto=null;//照片
	private ImageButton imageButtonDelImg=null;//删除照片按钮
	private LinearLayout linearLayoutPhoto=null;//照片布局

	private View view=null;
	private MyHandler myHandler=null;
	private ProgressDialog progressDlg=null;
	/**
	 * A non-empty value puts the fragment in edit mode: setView hides the photo layout, details
	 * load after the nation list, and getInput reuses this id. It must be set before onCreateView
	 * for setView to see it.
	 */
	private String peopleId="";//修改时人员Id
	/**
	 * Absolute path of the current photo; empty means no photo. Several checks call trim() on it,
	 * so it must not become null.
	 */
	private String photoFileName="";//照片文件名
	private String photoType="";//照片类型: 读卡器(3)/OCR(4)/抓拍(5)
	/**
	 * Replaced by MyHandler with the detail thread's parsed JSON and read by loadDetails.
	 */
	public PeopleBaseInfo baseInfo=null;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{  
		// The inflated view is cached, so a recreated fragment view reuses it and
		// setView/initView, including the nation load, run only on the first call.
		if(view == null)
		{
			view=inflater.inflate(R.layout.fragment_people_cardinfo, container, false);	
			setView();//设置界面
			initView();//初始化界面
		}
        return view;  
    }
	
	@Override 
	public void onDestroy()
	{
		// Setting progressDlg to null also tells MyHandler to drop any later message.
		if(progressDlg!=null)
		{
			progressDlg.dismiss();
			progressDlg=null;
		}
		myHandler=null;
		baseInfo=null;
		super.onDestroy();  
	}
	
	/** 
     * 接收Id 
     * 修改时才有用
     */
	public void setPeopleId(String peopleId)
	{
		this.peopleId=peopleId;
	}
	
    /** 
     * 控件事件处理 
     */
    @Override  
    public void onClick(View v) 
    {  
    	switch(v.getId())
    	{
    		case R.id.imageViewPhoto://登记照
    		{
    			// The type is set before openCamera decides between taking a new picture and
    			// showing the existing one.
    			photoType=PHOTO_TYPE_SNAP;
    			openCamera();
    			break;
    		}
    		case R.id.buttonReader://读卡器
    		{
    			photoType=PHOTO_TYPE_READER;
    			openReader();
    			break;
    		}	
    		case R.id.buttonOcr://OCR
    		{
				// OCR is gated by Permission.ocr(); without it only a toast is shown.
				if (Permission.ocr())
				{
					photoType=PHOTO_TYPE_OCR;
					openOcr();
				}
				else
				{
					MyToast.cs(getActivity(), "该功能尚未开通");
				}
    			break;
    		}
    		case R.id.imageButtonDelImg://删除照片
    		{
				photoType="";
				deletePhoto();
    			break;
    		}
    	}
    }  
    
    /** 
     * 页面返回事件处理
     */
	@Override  
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancel from any of the launched screens is ignored and leaves every field as it was.
		if(resultCode==Activity.RESULT_CANCELED)//返回键退出
		{
			return;
		}
		switch(requestCode)
		{
			case MyDefins.REQ_CODE_CAMERA://相机返回成功
			{
				if(resultCode==Activity.RESULT_OK)
				{
					closeCamera();
				}
				break;
			}
			case MyDefins.REQ_CODE_READER://读卡器返回成功
			{
				if(resultCode==Activity.RESULT_OK)
				{
					closeReader(data);
				}
				break;
			}
			case MyDefins.REQ_CODE_OCR://OCR
			{
				// OCR result code 1 relaunches recognition; any other non-cancel code, RESULT_OK
				// included, goes to closeOcr, which reads the data intent.
				if(resultCode==1)//重新识别
				{
					openOcr();
				}
				else
				{
					closeOcr(data);
				}
				break;
			}
		}
	}
	
	/** 
     * 设置事件 
     */
	private void setView()
	{
		//身份证
		editTextCardId=(EditText)view.findViewById(R.id.editTextCardId);
		// On focus loss the number is uppercased, and empty or masked input (containing '*') is
		// skipped. A 17-character entry gets "X" appended and written back before the high-level
		// check. A valid number fills sex and birthday; an invalid one clears them and shows a
		// toast.
		editTextCardId.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if(!hasFocus)
				{
					String cardId=editTextCardId.getText().toString().toUpperCase(Locale.ENGLISH);
					if(cardId.length()>0 && !cardId.contains("*"))
					{
						if(cardId.length()==17)
						{
							cardId+="X";
							editTextCardId.setText(cardId);
						}
						boolean checkRet=MyIDCard.check(cardId,MyIDCard.CheckLevel.HIG);
						if(checkRet)
						{
							MyIDCard.ParseResult ret=MyIDCard.parser(cardId);
							// Parser sex "1" becomes "1 男"; any other value becomes "2 女".
							editTextSex.setText((ret.sex.equals("1")? "1 男" : "2 女"));
							editTextBirthday.setText(MyDateTime.toLong(ret.birthday));
						}
						else
						{
							editTextSex.setText("");
							editTextBirthday.setText("");
							MyHoloToast.cs(getActivity(), "您输入的身份证号有误,请检查!");
						}
					}
				}
			}
		});
		//性别
		editTextSex=(EditText)view.findViewById(R.id.editTextSex);
		// Removing the key listener blocks typing, so sex and birthday change only through card
		// parsing, the reader, OCR or loadDetails.
		editTextSex.setKeyListener(null);//设置性别不可编辑
		//出生日期
		editTextBirthday=(EditText)view.findViewById(R.id.editTextBirthday);
		editTextBirthday.setKeyListener(null);//设置出生日期不可编辑
		//读卡器/OCR
		buttonReader=(Button)view.findViewById(R.id.buttonReader);
		buttonReader.setOnClickListener(this);
		buttonOcr=(Button)view.findViewById(R.id.buttonOcr);
		buttonOcr.setOnClickListener(this);
		//其他
		spinnerNation=(Spinner)view.findViewById(R.id.spinnerNation);
		editTextName=(EditText)view.findViewById(R.id.editTextName);
		editTextAddr=(EditText)view.findViewById(R.id.editTextAddr);
		imageViewPhoto=(ImageView)view.findViewById(R.id.imageViewPhoto);
		imageButtonDelImg=(ImageButton)view.findViewById(R.id.imageButtonDelImg);
		imageViewPhoto.setOnClickListener(this);
		imageButtonDelImg.setOnClickListener(this);
		linearLayoutPhoto=(LinearLayout)view.findViewById(R.id.linearLayoutPhoto);
		// enabledEdit(true) makes this layout visible again.
		if(peopleId!=null && peopleId.trim().length()>0)
		{
			linearLayoutPhoto.setVisibility(View.GONE);
		}
	}
	
	/** 
     * 初始化 
     */
	private void initView()
	{
		//创建消息处理者和线程
		myHandler=new MyHandler(this);
		
		//异步加载民族字典项
		new LoadDicItemsThread(myHandler,"nation").start();
		
		//进度条设置
        progressDlg=new ProgressDialog(getActivity());
 		// The dialog cannot be dismissed by the user; only handler messages and onDestroy close
 		// it.
 		progressDlg.setCancelable(false);
 		progressDlg.setIndeterminate(true);
 		progressDlg.setCanceledOnTouchOutside(false);
 		progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}
	
	/** 
     * 是否可编辑 
     */
	public void enabledEdit(boolean enabled)
	{		
		MyViewUtil.setEnabled(editTextName,enabled);
		MyViewUtil.setEnabled(spinnerNation,enabled);		
		MyViewUtil.setEnabled(editTextAddr,enabled);		
		if(enabled)//可编辑
		{
			linearLayoutPhoto.setVisibility(View.VISIBLE);
			imageViewPhoto.setVisibility(View.VISIBLE);
			// The delete button is offered only while a photo exists.
			if(photoFileName.trim().length()>0)
			{
				imageButtonDelImg.setVisibility(View.VISIBLE);
			}
			else
			{
				imageButtonDelImg.setVisibility(View.GONE);
			}
		}
		else//不可编辑
		{
			// loadDetails runs first so photoFileName reflects baseInfo before the photo is
			// hidden. When this is reached from setSpinnerItems, baseInfo is usually still null,
			// so the fields are filled later, when the handler receives the detail data.
			loadDetails();//载入人员详细信息
			linearLayoutPhoto.setVisibility(View.GONE);//隐藏拍照和删除照片按钮
			imageButtonDelImg.setVisibility(View.GONE);
			if(photoFileName.trim().length()<=0)// 隐藏照片
			{
				imageViewPhoto.setVisibility(View.GONE);
			}
		}
		// Whatever the mode, card number, sex and birthday stay locked; nation follows the mode.
		// Sex and birthday come from the card number.
		MyViewUtil.setEnabled(editTextCardId,false);
		MyViewUtil.setEnabled(editTextSex,false);
		MyViewUtil.setEnabled(editTextBirthday,false);
		MyView.setViewEnabled(spinnerNation,enabled);	
	}
	
	/** 
     * 显示民族 
     */
	private void setSpinnerItems(Message msg)
	{
		// msg.obj is a JSON array of DicInfo. An empty list leaves the spinner disabled from the
		// START message and skips loading details.
		List<DicInfo> dicItems = MyJson.fromJson(msg.obj.toString(), new TypeToken<List<DicInfo>>(){}.getType());
		if (dicItems.size() > 0)
		{
			DicAdapter dicAdapter = new DicAdapter(getActivity(),dicItems);
			spinnerNation.setAdapter(dicAdapter);
			spinnerNation.setEnabled(true);
			
			//修改时，显示人员详细信息
			if(peopleId!=null && peopleId.trim().length()>0)
			{
				DetailsPeopleThread peopleThread=new DetailsPeopleThread(myHandler,peopleId,1);
				peopleThread.start();
				enabledEdit(false);//不可编辑
			}
		}
	}
	
	/** 
     * 检查输入 
     */
	public boolean checkInput()
	{
		boolean ret=false;
		// Checks run in order: card number present, then a 17-character number gets "X" appended,
		// then the high-level card check, then name present. The first failure focuses its field
		// and shows a toast. Nation, address and photo are not checked.
		if(editTextCardId.getText().toString().trim().length()<=0 )
		{
			editTextCardId.requestFocus();
			MyHoloToast.cs(getActivity(), "请填写身份证号!");
		}
		else
		{
			if(editTextCardId.getText().toString().trim().length()==17)
			{
				// Writing the "X" back into the field means getInput later reads the full
				// 18-character number.
				editTextCardId.setText(editTextCardId.getText().toString().trim()+"X");
			}
			if (!MyIDCard.check(editTextCardId.getText().toString().trim(),MyIDCard.CheckLevel.HIG))
			{
				editTextCardId.requestFocus();
				MyHoloToast.cs(getActivity(), "请填写正确的身份证号");
			}
			else if(editTextName.getText().toString().trim().length()<=0)
			{
				editTextName.requestFocus();
				MyHoloToast.cs(getActivity(), "请填写姓名!");
			}
			else 
			{
				ret=true;
			}
		}
		return ret;
	}
	
	/** 
     * 清除输入 
     */
    public void clearInput()
    {
    	editTextCardId.setText("");
    	editTextName.setText("");
    	editTextSex.setText("");
    	editTextBirthday.setText("");
    	spinnerNation.setSelection(0);
    	editTextAddr.setText("");
    	// Only the preview and path are reset; any file at the old photo path is left on disk.
    	imageViewPhoto.setImageBitmap(BitmapFactory.decodeResource(MyApplication.getAppContext().getResources(), R.drawable.no_photo));
    	imageButtonDelImg.setVisibility(View.GONE);
    	photoFileName="";
    	photoType="";
    	editTextCardId.requestFocus();
    }
    
    /**
     * 输入信息
     * @param baseInfo 人员基本信息
     */
    public void getInput(PeopleBaseInfo baseInfo)
    {
    	//性别/生日
    	String cardId=editTextCardId.getText().toString().toUpperCase(Locale.ENGLISH);
		boolean checkRet=MyIDCard.check(cardId,MyIDCard.CheckLevel.HIG);
		if(checkRet)
		{
			MyIDCard.ParseResult ret=MyIDCard.parser(cardId);
			editTextSex.setText((ret.sex.equals("1")? "1 男" : "2 女"));
			editTextBirthday.setText(MyDateTime.toLong(ret.birthday));
		}
		
    	// Edit mode keeps the existing id; a new entry gets one from
    	// AddPeopleThread.cratePeopleId.
    	if(peopleId!=null && peopleId.trim().length()>0)
    		baseInfo.id=peopleId;//人员Id,修改时取原人员Id
    	else
    		baseInfo.id=AddPeopleThread.cratePeopleId();//人员Id,新增时生成人员Id
    	baseInfo.type="1";//类型
    	baseInfo.cardId=editTextCardId.getText().toString().trim().toUpperCase(Locale.ENGLISH);//证件号
    	baseInfo.name=editTextName.getText().toString().trim();//姓名
    	baseInfo.nameOther="";//曾用名
    	baseInfo.sex=editTextSex.getText().toString().trim();//性别    	
    	// The field holds the long form made by MyDateTime.toLong, and toShort converts it back
    	// for storage.
    	baseInfo.birthday=MyDateTime.toShort(editTextBirthday.getText().toString().trim());//出生日期
    	//照片
    	if(photoFileName!=null && photoFileName.trim().length()>0)
    	{
    		// The photo name comes from the record id, so id "abc" gives "abc.jpg". Only the name
    		// is recorded here; no file is copied.
    		baseInfo.photo=baseInfo.id+".jpg";
    		baseInfo.memo=photoType;//备注存照片类型
    	}
    	else
    	{
    		// With no photo, any stored file named after this id is removed, and memo keeps
    		// whatever value it held.
    		MyFile.deleteFile(MyDevice.getExStoragePath()+"iPeople/photos/"+baseInfo.id+".jpg");
    		baseInfo.photo="";
    	}
    	
    	baseInfo.addrHome=editTextAddr.getText().toString().trim();//现住址
    	baseInfo.inputTime=MyDateTime.getNowShort(true);//录入时间
    	// Without login info, the input org and user fields keep their existing values.
    	LoginInfo loginInfo=Settings.getLoginInfo();
		if(loginInfo!=null)
		{
	    	baseInfo.inputOrg=loginInfo.org.id;//录入单位代码
	    	baseInfo.inputUser=loginInfo.user.name;//录入用户
	    	baseInfo.inputUserId=loginInfo.user.id;//录入者Id
		}
		
    	// Without a loaded nation list the spinner has no selected item, and nation keeps the value
    	// baseInfo already holds.
    	DicInfo dicInfo=(DicInfo)spinnerNation.getSelectedItem();
    	if(dicInfo!=null)
    		baseInfo.nation=dicInfo.id+" "+dicInfo.name;//民族代码和名称
    }
    
    private void openOcr()
	{
		try
		{
			// The app is found by intent action. If none handles it, startActivityForResult throws
			// and the install message is shown. Because the activity launches it, the result
			// reaches onActivityResult here only if the host activity passes it on.
			Intent intentReader = new Intent("com.hdty.action.CI");
	    	intentReader.putExtra("save",false);
	    	getActivity().startActivityForResult(intentReader,MyDefins.REQ_CODE_OCR);
		}
		catch(Exception e)
		{
	    	MyMsgBox.info(getActivity(), "您还没有安装证件识别组件，请先安装");			
		}
	}
	
	private void closeOcr(Intent data)
	{
		// data must be non-null here. A missing, empty or unparseable "idcard" value clears the
		// whole form, photo included.
		String idcardJson=data.getStringExtra("idcard");
		if(idcardJson==null || idcardJson.trim().length()<=0)
		{
			clearInput();
		}
		else
		{			
			IDCard idcard= MyJson.fromJson(idcardJson, IDCard.class);
			if(idcard==null)
			{
				clearInput();
			}
			else
			{
				// When this package is installed with a version code above 10, name and number
				// arrive AES-encrypted and are decrypted with a key from MD5Utils.encrypt16 of a
				// fixed text. If decryption throws, the values stay as received.
				String packageName = "com.hdic.ci.v2.extend";
				if (AppUtil.isAppInstalled(getActivity(),packageName)
						&& (AppUtil.getAppVersionCode(getActivity(),packageName) > 10))// 高于10的版本返回加密数据
				{
					try
					{
						String name=AESUtil.Decrypt(idcard.name,MD5Utils.encrypt16("CertificateRecognition"));
						String cardid=AESUtil.Decrypt(idcard.id,MD5Utils.encrypt16("CertificateRecognition"));
						idcard.name=name;
						idcard.id=cardid;
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}

				// The sex text becomes a code: 男→1, 女→2, 未知→0, 未说明→9. Any other text leaves
				// sexCode as received.
				if(idcard.sex.equals("男"))
				{
					idcard.sexCode="1";
				}
				else if(idcard.sex.equals("女"))
				{
					idcard.sexCode="2";
				}
				else if(idcard.sex.equals("未知"))
				{
					idcard.sexCode="0";
				}
				else if(idcard.sex.equals("未说明"))
				{
					idcard.sexCode="9";
				}

				editTextName.setText(idcard.name);
				editTextCardId.setText(idcard.id);
				editTextAddr.setText(idcard.address);				
				DicAdapter.select(spinnerNation, idcard.nationCode);//显示民族
				// The field shows code, a space, then the text, e.g. "1 男", the same form the
				// card-number listener writes.
				editTextSex.setText(idcard.sexCode+" "+idcard.sex);//显示代码和文字
				editTextBirthday.setText(MyDateTime.toLong(idcard.birthday));
				
				try
				{
					// The preview is decoded from the source path. The file then moves to the
					// fixed temp path people.jpg, which the camera also uses, so a later capture
					// or read overwrites it.
					if(MyFile.isExistFile(idcard.photoPath))
					{
						imageViewPhoto.setImageBitmap(BitmapFactory.decodeFile(idcard.photoPath));
						imageButtonDelImg.setVisibility(View.VISIBLE);
						photoFileName=MyDevice.getExStoragePath()+"iPeople/temp/people.jpg";
						MyFile.moveFile(idcard.photoPath,photoFileName);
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
    
    /** 
     * 照相 
     */
    private void openCamera()
    {
    	// Without external storage, nothing is launched.
    	if(!MyDevice.isExistExStorage())//存储卡不存在
		{
    		MyHoloMsgBox.info(getActivity(), "请插入存储卡!");
		}
    	else//照相
    	{
    		String sdPath=MyDevice.getExStoragePath();
			if(!MyFile.isExistPath(sdPath+"iPeople/temp/"))
			{
				MyFile.createDirectory(sdPath+"iPeople/temp/");
			}
			
	    	String tempPhotoPath=sdPath+"iPeople/temp/people.jpg";
			// With no photo the camera writes to the temp path. Otherwise the current photo opens
			// in PhotoActivity for viewing.
			if(photoFileName.equals(""))//拍新照片
	    	{
	    		startActivityForResult(MyCamera.getIntent(tempPhotoPath),MyDefins.REQ_CODE_CAMERA);
	    	}
	    	else//看照片
	    	{
	        	Intent photoIntent=new Intent(getActivity(),PhotoActivity.class);
	        	photoIntent.putExtra("photoTitle", "流动人员照片");
		    	photoIntent.putExtra("photoPath", photoFileName);		    	
		    	startActivity(photoIntent);
	    	}
    	}
    }
    
    /** 
     * 照相完毕 
     */
    private void closeCamera()
    {
    	// The camera result is expected at the temp path and is compressed in place, since source
    	// and target are the same path. It is then previewed at the given size.
    	String sdPath=MyDevice.getExStoragePath();
		photoFileName=sdPath+"iPeople/temp/people.jpg";
    	MyCamera.compressPhotoToD1(photoFileName,photoFileName,75);
    	MyView.setImageView(imageViewPhoto,photoFileName,225,150);
    	imageButtonDelImg.setVisibility(View.VISIBLE);
    }
    
    /** 
     * 删除照片 
     */
    private void deletePhoto()
    {
    	// With no photo, no dialog is shown.
    	if(photoFileName.trim().length()>0)
    	{
			MyHoloMsgBox.confirm(getActivity(), "确定要删除照片吗?",new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if(which==DialogInterface.BUTTON_POSITIVE)
					{
						// Only a new entry deletes its file at once. In edit mode the stored file
						// stays until getInput finds no photo and deletes it by id.
						if((peopleId==null || peopleId.trim().length()<=0) && MyFile.isExistFile(photoFileName))//新增时，要删除原文件
						{
							MyFile.deleteFile(photoFileName);
						}
				    	imageViewPhoto.setImageBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.no_photo));
				    	photoFileName="";
						imageButtonDelImg.setVisibility(View.GONE);
					}
				}
			});	
    	}
    }
    
    /** 
     * 打开读卡器
     */
	private void openReader()
	{
		try
		{
			// As with OCR, the reader is found by intent action and its result goes to the
			// activity first.
			Intent intentReader = new Intent("com.hdty.action.CVR");
	    	intentReader.putExtra("save",false);
	    	getActivity().startActivityForResult(intentReader,MyDefins.REQ_CODE_READER);
		}
		catch(Exception e)
		{
			MyHoloMsgBox.info(getActivity(),"您还没有安装读卡器!");
		}
	}
	
	/** 
     * 读卡器关闭 
     */
	private void closeReader(Intent data)
	{
		// Reader values are used as returned, with no decryption or sex mapping, so sexCode must
		// come from the reader. Missing, empty or unparseable data clears the form.
		String idcardJson=data.getStringExtra("idcard");
		if(idcardJson==null || idcardJson.trim().length()<=0)
		{
			clearInput();
		}
		else
		{
			IDCard idcard=MyJson.fromJson(idcardJson,IDCard.class);
			if(idcard==null)
			{
				clearInput();
			}
			else 
			{
				editTextCardId.setText(idcard.id);
				editTextName.setText(idcard.name);
				editTextSex.setText(idcard.sexCode+" "+idcard.sex);//显示代码和文字
				editTextBirthday.setText(MyDateTime.toLong(idcard.birthday));
				// getPosition maps the nation code to a spinner index, which needs the dictionary
				// adapter to be loaded first; without it the nation is left unselected.
				DicAdapter.select(spinnerNation, idcard.nationCode);				
				editTextAddr.setText(idcard.address);//住址

				// If the move fails, it is logged and the preview already shown stays.
				if(MyFile.isExistFile(idcard.photoPath))
				{
					imageViewPhoto.setImageBitmap(BitmapFactory.decodeFile(idcard.photoPath));//显示照片
					imageButtonDelImg.setVisibility(View.VISIBLE);
					//照片转移
					photoFileName=MyDevice.getExStoragePath()+"iPeople/temp/people.jpg";					
					try
					{
						MyFile.moveFile(idcard.photoPath,photoFileName);
					}
					catch (IOException e)
					{
						MyLog.exception(e);
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/** 
     * 载入人员详细信息
     */
	public void loadDetails()
    {
		// With no baseInfo nothing changes.
		if(baseInfo!=null)
		{
			//编辑
			editTextCardId.setText(baseInfo.cardId);//证件号码
			editTextName.setText(baseInfo.name);//姓名
			editTextSex.setText(baseInfo.sex);//性别
			editTextBirthday.setText(MyDateTime.toLong(baseInfo.birthday));//出生日期
			editTextAddr.setText(baseInfo.addrHome);//现住址
			//民族
			spinnerNation.setSelection(((DicAdapter)spinnerNation.getAdapter()).getPosition(MyText.getLeftStr(baseInfo.nation," ")));
			//照片
			String sdPath=MyDevice.getExStoragePath();
			// Without a photo name the path resets to empty. baseInfo.photo must be non-null for
			// trim().
			photoFileName=sdPath+"iPeople/photos/"+baseInfo.photo;
			if(baseInfo.photo.trim().length()>0)
			{
				imageViewPhoto.setImageBitmap(BitmapFactory.decodeFile(photoFileName));//显示照片
				imageViewPhoto.setVisibility(View.VISIBLE);
			}
			else
			{
				photoFileName="";
				imageViewPhoto.setVisibility(View.GONE);//隐藏照片
			}
		}
    }
	
	/** 
     * 消息处理者 
     */
	static class MyHandler extends Handler
	{
		/**
		 * A weak reference keeps pending messages from holding the fragment alive.
		 */
		private WeakReference<PeopleCardFragment> refFragment=null;		
		public MyHandler(PeopleCardFragment fragment)
		{
			refFragment=new WeakReference<PeopleCardFragment>(fragment);				
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			// A message that arrives after onDestroy (or after the fragment was collected) is dropped.
			if(refFragment.get()==null || refFragment.get().progressDlg==null) return;
			// Every message is passed to both methods; each acts only on its own message codes.
			handleDicMsg(msg);
			handleDetailsMsg(msg);
		}
		
		/** 
         * 字典项数据消息
         */
		private void handleDicMsg(Message msg)
		{
			switch(msg.what)
			{
				case LoadDicItemsThread.MSG_GET_DIC_START://开始
				{
	        		// The spinner stays disabled until DATA or ERROR arrives.
	        		refFragment.get().progressDlg.setMessage("正在加载选项信息...");
	        		refFragment.get().progressDlg.show();
	        		refFragment.get().spinnerNation.setEnabled(false);
					break;
				}
				case LoadDicItemsThread.MSG_GET_DIC_DATA://成功
				{
					refFragment.get().progressDlg.dismiss();
					// The dialog is dismissed first because setSpinnerItems may start the detail
					// thread, whose START message shows it again.
					refFragment.get().setSpinnerItems(msg);
					break;
				}
				case LoadDicItemsThread.MSG_GET_DIC_ERROR://失败
				{
					refFragment.get().progressDlg.dismiss();
					// After an error the spinner is re-enabled with no items, and details are not
					// loaded even in edit mode.
					refFragment.get().spinnerNation.setEnabled(true);
					MyHoloMsgBox.info(refFragment.get().getActivity(), msg.obj.toString());	
					break;
				}
			}
		}
		
		/** 
         * 流动人员信息消息
         */
		private void handleDetailsMsg(Message msg)
		{
			switch(msg.what)
			{
				case DetailsPeopleThread.MSG_PEOPLE_INFO_START://开始
				{
	        		refFragment.get().progressDlg.setMessage("正在加载详细信息...");
	        		refFragment.get().progressDlg.show();
					break;
				}
				case DetailsPeopleThread.MSG_PEOPLE_INFO_BASE://成功
				{
					refFragment.get().progressDlg.dismiss();
					// The parsed record replaces baseInfo; fields were already locked by
					// enabledEdit(false) in setSpinnerItems.
					refFragment.get().baseInfo=MyJson.fromJson(msg.obj.toString(),PeopleBaseInfo.class);
					refFragment.get().loadDetails();//载入人员详细信息
					break;
				}
				case DetailsPeopleThread.MSG_PEOPLE_INFO_ERROR://失败
				{
					refFragment.get().progressDlg.dismiss();
					// The thread's own error text is shown when present; otherwise a default
					// message is shown.
					if(msg.obj!=null)
					{
						MyHoloMsgBox.info(refFragment.get().getActivity(), msg.obj.toString());
					}
					else
					{
						MyHoloMsgBox.info(refFragment.get().getActivity(), "获取流动人员身份证信息失败!");
					}
					break;
				}
			}
		}
	}
}

/*
 * Runs a camera screen that takes one JPEG, scales and recompresses it to a requested size and
 * quality, and writes it to a file path. initCamera opens the camera after a 200 ms delay and
 * again whenever the preview surface is created; resetCamera stops the preview. mCamera and
 * mIsPreview together record whether a camera is held and previewing. Save returns RESULT_OK with
 * the path in "src"; Cancel returns RESULT_CANCELED.
 */
package com.galnelia.ipeople.widgets;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnelia.ipeople.R;
import com.galnelia.ipeople.utils.MyHoloToast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class MyCameraPic extends Activity implements SurfaceHolder.Callback {

	private static String TAG = "MyCamera";

	// 创建照相机
	private Camera mCamera;
	/**
	 * True only while a preview runs; takePicture and resetCamera act only when it is set, and
	 * initCamera skips setup when it is.
	 */
	private boolean mIsPreview = false;

	// 声明surfaceView对象，照相预览页面
	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	private LinearLayout mSurLayout, mImgLayout;

	// 声明图像显示
	private ImageView mImageView;

	private TextView mShootPic, mSavePic, mDeletePic, mCancel;

	private String mTempPicSrc = null;
	/**
	 * Output size in pixels and JPEG quality (0–100); the width, height and quality extras
	 * override them.
	 */
	private int mPicWidth = 320, mPicHeight = 240, mPicQuality = 65;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);

		if (!checkSDCard()) {
			showMsg("存储卡不存在");
		}

		Intent intent = getIntent();
		if (intent != null) {
			// 图片保存路径
			if (intent.hasExtra("src")) {
				mTempPicSrc = intent.getStringExtra("src");
			}
			// 如果路径不存在，使用默认路径
			if (mTempPicSrc == null || mTempPicSrc.length() <= 0) {
				// With no src extra, or an empty one, the file is camera_temp.jpg at the root of
				// external storage; if storage isn't mounted, getSDPath returns "" and the bare
				// name is used.
				mTempPicSrc = getSDPath() + "camera_temp.jpg";
			}
			// 图片宽度
			if (intent.hasExtra("width")) {
				mPicWidth = intent.getIntExtra("width", mPicWidth);
			}
			// 图片高度
			if (intent.hasExtra("height")) {
				mPicHeight = intent.getIntExtra("height", mPicHeight);
			}
			// 图片质量
			if (intent.hasExtra("quality")) {
				mPicQuality = intent.getIntExtra("quality", mPicQuality);
			}
		}
		// The views must be found before the delayed initCamera runs, because it uses
		// mSurfaceHolder and mShootPic.
		setCameraPriview();
		setCamareControl();
		// 延迟初始化相机
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				initCamera();
				// 预览时显示快门按钮
				mShootPic.setEnabled(true);
			}
		}, 200);
	}

	@Override
	protected void onPause() {
		// If the camera never opened, mCamera is null and the exception is only logged. mCamera is
		// set to null after release, so initCamera reopens it when the preview surface comes back.
		try {
			resetCamera();
			mCamera.release();
			mCamera = null;
		} catch (Exception ex) {
			Log.e(TAG, "onPause->" + ex.getMessage());
		}
		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(null);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * 照相预览明细管理
	 */
	private void setCameraPriview() {
		mImageView = (ImageView) findViewById(R.id.imgPriveiw);
		mSurLayout = (LinearLayout) findViewById(R.id.llSurfaceView);
		mImgLayout = (LinearLayout) findViewById(R.id.llImageView);
		mSurfaceView = (SurfaceView) findViewById(R.id.mSurfaceView);
		// 得到SurfaceHolder对象
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * 顶部按钮管理
	 */
	private void setCamareControl() {
		// 提取控件
		mShootPic = (TextView) findViewById(R.id.tvShoot);
		mSavePic = (TextView) findViewById(R.id.tvSave);
		mDeletePic = (TextView) findViewById(R.id.tvDelete);
		mCancel = (TextView) findViewById(R.id.tvCancel);

		mShootPic.setOnClickListener(mControlCameraClickListener);
		mSavePic.setOnClickListener(mControlCameraClickListener);
		mDeletePic.setOnClickListener(mControlCameraClickListener);
		mCancel.setOnClickListener(mControlCameraClickListener);
	}

	// 初始化照相机
	private void initCamera() {
		// Opens only when no camera is held and no preview is running. Failure leaves mCamera null
		// and is only logged.
		if (!mIsPreview) {
			// 打开相机
			try {
				if (mCamera == null)
					mCamera = Camera.open();
			} catch (Exception ex) {
				Log.e(TAG, "initCamera->open->" + ex.getMessage());
			}
		}
		if (mCamera != null && !mIsPreview) {
			try {
				Log.i(TAG, "initCamera->inside the camera");
				mCamera.setPreviewDisplay(mSurfaceHolder);
				Camera.Parameters parameters = mCamera.getParameters();
				// Only the picture format changes; preview and picture sizes stay at the camera's
				// defaults, and resizing happens after capture.
				parameters.setPictureFormat(ImageFormat.JPEG);
				mCamera.setParameters(parameters);
				mCamera.setPreviewDisplay(mSurfaceHolder);
				mCamera.startPreview();
				mIsPreview = true;
				Log.i(TAG, "initCamera->startPreview");
			} catch (Exception ex) {
				// On any setup failure the camera is released and cleared, so a later initCamera
				// can try to open it again.
				mCamera.release();
				mCamera = null;
				Log.e(TAG, "initCamera->startPreview->" + ex.getMessage());
			}
		}
	}

	private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		// 按快门瞬间要做的事情
		@Override
		public void onShutter() {
		}
	};

	private Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
		// 要拍摄的未经压缩的原始图像数据
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
		}
	};

	private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			try {
				if (data != null && data.length > 0) {
					Log.i(TAG, "准备获取照片");
					// Decodes the full JPEG, then stretches it to exactly mPicWidth x mPicHeight
					// without keeping the aspect ratio, e.g. a 2592x1944 capture becomes 320x240
					// by default.
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inPreferredConfig = Bitmap.Config.RGB_565;
					opts.inPurgeable = true;
					opts.inInputShareable = true;
					// 获取原图
					Bitmap  bitmap = BitmapFactory.decodeByteArray(data, 0,
							data.length, opts);
					// 按指定的宽度和高度比例缩放
					bitmap = Bitmap.createScaledBitmap(bitmap, mPicWidth,
							mPicHeight, true);
					Log.i(TAG, "Bitmap对象创建完成");

					File jpgTempFile = new File(mTempPicSrc);
					Log.i(TAG, "File对象创建完成");
					// An existing file is overwritten; if the stream can't be opened, the outer
					// catch only logs, and the views stay as they were.
					BufferedOutputStream bo = new BufferedOutputStream(
							new FileOutputStream(jpgTempFile));
					try {
						// 写入原始路径图片，指定图片格式，指定图片质量
						bitmap.compress(Bitmap.CompressFormat.JPEG, mPicQuality,
								bo);
						bo.flush();
					} finally {
						bo.close();
					}
					Log.i(TAG, "BufferedOutputStream对象创建完成");
					// 显示预览图
					mImageView.setImageBitmap(bitmap);
					Log.i(TAG, "ImageView预览完成");
					// Taking a picture stops the preview on the device, while mIsPreview is still
					// true; stopping and restarting here leaves a live preview ready for a retake.
					resetCamera();
					initCamera();
					// 图片预览时显示保存和删除按钮
					mSurLayout.setVisibility(View.INVISIBLE);
					mImgLayout.setVisibility(View.VISIBLE);
					mSavePic.setVisibility(View.VISIBLE);
					mDeletePic.setVisibility(View.VISIBLE);
				}
			} catch (Exception ex) {
				Log.e(TAG, "onPictureTaken->" + ex.getMessage());
			} finally {
				Log.i(TAG, "完成获取照片");
			}
		}
	};

	private void takePicture() {
		// Ignored unless a preview is running, e.g. before the 200 ms delayed init has run.
		if (mCamera != null && mIsPreview) {
			mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);
		}
	}

	private void resetCamera() {
		// Does nothing when no preview is running, so onPause, surfaceDestroyed and the picture
		// callback can call it in any order.
		if (mCamera != null && mIsPreview) {
			mCamera.stopPreview();
			Log.i(TAG, "resetCamera->stopPreview");
			mIsPreview = false;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// 返回界面时重新打开相机并预览
		initCamera();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only the preview stops here; the camera itself is released in onPause.
		resetCamera();
	}

	private final View.OnClickListener mControlCameraClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Taps within 800 ms of the last accepted one are dropped, so a double tap cannot take
			// two pictures or finish twice.
			if (!isFastDoubleClick()) {
				int id = v.getId();
				if (mShootPic.getId() == id) {
					try {
						if (checkSDCard()) {
							// 预览时隐藏快门按钮
							mShootPic.setVisibility(View.INVISIBLE);
							takePicture();
						} else {
							showMsg("存储卡不存在");
						}
					} catch (Exception ex) {
						Log.e(TAG, "mControlCameraClickListener->mShootPic->"
								+ ex.getMessage());
					}
				} else if (mSavePic.getId() == id) {
					Intent intent = new Intent();
					intent.putExtra("src", mTempPicSrc);
					// The caller gets the file path in the src extra; the file was already written
					// when the picture was taken.
					setResult(RESULT_OK, intent);
					finish();
				} else if (mDeletePic.getId() == id) {
					// 图片预览时隐藏保存和删除按钮
					// 显示预览
					mSurLayout.setVisibility(View.VISIBLE);
					// Going back to the preview leaves the written file on disk; the next shot
					// overwrites it.
					mImgLayout.setVisibility(View.INVISIBLE);
					// 显示快门
					mShootPic.setVisibility(View.VISIBLE);
					mSavePic.setVisibility(View.INVISIBLE);
					mDeletePic.setVisibility(View.INVISIBLE);
				} else if (mCancel.getId() == id) {
					setResult(RESULT_CANCELED);
					finish();
				}
			}
		}
	};

	private void showMsg(String msg) {
		MyHoloToast.cs(this, msg);
	}

	/***
	 * 检查SD卡是否存在
	 */
	private boolean checkSDCard() {
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		} else
			return false;
	}

	/***
	 * 获取SD卡路径
	 */
	private String getSDPath() {
		if (checkSDCard()) {
			return android.os.Environment.getExternalStorageDirectory()
					.getPath() + "/";
		} else
			return "";
	}

	/**
	 * Static, so the last accepted click time is shared by every instance of this activity for the
	 * life of the process.
	 */
	private static long lastClickTime;

	private static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// A zero or negative gap counts as a new click. Clicks at 1000 and 1500 ms give a gap of
		// 500, so the second is dropped without being recorded; a third at 1900 is 900 after 1000
		// and accepted.
		if (0 < timeD && timeD < 800) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}

package com.galnelia.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

/**
 * 功能: 界面控件相关操作
 */
public class MyView 
{
	/**
	 * 功能:获取等待对话框 (旋转样式, 不可取消; 由调用者设置信息并显示)
	 * @param activity -- 所属 Activity
	 * @return ProgressDialog
	 */
	public static ProgressDialog getProgressDlg(final Activity activity)
	{
		final ProgressDialog dlg = new ProgressDialog(activity);
		dlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dlg.setIndeterminate(true);
		dlg.setCancelable(false);
		dlg.setCanceledOnTouchOutside(false);
		return dlg;
	}

	/**
	 * 功能:设置控件是否可用
	 * @param view -- 控件
	 * @param enabled -- true 可用  false 不可用
	 */
	public static void setViewEnabled(final View view, final boolean enabled)
	{
		view.setEnabled(enabled);
	}

	/**
	 * 功能:按指定大小缩放显示图片文件 (文件不存在时不做处理)
	 * @param imageView -- 图片控件
	 * @param path -- 图片文件路径
	 * @param width -- 显示宽度
	 * @param height -- 显示高度
	 */
	public static void setImageView(final ImageView imageView, final String path,
			                        final int width, final int height)
	{
		if (path == null || !MyFile.isExistFile(path)) return;
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= width 
				&& options.outHeight / (sampleSize * 2) >= height)
		{
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		final Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap != null) imageView.setImageBitmap(bitmap);
	}
}

/*
 * Builds Intents that take a photo into a given file or crop an existing image through the system
 * crop action. It also re-encodes photos as JPEG, either at a fixed size or scaled to about 480
 * pixels wide. Every method is static even though the class extends Activity. The Intent builders
 * return null instead of failing, so callers must check the result before starting them. The
 * compress methods return silently when the source cannot be decoded, and they log file errors
 * through MyLog instead of throwing.
 */
package com.galnelia.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MyCamera extends Activity 
{

	/**
	 * 功能:获取摄像Intent
	 * @param imgFileName -- 图片文件全路径名
	 * @return Intent 
	 */
	public static Intent getIntent(final String imgFileName)
	{
		Intent intent = null;
		// A null or blank path yields a null Intent.
		if(imgFileName!=null && !imgFileName.trim().equals(""))
		{
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
		    // With EXTRA_OUTPUT set, the camera app writes the full image to this file instead of
		    // returning a thumbnail in the result.
		    intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(imgFileName))); 					    
		}	
		return intent;
	}
		
	/**
	 * 功能:获取裁剪的Intent
	 * @param imgFileName -- 需要裁剪的图片全路径名
	 * @param aspectX -- x 方向的比例 
	 * @param aspectY -- y 方向的比例 
	 * @param outputX --页面显示的宽
	 * @param outputY --页面显示的高
	  
	 * @return Intent 
	 */
	public static Intent getCropIntent(final String imgFileName,
			                           final int aspectX,final int aspectY,
			                           final int outputX,final int outputY)
	{
		Intent intent = null;
		if(imgFileName!=null && !imgFileName.trim().equals(""))
		{
			 final File file = new File(imgFileName);
			 // Cropping needs an existing file; the same URI is passed as input and as
			 // EXTRA_OUTPUT, so the cropped image replaces the source.
			 if (file.exists()) 
			 {
		           final Uri uri = Uri.fromFile(file);
		           //调用系统的裁图功能 
		           intent = new Intent("com.android.camera.action.CROP"); 
		           intent.setDataAndType(uri, "image/*"); 
		           intent.putExtra("crop",   "true");     	          //激活裁图功能 
		           intent.putExtra("aspectX",aspectX);   		      //裁剪框宽高比  
		           intent.putExtra("aspectY",aspectY);                
		           intent.putExtra("outputX",outputX);                //图片宽图片高 
		           intent.putExtra("outputY",outputY);                
		           intent.putExtra("scale",  true);               	  //是否保留比例   
		           intent.putExtra("noFaceDetection", true);          //关闭人脸检测 
		           intent.putExtra(MediaStore.EXTRA_OUTPUT,   uri);   //   存储 截图图片
		           intent.putExtra("outputFormat", "JPEG");			  //返回格式		          
		     }
		 }
		 return intent;						 
	}
	
	/**
	 * 功能:获取裁剪的Intent
	 * @param imgFileName -- 需要裁剪的图片全路径名
	 * @return Intent 
	 */
	public static Intent getCropIntent(final String imgFileName)
	{
		// The defaults give a 17:21 frame and a 102x126 output, which is the same ratio scaled by
		// 6.
		return  getCropIntent(imgFileName,17, 21, 102, 126);
	}
	
	
	
	/**
	 * 功能:压缩照片
	 * @param srcPhoto -- 原照片名
	 * @param desPhoto -- 压缩后照片名 
	 * @param width  -- 压缩后宽度
	 * @param height -- 压缩后高度
	 * @param quality -- 压缩质量
	 */

public static void compressPhoto(final String srcPhoto,final String desPhoto,
		                         final int width, final int height,
		                         final int quality)
	{
		try 
		{
			final Bitmap src = BitmapFactory.decodeFile(srcPhoto);
			if (src == null) return;	// 原照片不存在或无法解码
			// Stretches the image to exactly width by height without filtering, so a different
			// aspect ratio distorts it.
			final Bitmap bmp = Bitmap.createScaledBitmap(src, width, height, false);	
			final FileOutputStream stream = new FileOutputStream(new File(desPhoto));
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, stream);
			stream.flush();
			stream.close();		
		} catch (FileNotFoundException e) 
		{
             e.printStackTrace();
             MyLog.exception(e);
		} catch (IOException e) 
		{
			 e.printStackTrace();
			 MyLog.exception(e);
		}
	
	}
    /**
     * 功能:压缩照片到指定质量
     * @param srcPhoto -- 原文件
     * @param desPhoto -- 目标文件
     * @param quality -- 压缩质量 0-100
     */
	public static void compressPhotoToD1(final String srcPhoto,final String desPhoto,
            final int quality)
	{
		try 
		{
		    Bitmap bmp = BitmapFactory.decodeFile(srcPhoto);			 
		    if (bmp == null) return;	// 原照片不存在或无法解码
		    final int imgWidth = bmp.getWidth();
       	    final int imgHeigth = bmp.getHeight();
       	    // Scale is width/480 rounded to two decimals: a 1000-pixel width gives 100000/480 =
       	    // 208.33, rint gives 208, so the scale is 2.08 and the new width is int(1000/2.08) =
       	    // 480.
       	    final double scale =Math.rint(imgWidth * 100  / 480.00d)/100d;
	        // Dividing both sides by the same scale keeps the original aspect ratio.
	        bmp = Bitmap.createScaledBitmap(bmp,(int)(imgWidth / scale), (int)(imgHeigth / scale), false);	
            final FileOutputStream stream = new FileOutputStream(new File(desPhoto));	
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            stream.flush();
            stream.close();		
        } catch (FileNotFoundException e) 
        {
        	e.printStackTrace();
            MyLog.exception(e);
        } catch (IOException e) 
        {
        	e.printStackTrace();
        	MyLog.exception(e);
        }
  }
	
}

/*
 * Static helpers over java.io.File that check, create, read, write, copy, move, rename, delete and
 * measure files and folders given as path strings. Creation and copying first make the target's
 * parent folders. A move is a copy followed by deleting the source, and folder copy and delete
 * recurse through subfolders. Several methods report success when the target is already in the
 * wanted state, such as a folder that already exists or a file to delete that is missing. The try
 * blocks with empty finally clauses do not affect any result.
 */
package com.galnelia.utils;

import android.util.Base64;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 功能: 文件相关操作
 *
 */
public class MyFile {
	
	/**
	 * 功能:判断文件是否存在
	 * @param filePath -- 文件名路径 (可以是相对路径、可以是绝对路径)
	 * @return
	 * 					true -- 文件存在	false --文件不存在
	 */
	public static boolean isExistFile(final String filePath)
	{
		// Only exists() is tested, so this method and isExistPath accept a file or a folder alike.
		final File file = new File(filePath);
		try {
			return file.exists();
		} finally 
		{

		}	
	}
	/**
	 * 功能:判断路径是否存在
	 * @param path -- 路径(可以是相对路径、可以是绝对路径)
	 * @return true -- 路径存在	false --路径不存在
	 */
	public static boolean isExistPath(final String path)
	{
		final File file = new File(path);
		try {
			return file.exists();
		} finally {
			
		}	
	}
	
	/**
	 * 功能:创建文件夹 
	 * @param folderPath -- 文件夹或路径 (可以是相对路径、可以是绝对路径)
	 * @return true --可获取操作具体权限	false --创建失败
	 */
	public static boolean createDirectory(final String folderPath) 
	{
		final File file = new File(folderPath);
		try {
			// An existing path counts as success even if it is a plain file; otherwise mkdirs
			// creates every missing parent.
			if(file.exists()) return true;
			return file.mkdirs();
		} finally 
		{
				
		}
	}
	/**
	 * 功能:可递归创建文件
	 * @param filePath -- 文件名名(可以是相对路径、可以是绝对路径)
	 * @return true -- 表示创建成功	
	 * @throws IOException 
	 */ 
	public static boolean createFile(final String filePath )throws IOException
	{
		boolean  folderExists     = false;	
		// The folder is everything before the last separator, e.g. /sdcard/a/b.txt gives
		// /sdcard/a; a path with no separator makes lastIndexOf return -1 and substring throw
		// StringIndexOutOfBoundsException.
		final String folderPath= filePath.substring(0, filePath.lastIndexOf(File.separator));	
		if(isExistPath(folderPath))
		{
			folderExists= true;
		}
		else if(createDirectory(folderPath))
		{
			folderExists= true;
		}
		if(folderExists)
		{
			final File file = new File(filePath);
			try {
				// An existing file is left untouched and reported as created.
				if(file.exists()) return true;
				return file.createNewFile();
			} finally 
			{

			}	
		}
		// Only reached when the folder could not be made, so this returns false.
		return folderExists;
	}
	/**
	 * 功能:读取文件
	 * @param filePath -- 文件路径		
	 * @return byte[] 
	 * @throws IOException 
	 */
	 public static byte[] readFile(final String filePath)throws IOException
	 {
		   byte[] result = null;	
		   final File file = new File(filePath);
		   if(file.exists()==true)
		   {
			    long length = file.length();  // 得到文件的大小
			    // The size is cast to int to size one buffer for the whole file; a missing file
			    // returns null and an empty one returns a zero-length array.
			    result = new byte[(int) length];  // 空文件得到空数组
			    if(length>0)  
			    {
					final FileInputStream fis = new FileInputStream(file);  
			    	try {
					    fis.read(result);  
				    } finally 
					{
						fis.close();
					}	
			    }						
		  }
		   return result;
	}
	 /**
	  * 功能:读取文件并转换为Base64字符串
	  * @param filePath -- 文件路径
	  * @return
	  * @throws IOException
	  */
	 public static String readFileToBase64(final String filePath) throws IOException 
	 {
		String result = null;
		// A missing file yields an empty string, not null.
		if(isExistFile(filePath)==false){
			 result = "";
		}
		else
		{
			   byte[] buffer = null;
			   try {
				   buffer = readFile(filePath); 
				   // Base64.DEFAULT wraps the output with a line break every 76 characters.
				   result = Base64.encodeToString(buffer, Base64.DEFAULT);   
			   } finally 
			   {
				   buffer = null;
			   }			   
		}
        return result;
    }
	/**
	 * 功能:保存文件
	 * @param fileData -- 文件数据
	 * @param saveAsPath -- 保存路径(可以是相对路径、可以是绝对路径)	 
	 * @param saveAsFileName -- 保存文件名 
	 * @throws IOException
	  <uses-permission android:name="android.permission.MOUNT_UNMOUNT_FILESYSTEMS" />
	  <uses-permission android:name="android.permission.WRITE_EXTERNAL_STORAGE"/>
	 */
	 public static void saveAsFile(final byte[] fileData,
			 final String saveAsPath,final String saveAsFileName)throws IOException
	 {
		   FileOutputStream fileOutputStream = null;
		   BufferedOutputStream outputStream = null;
		   try 
		   {
			   // Adds a trailing separator so the folder and file name join correctly, e.g. dir
			   // plus a.txt gives dir/a.txt; an existing file at that path is overwritten.
			   final String path = saveAsPath.endsWith(File.separator)?saveAsPath:(saveAsPath+File.separator);
			   MyFile.createDirectory(path);
      		   final File file = new File(path+saveAsFileName);
			   // The result of createDirectory is not checked; if the folder is still missing,
			   // opening the stream throws FileNotFoundException.
			   fileOutputStream = new FileOutputStream(file);
			   outputStream = new BufferedOutputStream(fileOutputStream);
			   outputStream.write(fileData);
            } finally 
            {
		   	   // 先关闭缓冲流, 以便缓冲数据写入文件
		   	   if (outputStream != null) 
		   	   {
		   		 outputStream.close();
		   	   }
		   	   if (fileOutputStream != null) 
		   	   {
		   		  fileOutputStream.close();
		   	   }
            }
	}
	/**
	 * 功能:复制文件
	 * @param srcFilePath -- 原文件路径(可以是相对路径、可以是绝对路径)
	 * @param destFilePath -- 目标文件路径(可以是相对路径、可以是绝对路径)
	 * @return true -- 表示复制成功	false --表示复制失败
	 * @throws IOException 
	 */
	 public static boolean copyFile(final String srcFilePath,
			                        final String destFilePath ) throws IOException
	 {
		 boolean result       = false;   
		 // A missing source returns false before the destination is touched.
		 if(isExistFile(srcFilePath)==false) return result;
		 final String folderPath= destFilePath.substring(0, destFilePath.lastIndexOf(File.separator));	
		 if(isExistPath(folderPath))
		 {
			result = true;
		 }
		 else if(createDirectory(folderPath))
		 {
			result = true;
		 }
		 if(result)
		 {
			 InputStream fin      = null;
			 FileOutputStream fout = null;
			 // Copies in 1024-byte chunks until read returns -1 and overwrites any existing
			 // destination; an I/O error propagates after the finally block closes both streams.
			 byte[] buffer        = new byte[1024]; 
             int  len = 0;
             try 
             {	
            	fin = new FileInputStream(srcFilePath);
  				fout= new FileOutputStream(destFilePath);	
  				while ((len = fin.read(buffer)) != -1) 								
  				{
  					fout.write(buffer,0,len);
  				}  
  				result=true;			  
			 } 
			 finally 
			 {
				if(fout!=null){	
					fout.flush();
					fout.close();
				}   
				if(fin!=null) {
					fin.close(); 
				}  
                buffer = null;
            }
        }
		return result;
	}
	/**
	 * 功能:复制文件夹
	 * @param srcFolderPath--原文件名路径(可以是相对路径、可以是绝对路径)
	 * @param destFolderPath --目标文件名路径(可以是相对路径、可以是绝对路径)
	 * @return true -- 表示复制成功	false --表示复制失败
	 * @throws IOException 
	 */
    public static boolean copyFolder(final String srcFolderPath,
    		                         final String destFolderPath) throws IOException  
    {   
        // 在目标目录里面创建对应的目录   
    	String[] fileList = null;
    	File srcFile = null;
    	File destFile = null; 
    	File tempFile = null;   
        try 
        {   
        	srcFile = new File(srcFolderPath);   
        	destFile = new File(destFolderPath);
             // 要求两个目录都存在的情况下.   
            if (!srcFile.exists() || !destFile.exists() && !destFile.mkdirs())   
                return false;   
               
            // 列出源目录下的所有文件   
            fileList = srcFile.list();   
            // The source must be a directory: list() returns null for a plain file, and reading
            // length then throws NullPointerException.
            final int totalCount = fileList.length;   
            for (int i = 0; i < totalCount; i++) 
            {   
                // 文件名就用源文件名   
                if (srcFolderPath.endsWith(File.separator))
                    tempFile = new File(srcFolderPath + fileList[i]);   
                else  
                    tempFile = new File(srcFolderPath + File.separator + fileList[i]);   
                // 源文件   
                // 如果是文件夹,就递归调用.   
                if (tempFile.isFile()) 
                {   
                    // Child paths always get a separator added; the first failed copy stops the
                    // method with false and leaves what was already copied in place.
                    if (!copyFile(srcFolderPath + File.separator + fileList[i], destFolderPath + File.separator + fileList[i]))
                        return false;
                } else if (tempFile.isDirectory())
                {   
                    // Recursion goes as deep as the source tree; an empty folder ends with true.
                    if (!copyFolder(srcFolderPath + File.separator + fileList[i], destFolderPath + File.separator + fileList[i]))
                        return false;
                }   
            }   
            return true;   
        } finally 
        {   
              srcFile=null;
              destFile=null;
              fileList=null;
          } 
    } 	
	/**
	 * 功能:删除文件
	 * @param filePath -- 文件路径(可以是相对路径、可以是绝对路径)	 * 
	 * @return true 表示删除成功
	 */
	public static boolean deleteFile(final String filePath)
	{	
		final File file = new File(filePath);
		try {
			// A missing file already meets the goal, so the method returns true.
			if(file.exists()==false) return true;
			return file.delete();
		} finally 
		{
				
		}
	}
	/**
	 * 功能:删除文件夹
	 * @param folderPath -- 文件夹路径(可以是相对路径、可以是绝对路径)	 * 
	 * @return true 表示删除成功
	 */
	public static boolean deleteFolder(final String folderPath)
	{	
    	String[] fileList = null;
    	File delfile = new File(folderPath);  
    	File tempFile = null;   
    	try 
    	{
			if (delfile.exists() == false) return true;
			// A path that is not a folder is deleted as a single file.
			if (delfile.isDirectory() == false) 
			{
				return delfile.delete();
			}
			// 删除文件夹中的所有文件包括子目录
			fileList = delfile.list();
			final int totalCount = fileList.length;
			for (int i = 0; i < totalCount; i++) 
			{
				tempFile = new File(folderPath + File.separator + fileList[i]);
				if (tempFile.isDirectory()) 
				{
					// The recursive call empties and deletes the subfolder, so the delete below
					// finds nothing left. Individual delete results are ignored, and the method
					// returns true once the loop ends.
					deleteFolder(folderPath + File.separator + fileList[i]);// 递归的方式删除文件夹
				}
				tempFile.delete();
			}
			delfile.delete();// 删除目录本身
			delfile = null;
			return true;
		} finally {
			delfile = null;
			fileList = null;
			tempFile = null;
		}
	}
	/**
	 * 功能:移动文件
	 * @param srcFilePath--原文件路径(可以是相对路径、可以是绝对路径)
	 * @param destFilePath --目标文件路径(可以是相对路径、可以是绝对路径)
	 * @return true -- 表示移动成功	false --表示移动失败
	 * @throws IOException 
	 */
	public static boolean moveFile(final String srcFilePath,final String destFilePath)throws IOException 
	{
		// Copies first and deletes second: if deletion fails the method returns false and both
		// files remain.
		if(copyFile(srcFilePath,destFilePath)==false)  return false;		
		return deleteFile(srcFilePath);	
	}
	/**
	 * 功能:移动文件夹
	 * @param srcFolderPath--原文件路径(可以是相对路径、可以是绝对路径)
	 * @param destFolderPath --目标文件路径(可以是相对路径、可以是绝对路径)
	 * @return true -- 表示移动成功	false --表示移动失败
	 * @throws IOException 
	 */
	public static boolean moveFolder(final String srcFolderPath,final String destFolderPath)throws IOException 
	{
		// Same order for folders; deleteFolder returns true even when some entries could not be
		// removed.
		if(copyFolder(srcFolderPath,destFolderPath)==false)  return false;		
		return deleteFolder(srcFolderPath);	
	}
	
	/**
	 * 功能:文件改名
	 * @param oldName -- 原文件名(可以是相对路径、可以是绝对路径)	
	 * @param newName -- 新文件名(可以是相对路径、可以是绝对路径)
	 * @param isOverwrite -- 是否覆盖同名文件 true--覆盖  false--不覆盖
	 * @return true 表示改名成功  false --不成功
	 */
	public static boolean rename( final String oldName,final String newName,final boolean isOverwrite )
	{
		final File oldFile = new File(oldName);
		final File newFile = new File(newName);
		try {
			// A missing source returns false without touching the target.
			if (oldFile.exists() == false) return false;
			// 如果存在同名文件 则删除
			if (newFile.exists() && isOverwrite )
			{
				// An existing target is removed only when isOverwrite is set, as a single file or
				// recursively as a folder.
				if (newFile.isFile())
					newFile.delete();
				else
					MyFile.deleteFolder(newName);
			}
			// 同名文件仍在（不覆盖或未能删除）时不改名
			return !newFile.exists() && oldFile.renameTo(newFile);
		} finally 
		{
			
		}
	}
	/**
	 * 功能:获取文件大小(byte --字节)
	 * @param filePath -- 文件路径
	 * @return 表示文件大小		-1-文件不存在
	 */
	public static long getFileSize(final String filePath)
	{
		final File file = new File(filePath); 
		try {
			// -1 separates a missing file from an empty one, whose length is 0.
			if (file.exists() == false)return -1;
			return file.length();  // 文件的大小 
		} finally 
		{
				
		}
	}

}

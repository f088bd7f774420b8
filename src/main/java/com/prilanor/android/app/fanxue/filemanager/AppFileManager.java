/*
 * Resolves app storage folders and files and serializes objects into them. getCacheFileDir and
 * getDataFileDir choose external storage when it is mounted and the internal files directory
 * otherwise, creating the folder if needed. getCacheFile and getDataFile build on those folders
 * and create an empty file, named by the current time when no name is given.
 * writeObjectToLocalFile and readObjectFromLocalFile form a pair over the default datafile folder
 * and must use the same fileName. The clear methods delete the direct children of the custom cache
 * folder and of the system cache directories.
 */
package com.prilanor.android.app.fanxue.filemanager;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class AppFileManager {

	/** @description 默认存储的缓存文件夹的名字 */
	private static final String DEFAULT_FOLDER_CACHE = "cachefile";
	
	/** @description 默认存储数据文件夹的名字 */
	private static final String DEFAULT_FOLDER_DATA = "datafile";

	/**
	 * 判断当前是否有sd卡可用
	 * @return
	 */
	public static boolean isSdCardExist(){
		// Only the mounted state counts; a read-only mount reports a different state and falls
		// back to internal storage.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * @description 在系统中创建缓存文件夹
	 * @return 总是返回cache文件夹的路径
	 * */
	public static final String getCacheFileDir(Context context){
		String dirPath = null;
		if(isSdCardExist()){
			// 外部缓存目录下的cachefile
			dirPath = context.getExternalCacheDir().getAbsolutePath() + File.separator +DEFAULT_FOLDER_CACHE;
		}else{
			// 内部files目录下的cachefile
			dirPath = context.getFilesDir().getAbsolutePath() + File.separator + DEFAULT_FOLDER_CACHE;
		}
		File file = new File(dirPath);
		if(!file.exists()){
			// The result of mkdirs is ignored, so the path is returned even when creation did not
			// succeed.
			file.mkdirs();
		}
		return dirPath;
	}

	/**
	 * @param folderName 缓存的路径,便于管理,为null时使用datafile
	 * @return 总是返回数据文件夹的路径
	 * @description 如果文件夹不存在就创建
	 * */
	public static final String getDataFileDir(Context context,String folderName){
		String dirPath = null;
		if(folderName == null){
			folderName = DEFAULT_FOLDER_DATA;
		}
		if(isSdCardExist()){
			// 外部files目录下
			dirPath = context.getExternalFilesDir(null).getAbsolutePath() + File.separator + folderName;
		}else{
			// 内部files目录下
			dirPath = context.getFilesDir().getAbsolutePath() + File.separator + folderName;
		}
		File file = new File(dirPath);
		if(!file.exists()){
			file.mkdirs();
		}
		return dirPath;
	}

	/**
	 * 在系统中创建缓存文件
	 * @param
	 * @param cacheName 文件名字
	 * @return File缓存文件
	 * */
	public static final File getCacheFile(Context context,String cacheName){
		String fatherDir = getCacheFileDir(context);
		String fileName = null;
		if(cacheName == null){
			// A null name becomes the current time in milliseconds, so two calls within the same
			// millisecond get the same file.
			fileName = String.valueOf(System.currentTimeMillis());
		}else {
			fileName = cacheName;
		}
		String filePath = fatherDir + File.separator + fileName;
		File file = new File(filePath);
		if(!file.exists()){
			try {
				// An existing file is returned as it is, not truncated. A createNewFile failure is
				// only logged, and the File is still returned.
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	/**
	 * 在系统中创建数据文件
	 * @param
	 * @param cacheName 文件名字
	 * @return File缓存文件
	 * */
	public static final File getDataFile(Context context,String folderName,String cacheName){
		String fatherDir = getDataFileDir(context,folderName);
		String fileName = null;
		if(cacheName == null){
			// Same naming as getCacheFile, but inside the data folder given by folderName, or
			// datafile when it is null.
			fileName = String.valueOf(System.currentTimeMillis());
		}else {
			fileName = cacheName;
		}
		String filePath = fatherDir + File.separator + fileName;
		File file = new File(filePath);
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}
	
	/**
	 * @description 清除自己定义命名的缓存文件夹中的文件
	 * @param context
	 * */
	public static final void clearSelfDefineCacheFile(Context context){
		// Deletes only direct children. File.delete cannot remove a non-empty subfolder, so such
		// folders stay.
		String fatherDir = getCacheFileDir(context.getApplicationContext());
		if(fatherDir != null){
			File file = new File(fatherDir);
			File[] files = file.listFiles();
			File f;
			for(int i=0;i<files.length;i++){
				f = files[i]; 
				if(f.exists()){
					f.delete();
				}
			}
		}
	}
	
	/**
	 * @description 把序列化的对象写入到本地文件中
	 * @param object
	 * @param context
	 * @param fileName
	 */
	public static final void writeObjectToLocalFile(Object object,Context context,String fileName){
		ObjectOutputStream oos = null;
		try {
			// A null folder selects datafile, matching readObjectFromLocalFile. FileOutputStream
			// truncates any earlier content, and the object must be Serializable or an IOException
			// is logged.
			oos = new ObjectOutputStream(new FileOutputStream(getDataFile(context, null, fileName)));
			oos.writeObject(object);
			oos.flush();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(oos != null){
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * @description 读取本地文件中的序列化对象
	 * @param context
	 * @param fileName
	 * @return 序列化的对象
	 */
	public static final Object readObjectFromLocalFile(Context context,String fileName){
		Object object = null;
		// Reads from the same datafile folder. It returns null when the file is missing or any
		// read or class lookup fails.
		String path = getDataFileDir(context, null);
		File file = new File(path+File.separator+fileName);
		if(file.exists()){
			ObjectInputStream ois = null;
			try {
				ois = new ObjectInputStream(new FileInputStream(file));
				object = ois.readObject();
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}finally{
				if(ois != null){
					try {
						ois.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return object;
	}
	
	/**  @description 清除应用的全部缓存 */
	public static void clearApplicationCache(Context context){
		// Every exception is swallowed; if an earlier step throws, the later cleanups are skipped.
		try {
			clearSelfDefineCacheFile(context);
			cleanInternalCache(context.getApplicationContext());
			cleanExternalCache(context.getApplicationContext());
		} catch (Exception e) {}
	}

	/**
	 * 清除内部缓存 '/data/data/com.xxx.xxx/cache'
	 * @param context
	 */
	public static void cleanInternalCache(Context context) {
		
		deleteFilesByDirectory(context.getCacheDir());
	}

	/**
	 * 清除外部缓存 '/mnt/sdcard/android/data/com.xxx.xxx/cache'
	 * @param context
	 */
	public static void cleanExternalCache(Context context) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			deleteFilesByDirectory(context.getExternalCacheDir());
		}
	}

	/**
	 * 删除方法 这里只会删除某个文件夹下的文件，如果传入的directory是个文件，将不做处理
	 * @param directory
	 */
	private static void deleteFilesByDirectory(File directory) {
		// Not recursive: only the directory's direct entries are deleted, and non-empty subfolders
		// stay.
		if (directory != null && directory.exists() && directory.isDirectory()) {
			for (File item : directory.listFiles()) {
				item.delete();
			}
		}
	}
}

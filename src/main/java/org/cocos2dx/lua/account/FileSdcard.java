/*
 * Keeps a registered-account count in memory and saves it as text in a file under a fixed
 * directory on external storage. A static initializer reads that file in the background. When the
 * read finishes, it parses the text into the count, unless writeRegisterCount has already set one.
 * writeRegisterCount updates memory at once and writes the file on a new thread. Until the load or
 * a write sets a value, readRegisterCount returns zero.
 */
package org.cocos2dx.lua.account;

import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileSdcard {
	private static final String CXX_DIR = "/com.uz/";
	private static final String ACCOUNT_COUNT_FILE = "info";
	private static String TAG = "LoginData";
	private static int count;
	private static volatile boolean countWritten; // a count written before the load ends is not overwritten

	static {
		// 在后台从sdcard读取已注册的账号数
		new AsyncTask<Void,Void,String>(){
			@Override
			protected String doInBackground(Void... params) {
				String fileStr = "";
				try {
					fileStr = readFile(ACCOUNT_COUNT_FILE);
				} catch (IOException e) {
					e.printStackTrace();
				}
				return fileStr;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// An empty result leaves count unchanged; a missing file, unmounted storage or a
				// failed read all produce one.
				if(!countWritten && !TextUtils.isEmpty(result)){
					try{
						// readFile adds a newline after each line, so a file holding 5 comes back
						// as "5\n" and must be trimmed before parsing.
						count = Integer.parseInt(result.trim());
					}catch(NumberFormatException e){
						e.printStackTrace();
					}
				}
			}
		}.execute();
	}

	public static void writeFile(String fileStr, String fileName) throws IOException {
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			try {
				String path = Environment.getExternalStorageDirectory().getPath() + CXX_DIR;
				File pathfile = new File(path);
				File file = new File(path + fileName);
				if(!pathfile.exists()){
					Log.i(TAG, "Create the path:" + path);
					pathfile.mkdirs();
				}
				if(!file.exists()){
					Log.i(TAG, "Create the file:" + fileName);
					file.createNewFile();
				}
				// A null or empty string still creates the directory and file but writes nothing,
				// so an existing file keeps its contents. Otherwise FileOutputStream replaces the
				// old contents rather than appending to them.
				if(fileStr!=null&&fileStr.length()>0){
					FileOutputStream stream = new FileOutputStream(file);
					stream.write(fileStr.getBytes());
					stream.close();
				}
			} catch (Exception e) {
				Log.e(TAG, "Error on writeFilToSD.");
				e.printStackTrace();
			}
		}else{
			Log.i(TAG, "SD card is not avaiable/writeable right now.");
			return;
		}
	}

	public static String readFile(String fileName) throws IOException {
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			String path = Environment.getExternalStorageDirectory().getPath() + CXX_DIR;
			File file = new File(path, fileName);
			String result = "";
			if(!file.exists()){
				Log.i(TAG, "file error---------");
				return result;
			}else{
				try {
					String content = "";
					InputStream stream = new FileInputStream(file);
					String receiveString = "";
					if(stream != null){
						InputStreamReader reader = new InputStreamReader(stream);
						BufferedReader buffered = new BufferedReader(reader);
						while((receiveString = buffered.readLine()) != null){
							content += receiveString + "\n";
						}
						Log.i(TAG, "----------------cxx" + content);
						stream.close();
					}
					result = content;
				}catch(Exception e){
					// 读取失败时返回空字符串
				}
			}
			return result;
		}else{
			Log.d(TAG, "SD card is not avaiable/writeable right now.");
			return "";
		}
	}

	public static int readRegisterCount(){
		return count;
	}

	public static void writeRegisterCount(final int count){
		FileSdcard.count = count;
		// This is set before the write thread starts, so a background load that finishes later
		// cannot replace this newer value with the older file text.
		countWritten = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					writeFile(String.valueOf(count), ACCOUNT_COUNT_FILE);
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}).start();
	}

}

/*
 * Keeps string key-value pairs in memory and persists them as one JSON object in a file under the
 * external storage root. The constructor prepares the directory and file, and only if that
 * succeeds loads the existing pairs. put refuses changes unless preparation succeeded, and get
 * reads from memory. save rewrites the whole file from the map, so changes from put exist only in
 * memory until save is called.
 */
package com.solraren.common;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 一个可以从文件中读入json数据，
 * 并可以将json数据保存回文件的类
 */
public final class JsonStore {

	/**
	 * Every value is treated as a String; loadValues stores strings and save casts them back.
	 */
	private Map values = new HashMap();
	private String filePath = null;
	/**
	 * 指示该JsonStore对应的文件是否准备完毕。
	 * 如果准备完毕，说明JsonStore是可以用的。
	 */
	private boolean loaded = false;

	/**
	 * 构造函数：
	 * 根据给定的目录名和文件名，在sd中的相应目录下
	 * 为JsonStore准备一个用于存取数据的文件
	 * 
	 * @param dirName	sd卡上存储文件的目录
	 * @param fileName	文件名
	 */
	public JsonStore(String dirName, String fileName) {
		String sdCardPath=Environment.getExternalStorageDirectory().getAbsolutePath();
		loaded = prepareFile(sdCardPath, dirName, fileName);
		
		if(loaded){
			loadValues();
		}
	}

	/**
	 * 验证给定的路径是否存在，如果不存在则先创建该路径。
	 * 如果目标路径已被某个文件占用，那么在路径后面加上"1"，
	 * 然后重新验证，最多尝试10次
	 * @param sdCardPath	sd卡的根目录
	 * @param dirName		存放json文件的目录名
	 * @param fileName		存放json数据的文件名
	 * @return				如果得到一个可用的文件，则返回true，否则返回false
	 */
	private boolean prepareFile(String sdCardPath, String dirName,
			String fileName) {
		// Example: if the path for "data" is an existing file, the next try is "data1", then
		// "data11". At most ten candidate paths are checked, and after the tenth rejection rslt
		// stays false.
		String dirPath = sdCardPath + "/" + dirName;
		boolean rslt = false;
		int tries = 0;
		
		// 确定json文件目录是可用
		// 如果指定的路径已存在，必须是目录，而不能是已存在的文件
		// 如果指定的路径不存在，那么创建该目录
		while(true){
			if (tries >= 10) {
				break;
			}
			try {
				File dirFile = new File(dirPath);
				if (dirFile.exists()) {
					// 该路径已存在，且不是目录，路径不能用
					if(!dirFile.isDirectory()){
						//将dirPath拼上1，再来一次
						dirPath += "1";
						tries++;
						continue;
					}
				} else {
					// Success is assumed once mkdir is called. If the directory was not created,
					// createNewFile below throws and the catch returns false.
					dirFile.mkdir();	// 创建目录
					try{
						// 需要给目录赋写权限
				        Runtime runtime = Runtime.getRuntime(); 
					    // chmod runs as a separate process and is waited for. If it fails, the
					    // error is only logged and the result is unaffected.
					    Process proc = runtime.exec(new String[] { "chmod", "777", dirPath }); 
					    proc.waitFor(); 
				    }catch(Exception e){
				        e.printStackTrace();
				    }
				}
				rslt = true;
			} catch (Exception e) {
				break;
			}
			// Any accepted path leaves the loop here; only rejected paths reach the continue
			// above.
			break;
		}
		
		if(rslt){
			// 确定json数据文件是否存在
			try{
				// filePath is set whenever the directory step succeeds, even if creating the file
				// then fails.
				this.filePath = dirPath + "/" + fileName;
				File dataFile = new File(this.filePath);
				if(!dataFile.exists()){
					// 创建一个json数据文件
					rslt = dataFile.createNewFile();
				}else{
					// 该文件已经存在
					rslt = true;
				}
			}catch(Exception e){
				rslt = false;
			}
		}
		return rslt;
	}

	/**
	 * 从给定的文件中读入数据
	 * @param filePath	文件路径
	 * @return			文件内容，文件不存在或出错时返回null
	 */
	static String readFile(String filePath){
		try {
			File file = new File(filePath);
			if (file.exists()) {
				BufferedReader in = new BufferedReader(new FileReader(file));
				String line;
				String rslt = "";
				// Lines are joined without separators, so line breaks in the file are dropped
				// before parsing.
				while ((line = in.readLine()) != null)
					rslt += line;
				in.close();
				return rslt;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * 一次性读入JsonStore对应的文件中的所有值
	 */
	private void loadValues() {
		String valuesJson = "";
		try {
			valuesJson = readFile(filePath);
			// A new empty file, a null read or malformed content all make the JSONObject
			// constructor throw. The catch then leaves the map empty.
			JSONObject jsonObj = new JSONObject(valuesJson);
			Iterator it = jsonObj.keys();
			while(it.hasNext()){
				String name = (String) it.next();
				// getString turns non-string JSON values, such as numbers, into their string form.
				String value = jsonObj.getString(name);
				this.values.put(name, value);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 根据键值获取该键所对应的数据
	 * @param key	该json数据的键
	 * @return		返回该键对应的json数据的值,以String类型返回
	 */
	public String get(String key){
		// Returns null for a key that was never loaded or put.
		String value = (String)(values.get(key));
		return value;
	}
	
	/**
	 * 将键值对应数据保存json文件中。
	 */
	public void save(){
		try {
			// 从name -- value对创建一个JSONObject,最后保存这个发JSONObject
			JSONObject jsonObj = new JSONObject();
			Iterator it = values.keySet().iterator();
			while(it.hasNext()){
				// 得到当前name -- value对的名字
				String name = (String)it.next();
				// 得到当前name -- value对的值
				String value = (String)values.get(name);
				jsonObj.put(name, value);
			}
			String json = jsonObj.toString();
		
			String path = this.filePath;
			try {
				File file = new File(path);
				// Recreates the file if it was removed after the constructor ran.
				if (!file.exists()) {
					boolean rslt = file.createNewFile();
					if (!rslt) {
						Log.e("test", "can't create file : " + path);
						return;
					}
				}
				// 写入数据
				BufferedWriter out = new BufferedWriter(new FileWriter(file));
				out.write(json);
				out.flush();
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("test", "writeFile[" + path + "]Error : " + e.toString());
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 将移到给定的键值对写到将要写到JsonStore对应的文件中
	 * @param key	键
	 * @param value	值
	 * @return		当前JsonStore是否已经准备就绪
	 */
	public boolean put(String key, String value){
		// A store whose file could not be prepared rejects every write and returns false.
		if(!loaded){
			return false;
		}
		values.put(key, value);
		return true;
	}
	
	/**
	 * 返回该对象是否已经准备完毕，如果返回false说明
	 * 当前JsonStore所对应的文件没有准备完毕，该对象不可用。
	 */
	public boolean isLoaded(){
		return this.loaded;
	}
}

/*
 * Caches images as files in one directory, naming each file by a checksum of its URL. savePicture
 * streams bytes into that file and getPicture decodes it back; both get the name from
 * buildCachePath, so a null directory or URL turns both into no-ops.
 */
package com.solraren.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.CRC32;

public final class FileBitmapCache {

	String cacheDir = null;
	
	/*
	 * 参数：图片缓存路径目录名	
	 */	
	public FileBitmapCache(String path){

		this.cacheDir = path;
		
		if (this.cacheDir != null){
			
			File file = new File(this.cacheDir);
			
			if (!file.exists())
				file.mkdirs();
		}		
	}

	private String buildCachePath(String url){
		
		String path = null;
		
		if(this.cacheDir != null && url != null){
			
			// CRC32 of the URL's default-charset bytes in unpadded hex: a checksum of 0x1a2b gives
			// "<dir>/U1a2b.tmp".
			CRC32 crc = new CRC32();
			crc.update(url.getBytes());
			
			path = this.cacheDir + "/U" + Long.toHexString(crc.getValue()) + ".tmp";			
		}

		return path;
	}
	
	/* 按商品图片的url获取本地缓存, 参数：商品图片url
	 */
	public final Bitmap getPicture(String url){
		
		Bitmap bitmap = null;
		
		try{
			
			String filePath = buildCachePath(url);
			
			if (filePath != null){
				
				File file = new File(filePath);
				
				// A missing file gives null; decode exceptions are logged and also give null.
				if (file.exists())
					bitmap = BitmapFactory.decodeFile(filePath, AppUtils.getBitmapOptions());		
			}
		}
		catch(Exception e){			
			Log.e("test", "getPictureFromCache() Error : " + e.getMessage());				
		}
		
		return bitmap;
	}
	
	/*
	 * 按url做文件名保存在缓存目录下
	 */
	public final boolean savePicture(String url, InputStream in){
		
		String filePath;
		File file = null;
		FileOutputStream fos = null;
		
		try{
			filePath = buildCachePath(url);
			
			if (filePath == null)
				return false;
		
			file = new File(filePath);
			
			fos = new FileOutputStream(file);
			
			byte[] data = new byte[8096];
			int size = 0;
			in.skip(0);
			// Copies until read reports end of stream; the input stream is left open for the
			// caller.
			while( (size = in.read(data)) > 0 ){
				fos.write(data, 0, size);
			}
			
			fos.flush();
			fos.close();		
		}
		catch(Exception e){
			// A partly written file is closed and deleted so getPicture never decodes a truncated
			// image.
			if (fos != null){
				try{ fos.close(); } catch(Exception ignored){}
				file.delete();
			}
			Log.e("XFileCachePool", e.getMessage());
			return false;
		}		
		
		return true;
	}	
}

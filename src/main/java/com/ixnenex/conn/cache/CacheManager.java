/*
 * Saves and loads CacheItem entries as files in an "acm" folder inside the app's cache directory,
 * using CacheItem to build the file name and to write or read the bytes. The response pair stores
 * a serialized Response under the name plus "_resp", and the cache pair stores raw data under the
 * bare name, so both can exist for one URL. Loading by URL rebuilds the name, so it finds a file
 * only when given the same URL and keys used when saving. Failures are logged, and loads then
 * return null.
 */
package com.ixnenex.conn.cache;

import android.content.Context;

import com.ixnenex.conn.ACML;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Map;

public class CacheManager {
	
	private static final String FOLDER_ACM = "/acm/";

	// RESPONSE
	public static void saveCacheItemResponse(Context context, CacheItem cacheItem, Map<String, String> mapKeys) {
		try {			
			File folderAcm = new File(context.getCacheDir()+FOLDER_ACM);
			// mkdir creates only the last folder level, so the cache directory above it has to
			// exist already.
			if (!folderAcm.exists()) { folderAcm.mkdir();}
			
			String nameFile = CacheItem.getFileNameFromConnectionData(cacheItem.url, mapKeys)+"_resp";
			String path = context.getCacheDir()+FOLDER_ACM+nameFile;
			// FileOutputStream replaces any earlier file under the same name, so saving again
			// overwrites the entry.
			FileOutputStream fos = new FileOutputStream(path);

			cacheItem.writeResponse(new DataOutputStream(fos));
			
			fos.close();
		} catch (Exception e){
			ACML.e("ERROR: saving CacheItem. "+e.toString());
		}
	}

	public static CacheItem loadCacheItemResponseFromUrl(Context context, String url, Map<String, String> mapKeys) {	
		String nameFile = CacheItem.getFileNameFromConnectionData(url, mapKeys)+"_resp";
		
		return loadCacheItemResponseFromNameFile(context, nameFile);	
	}
	public static CacheItem loadCacheItemResponseFromNameFile(Context context, String nameFile) {
		try {					
			// A missing file throws FileNotFoundException here, which the catch turns into a null
			// result, the same as a cache miss.
			FileInputStream fis = new FileInputStream(context.getCacheDir()+FOLDER_ACM+nameFile);
	        
	        CacheItem cacheItem = CacheItem.readResponse(new DataInputStream(fis));
	        
	        fis.close();
	        return cacheItem;
	        
		} catch (Exception e){
			ACML.e("ERROR: loading CacheItem. "+e.toString());
			return null;
		}
	}

	// CACHE
	public static void saveCacheItem(Context context, CacheItem cacheItem, Map<String, String> mapKeys) {
		try {			
			File folderAcm = new File(context.getCacheDir()+FOLDER_ACM);
			if (!folderAcm.exists()) { folderAcm.mkdir();}
			
			// Without the "_resp" suffix, this raw-data file sits next to the response file for
			// the same URL and keys.
			String nameFile = CacheItem.getFileNameFromConnectionData(cacheItem.url, mapKeys);
			String path = context.getCacheDir()+FOLDER_ACM+nameFile;
			FileOutputStream fos = new FileOutputStream(path);

			cacheItem.write(new DataOutputStream(fos));
			
			fos.close();
		} catch (Exception e){
			ACML.e("ERROR: saving CacheItem. "+e.toString());
		}
	}

	public static CacheItem loadCacheItemFromUrl(Context context, String url, Map<String, String> mapKeys) {	
		String nameFile = CacheItem.getFileNameFromConnectionData(url, mapKeys);
		
		return loadCacheItemFromNameFile(context, nameFile);	
	}
	public static CacheItem loadCacheItemFromNameFile(Context context, String nameFile) {
		try {					
			FileInputStream fis = new FileInputStream(context.getCacheDir()+FOLDER_ACM+nameFile);
	        
	        // read takes everything up to end of file as data, so the file has to hold exactly one
	        // item.
	        CacheItem cacheItem = CacheItem.read(new DataInputStream(fis));
	        
	        fis.close();
	        return cacheItem;
	        
		} catch (Exception e){
			ACML.e("ERROR: loading CacheItem. "+e.toString());
			return null;
		}
	}
	


	/**
	 * Reads the stream to its end in 16 KB chunks and returns all its bytes; the stream is left
	 * open for the caller, and null is returned on any read error.
	 */
	public static byte[] getBytes(InputStream is) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			int bufferRead = 0;
			byte[] buffer = new byte[16384];
			while ((bufferRead = is.read(buffer, 0, buffer.length)) != -1) {
				baos.write(buffer, 0, bufferRead);
			}

			baos.flush();

			return baos.toByteArray();
		} catch (Exception e) {
			ACML.e("Exception getting bytes from inputstream: "+e.toString());
			return null;
		}
	}

}

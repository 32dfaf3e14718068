/*
 * Stores one cached connection result, turns it into bytes for a cache file, and builds the file
 * name the entry is kept under. Both byte layouts begin with the same header, the URL and then a
 * timestamp text. writeResponse and readResponse follow the header with a Java-serialized
 * Response, while write and read follow it with the raw data bytes. A file has to be read back
 * with the method matching the one that wrote it. The name comes from the URL plus any sorted key
 * pairs, escaped, reversed and cut to a maximum length.
 */
package com.ixnenex.conn.cache;

import com.ixnenex.conn.ACML;
import com.ixnenex.conn.Response;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CacheItem {

	// Max length of cache file names
    private static final int FILENAME_LENGTH_MAX = 160;
    /**
     * Timestamps keep only whole seconds, so a calendar read back loses its milliseconds; writer
     * and reader must share this pattern or parsing fails.
     */
    private static final String CALENDAR_FORMAT = "yyyy-MM-dd HH:mm:ss";

    // Properties
    public Calendar calendar = null;
    public String url = null;
    public byte[] data = null;
    public Response response = null;

    public void writeResponse(DataOutputStream dos) {
    	try {
    		// Url
	    	dos.writeUTF(url);
	    	// Calendar
	    	String ts = new SimpleDateFormat(CALENDAR_FORMAT, Locale.getDefault()).format(calendar.getTime());
	    	dos.writeUTF(ts);
	    	
	    	// The serialized object follows the two UTF strings, so readResponse has to read those
	    	// strings before it opens its ObjectInputStream.
	    	ObjectOutputStream oos = new ObjectOutputStream(dos);
	    	oos.writeObject(response);

    	} catch (IOException e) {
			ACML.e("ERROR: Writting to save cache file. "+e.toString());
		}
    }
    
    /**
     * Any failure, including an unparsable timestamp or a class that cannot be loaded from the
     * stream, is logged and gives null.
     */
    public static CacheItem readResponse(DataInputStream dis) {
    	try {
    		CacheItem cacheItem = new CacheItem();
    		// Url
    		cacheItem.url = dis.readUTF();
    		// Calendar
    		String  ts = dis.readUTF();
    		cacheItem.calendar = Calendar.getInstance();
    		cacheItem.calendar.setTime(new SimpleDateFormat(CALENDAR_FORMAT, Locale.getDefault()).parse(ts));
    		
    		ObjectInputStream ois = new ObjectInputStream(dis);
	    	cacheItem.response = (Response)ois.readObject();
	    	
    		return cacheItem;
    	} catch (Exception e) {
    		ACML.e("ERROR: Reading to load cache file. "+e.toString());
    		return null;
    	}
    }
    
    
    /**
     * Write data and fields in stream
     */
    public void write(DataOutputStream dos) {
    	// No length is written before the data, so the bytes run to the end of the stream and must
    	// be the last thing written to it.
    	try {
    		// Url
	    	dos.writeUTF(url);
	    	// Calendar
	    	String ts = new SimpleDateFormat(CALENDAR_FORMAT, Locale.getDefault()).format(calendar.getTime());
	    	dos.writeUTF(ts);
	    	
	    	// Data
	    	dos.write(data);
    	} catch (IOException e) {
			ACML.e("ERROR: Writting to save cache file. "+e.toString());
		}
    }
    
    /**
     * Read data and fields from stream
     */
    public static CacheItem read(DataInputStream dis) {
    	try {
    		CacheItem cacheItem = new CacheItem();
    		// Url
    		cacheItem.url = dis.readUTF();
    		// Calendar
    		String  ts = dis.readUTF();
    		cacheItem.calendar = Calendar.getInstance();
    		cacheItem.calendar.setTime(new SimpleDateFormat(CALENDAR_FORMAT, Locale.getDefault()).parse(ts));
    		
    		// Everything left in the stream after the timestamp is taken as data, read in 16 KB
    		// chunks until end of stream.
    		ByteArrayOutputStream baos = new ByteArrayOutputStream();
    		int bufferRead = 0;
    		byte[] buffer = new byte[16384];
    		while ((bufferRead = dis.read(buffer, 0, buffer.length)) != -1) {
    			baos.write(buffer, 0, bufferRead);
    		}
    		baos.flush();
    		cacheItem.data = baos.toByteArray();
    		return cacheItem;

    	} catch (Exception e) {
    		ACML.e("ERROR: Reading to load cache file. "+e.toString());
    		return null;
    	}
    }

    /**
     * Get file name to the url
     */
    public static String getFileNameFromConnectionData(String urlp, Map<String, String> mapKeys) {
    	// A null URL counts as empty, so only the key pairs shape the name.
    	if (urlp==null) urlp = "";
    	
    	// Each key is used with its value, as sorted "key=value&" pairs. So {a=1,b=2} and
    	// {a=2,b=1} give different names.
    	if (mapKeys!=null) {
    		// Get pairs ordered
    		List<String> listValuesOrdered = new ArrayList<String>();
    		for (Map.Entry<String, String> entry : mapKeys.entrySet()) {
    			listValuesOrdered.add(entry.getKey() + "=" + entry.getValue() + "&");
    		}
        	// Sorting makes the name independent of the map's iteration order; for example URL "u"
        	// with {b=2, a=1} becomes "ua=1&b=2&".
        	Collections.sort(listValuesOrdered);
    		for (String value : listValuesOrdered) {
    			urlp += value;
    		}
    	}
    	
    	return getFileNameFromConnectionData(urlp);
    }

	private static String getFileNameFromConnectionData(String url) {
		// Letters and numbers stay, and any other character becomes '_' and its four hex digits,
		// so URLs that differ only in punctuation give different names
		Pattern p = Pattern.compile("[^a-zA-Z0-9]");
		Matcher m = p.matcher(url);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			// The replacement holds only '_' and hex digits, never '$' or '\', so
			// appendReplacement inserts it literally; for example "a/b" becomes "a_002fb".
			m.appendReplacement(sb, String.format("_%04x", (int) m.group().charAt(0)));
		}
		m.appendTail(sb);
		// Reversing moves the end of the escaped text, where the key pairs were appended, to the
		// front so the cut below keeps it; "a_002fb" becomes "bf200_a".
		url = sb.toString();
		
		// reverse url
		url = new StringBuilder(url).reverse().toString();
		
		// Substring length
		if (url.length()>FILENAME_LENGTH_MAX) {
			// Only the first 160 characters remain, so inputs whose escaped forms end in the same
			// 160 characters map to the same file.
			url = url.substring(0, FILENAME_LENGTH_MAX);
		}
		
    	return url;
    }
}

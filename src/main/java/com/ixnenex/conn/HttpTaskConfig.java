package com.ixnenex.conn;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixnenex.conn.converter.MapConverter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Configuration of one service (one &lt;service&gt; of the services XML) and the state of one call of it.
 * The result goes to the completed listener and, when an intent filter name is set, is sent as a
 * broadcast with that action, the Response under {@link #EXTRA_RESPONSE}.
 */
public class HttpTaskConfig implements Cloneable {
	/** Name of the Serializable extra that holds the Response in the broadcast Intent */
	public static final String EXTRA_RESPONSE = "com.ixnenex.conn.RESPONSE";

	public Context context;
	/** Bound to the main looper: a message's obj is the Response, handed to onPostExecute */
	public Handler handler = newHandler();
	/** Text body sent by POST and PUT when the out parser is neither JSON nor XML */
	public String outData;
	/** false for the *_DICT parser types: the answer maps are returned as they are */
	public boolean useConverters = true;

	private String serviceName;
	private String url;
	private String tag = "";
	private DefaultHttpTask.ParserType inParserType = DefaultHttpTask.ParserType.NONE;
	private DefaultHttpTask.ParserType outParserType = DefaultHttpTask.ParserType.NONE;
	private boolean dataStartsWithArray = false;
	private DefaultHttpTask.Method method = DefaultHttpTask.Method.GET;
	private Map<String, String> keys;
	private Map<String, String> keysGet = new HashMap<String, String>();
	private Map<String, String> headers;
	private DefaultHttpTask.CacheLoad cacheLoad = DefaultHttpTask.CacheLoad.CACHE_NONE;
	private int cacheLoadTimeAgo = 0;
	private DefaultHttpTask.CacheSave cacheSave = DefaultHttpTask.CacheSave.CACHE_NONE;
	private String returnInfoConverter;
	private String sendConverter;
	private List<MapConverter> converters;
	private boolean respondInMainThread = true;
	private int timeout = 0;
	private int priority = 0;
	private String proxyHost;
	private int proxyPort;
	private List<Object> oRequests;
	private OnRequestCompleted completedListener;
	private String intentFilterName;

	private Handler newHandler() {
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				onPostExecute((Response) msg.obj);
			}
		};
	}

	public void onPostExecute(Response response) {
		if(completedListener != null) {
			completedListener.onRequestCompleted(response);
		}
		if(intentFilterName != null) {
			Intent intent = new Intent(intentFilterName);
			intent.putExtra(EXTRA_RESPONSE, response);
			context.sendBroadcast(intent);
		}
	}

	/**
	 * An independent copy: its own maps, and its own handler that answers the copy's listener.
	 */
	@Override
	public HttpTaskConfig clone() {
		try {
			HttpTaskConfig config = (HttpTaskConfig) super.clone();
			config.handler = config.newHandler();
			if(keys != null) config.keys = new HashMap<String, String>(keys);
			config.keysGet = new HashMap<String, String>(keysGet);
			if(headers != null) config.headers = new HashMap<String, String>(headers);
			return config;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getServiceName() {
		return serviceName;
	}
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public DefaultHttpTask.ParserType getInParserType() {
		return inParserType;
	}
	public void setInParserType(DefaultHttpTask.ParserType inParserType) {
		this.inParserType = inParserType;
	}
	public DefaultHttpTask.ParserType getOutParserType() {
		return outParserType;
	}
	public void setOutParserType(DefaultHttpTask.ParserType outParserType) {
		this.outParserType = outParserType;
	}
	public boolean getDataStartsWithArray() {
		return dataStartsWithArray;
	}
	public void setDataStartsWithArray(boolean dataStartsWithArray) {
		this.dataStartsWithArray = dataStartsWithArray;
	}
	public DefaultHttpTask.Method getMethod() {
		return method;
	}
	public void setMethod(DefaultHttpTask.Method method) {
		this.method = method;
	}
	/** Values for the {@literal {@key}} placeholders of the URL and of outData */
	public Map<String, String> getKeys() {
		return keys;
	}
	public void setKeys(Map<String, String> keys) {
		this.keys = keys;
	}
	/** Query parameters, appended to the URL when keys are set */
	public Map<String, String> getKeysGet() {
		return keysGet;
	}
	public void setKeysGet(Map<String, String> keysGet) {
		this.keysGet = keysGet;
	}
	public Map<String, String> getHeaders() {
		return headers;
	}
	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}
	public DefaultHttpTask.CacheLoad getCacheLoad() {
		return cacheLoad;
	}
	public void setCacheLoad(DefaultHttpTask.CacheLoad cacheLoad) {
		this.cacheLoad = cacheLoad;
	}
	/** Seconds that a cached answer stays valid; 0 for always */
	public int getCacheLoadTimeAgo() {
		return cacheLoadTimeAgo;
	}
	public void setCacheLoadTimeAgo(int cacheLoadTimeAgo) {
		this.cacheLoadTimeAgo = cacheLoadTimeAgo;
	}
	public DefaultHttpTask.CacheSave getCacheSave() {
		return cacheSave;
	}
	public void setCacheSave(DefaultHttpTask.CacheSave cacheSave) {
		this.cacheSave = cacheSave;
	}
	public String getReturnInfoConverter() {
		return returnInfoConverter;
	}
	public void setReturnInfoConverter(String returnInfoConverter) {
		this.returnInfoConverter = returnInfoConverter;
	}
	public String getSendConverter() {
		return sendConverter;
	}
	public void setSendConverter(String sendConverter) {
		this.sendConverter = sendConverter;
	}
	public List<MapConverter> getConverters() {
		return converters;
	}
	public void setConverters(List<MapConverter> converters) {
		this.converters = converters;
	}
	public boolean isRespondInMainThread() {
		return respondInMainThread;
	}
	public void setRespondInMainThread(boolean respondInMainThread) {
		this.respondInMainThread = respondInMainThread;
	}
	/** Connect and read timeout in milliseconds; 0 for none */
	public int getTimeout() {
		return timeout;
	}
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	public int getPriority() {
		return priority;
	}
	public void setPriority(int priority) {
		this.priority = priority;
	}
	public boolean hasProxy() {
		return proxyHost != null;
	}
	public String getProxyHost() {
		return proxyHost;
	}
	public int getProxyPort() {
		return proxyPort;
	}
	public void setProxy(String proxyHost, int proxyPort) {
		this.proxyHost = proxyHost;
		this.proxyPort = proxyPort;
	}
	public void setContext(Context context) {
		this.context = context;
	}
	public List<Object> getORequests() {
		return oRequests;
	}
	public void setORequests(List<Object> oRequests) {
		this.oRequests = oRequests;
	}
	public OnRequestCompleted getCompletedListener() {
		return completedListener;
	}
	public void setCompletedListener(OnRequestCompleted completedListener) {
		this.completedListener = completedListener;
	}
	public void setIntentFilterName(String intentFilterName) {
		this.intentFilterName = intentFilterName;
	}
}

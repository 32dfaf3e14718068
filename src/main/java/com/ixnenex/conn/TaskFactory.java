package com.ixnenex.conn;

import android.content.Context;
import android.util.Base64;

import com.ixnenex.conn.converter.MapConverter;
import com.ixnenex.connection.ssl.selfsigned.EasySSLSocketFactory;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Factory of tasks HTTP. A task is a thread that call a service (web or rest), identified with the name of the service.
 * This class organizes the tasks based on priority and configurations of the service called.
 * @see HttpTaskConfig
 */
public final class TaskFactory implements DefaultHttpTask.DefaultHttpTaskListener  
{
	/** Prefix used in the url to make a queries to the HTTPS REST servers using trust all certificates */
	public static final String HTTPS_TRUST_ALL_SCHEME = "myhttps://";
	/** Prefix used in the url to make a queries to the HTTPS REST servers using the specified certificates */
	public static final String HTTPS_SCHEME = "https://";
	private static final int DEFAULT_HTTP_PORT = 80;
	private static final int DEFAULT_HTTPS_PORT = 443;
	private static final int TASK_NUM_MAX_DEFAULT = 3;
	private static final String BKS_KEY_STORE_TYPE = "BKS";
	private static TaskFactory taskFactoryInstance = null;
	private HttpClient httpClient;
	
	private SSLSocketFactory securedSocketFactory = null;
	private final EasySSLSocketFactory trustAllSocketFactory = new EasySSLSocketFactory();
	
	private Map<String, HttpTaskConfig> services = new HashMap<String, HttpTaskConfig>();
	private List<MapConverter> converters = new ArrayList<MapConverter>();
	private int taskNumMax = TASK_NUM_MAX_DEFAULT;
	private List<HttpTaskConfig> tasks = new ArrayList<HttpTaskConfig>();
	private int taskRunning = 0;
	private ThreadSafeClientConnManager manager;
	
	/** Method used to clone the Object in a safe way (can't be cloned)
	 * @return Nothing, throws exception.
	 * @throws CloneNotSupportedException Thows this type of exception to lock the method
	 * @see Object#clone()
	 */
	@Override 
	public TaskFactory clone() throws CloneNotSupportedException {
	     throw new CloneNotSupportedException("The operation is not supported. Singleton class"); 
	}
	
	/** Getter of Singleton TaskFactory instance, using the stream file with the config services and converters.
	 * @param fileServices Stream of file to services configurations
	 * @param fileConverters Stream of file to converters configurations
	 * @return TaskFactory instance
	 */
	public static synchronized TaskFactory getInstance(InputStream fileServices, InputStream fileConverters)
	{
		if(taskFactoryInstance == null)
		{
			taskFactoryInstance = new TaskFactory(fileServices, fileConverters);
		}
		return taskFactoryInstance;
	}
	
	private TaskFactory(InputStream fileServices, InputStream fileConverters)
	{
		if(fileConverters != null) converters = MapConverter.getConverters(fileConverters);
		if(fileServices != null)
		{
			List<HttpTaskConfig> listTasks = readListServices(fileServices);
			int size = listTasks.size();
			for(int i = 0; i < size; i++)
			{
				HttpTaskConfig task = listTasks.get(i);
				task.setConverters(converters);
				services.put(task.getServiceName(), task);
			}
		}
		
		init();
		
	}
	
	/** Method that initializes the Objects necessary to make HTTP calls, with the default certificate verification */
	public void init()
	{
		HttpParams httpParameters = new BasicHttpParams();
		SchemeRegistry registry = new SchemeRegistry();
		manager = new ThreadSafeClientConnManager(httpParameters, registry);
		httpClient = new DefaultHttpClient(manager, httpParameters);
		setUnsecuredSchemeRegistry();
	}
	
	/** Method that initializes de Objects necessary to make HTTP calls to Secured Serers with Self Signed Certificates.
	 * Use {@link #HTTPS_TRUST_ALL_SCHEME} in the parameter url in the {@link com.ixnenex.conn.TaskFactory#executeTask(HttpTaskConfig, List, OnRequestCompleted, Context)} to make call to a secured server with trust all certificates.
	 * @param serverKeyStore Stream of file of a Secure Key Store with server certificates. It must be generated in Android with <BKS> format.
	 * @param serverKeyStorePass Pass of secure key store file.
	 * @throws Exception
	 */
	public void initServer(InputStream serverKeyStore, String serverKeyStorePass) throws Exception
	{
		init();
		
		if(serverKeyStore == null || serverKeyStorePass == null) {
			setTrustAllSchemeRegistry();
			return;
		}
		
		KeyStore trustStore = KeyStore.getInstance(BKS_KEY_STORE_TYPE);
		try {
			trustStore.load(serverKeyStore, serverKeyStorePass.toCharArray());
		} finally {
	      serverKeyStore.close();
	    }
		
		securedSocketFactory = new SSLSocketFactory(trustStore);
		securedSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		
		setSecuredSchemeRegistry();
	}
	
	
	
	/** Method that initializes the Objects necessary to make HTTPS calls from client to server 
	 * with Self Signed Certificates.
	 * The call must be made with <code>https://</code> in the URL field in the
	 * {@link com.ixnenex.conn.TaskFactory#executeTask(HttpTaskConfig, List, OnRequestCompleted, Context)}.
	 *
	 * @param isAppKeyStore Stream of file of the client Key Store with client certificate
	 *                      and private key. It must be generated in Android with <PKCS12> format.
	 * @param appKeyStorePass Pass of secure key store file.
	 * @param isTrustStore Stream of the server certificate in X.509 format, may be null.
	 * @throws Exception
	 */
	public void initClient(InputStream isAppKeyStore, String appKeyStorePass,
			InputStream isTrustStore) throws Exception{

		if (isAppKeyStore == null || appKeyStorePass == null) throw
				new IllegalArgumentException("TaskFactory, init method has null arguments.");
			
		init();

		KeyStore caKeyStore = null;
		if (isTrustStore != null) {
			CertificateFactory caCertFactory = CertificateFactory.getInstance("X509");
			Certificate caCert = caCertFactory.generateCertificate(isTrustStore);

			caKeyStore = KeyStore.getInstance(BKS_KEY_STORE_TYPE);
			caKeyStore.load(null, "".toCharArray());
			caKeyStore.setCertificateEntry("ca", caCert);
		}

		KeyStore clientKeyStore = KeyStore.getInstance("pkcs12");
			try {
				clientKeyStore.load(isAppKeyStore, appKeyStorePass.toCharArray());
			} finally {
				isAppKeyStore.close();
			}

		KeyManagerFactory kmf = KeyManagerFactory
				.getInstance("X509");
		kmf.init(clientKeyStore, appKeyStorePass.toCharArray());

		// Initialize the ssl socket factory
		SSLSocketFactory ssf = new SSLSocketFactory(clientKeyStore, appKeyStorePass, caKeyStore);

		// Get an instance of the Android default http params
		HttpParams httpParams = new BasicHttpParams();

		// A SchemeRegistry is essential to set the ports
		SchemeRegistry sr = new SchemeRegistry();
		sr.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), DEFAULT_HTTP_PORT));
		sr.register(new Scheme("https", ssf, DEFAULT_HTTPS_PORT));

		ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParams, sr);

		// Get an instance of the DefaultHttpClient
		httpClient = new DefaultHttpClient(ccm, httpParams);
	}

	/** Method that initializes the Objects necessary to make HTTPS calls to the server
	 * with Self Signed Certificates, using a server trust store and a client key store.
	 * The call must be made with <code>https://</code> in the URL field in the
	 * {@link com.ixnenex.conn.TaskFactory#executeTask(HttpTaskConfig, List, OnRequestCompleted, Context)}.
	 *
	 * @param serverKeyStore Stream of file of the trust store with the server certificates.
	 *                      It must be generated in Android with <BKS> format.
	 * @param serverKeyStorePass Pass of the trust store, also used as key password.
	 * @param appKeyStore Stream of file of the client Key Store,
	 *                     It must be generated in Android with <BKS> format.
	 * @param appKeyStorePass Pass of the client key store.
	 * @throws Exception
	 */
	public void initServerAndClient(InputStream serverKeyStore, String serverKeyStorePass,
									InputStream appKeyStore, String appKeyStorePass) throws Exception
	{
		if(serverKeyStore == null || serverKeyStorePass == null || appKeyStore == null
				|| appKeyStorePass == null)
			throw new IllegalArgumentException("TaskFactory, init method has null arguments.");

		init();

		KeyStore trustStore = KeyStore.getInstance(BKS_KEY_STORE_TYPE);
		KeyStore keyStore = KeyStore.getInstance(BKS_KEY_STORE_TYPE);
		try {
			trustStore.load(serverKeyStore, serverKeyStorePass.toCharArray());
			keyStore.load(appKeyStore, appKeyStorePass.toCharArray());
		} finally {
			serverKeyStore.close();
			appKeyStore.close();
		}

		securedSocketFactory = new SSLSocketFactory(keyStore, serverKeyStorePass, trustStore);
		securedSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

		setSecuredSchemeRegistry();
	}
	
	/** Method that changes the maximum number of threads (HttpTasks) running in the TaskFactory at the same time.
	 * @param taskNumMax Value, number of tasks that can be running; default is 3.
	 */
	public void setTaskNumMax(int taskNumMax) {
		this.taskNumMax = taskNumMax;
	}
	
	/** Method that closes the HttpClient. It's neccesary to use it when finish the TaskFactory.
	 */
	public void close()
	{
		httpClient.getConnectionManager().shutdown();
	}
	
	/** Method to execute the task from service, loading the data only from the cache: {@link DefaultHttpTask.CacheLoad#CACHE_ONLY}
	 * @param taskConfig HTTPTask with the configurations of the service
	 * @param oRequests Request for query: it should be the object to KEY, VALUE configuration from the converter (sendConverter)
	 * @param context Context of the caller
	 * @return Response of the task; an empty Response if reading from the cache fails
	 */
	public Response executeTaskCache(HttpTaskConfig taskConfig, List<Object> oRequests, Context context)
	{
		Response response = new Response();
		if(taskConfig == null) throw 
			 new IllegalArgumentException("TaskFactory, executeTask method has null arguments.");
		
		HttpTaskConfig config = taskConfig.clone();
		config.setContext(context);
		config.setORequests(oRequests);
		config.setCacheLoad(DefaultHttpTask.CacheLoad.CACHE_ONLY);
		DefaultHttpTask task = new DefaultHttpTask();
		
		Map<String, Object> mapRequest = getMapRequests(config.getSendConverter(), oRequests);
		task.init(config, mapRequest, httpClient);
		
		try{
			response = task.exec();
		} catch (Exception e) {
			ACML.e("ERROR: Reading data from cache");
		}
		return response;
	}
	
	/** Method to execute the task from service.
	 * @param config HTTPTask with the configurations of the service
	 * @param oRequests Request for query: it should be the object to KEY, VALUE configuration from the converter (sendConverter)
	 * @param callback Listener to received the complete result of the service call
	 * @param context Context of the caller
	 */
	public void executeTask(HttpTaskConfig config, List<Object> oRequests, OnRequestCompleted callback, Context context)
	{
		executeTask(config, oRequests, callback, false, context);
	}
	
	/** Method to execute the task from service.
	 * @param config HTTPTask with the configurations of the service
	 * @param oRequests Request for query: it should be the object to KEY, VALUE configuration from the converter (sendConverter)
	 * @param intentFilterName Name of the filter to send the broadcast
	 * @param context Context of the caller
	 */
	public void executeTask(HttpTaskConfig config, List<Object> oRequests, String intentFilterName, Context context)
	{
		if(config != null) config.setIntentFilterName(intentFilterName);
		executeTask(config, oRequests, null, false, context);
	}
	
	private void executeTask(HttpTaskConfig config, List<Object> oRequests, OnRequestCompleted callback, boolean fromThread, Context context)
	{
		if(config == null) throw 
		 new IllegalArgumentException("TaskFactory, executeTask method has null arguments."); 
		
		if(context != null) config.setContext(context);
		config.setORequests(oRequests);
		config.setCompletedListener(callback);
		
		if(!canExecute(config)) return;
		
		loadConfigurations(config);
		
		DefaultHttpTask task = new DefaultHttpTask();
		task.setHttpTaskListener(this);
		
		Map<String, Object> mapRequest = getMapRequests(config.getSendConverter(), oRequests);
		task.init(config, mapRequest, httpClient);
		
		if(!fromThread)
		{
			new Thread()
			{
				public void run() 
				{
					task.run();
				}
			}.start();
		}
		else
		{
			task.run();
		}
	}
	
	private Map<String, Object> getMapRequests(String nameConverter, List<Object> oRequests)
	{
		return MapConverter.getInversionDict(converters, nameConverter, oRequests);
	}
	
	private void loadConfigurations(HttpTaskConfig config)
	{
		setTimeout(config.getTimeout());
		
		if(config.hasProxy()) setProxy(config.getProxyHost(), config.getProxyPort());
		else removeProxy();
	}

	private void setUnsecuredSchemeRegistry() {
		SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
		Scheme sch = new Scheme("http", PlainSocketFactory.getSocketFactory(), DEFAULT_HTTP_PORT);
		Scheme sch_secure = new Scheme("https", sslSocketFactory, DEFAULT_HTTPS_PORT);
					
		sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		
		manager.getSchemeRegistry().register(sch_secure);
		manager.getSchemeRegistry().register(sch);
		httpClient.getConnectionManager().getSchemeRegistry().register(sch);				   
	}
	
	private void setSecuredSchemeRegistry() {
		Scheme sch_secure = new Scheme("https", securedSocketFactory, DEFAULT_HTTPS_PORT);
		manager.getSchemeRegistry().register(sch_secure);
		httpClient.getConnectionManager().getSchemeRegistry().register(sch_secure);				   
	}
	
	private void setTrustAllSchemeRegistry() {
		Scheme sch_secure = new Scheme("myhttps", trustAllSocketFactory, DEFAULT_HTTPS_PORT);
		manager.getSchemeRegistry().register(sch_secure);
		httpClient.getConnectionManager().getSchemeRegistry().register(sch_secure);				   
	}
	
	private void setTimeout(int timeout)
	{
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), timeout);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), timeout);
	}
	
	private void setProxy(String proxyHost, int proxyPort)
	{
		HttpHost proxy = new HttpHost(proxyHost, proxyPort);
		httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
	}
	
	private void removeProxy()
	{
		httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
	}
	
	public void addService(HttpTaskConfig task)
	{
		services.put(task.getServiceName(), task);
	}
	
	public HttpTaskConfig getService(String serviceName)
	{
		HttpTaskConfig config = services.get(serviceName);
		if(config != null) return config.clone();
		else return null;
	}
	
	public static List<HttpTaskConfig> readListServices(InputStream is)
	{
		KXmlParser parser = new KXmlParser();

		try {
			parser.setInput(is, "UTF-8");
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		}
		
		List<HttpTaskConfig> list = new ArrayList<HttpTaskConfig>();
		
		try {
			parser.next();
			int parserValue = 0;
			while ((parserValue = parser.next()) != KXmlParser.END_DOCUMENT) {
				String sName = parser.getName();
				switch (parserValue) 
				{
					case KXmlParser.START_TAG:
						if("service".equalsIgnoreCase(sName)){
							HttpTaskConfig task = new HttpTaskConfig();
							for(int i = 0; i < parser.getAttributeCount(); i++)
							{
								String nameAttribute = parser.getAttributeName(i);
								String value = parser.getAttributeValue(i);
								if("name".equalsIgnoreCase(nameAttribute)) {
									task.setServiceName(value);
								}
								else if("url".equalsIgnoreCase(nameAttribute)) {
									task.setUrl(value);
								}
								else if("inParserType".equalsIgnoreCase(nameAttribute)) {
									if("PARSER_JSON".equalsIgnoreCase(value) || "PARSER_JSON_ARRAY".equalsIgnoreCase(value))
									{
										task.setInParserType(DefaultHttpTask.ParserType.JSON);
										task.setDataStartsWithArray("PARSER_JSON_ARRAY".equalsIgnoreCase(value));
									}
									else if("PARSER_JSON_DICT".equalsIgnoreCase(value))
									{
										task.setInParserType(DefaultHttpTask.ParserType.JSON);
										task.useConverters = false;
									}
									else if("PARSER_XML".equalsIgnoreCase(value)) {
										task.setInParserType(DefaultHttpTask.ParserType.XML);
									}
									else if("PARSER_XML_DICT".equalsIgnoreCase(value)) {
										task.setInParserType(DefaultHttpTask.ParserType.XML);
										task.useConverters = false;
									}
									else if("PARSER_NONE".equalsIgnoreCase(value)) {
										task.setInParserType(DefaultHttpTask.ParserType.NONE);
									}
									else if("PARSER_MULTIPART".equalsIgnoreCase(value)) {
										task.setInParserType(DefaultHttpTask.ParserType.MULTIPART);
									}
								}
								else if("outParserType".equalsIgnoreCase(nameAttribute)) {
									if("PARSER_JSON".equalsIgnoreCase(value)) {
										task.setOutParserType(DefaultHttpTask.ParserType.JSON);
									}
									else if("PARSER_XML".equalsIgnoreCase(value)) {
										task.setOutParserType(DefaultHttpTask.ParserType.XML);
									}
									else if("PARSER_NONE".equalsIgnoreCase(value)) {
										task.setOutParserType(DefaultHttpTask.ParserType.NONE);
									}
								}
								else if("priority".equalsIgnoreCase(nameAttribute)) {
									task.setPriority(Integer.parseInt(value));
								}
								else if("returnInfoConverter".equalsIgnoreCase(nameAttribute)) {
									task.setReturnInfoConverter(value);
								}
								else if("respondInMainThread".equalsIgnoreCase(nameAttribute)) {
									if("false".equalsIgnoreCase(value)) {
										task.setRespondInMainThread(false);
									}
								}
								else if("timeout".equalsIgnoreCase(nameAttribute)) {
									task.setTimeout((int)(Float.parseFloat(value)*1000));
								}
								else if("sendConverter".equalsIgnoreCase(nameAttribute)) {
									task.setSendConverter(value);
								}
								else if("cacheSave".equalsIgnoreCase(nameAttribute)) {
									if("CACHE_SAVE".equalsIgnoreCase(value)) {
										task.setCacheSave(DefaultHttpTask.CacheSave.CACHE_SAVE);
									}
								}
								else if("cacheLoad".equalsIgnoreCase(nameAttribute)) {
									if("CACHE_LOAD_CHECK".equalsIgnoreCase(value)) {
										task.setCacheLoad(DefaultHttpTask.CacheLoad.CACHE_CHECK);
									}
									else if("CACHE_LOAD_ONLY".equalsIgnoreCase(value)) {
										task.setCacheLoad(DefaultHttpTask.CacheLoad.CACHE_ONLY);
									}
								}
								else if("cacheLoadTimeAgo".equalsIgnoreCase(nameAttribute)) {
									task.setCacheLoadTimeAgo(Integer.parseInt(value));
								}
								else if("methodRest".equalsIgnoreCase(nameAttribute)) {
									if("METHOD_REST_GET".equalsIgnoreCase(value)) {
										task.setMethod(DefaultHttpTask.Method.GET);
									}
									else if("METHOD_REST_POST".equalsIgnoreCase(value)) {
										task.setMethod(DefaultHttpTask.Method.POST);
									}
									else if("METHOD_REST_PUT".equalsIgnoreCase(value)) {
										task.setMethod(DefaultHttpTask.Method.PUT);
									}
									else if("METHOD_REST_DELETE".equalsIgnoreCase(value)) {
										task.setMethod(DefaultHttpTask.Method.DELETE);
									}
								}
							}
							
							String text = parser.nextText();
							
							if(text != null && text.length() > 0) task.outData = text;
							
							list.add(task);
						}
						break;
					case KXmlParser.END_TAG:
						if("services".equalsIgnoreCase(sName))
							return list;
						break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public void deleteQeueTasks(String nameService, String tag)
	{
		if(nameService == null) return;
		synchronized(tasks) {
			List<HttpTaskConfig> tasksToDelete = new ArrayList<HttpTaskConfig>();
			for(HttpTaskConfig htc : tasks)
			{
				if(htc.getServiceName().equalsIgnoreCase(nameService) && htc.getTag().equalsIgnoreCase(tag)) {
					tasksToDelete.add(htc);
				}
			}
			
			for(HttpTaskConfig htc : tasksToDelete)
			{
				tasks.remove(htc);
			}
		}
	}
	
	public void deleteQeueTasks(String nameService)
	{
		if(nameService == null) return;
		synchronized(tasks) {
			List<HttpTaskConfig> tasksToDelete = new ArrayList<HttpTaskConfig>();
			for(HttpTaskConfig htc : tasks)
			{
				if(htc.getServiceName().equalsIgnoreCase(nameService)) {
					tasksToDelete.add(htc);
				}
			}
			
			for(HttpTaskConfig htc : tasksToDelete)
			{
				tasks.remove(htc);
			}
		}
	}
	
	public void changePriority(String nameService, int incdecrease, int direct)
	{
		synchronized(tasks) {
			for(HttpTaskConfig htc : tasks)
			{
				if(htc.getServiceName().equalsIgnoreCase(nameService)) {
					if(incdecrease != 0) htc.setPriority(htc.getPriority() + incdecrease);
					else htc.setPriority(direct);
				}
			}
		}
	}
	
	private HttpTaskConfig getNextTask()
	{
		HttpTaskConfig nextTask = null;
		for(int i = 0; i < tasks.size(); i++)
		{
			HttpTaskConfig task = tasks.get(i);
			if(nextTask == null || nextTask.getPriority() < task.getPriority()) nextTask = task;
		}
		return nextTask;
	}
	
	private boolean canExecute(HttpTaskConfig config)
	{
		boolean result = false;
		synchronized(tasks) {
			if(taskRunning < taskNumMax) {
				taskRunning++;
				result = true;
			}
			else
			{
				tasks.add(config);
				result = false;
			}
		}
		return result;
	}
	
	@Override
	public void onTaskCompleted() {
		HttpTaskConfig config = null;
		synchronized(tasks) {
			taskRunning--;
			config = getNextTask();
			if(config != null) tasks.remove(config);
		}
		
		if(config != null)
			executeTask(config, config.getORequests(), config.getCompletedListener(), null);
	}
	
	
	public static InputStream generateDecoded64InputStream(String[] texts)
	{
		try {
			if(texts == null) return null;
			String str = "";
			for(int i = 0; i<texts.length; i++)
			{
				str += texts[i] + "\r\n";
			}	
			byte[] bytes = Base64.decode(str, Base64.DEFAULT); 
			return new ByteArrayInputStream(bytes);  
		} catch (Exception e) {
			return null;
		}       
	}
	
	/** Activate the Log Class ACML for All levels (Debug + Info + Error)
	 * @param bShow 'true' to show Logs, 'false' to deactivate.
	 */
	public static void showLogsAll(boolean bShow) {
		ACML.SHOW_LOGS_ALL = bShow;
	}
	
	/** Activate the Log Class ACML for Debug level
	 * @param bShow 'true' to show Logs, 'false' to deactivate.
	 */
	public static void showLogsDebug(boolean bShow) {
		ACML.SHOW_LOGS_DEBUG = bShow;
	}
	
	/** Activate the Log Class ACML for Info level
	 * @param bShow 'true' to show Logs, 'false' to deactivate.
	 */
	public static void showLogsInfo(boolean bShow) {
		ACML.SHOW_LOGS_INFO = bShow;
	}
	
	/** Activate the Log Class ACML for Error level
	 * @param bShow 'true' to show Logs, 'false' to deactivate.
	 */
	public static void showLogsError(boolean bShow) {
		ACML.SHOW_LOGS_ERROR = bShow;
	}
}

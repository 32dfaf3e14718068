/*
 * Runs one configured HTTP call and turns its outcome into a Response. init stores the
 * HttpTaskConfig, an optional request object and the HttpClient, and must come before run, which
 * calls exec. exec expands the URL with buildUrl, then request either answers from the cache
 * through loadCache or builds the request with its headers, executes it and parses the body by the
 * input ParserType into objects, raw bytes or multipart parts, saving 200 results through
 * saveCache. Most failures become error codes in the Response, and run hands it to the config's
 * handler or onPostExecute, then notifies the listener.
 */
package com.ixnenex.conn;

import android.os.Message;

import com.ixnenex.conn.cache.CacheItem;
import com.ixnenex.conn.cache.CacheManager;
import com.ixnenex.conn.converter.MapConverter;
import com.ixnenex.conn.parser.JacksonJsonParser;
import com.ixnenex.conn.parser.Parser;
import com.ixnenex.conn.parser.ParserException;
import com.ixnenex.conn.parser.XMLParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Multipart;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;
import javax.net.ssl.SSLHandshakeException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;

public class DefaultHttpTask{
	private static final String CHARSET = "UTF-8";

	/**
	 * Created in init only when still null, so later init calls on the same task keep the same
	 * parsers.
	 */
	private Parser jsonParser;
	private Parser xmlParser;
	
	/* Config */
	private HttpTaskConfig config;
	private HttpClient client;
	/**
	 * Serialized as the POST or PUT body when the output parser type is JSON or XML; may be null.
	 */
	private Object oRequest;
	
	/* Listener */
	public interface DefaultHttpTaskListener {
		void onTaskCompleted();
	}
	/**
	 * Notified at the very end of run, after the response has been delivered.
	 */
	private DefaultHttpTaskListener httpTaskListener;
	public void setHttpTaskListener(DefaultHttpTaskListener l) {
		httpTaskListener = l;
	}
	
	public DefaultHttpTask() {					
		super();
	}
	
	/**
	 * config and client are required while oRequest may be null, as GET and DELETE never read it.
	 * Calling init again replaces config, client and request but keeps the parsers.
	 */
	public final void init(HttpTaskConfig config, Object oRequest, HttpClient client) {
		if(config != null && client != null) {
			if(jsonParser == null) {
				jsonParser = new JacksonJsonParser();
			}
			if(xmlParser == null) {
				xmlParser = new XMLParser();
			}
			this.config = config;
			this.client = client;
			this.oRequest = oRequest;
		} else {
			throw new IllegalArgumentException("DefaultHttpTask, init method has null arguments.");
		}
	}
	
	/**
	 * The null checks stand for "init was called"; run does not catch IllegalArgumentException, so
	 * this one leaves run.
	 */
	protected final Response exec() throws ParserException, IOException {
	    if(jsonParser == null || xmlParser == null || config == null || client == null) {
	    	throw new IllegalArgumentException("DefaultHttpTask, init method not called.");
	    }
	    return request(buildUrl(config.getUrl()));		
	}
	/**
	 * Nearly all work runs inside one try: a connect timeout becomes 408, an SSL handshake failure
	 * -10, and any other exception, parsing and I/O included, -1, so these never reach run's own
	 * handlers.
	 */
	private Response request(String url) throws ParserException, IOException {						
		ACML.d("URL: " + url);		
        HttpResponse httpResponse = null;
        HttpRequestBase httpRequest;
        
		Response response = new Response();
		response.setTag(config.getTag());
		try {
			// Both timers start here; the connection time covers the cache check and the execute
			// call, and the parse timer restarts once the entity is found.
			long totalTimeConnection = System.currentTimeMillis();
			long totalTimeParse = totalTimeConnection;
			
			HttpEntity httpEntity = null;
			Header headerContentType = null;
			InputStream instream = null;
			
			/* Cache load */
			if(loadCache(url, response)) {
				return response;
			}
						                                  	        	            
            httpRequest = buildHttpRequest(url);
            addHEADERS(httpRequest);
            httpResponse = client.execute(httpRequest);                    	
        	
        	/* Headers */
        	for (Header h : httpResponse.getAllHeaders()) {
        		ACML.d("HEADER \"" + h.getName() + "\": " + h.getValue());
        	}
           	// Kept to decide whether a MULTIPART body really is multipart/mixed; a missing header
           	// counts as a match.
           	headerContentType = httpResponse.getFirstHeader("Content-Type");
            ACML.i("Total time connection \"" + config.getServiceName() + "\": " + String.valueOf(System.currentTimeMillis() - totalTimeConnection) + " ms");
            totalTimeConnection = System.currentTimeMillis();
        	
        	// The status is stored for any code, and the body is still parsed for non-200 codes;
        	// only saveCache checks for 200.
        	response.setErrorCode(httpResponse.getStatusLine().getStatusCode());
        	response.setErrorText(httpResponse.getStatusLine().getReasonPhrase());
        	ACML.i("Response status: " + httpResponse.getStatusLine().toString());
        	
        	/* GET RESPONSE */
        	httpEntity = httpResponse.getEntity();
            if(httpEntity != null) {
            	totalTimeParse = System.currentTimeMillis();
                instream = httpEntity.getContent();                        
            }
             
            // With no entity, parsing, parse timing and the cache save are all skipped, and the
            // response carries only the status.
            if(instream != null) {
				try {
											
					if(config.getInParserType() == ParserType.JSON) {
                			Map<String, Object> mapResponse = jsonParser.readValue(instream, config.getDataStartsWithArray());
                			addMapToResponse(config, response, mapResponse);
                	} else if(config.getInParserType() == ParserType.XML) {
                			Map<String, Object> mapResponse = xmlParser.readValue(instream, config.getDataStartsWithArray());
                			addMapToResponse(config, response, mapResponse);
                	}
					/* OTRO FORMATO */
					else if(config.getInParserType() == ParserType.NONE) {						
							response.setData(getBytesFromInputStream(instream));
                	}
					/* Multipart */
					else if(config.getInParserType() == ParserType.MULTIPART &&
							(headerContentType == null || headerContentType.getValue().contains("multipart/mixed"))) {
						response.setMultiPartData(new ArrayList<MultiPartData>());	
						
						MultiPartData multiPartData;
						// Each application/json part is parsed and merged into the response
						// objects like a plain JSON body; every other part is copied whole into a
						// MultiPartData with its id, type and file name.
						Multipart multipart = new MimeMultipart(new ByteArrayDataSource(instream, "multipart/mixed"));
												
						MimeBodyPart bodyPart;
						for(int i=0; i<multipart.getCount(); i++) {
							bodyPart = (MimeBodyPart) multipart.getBodyPart(i);
							if(bodyPart.isMimeType("application/json")) {
								Map<String, Object> mapResponse = jsonParser.readValue(bodyPart.getInputStream(), config.getDataStartsWithArray());
								addMapToResponse(config, response, mapResponse);
							} else {
								multiPartData = new MultiPartData();
								multiPartData.setContentId(bodyPart.getContentID());
								multiPartData.setContentType(bodyPart.getContentType());
								multiPartData.setFileName(bodyPart.getFileName());
								multiPartData.setData(getBytesFromInputStream(bodyPart.getInputStream()));
								response.getMultiPartData().add(multiPartData);
							}							
						}
                	}          
					
                } finally {
                	// Closes the entity stream whether the parser branch finished or threw.
                	instream.close();
                }					                                
                ACML.i("Total time parsing \"" + config.getServiceName() + "\": " + String.valueOf(System.currentTimeMillis() - totalTimeParse) + " ms");
                
                /* Cache saving */	
                totalTimeParse = System.currentTimeMillis();
                saveCache(url, response); 
                ACML.i("Total time saving \"" + config.getServiceName() + "\": " + String.valueOf(System.currentTimeMillis() - totalTimeParse) + " ms");
            }  
                        
        } catch (ConnectTimeoutException ce) {
        	ACML.e("doRequest: " + ce.toString());
        	// 408 is the HTTP status code for Request Timeout.
        	response.setErrorCode(408);
        	response.setErrorText("The server timed out waiting for the request. The client did not produce a request within the time that the server was prepared to wait. The client MAY repeat the request without modifications at any later time.");
        } catch (SSLHandshakeException ssl) {
        	ACML.e("doRequest: " + ssl.toString());
        	// The negative codes -10 and -1 cannot clash with real HTTP status codes.
        	response.setErrorCode(-10);
        	response.setErrorText(ssl.getMessage());
        } catch (Exception e) {
        	response.setErrorCode(-1);
        	response.setErrorText(e.getMessage());
        }
        return response;
	}
	
	/**
	 * Returns true when request should stop and return the response as it stands. With
	 * CACHE_CHECK, a fresh item is copied in, and an expired or missing one lets the request go to
	 * the network. With CACHE_ONLY, an expired item still returns true, leaving the response
	 * unfilled apart from its tag; a missing item still goes to the network.
	 */
	private boolean loadCache(String url, Response response) {
		if(config.getCacheLoad() == CacheLoad.CACHE_NONE) {
			return false;
		}
		
		CacheItem cacheItem = CacheManager.loadCacheItemResponseFromUrl(config.context, url, config.getKeys());
		if (cacheItem != null && cacheItem.response != null) {
			ACML.i("Data obtained from cache");
			boolean cacheItemValid = true;
			/* Cache only checks the date of the connection and if possible return it */
			if (config.getCacheLoadTimeAgo() > 0) {
				Calendar cValid = Calendar.getInstance();
				cValid.add(Calendar.SECOND, - config.getCacheLoadTimeAgo());
				cacheItemValid = cacheItem.calendar.after(cValid);
			}
			if (cacheItemValid) {				
				ACML.i("Data valid from Date");
				response.fillResponse(cacheItem.response);
				response.setFromCache(true);
			}
			if (cacheItemValid || config.getCacheLoad() == CacheLoad.CACHE_ONLY) {
				ACML.i("Using cache connection");
				return true;
			}
		}
		return false;
	}
	/**
	 * Stores only responses with code 200, under the expanded URL and the config keys, stamped
	 * with the current time that loadCache later compares against.
	 */
	private boolean saveCache(String url, Response response) {
		if(config.getCacheSave() == CacheSave.CACHE_SAVE && response.getErrorCode() == 200) {
			CacheItem cacheItem = new CacheItem();
			cacheItem.url = url;
			cacheItem.calendar = Calendar.getInstance();
			cacheItem.response = response;
			CacheManager.saveCacheItemResponse(config.context, cacheItem, config.getKeys());
			return true;
		}
		return false;
	}
	
	/**
	 * A null map adds nothing. Without converters the raw map is appended; with a named
	 * return-info converter only its conversion is appended, and an unknown name logs and adds
	 * nothing; otherwise getConversionClass converts by the configured converters. Calls add to
	 * the same list, which is how multipart JSON parts combine.
	 */
	private static void addMapToResponse(HttpTaskConfig config, Response response, Map<String, Object> map) {
		if(map == null) {
			return; 
		}
		if(response.getObjects() == null) {
			response.setObjects(new ArrayList<Object>());
		}
    			   			   			                    				
		if(!config.useConverters) {
			response.getObjects().add(map);
			return;
		}
		
		if(config.getReturnInfoConverter() != null  && config.getReturnInfoConverter().length() > 0) {
			MapConverter converter = MapConverter.getConverter(config.getConverters(), config.getReturnInfoConverter());
			if(converter != null) {
				response.getObjects().addAll(converter.getConversion(map, null));
			} else {
				ACML.e("ERROR: Return info converter called '" + config.getReturnInfoConverter() + " desn't exist in connection '" + config.getServiceName() + "'");
			}  				
		}		
		else {
			response.getObjects().addAll(MapConverter.getConversionClass(config.getConverters(), map));																
		}
	}				
   
	/**
	 * Reads 16 KB chunks until end of stream; the stream stays open for the caller to close.
	 */
	private static byte[] getBytesFromInputStream(InputStream is) throws IOException {
    	  ByteArrayOutputStream  buffer = new ByteArrayOutputStream();
    	  int nRead;
    	  byte[] data = new byte[16384];

    	  while ((nRead = is.read(data, 0, data.length)) != -1) {
    	    buffer.write(data, 0, nRead);
    	  }
    	  buffer.flush();
    	  return buffer.toByteArray();
    }
    	
	private HttpRequestBase buildHttpRequest(String url) throws ParserException, IOException, Exception {
    	HttpRequestBase httpRequest = null;
		switch (config.getMethod()) {
		case GET:
			httpRequest = new HttpGet(url);
			ACML.i("doGet: " + url);
			break;
		case POST:
			String entityText = "";
			if(config.getOutParserType() == ParserType.JSON) {
				entityText = jsonParser.writeValueAsString(oRequest);
			} else if(config.getOutParserType() == ParserType.XML) {
				entityText = xmlParser.writeValueAsString(oRequest);
			} else {
				if(config.outData != null) {
					entityText = translateKeysText(config.outData, config.getKeys());
				}
			}
			httpRequest = new HttpPost(url);
			((HttpPost) httpRequest).setEntity(getBODY(entityText));
			ACML.i("doPost: " + url);
			break;
		case PUT:
			entityText = "";
			if(config.getOutParserType() == ParserType.JSON) {
				entityText = jsonParser.writeValueAsString(oRequest);
			} else if(config.getOutParserType() == ParserType.XML) {
				entityText = xmlParser.writeValueAsString(oRequest);
			} else {
				if(config.outData != null) {
					entityText = translateKeysText(config.outData, config.getKeys());
				}
			}
			httpRequest = new HttpPut(url);
			((HttpPut) httpRequest).setEntity(getBODY(entityText));
			ACML.d("doPut: " + url);
			break;
		case DELETE:
			httpRequest = new HttpDelete(url);
			ACML.e("doDelete: " + url);
			break;
		default:
			ACML.e("Invalid method argument, request method: " + config.getMethod());
			throw new IllegalStateException("Invalid method argument '" + config.getMethod() + "', must be one of: " + Arrays.toString(Method.values()));
		}		
		
		return httpRequest;
    }
    
    private static String translateKeysText(String text, Map<String, String> map) {
    	String textTranslated = text;    	
		for (String key : map.keySet()) {
			Pattern pattern = Pattern.compile("\\{@"+key+"\\}");			
			
			String mapkey = map.get(key);			
			textTranslated = pattern.matcher(textTranslated).replaceAll(Matcher.quoteReplacement(mapkey));
		}
    	return textTranslated;
    }
    private boolean isUrlPattern(String url) {
    	// Matches a placeholder that starts with a letter followed by word characters or $, such
    	// as {@userId}.
    	Pattern pattern = Pattern.compile("\\{@([a-zA-Z])+(\\w|\\$)*\\}");
		Matcher matcher = pattern.matcher(url);
		return matcher.find();    	    
    }
    /**
     * Fills URL placeholders from the keys map, then appends every non-null keysGet entry as an
     * encoded query string, e.g. keysGet q="a b" appends ?q=a+b. When keys is null the URL is
     * returned unchanged, even if keysGet has entries.
     */
    private String buildUrl(String url) {
    	String newUrl = url;
    	if(config.getKeys() != null) {
	    	Map<String, String> map = config.getKeys();
	    	Map<String, String> newMap = new HashMap<String, String>(map);
	    	if(isUrlPattern(url)) {
		    	String urlAux = newUrl;
				for (String key : map.keySet()) {
					Pattern pattern = Pattern.compile("\\{@"+key+"\\}");
					try {
						String mapkey = map.get(key);
						// Values that start with http, in any case, go in unencoded, so a whole
						// address keeps its :// and slashes; all others are URL-encoded.
						if(!(mapkey.length()>=4 && mapkey.substring(0, 4).equalsIgnoreCase("http"))) {
							mapkey = URLEncoder.encode(map.get(key), CHARSET);
						}
						newUrl = pattern.matcher(newUrl).replaceAll(Matcher.quoteReplacement(mapkey));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					if(newUrl.compareTo(urlAux) != 0) {
						urlAux = newUrl;
						newMap.remove(key);
					}
				}
			}
			String params = "";
			for (String key : config.getKeysGet().keySet()) {
				String value = config.getKeysGet().get(key);
				if(value == null) continue;
				
				// The first parameter opens with ?, and each later one with &.
				if(params.length() == 0) {
					params += "?" + key + "=";
				} else {
					params += "&" + key + "=";
				}					
				try {
					params += URLEncoder.encode(value, CHARSET);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}		
    		newUrl += params;
    	}
    	return newUrl;
    }

    /**
     * The body is always sent as UTF-8 text.
     */
    private HttpEntity getBODY(String bodyText) throws UnsupportedEncodingException {		
		ACML.i("Data sent: " + bodyText);
		return new StringEntity(bodyText, CHARSET);
    }    
    
    /**
     * Config headers go first, then Content-Type from the output parser type and Accept from the
     * input type. addHeader appends, so a config header of the same name is sent alongside rather
     * than replaced.
     */
    private void addHEADERS(HttpRequestBase request) {
    	if(config.getHeaders() != null) {
	    	for (Map.Entry<String, String> entry : config.getHeaders().entrySet()) {
	    		request.addHeader(entry.getKey(), entry.getValue());
	    	}
    	}
    	
    	if(config.getOutParserType() == ParserType.JSON) {
    		 request.addHeader("Content-Type", "application/json");
    	} else if(config.getOutParserType() == ParserType.XML) {
    		request.addHeader("Content-Type", "application/xml");
    	} 
    	
    	if(config.getInParserType() == ParserType.JSON) {
    		request.addHeader("Accept", "application/json");
    	} else if(config.getInParserType() == ParserType.XML) {
    		request.addHeader("Accept", "application/xml");
    	}
    }
    
	/**
	 * Uses exec's result, or for exceptions that reach here builds an error response: -2 parser,
	 * -3 null pointer, -1 I/O, -9 illegal state. With respond-in-main-thread the response travels
	 * as a Message's obj through config.handler; otherwise onPostExecute is called on the current
	 * thread.
	 */
	public void run() {
		Response response = null; 
		long beginLib = System.currentTimeMillis();
		
		try {
			/* Request */
			response = exec();
		} catch (ParserException tmpParserException) {			
			ACML.e(tmpParserException.toString());
			response = new Response();
			response.setErrorCode(-2);
			response.setErrorText(tmpParserException.toString());
		} catch (NullPointerException tmpNPException) {	
			ACML.e(tmpNPException.toString());
			response = new Response();
			response.setErrorCode(-3);
			response.setErrorText(tmpNPException.toString());
		} catch (IOException tmpIOException) {
			ACML.e(tmpIOException.toString());
			response = new Response();
			response.setErrorCode(-1);
			response.setErrorText(tmpIOException.toString());
		} catch (IllegalStateException tmpISException) {
			ACML.e(tmpISException.toString());
			response = new Response();
			response.setErrorCode(-9);
			response.setErrorText(tmpISException.toString());
		} 

		ACML.i("Total time request \"" + config.getServiceName() + "\": " + String.valueOf(System.currentTimeMillis() - beginLib) + " ms");
		if(config.isRespondInMainThread()) {			
			Message msg = new Message();
			msg.obj = response;			
			config.handler.sendMessage(msg);
		} else {					    
			config.onPostExecute(response);
		}
		if(httpTaskListener != null) {
			httpTaskListener.onTaskCompleted();
		}
	}

	public final HttpTaskConfig getConfig() {
		return config;
	}
	
	/**
	 * In request, JSON, XML, NONE and MULTIPART pick how the response body is read; JSON and XML
	 * also pick body serialization and the Content-Type and Accept headers.
	 */
	public enum ParserType {
    	NONE, JSON, JSON_DICT, XML, XML_DICT, MULTIPART, OTHER_OUT
    }
    public enum Method {
    	DELETE, GET, POST, PUT
    };
    public enum CacheSave {CACHE_NONE, CACHE_SAVE};
    /**
     * CACHE_NONE skips the cache, CACHE_CHECK uses a fresh item or falls back to the network, and
     * CACHE_ONLY also stops on an expired item.
     */
    public enum CacheLoad {CACHE_NONE, CACHE_CHECK, CACHE_ONLY};
}

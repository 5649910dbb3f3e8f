/*
 * Sends HTTP requests to an NVR host over HttpURLConnection and returns either an HTTP status or
 * an NvrRetCode error code. createClient builds the base URL, a fixed header map and an optional
 * Basic authorization value; downloadFile, sendInfo and streamFile each wrap a fresh
 * NvrHttpParameter and call send or sendStream. send opens a connection, applies headers, posts or
 * gets, then reads the body into a buffer and disconnects, unless a stream request answered OK, in
 * which case httpSession stays open and fConnected is set. While fConnected is set no new request
 * goes out; getInputStream reads the open stream and closeConnection ends it.
 */
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class NvrHttpClient {
	
	//========================================================================
	//constants     
	//========================================================================
	/**
	 * HTTP Name : Method
	 */
	private static final String HTTP_NAME_METHOD_GET = "GET";
	private static final String HTTP_NAME_METHOD_POST = "POST";

	/**
	 * HTTP Header Constants
	 */
	private static final String HTTP_HEADER_ACCEPT = "Accept";
	private static final String HTTP_HEADER_ACCEPT_VALUE = "*/*"; 
	private static final String HTTP_HEADER_USER_AGENT = "User-Agent";
	private static final String HTTP_HEADER_USER_AGENT_VALUE = "Acme Java Http Client 1.0";
	private static final String HTTP_HEADER_KEEP_ALIVE = "Connection";
	private static final String HTTP_HEADER_KEEP_ALIVE_VALUE = "Keep-Alive";
	private static final String HTTP_HEADER_HOST = "Host";
	private static final String HTTP_HEADER_AUTHORIZATION = "Authorization";


	/**
	 * NVR Connection TimeOut Constants
	 */
	static final int HTTP_TIMEOUT_CONNECTION = 2000;
	static final int HTTP_TIMEOUT_READ = 10000;


	//========================================================================
	//data member 
	//========================================================================
	
	//data for URL session
	URL	url;
	HttpURLConnection httpSession;
	/**
	 * True only while a streamed response is held open in httpSession; send and sendStream send
	 * nothing while it is set.
	 */
	boolean fConnected;
	boolean fUseCache;
	/**
	 * Headers applied to every request in insertion order; createClient builds it, and send needs
	 * it non-null because it iterates and queries it.
	 */
	LinkedHashMap<String, String> sysHeaders;
	NvrGlobal infoGlobal;
	int tmConnection;
	int tmRead;

	//global auth and url
	String strAuthorization;
	/**
	 * Scheme, host and optional port; each request URL is this string followed by the parameter's
	 * cgi path.
	 */
	String strURLHost;


	//========================================================================
	//constructor 
	//========================================================================
	NvrHttpClient(){
		fConnected = false;
		httpSession = null;
		fUseCache = false;
		sysHeaders = null;
		infoGlobal = null;
		strAuthorization = null;
		strURLHost = null;
	}


	//========================================================================
	//internal method
	//========================================================================
	private int post(HttpURLConnection session,NvrHttpParameter httpParam)
	{
		try{
			// Writes exactly iPost bytes from dataPost, then getResponseCode completes the
			// exchange and returns the status; any failure other than ProtocolException maps to
			// the I/O error code.
			session.setRequestMethod(HTTP_NAME_METHOD_POST);
			session.setDoOutput(true);
			DataOutputStream out = new DataOutputStream(session.getOutputStream());
			out.write(httpParam.dataPost,0,httpParam.iPost);
			out.flush();
			return session.getResponseCode();
		}
		catch (ProtocolException e){
			return NvrRetCode.NVR_RET_ERROR_PROTOCOL;
		}
		catch (Exception e){
			return NvrRetCode.NVR_RET_ERROR_IO;
		}
	}

	private int get(HttpURLConnection session,NvrHttpParameter httpParam){
		try{
			session.setRequestMethod(HTTP_NAME_METHOD_GET);
			// connect is explicit here, whereas post opens the connection through getOutputStream.
			session.connect();
			return session.getResponseCode();
		}
		catch (ProtocolException e){
			return NvrRetCode.NVR_RET_ERROR_PROTOCOL;
		}
		catch (Exception e){
			return NvrRetCode.NVR_RET_ERROR_IO;
		}
	}

	/**
	 * Uses setRequestProperty, so a later map entry with the same key replaces the earlier value;
	 * send relies on this to let extraHeaders override sysHeaders.
	 */
	private void addHeaders(HttpURLConnection session,LinkedHashMap<String, String> headers) 
	{
		Set<Map.Entry<String,String>> set;
		set = headers.entrySet();
		for (Iterator<Map.Entry<String, String>> it = set.iterator(); it.hasNext();)  {
			Map.Entry<String,String> entry = it.next();
			session.setRequestProperty(entry.getKey(),entry.getValue());
		}
	}

	//========================================================================
	//interface method
	//========================================================================
	public int send(NvrHttpParameter httpParam){

		// Stays at the generic error when fConnected is already set, because then nothing is sent.
		int iRetCode = NvrRetCode.NVR_RET_ERROR_GENERIC;
		if (fConnected == false){
			try{
				//create session
				url = new URL(strURLHost+httpParam.cgi);
				httpSession = (HttpURLConnection) url.openConnection();                                                                 
				httpSession.setConnectTimeout(tmConnection);    
				httpSession.setReadTimeout(tmRead);    
				httpSession.setUseCaches(fUseCache);

				//add headers
				addHeaders(httpSession,sysHeaders);
				// For streams, Keep-Alive is added only when the system headers lack a Connection
				// entry, so a configured one is not duplicated.
				if (httpParam.fStream &&
						sysHeaders.containsKey(HTTP_HEADER_KEEP_ALIVE) == false){
					httpSession.addRequestProperty(HTTP_HEADER_KEEP_ALIVE,HTTP_HEADER_KEEP_ALIVE_VALUE);
				}
				if (httpParam.extraHeaders != null && httpParam.extraHeaders.isEmpty() == false)
					addHeaders(httpSession,httpParam.extraHeaders);
				// Set after both header maps, so the stored credentials replace any Authorization
				// given in them.
				if (strAuthorization != null)
					httpSession.setRequestProperty(HTTP_HEADER_AUTHORIZATION, strAuthorization);

				//send request
				if (httpParam.method == NvrHttpParameter.HTTP_PARAM_METHOD_POST &&
						httpParam.iPost != 0){
					// POST is used only when the method is POST and there are bytes to send; a
					// POST with iPost of 0 goes out as GET.
					iRetCode = post(httpSession,httpParam);
				}
				else{
					iRetCode = get(httpSession,httpParam);
				}
				// A no-content reply counts as success; the body read below then finds no content
				// length and reads nothing.
				if (iRetCode == NvrRetCode.HTTP_RET_CODE_NO_CONTENT)
					iRetCode = NvrRetCode.HTTP_RET_CODE_OK;
				// A successful stream keeps the connection for getInputStream; every other outcome
				// reads whatever body there is and then closes the connection.
				if (iRetCode == NvrRetCode.HTTP_RET_CODE_OK && httpParam.fStream){
					fConnected = true;
				}
				else{
					if (iRetCode >= NvrRetCode.HTTP_RET_CODE_CONTINUE){
						//begin to read datas
						httpParam.iReceived = httpSession.getContentLength();
						if (httpParam.iReceived > 0)
						{
							// When a callback is given it supplies the buffer; a null buffer from
							// it yields the resource error.
							if (httpParam.callback != null)
								httpParam.dataReceived = httpParam.callback.getBuffer(httpParam.iReceived);
							else
								httpParam.dataReceived = new byte[httpParam.iReceived];
							if (httpParam.dataReceived != null){
								InputStream response = httpSession.getInputStream();
								int iGet = 0;
								int iPut = 0;
								// read may return fewer bytes than asked, so this loops until the
								// buffer is full. E.g. length 1000 read as 600 then 400 ends with
								// iPut at 1000; if the stream ends after 600, read returns -1 and
								// the code becomes the I/O error.
								while (iPut != httpParam.iReceived){
									iGet = response.read(httpParam.dataReceived, iPut, httpParam.iReceived-iPut);
									if (iGet == -1){
										iRetCode = NvrRetCode.NVR_RET_ERROR_IO; // the body ended short
										break;
									}
									iPut = iPut + iGet;
								}
							}
							else{				
								iRetCode = NvrRetCode.NVR_RET_ERROR_RESOURCE; //NO_ENOUGH_MEMORY
							}
						}
					}
					// Reached on every non-stream path, including replies below CONTINUE, so the
					// connection is always released here.
					httpSession.disconnect();
					fConnected = false;
					httpSession = null;
				}
			}
			catch  (IllegalStateException e){
				// keep the current code
			}
			catch  (ProtocolException e){
				iRetCode = -4;     //HTTP PROTOCOL NOT SUPPORTED
			}
			catch  (MalformedURLException e){
				iRetCode = NvrRetCode.NVR_RET_ERROR_URL;
			}
			catch  (IOException e){
				// The half-open session is dropped so the next call builds a new one.
				iRetCode = NvrRetCode.NVR_RET_ERROR_IO;
				if (httpSession != null)
					httpSession.disconnect();
				httpSession = null;
			}
		
		}
		return iRetCode;
	}

	
	/**
	 * Same request setup as send, but the body is never read: for a non-stream reply at or above
	 * CONTINUE the open connection goes to the caller through httpParam.urlSession, who must read
	 * and disconnect it. Starts from OK, so while fConnected is set it returns OK without sending.
	 */
	public int sendStream(NvrHttpParameter httpParam){

		int iRetCode = NvrRetCode.HTTP_RET_CODE_OK;
		if (fConnected == false){
			try{
				//create session
				url = new URL(strURLHost+httpParam.cgi);
				httpSession = (HttpURLConnection) url.openConnection();                                                                 
				httpSession.setConnectTimeout(tmConnection);    
				httpSession.setReadTimeout(tmRead);    
				httpSession.setUseCaches(fUseCache);

				//add headers
				addHeaders(httpSession,sysHeaders);
				if (httpParam.fStream &&
						sysHeaders.containsKey(HTTP_HEADER_KEEP_ALIVE) == false){
					httpSession.addRequestProperty(HTTP_HEADER_KEEP_ALIVE,HTTP_HEADER_KEEP_ALIVE_VALUE);
				}
				if (httpParam.extraHeaders != null && httpParam.extraHeaders.isEmpty() == false)
					addHeaders(httpSession,httpParam.extraHeaders);
				if (strAuthorization != null)
					httpSession.setRequestProperty(HTTP_HEADER_AUTHORIZATION, strAuthorization);

				//send request
				if (httpParam.method == NvrHttpParameter.HTTP_PARAM_METHOD_POST &&
						httpParam.iPost != 0){
					iRetCode = post(httpSession,httpParam);
				}
				else{
					iRetCode = get(httpSession,httpParam);
				}
				if (iRetCode == NvrRetCode.HTTP_RET_CODE_NO_CONTENT)
					iRetCode = NvrRetCode.HTTP_RET_CODE_OK;
				if (iRetCode == NvrRetCode.HTTP_RET_CODE_OK && httpParam.fStream){
					fConnected = true;
				}
				else{
					if (iRetCode >= NvrRetCode.HTTP_RET_CODE_CONTINUE){
						httpParam.urlSession = httpSession;
					}
				}
			}
			catch  (IllegalStateException e){
				// keep the current code
			}
			catch  (ProtocolException e){
				iRetCode = -4;     //HTTP PROTOCOL NOT SUPPORTED
			}
			catch  (MalformedURLException e){
				iRetCode = NvrRetCode.NVR_RET_ERROR_URL;
			}
			catch  (IOException e){
				iRetCode = NvrRetCode.NVR_RET_ERROR_IO;
			}
		
		}
		return iRetCode;
	}

	/**
	 * Does nothing when no stream is open, so it may be called more than once.
	 */
	public synchronized void closeConnection(){
		if (fConnected){
			fConnected = false;
			httpSession.disconnect();
			httpSession = null;
		}
	}

	/**
	 * Returns the filled parameter on OK, else null; on failure a buffer obtained from the
	 * callback is handed back through releaseBuffer.
	 */
	public NvrHttpParameter downloadFile(String cgi)
	{
		return downloadFile(cgi,null);
	}

	public NvrHttpParameter downloadFile(String cgi,NvrBufferCallback callback)
	{
		NvrHttpParameter param = new NvrHttpParameter();
		if (param != null){
			param.cgi = cgi;
			param.callback = callback;
			int iRet = send(param);
			if (iRet == NvrRetCode.HTTP_RET_CODE_OK)
				return param;
			else				
			if (callback != null && param.dataReceived != null)
				callback.releaseBuffer();
		}
		return null;

	}

	/**
	 * On failure disconnects any connection sendStream attached; on success the caller owns
	 * param.urlSession.
	 */
	public NvrHttpParameter streamFile(String cgi,NvrBufferCallback callback)
	{
		NvrHttpParameter param = new NvrHttpParameter();
		param.cgi = cgi;
		param.callback = callback;
		int iRet = sendStream(param);
		if (iRet == NvrRetCode.HTTP_RET_CODE_OK)
			return param;
		else {
			if (param.urlSession != null)
				param.urlSession.disconnect();
			return null;
		}
	}

	/**
	 * Like downloadFile, but adds a sessionid header holding the id in decimal, e.g. 42 becomes
	 * "42".
	 */
	public NvrHttpParameter sendInfo(String cgi,NvrBufferCallback callback,int iSessionId)
	{ 
		NvrHttpParameter param = new NvrHttpParameter();
		if (param != null){
			param.cgi = cgi;
			param.extraHeaders = new LinkedHashMap<String, String>();
			param.extraHeaders.put("sessionid", String.format("%d",iSessionId));
			param.callback = callback;
			int iRet = send(param);
			if (iRet == NvrRetCode.HTTP_RET_CODE_OK)
				return param;
			else				
			if (callback != null && param.dataReceived != null)
				callback.releaseBuffer();
		}
		return null;
	}

	/**
	 * Gives the open stream's body only while fConnected; null otherwise or when getInputStream
	 * fails.
	 */
	public InputStream getInputStream(){ 
		if (fConnected){
			try {
				return httpSession.getInputStream();
			} catch (IOException e) {
				return null;	
			}
		}
		else
			return null;
	}

	public static NvrHttpClient createClient(NvrGlobal sysInfo,NvrHttpCreate createParam)
	{
		NvrHttpClient handle = new NvrHttpClient();
		if (handle != null){
			//Global Info
			handle.infoGlobal = sysInfo;

			//URL Info
			if (sysInfo.nvrSystem.iPort == -1)
				handle.strURLHost = "http://"+sysInfo.nvrSystem.strHost;
			else
			handle.strURLHost = "http://"+sysInfo.nvrSystem.strHost+":"+sysInfo.nvrSystem.iPort;
			handle.tmConnection = createParam.tmConnection;
			handle.tmRead = createParam.tmRead;

			//Headers
			handle.sysHeaders = new LinkedHashMap<String, String>();
			if (sysInfo.nvrSystem.iPort == -1)
				handle.sysHeaders.put(HTTP_HEADER_HOST, sysInfo.nvrSystem.strHost);
			else
				handle.sysHeaders.put(HTTP_HEADER_HOST, sysInfo.nvrSystem.strHost+":"+sysInfo.nvrSystem.iPort);

			if ((createParam.headerRequired & NvrHttpCreate.HTTP_HEADER_REQUIRE_USER_AGENT) != 0)
				handle.sysHeaders.put(HTTP_HEADER_USER_AGENT,createParam.strUserAgent);
			else
				handle.sysHeaders.put(HTTP_HEADER_USER_AGENT,HTTP_HEADER_USER_AGENT_VALUE);
			if ((createParam.headerRequired & NvrHttpCreate.HTTP_HEADER_REQUIRE_ACCEPT) != 0)
				handle.sysHeaders.put(HTTP_HEADER_ACCEPT,createParam.strAccept);
			else
				handle.sysHeaders.put(HTTP_HEADER_ACCEPT,HTTP_HEADER_ACCEPT_VALUE);
			if ((createParam.headerRequired & NvrHttpCreate.HTTP_HEADER_REQUIRE_KEEP_ALIVE) != 0)
				handle.sysHeaders.put(HTTP_HEADER_KEEP_ALIVE,HTTP_HEADER_KEEP_ALIVE_VALUE);
			if ((createParam.headerRequired & NvrHttpCreate.HTTP_HEADER_REQUIRE_USE_CACHE) != 0)
				handle.fUseCache = true;
			// With the authorization flag, username:password is Base64-encoded into a Basic value;
			// otherwise strSecurity, when present, follows "Basic " as it stands.
			if ((createParam.headerRequired & NvrHttpCreate.HTTP_HEADER_REQUIRE_AUTHORIZATION) != 0){
				String str = createParam.strUsername+":"+createParam.strPassword;
				handle.strAuthorization = "Basic "+NvrBase64.encode(str.getBytes());
			}
			else
			if (sysInfo.nvrSystem.strSecurity != null)
				handle.strAuthorization ="Basic "+sysInfo.nvrSystem.strSecurity;
			else
				handle.strAuthorization  = null;
		
		}
		return handle;
		
	}

	/**
	 * Uses a default NvrHttpCreate, so no header flags and the default timeouts.
	 */
	public static NvrHttpClient createClient(NvrGlobal sysInfo)
	{
		NvrHttpCreate createParam = new NvrHttpCreate();
		return createClient(sysInfo,createParam);
	}

}

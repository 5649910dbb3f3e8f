/*
 * Holds one request and its reply: path, method, stream flag, POST bytes and extra headers going
 * in; body length, body buffer, buffer callback and any open connection coming out.
 */
import java.net.HttpURLConnection;
import java.util.LinkedHashMap;

class NvrHttpParameter {
	//constants     
	static final int HTTP_PARAM_METHOD_GET = 0;
	static final int HTTP_PARAM_METHOD_POST =1;



	//request data
	String cgi;
	int	method;
	boolean fStream;

	int iPost;
	byte[] dataPost; 
	LinkedHashMap<String,String> extraHeaders;

	//reply data
	int iReceived;
	byte[] dataReceived; 
	NvrBufferCallback callback;
	HttpURLConnection urlSession;

	NvrHttpParameter(){
		cgi = null;
		method = HTTP_PARAM_METHOD_GET;
		fStream = false;
		iPost = 0;
		dataPost = null;
		extraHeaders = null;
		iReceived = 0;
		dataReceived = null;
		callback = null;
		urlSession = null;
	}
}

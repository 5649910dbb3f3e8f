/**
 * Carries options for building an HTTP client: a bit mask of header flags, their custom values,
 * credentials, and connection and read timeouts defaulting to 2000 and 10000 milliseconds.
 */
class NvrHttpCreate {
	//data for HTTP header
	public final static int HTTP_HEADER_REQUIRE_USER_AGENT = 0x01;
	public final static int HTTP_HEADER_REQUIRE_ACCEPT = 0x02;
	public final static int HTTP_HEADER_REQUIRE_KEEP_ALIVE = 0x04;
	public final static int HTTP_HEADER_REQUIRE_USE_CACHE = 0x08;
	public final static int HTTP_HEADER_REQUIRE_AUTHORIZATION = 0x10;

	int headerRequired;
	String strUserAgent;
	String strAccept;
	String strUsername;
	String strPassword;
	int    tmConnection;
	int    tmRead;
	
	NvrHttpCreate(){
		headerRequired = 0;	
		tmConnection = NvrHttpClient.HTTP_TIMEOUT_CONNECTION;
		tmRead = NvrHttpClient.HTTP_TIMEOUT_READ;
	}
}

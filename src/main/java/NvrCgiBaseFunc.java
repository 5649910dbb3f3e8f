/**
 * Base class for CGI request handlers. Subclasses implement parser, which NvrCgiAct.send calls
 * once for each key=value line of a reply. They also implement init, which is expected to call
 * initBaseObject to store the global info and create the HTTP client. Static helpers build get and
 * set CGI paths from the format templates.
 */
public abstract class NvrCgiBaseFunc {

	/**
	 * Parser results that steer NvrCgiAct.send: keep reading lines, stop with success, or stop
	 * with failure.
	 */
	public static final int NVR_CGI_PARSER_CONTINUE = 0;
	public static final int NVR_CGI_PARSER_STOP_OK = 1;
	public static final int NVR_CGI_PARSER_STOP_ERROR = -1;
	
	public static final String CGI_GET_FORMAT = "/cgi/%s.cgi?action=get&group=%s";
	public static final String CGI_SET_FORMAT = "/cgi/%s.cgi?action=set&%s=%s";
	public static final String CGI_GET_FORMAT_WITH_BASE = "/cgi/%s.cgi?action=get&group=%s.%s";
	public static final String CGI_SET_FORMAT_WITH_BASE = "/cgi/%s.cgi?action=set&%s.%s=%s";
	
	protected NvrHttpClient m_hHttp;
	
	protected NvrGlobal m_Global;
	
	
	NvrCgiBaseFunc() {
		m_hHttp = null;
		m_Global = null;
	}

	
	abstract public int parser( String strKey, String strValue, int iUserData );
	abstract public int init( NvrGlobal sysInfo );
	
	
	/**
	 * m_Global is stored even when createClient returns null and false is returned.
	 */
	protected boolean initBaseObject( NvrGlobal sysInfo ) {		
		m_Global = sysInfo;
		m_hHttp = NvrHttpClient.createClient( sysInfo );
		if ( null != m_hHttp ) {
			return true;
		}
		else {
			return false;
		}
	}
	
	
	/**
	 * The base forms repeat the cgi name as the key prefix; for example, mergeGetCgi("image",
	 * "fps") gives "/cgi/image.cgi?action=get&group=image.fps". The FullKey and FullValue forms
	 * use the key exactly as given.
	 */
	public static String mergeSetCgi( String cgi, String key, String value ) {
		return String.format( CGI_SET_FORMAT_WITH_BASE, cgi, cgi, key, value );
	}
	public static String mergeGetCgi( String cgi, String strParam ) {
		return String.format( CGI_GET_FORMAT_WITH_BASE, cgi, cgi, strParam );
	}
	
	public static String mergeSetCgiFullKey( String cgi, String key, String value ) {
		return String.format( CGI_SET_FORMAT, cgi, key, value );
	}
	public static String mergeGetCgiFullValue( String cgi, String strParam ) {
		return String.format( CGI_GET_FORMAT, cgi, strParam );
	}

	
}

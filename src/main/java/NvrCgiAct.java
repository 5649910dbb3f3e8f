/*
 * Sends one CGI request through an HTTP client and interprets the reply. When a parser owner is
 * given, the UTF-8 body is split into lines of key=value, and each pair goes to the owner's parser
 * with the caller's user data; the parser's result decides whether reading continues, stops with
 * success or fails. Without an owner, the reply must start with "ok", or else the text is copied
 * into the error buffer or an error code is returned. The two shorter overloads pass zero user
 * data and no error buffer.
 */
import java.util.StringTokenizer;

public class NvrCgiAct {
		
	public static int send(
			NvrCgiBaseFunc ckOwner,
			NvrHttpClient hc,
			String cgi,
			int iUserData,
			StringBuffer strError ) {
		StringTokenizer token;
		NvrHttpParameter param = new NvrHttpParameter();
		int iRet;
		int iParser;
				
		param.cgi = cgi;
		iRet = hc.send( param );
		// Any client result other than OK is reported as an I/O error, so the client's own code is
		// not passed on.
		if ( iRet == NvrRetCode.HTTP_RET_CODE_OK ) {
			if ( 0 != param.iReceived ) {
				if ( null != ckOwner ) {
					try {
						token = new StringTokenizer(
								new String( param.dataReceived, "UTF-8" ), "\r\n" );
					}
					catch ( Exception e ) {
						// If decoding fails, the empty tokenizer means no pairs are parsed and the
						// result stays OK.
						token = new StringTokenizer( "" );
					}
					while ( true == token.hasMoreTokens() &&
							NvrRetCode.HTTP_RET_CODE_OK == iRet ) {
						StringTokenizer item;
						item = new StringTokenizer( token.nextToken(), "=" );
						if ( null != item ) {
							// A line that does not split into exactly two pieces, such as "a=b=c"
							// (three) or "flag" (one), marks the reply as bad content, and the
							// loop ends.
							if ( 2 == item.countTokens() ) {
								iParser = ckOwner.parser(
										item.nextToken(),
										item.nextToken(),
										iUserData );
								if ( NvrCgiBaseFunc.NVR_CGI_PARSER_CONTINUE == iParser ) {
									;
								}
								else if ( NvrCgiBaseFunc.NVR_CGI_PARSER_STOP_OK == iParser ) {
									break;
								}
								else {
									iRet = 0;
								}
							}
							else {
								iRet = NvrRetCode.HTTP_RET_CODE_OK_BAD_CONTENT;
							}
						}
					}
				}
				else {
					if ( param.dataReceived[ 0 ] != 'o' || param.dataReceived[ 1 ] != 'k' ) {
						// When an error buffer is supplied, the return code stays OK even for a
						// reply that is not "ok", so the caller must inspect the buffer.
						if ( null != strError ) {
							strError.setLength( 0 );
							strError.insert( 0, new String( param.dataReceived ) );
						}
						else {
							iRet = NvrRetCode.HTTP_RET_CODE_OK_ERROR_CONTENT;
						}
					}
				}
			}			
		}
		else {
			iRet = NvrRetCode.NVR_RET_ERROR_IO;
		}
		
		return iRet;
	}
	
	public static int send(
			NvrCgiBaseFunc ckOwner,
			NvrHttpClient hc,
			String cgi,
			int iUserData ) {
		return send(
				ckOwner,
				hc,
				cgi,
				iUserData,
				null );
	}
	
	public static int send(
			NvrCgiBaseFunc ckOwner,
			NvrHttpClient hc,
			String cgi ) {
		
		return send(
				ckOwner,
				hc,
				cgi,
				0,
				null );
	}
	
}

/*
 * Queries a channel's image settings through two CGI requests that share one parser and are told
 * apart by the user-data id. getBestFitDimension asks for the snapshot size nearest a requested
 * width and height, and fills the caller's NvrSnapshotInfo with image id, format and dimensions.
 * getFPS reads the current frame rate into the caller's info. init must run first to create the
 * HTTP client, fix the channel and prebuild the frame-rate path. The request methods are
 * synchronized so that the shared m_Info and m_iFps are not mixed between concurrent calls.
 */
import java.util.StringTokenizer;

class NvrChImageInfo extends NvrCgiBaseFunc {

	private static final String CGI_IMAGE_RESOLUTION =
			"/cgi/image.cgi?action=getdata&channel.%d.getbestfit.snapshot=%dx%d";
	private static final String CGI_IMAGE_FPS =
			"/cgi/image.cgi?action=get&group=channel.%d.current.fps";
	
	private static final String CGI_IMAGE_RESOLUTION_ID = "imageid";
	private static final String CGI_IMAGE_RESOLUTION_DIMENSION = "dimension";
	private static final String CGI_IMAGE_RESOLUTION_FORMAT = "format";
	
	private static final int CGI_IMAGE_PARSER_RESOLUTION = 1;
	private static final int CGI_IMAGE_PARSER_FPS = 2;
	
	private int m_iChannel;
	/**
	 * Target of resolution parsing; getBestFitDimension sets it before each request, and it is
	 * null until then.
	 */
	private NvrSnapshotInfo m_Info = null;
	private int m_iFps;
	private String m_strFps;
	
	@Override
	public int parser( String strKey, String strValue, int iUserData ) {
		StringTokenizer token;
		
		// The user data says which request a reply line belongs to; any other id leaves the line
		// ignored and continues.
		switch ( iUserData ) {
		case CGI_IMAGE_PARSER_RESOLUTION:
		{
			try {
				token = new StringTokenizer( strKey, "." );
				// Keys must have exactly five dot-separated parts, with the last one naming the
				// field, so a.b.c.d.dimension yields "dimension". Keys with any other count are
				// skipped, and parsing continues.
				if ( 5 != token.countTokens() ) {
					break;
				}
				token.nextToken();
				token.nextToken();
				token.nextToken();
				token.nextToken();
				strKey = token.nextToken();
				
				if ( 0 == strKey.compareTo( CGI_IMAGE_RESOLUTION_ID ) ) {
					m_Info.idImage = Integer.parseInt( strValue );
				}
				else if ( 0 == strKey.compareTo( CGI_IMAGE_RESOLUTION_FORMAT ) ) {
					// Any other format stops with an error.
					if ( 0 == strValue.compareTo( NvrString.STR_VIDEO_JPEG ) ) {
						m_Info.idFormat = NvrSnapshotInfo.SNAPSHOT_JPEG;
					}
					else if ( 0 == strValue.compareTo( NvrString.STR_VIDEO_MPEG4 ) ) {
						m_Info.idFormat = NvrSnapshotInfo.SNAPSHOT_MPEG4;
					}
					else if ( 0 == strValue.compareTo( NvrString.STR_VIDEO_H264 ) ) {
						m_Info.idFormat = NvrSnapshotInfo.SNAPSHOT_H264;
					}
					else if ( 0 == strValue.compareTo( NvrString.STR_VIDEO_MJPEG ) ) {
						m_Info.idFormat = NvrSnapshotInfo.SNAPSHOT_MJPEG;
					}
					else {
						return NVR_CGI_PARSER_STOP_ERROR;
					}
				}
				else if ( 0 == strKey.compareTo( CGI_IMAGE_RESOLUTION_DIMENSION ) ) {
					// A value such as "640x480" gives width 640 and height 480; a value that does
					// not split into two parts stops with an error.
					token = new StringTokenizer( strValue, "x" );
					if ( token.countTokens() == 2 ) {
						m_Info.iWidth = Integer.parseInt( token.nextToken() );
						m_Info.iHeight = Integer.parseInt( token.nextToken() );
					}
					else {
						return NVR_CGI_PARSER_STOP_ERROR;
					}
				}
				else {
					return NVR_CGI_PARSER_STOP_ERROR;
				}
			}
			catch ( NullPointerException e ) {
				return NVR_CGI_PARSER_STOP_ERROR;
			}
		}
			break;
		case CGI_IMAGE_PARSER_FPS:
		{
			m_iFps = Integer.parseInt( strValue );
		}
			break;
		}
		return NVR_CGI_PARSER_CONTINUE;
	}
	
	@Override
	public int init( NvrGlobal sysInfo ) {
		return init( sysInfo, 0 );
	}
	
	/**
	 * The channel index is fixed here and used in both request paths.
	 */
	public int init( NvrGlobal sysInfo, int iChannel ) {
		if ( true == initBaseObject( sysInfo ) ) {
			m_iChannel = iChannel;
			m_strFps = String.format( CGI_IMAGE_FPS, iChannel );
			return NvrRetCode.HTTP_RET_CODE_OK;
		}
		else {
			return NvrRetCode.NVR_RET_ERROR_CREATE;
		}
	}
	
	private synchronized int sendCGI( String cgi, int id ) {
		return NvrCgiAct.send( this, m_hHttp, cgi, id );
	}
	
	public synchronized boolean getBestFitDimension(
			int width,
			int height,
			NvrSnapshotInfo info ) {
		int iRet;
		
		// The info is reset first, so any field missing from the reply keeps its reset value.
		info.resetInfo();
		m_Info = info;
		iRet = sendCGI(
				String.format(
						CGI_IMAGE_RESOLUTION,
						m_iChannel,
						width,
						height ),
				CGI_IMAGE_PARSER_RESOLUTION );
		if ( NvrRetCode.HTTP_RET_CODE_OK == iRet ) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public synchronized boolean getFPS( NvrSnapshotInfo info ) {
		int iRet;

		// Preset to -1 so that a successful reply without a frame-rate line reports -1 in
		// info.iFPS.
		m_iFps = -1;
		iRet = sendCGI( m_strFps, CGI_IMAGE_PARSER_FPS );
		if ( NvrRetCode.HTTP_RET_CODE_OK == iRet ) {
			info.iFPS = m_iFps;
			return true;
		}
		else {
			return false;
		}
	}

}

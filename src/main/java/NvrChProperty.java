/*
 * Loads one channel's properties from the ch-property CGI into an NvrChInfo, and keeps a
 * separately polled live-state value. getChannelProperty fetches the state first. For any state
 * other than detach it then fetches the name and PTZ capabilities; it queries the live state only
 * in the ready state and otherwise resets it to normal. getLiveState refreshes only
 * m_newLiveState, which getRecordState and getAlarmState test. All replies pass through the one
 * parser, where the user-data id names the field a line fills. init must run first to create the
 * client, the NvrChInfo and the live-state path.
 */
import java.util.concurrent.atomic.AtomicInteger;

public class NvrChProperty extends NvrCgiBaseFunc {

	public static final String CGI_CH_PROPERTY = "ch-property";
	public static final String CGI_CH_PROPERTY_LEADING = "channel.%d.%s";
	public static final String CGI_CH_PROPERTY_STATE = "state";
	public static final String CGI_CH_PROPERTY_LIVE_STATE = "livestate";
	
	/**
	 * Parser ids passed as user data. Pan through iris follow the PTZ id consecutively (5 to 9),
	 * so the parser can index a_capPTZ directly.
	 */
	private static final int CH_PROPERTY_PARSER_STATE = 1;
	private static final int CH_PROPERTY_PARSER_LIVE_STATE = 2;
	private static final int CH_PROPERTY_PARSER_NAME = 3;
	private static final int CH_PROPERTY_PARSER_PTZ = 4;
	
	private static final int CH_PROPERTY_PARSER_PAN = ( CH_PROPERTY_PARSER_PTZ + 1 );
	private static final int CH_PROPERTY_PARSER_TILT = ( CH_PROPERTY_PARSER_PTZ + 2 );
	private static final int CH_PROPERTY_PARSER_ZOOM = ( CH_PROPERTY_PARSER_PTZ + 3 );
	private static final int CH_PROPERTY_PARSER_FOCUS = ( CH_PROPERTY_PARSER_PTZ + 4 );
	private static final int CH_PROPERTY_PARSER_IRIS = ( CH_PROPERTY_PARSER_PTZ + 5 );
	
	/**
	 * Live-state id that updates only m_newLiveState and leaves m_chInfo untouched.
	 */
	private static final int CH_PROPERTY_PARSER_LIVE_STATE_ONLY = 10;
	
	private static final String CH_CGI_STATE_READY = "ready";
	private static final String CH_CGI_STATE_ATTACH = "attach";
	private static final String CH_CGI_STATE_READYNOLIVEVIEW = "readynoliveview";
	
	private int m_iChannel;
	private String m_strLiveState = null;
	public NvrChInfo m_chInfo = null;
	public AtomicInteger m_newLiveState = new AtomicInteger( 0 );
	
	@Override
	public int parser( String strKey, String strValue, int iUserData ) {
		switch ( iUserData ) {
		case CH_PROPERTY_PARSER_STATE:
		{
			// Any state string other than the three known ones maps to detach.
			if ( 0 == strValue.compareTo( CH_CGI_STATE_READY ) ) {
				m_chInfo.state.set( NvrChInfo.CH_STATE_READY );
			}
			else if ( 0 == strValue.compareTo( CH_CGI_STATE_ATTACH ) ) {
				m_chInfo.state.set( NvrChInfo.CH_STATE_ATTACH );
			}
			else if ( 0 == strValue.compareTo( CH_CGI_STATE_READYNOLIVEVIEW ) ) {
				m_chInfo.state.set( NvrChInfo.CH_STATE_READYNOLIVEVIEW );
			}
			else {
				m_chInfo.state.set( NvrChInfo.CH_STATE_DETACH );
			}
		}
			break;
		case CH_PROPERTY_PARSER_LIVE_STATE:
		{
			// A full refresh writes both the channel's live state and the polled copy, so the
			// record and alarm queries see the new value at once.
			m_chInfo.liveState.set( Integer.parseInt( strValue ) );
			m_newLiveState.set( m_chInfo.liveState.get() );
		}
			break;
		case CH_PROPERTY_PARSER_NAME:
		{
			m_chInfo.putName( strValue );
		}
			break;
		case CH_PROPERTY_PARSER_PTZ:
		{
			m_chInfo.capPTZ = Integer.parseInt( strValue );
		}
			break;
		case CH_PROPERTY_PARSER_PAN:
		case CH_PROPERTY_PARSER_TILT:
		case CH_PROPERTY_PARSER_ZOOM:
		case CH_PROPERTY_PARSER_FOCUS:
		case CH_PROPERTY_PARSER_IRIS:
		{
			// The id minus the pan id gives the axis index; for example, tilt (6) minus pan (5) is
			// 1, which is CH_PTZ_TILT.
			m_chInfo.a_capPTZ[ iUserData - CH_PROPERTY_PARSER_PAN ] =
					Integer.parseInt( strValue );
		}
			break;
		case CH_PROPERTY_PARSER_LIVE_STATE_ONLY:
		{
			m_newLiveState.set( Integer.parseInt( strValue ) );
		}
			break;
		}
		
		return NVR_CGI_PARSER_CONTINUE;
	}
	
	@Override
	public int init( NvrGlobal sysInfo ) {
		// Defaults to channel 0 with an empty name.
		return init( sysInfo, 0, "" );
	}
	
	public int init(
			NvrGlobal sysInfo,
			int iChannel,
			String strName ) {
		if ( true == initBaseObject( sysInfo ) ) {
			m_iChannel = iChannel;
			m_chInfo = new NvrChInfo( strName );
			// The live-state path is built once, because the channel does not change after init.
			m_strLiveState = fullGetCgi( CGI_CH_PROPERTY_LIVE_STATE );
			return NvrRetCode.HTTP_RET_CODE_OK;
		}
		else {
			return NvrRetCode.NVR_RET_ERROR_CREATE;
		}
	}
	
	boolean getRecordState() {
		// Tests the polled value; for example, 3 makes both the record and alarm queries true.
		if ( 0 != ( m_newLiveState.get() & NvrChInfo.CH_LIVE_STATE_RECORD ) ) {
			return true;
		}
		else {
			return false;
		}
	}
	
	boolean getAlarmState() {
		if ( 0 != ( m_newLiveState.get() & NvrChInfo.CH_LIVE_STATE_ALARM ) ) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * For example, channel 2 and "state" give
	 * "/cgi/ch-property.cgi?action=get&group=channel.2.state".
	 */
	private String fullGetCgi( String param ) {
		return mergeGetCgiFullValue(
				CGI_CH_PROPERTY,
				String.format( CGI_CH_PROPERTY_LEADING, m_iChannel, param ) );
	}
	private String fullSetCgi( String key, String param ) {
		return mergeSetCgiFullKey(
				CGI_CH_PROPERTY,
				String.format( CGI_CH_PROPERTY_LEADING, m_iChannel, key ),
				param );
	}
	
	private synchronized int sendCGI( String cgi, int id ) {
		return NvrCgiAct.send( this, m_hHttp, cgi, id );
	}
	
	private int getPTZInfo() {
		String strCgi;
		int iRet;
		
		// The common capability is fetched first because the per-axis loop uses its PTZ bit to
		// decide whether to query pan, tilt and zoom.
		strCgi = fullGetCgi( "ptz.commoncapability" );
		iRet = sendCGI( strCgi, CH_PROPERTY_PARSER_PTZ );
		if ( NvrRetCode.HTTP_RET_CODE_OK != iRet ) {
			return iRet;
		}
		
		for ( int i = CH_PROPERTY_PARSER_PAN; i <= CH_PROPERTY_PARSER_IRIS; i++ ) {
			// Stops after the first failing axis request and returns that code.
			if ( NvrRetCode.HTTP_RET_CODE_OK != iRet ) {
				break;
			}
			// pan, tilt and zoom are only queried when the channel supports PTZ
			else if ( false == m_chInfo.supportPTZ() && CH_PROPERTY_PARSER_ZOOM >= i ) {
				continue;
			}
			if ( i == CH_PROPERTY_PARSER_PAN ) {
				strCgi = fullGetCgi( String.format( "ptz.%s.capability", NvrString.STR_PAN ) );
			}
			else if ( i == CH_PROPERTY_PARSER_TILT ) {
				strCgi = fullGetCgi( String.format( "ptz.%s.capability", NvrString.STR_TILT ) );
			}
			else if ( i == CH_PROPERTY_PARSER_ZOOM ) {
				strCgi = fullGetCgi( String.format( "ptz.%s.capability", NvrString.STR_ZOOM ) );
			}
			else if ( i == CH_PROPERTY_PARSER_FOCUS ) {
				strCgi = fullGetCgi( String.format( "ptz.%s.capability", NvrString.STR_FOCUS ) );
			}
			else {
				strCgi = fullGetCgi( String.format( "ptz.%s.capability", NvrString.STR_IRIS ) );
			}
			// Each axis reply is parsed with its own id, so it lands in the matching a_capPTZ
			// entry.
			iRet = sendCGI( strCgi, i );
		}
		
		return iRet;
	}
	
	public boolean getLiveState() {
		if ( NvrRetCode.HTTP_RET_CODE_OK == sendCGI( m_strLiveState, CH_PROPERTY_PARSER_LIVE_STATE_ONLY ) ) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public int getChannelProperty() {
		String strCgi;
		int iRet;
		
		strCgi = fullGetCgi( CGI_CH_PROPERTY_STATE );
		iRet = sendCGI( strCgi, CH_PROPERTY_PARSER_STATE );
		if ( NvrRetCode.HTTP_RET_CODE_OK == iRet ) {
			if ( NvrChInfo.CH_STATE_DETACH != m_chInfo.state.get() ) {
				strCgi = fullGetCgi( NvrString.STR_NAME );
				// This result is overwritten by getPTZInfo, so the name request does not decide
				// the return value.
				iRet = sendCGI( strCgi, CH_PROPERTY_PARSER_NAME );
				
				iRet = getPTZInfo();
			}
			else {
				m_chInfo.putName( "" );
			}
			
			if ( NvrChInfo.CH_STATE_READY == m_chInfo.state.get() ) {
				// When this runs, its result replaces the PTZ result as the return value.
				iRet = sendCGI( m_strLiveState, CH_PROPERTY_PARSER_LIVE_STATE );
			}
			else {
				m_chInfo.liveState.set(
						NvrChInfo.CH_LIVE_STATE_NORMAL );
			}
		}
		else {			
			// When the state request fails, the channel is marked attach rather than detach, and
			// its name and capabilities are left as they were.
			m_chInfo.state.set( NvrChInfo.CH_STATE_ATTACH );
		}
		
		return iRet;
	}
	
}

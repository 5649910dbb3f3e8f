/**
 * Sends pan/tilt, zoom, focus, iris and record commands for one camera channel as CGI requests
 * built by the base-class merge helpers. init must run first: it sets up the base object and
 * builds the "channel.N." prefix put in front of every key. Setters send with no parser and return
 * true only on HTTP 200. Getters pass a parser id, so each value in the response goes through
 * parser, which stores the "true" comparison in m_fResult for sendCGI to return. sendCGI is
 * synchronized, so concurrent calls on one object cannot overwrite m_fResult mid-request.
 */
public class NvrPTZ extends NvrCgiBaseFunc {

	private int 	m_iChannel;
	private boolean m_fResult;
	private String	m_strBase;
	// Motion command
	public static final int PTZ_MOVE_UP = 1;
	public static final int PTZ_MOVE_DOWN = 7;
	public static final int PTZ_MOVE_LEFT = 3;
	public static final int PTZ_MOVE_RIGHT = 5;
	public static final int PTZ_MOVE_UP_LEFT = 0;
	public static final int PTZ_MOVE_UP_RIGHT = 2;
	public static final int PTZ_MOVE_DOWN_LEFT = 6;
	public static final int PTZ_MOVE_DOWN_RIGHT = 8;
	public static final int PTZ_MOVE_HOME = 4;
	public static final int PTZ_MOVE_CENTER = 9;
	/**
	 * Indexed by the PTZ_MOVE_* codes 0 to 8, which read a 3x3 grid row by row: PTZ_MOVE_RIGHT = 5
	 * selects "right", PTZ_MOVE_HOME = 4 the middle "home".
	 */
	private static final String	m_arMove[] = { "upleft", "up", "upright", "left", "home", "right", "downleft", "down", "downright" };

	// CGI command
	private static final String PTZ_CGI = "ptz";
	/**
	 * Formatted once in init with the channel number, e.g. channel 2 gives "channel.2.".
	 */
	private static final String	PTZ_CGI_BASE = "channel.%d.";
	private static final String PTZ_CGI_AUTO_FOCUS = "autofocus";
	private static final String PTZ_CGI_AUTO_IRIS = "autoiris";
	private static final String PTZ_CGI_PT_MOVE = "move";
	private static final String PTZ_CGI_STEP_MOVE = "stepmove";
	private static final String PTZ_CGI_PT_CENTER = "center";
	
	private static final int PTZ_PARSER_NONE = 0;
	private static final int PTZ_PARSER_AUTO_FOCUS = 1;
	private static final int PTZ_PARSER_AUTO_IRIS = 2;
	
	public static final String PTZ_OBJ_FOCUS = "focus.";
	public static final String PTZ_OBJ_ZOOM = "zoom.";
	public static final String PTZ_OBJ_IRIS = "iris.";
	/**
	 * Step values sent to the stepmove key: -1 moves near, decreases or zooms out, and 1 moves
	 * far, increases or zooms in.
	 */
	private static final String PTZ_NEAR_DEC_OUT = "-1";
	private static final String PTZ_FAR_INC_IN = "1";

	// Action for record
	public static final int STOP_RECORD = 0;
	public static final int START_RECORD = STOP_RECORD+1;
	
	@Override
	public int parser(String strKey, String strValue, int iUserData) {
	    switch (iUserData) {
	    case PTZ_PARSER_AUTO_FOCUS:
	    case PTZ_PARSER_AUTO_IRIS:
	    	// Only an exact, case-sensitive "true" counts; the key is not checked, so if a
	    	// response carries several values, the last one parsed decides.
	    	m_fResult = (strValue.compareTo(NvrString.STR_TRUE) == 0);
	    	break;
	    }
		return NVR_CGI_PARSER_CONTINUE;
	}
	
	@Override
	public int init(NvrGlobal sysInfo) {
		// The channel defaults to 0 when none is given.
		return init(sysInfo, 0);
	}
	
	public int init(NvrGlobal sysInfo, int iChannel) {
		if (super.initBaseObject(sysInfo)) {
			m_iChannel = iChannel;
			m_strBase = String.format(PTZ_CGI_BASE, iChannel);
			return NvrRetCode.HTTP_RET_CODE_OK;
		}
		return NvrRetCode.NVR_RET_ERROR_CREATE;
	}
	
	private synchronized boolean sendCGI(String strCgi, int parser) {
		boolean fRet = false;
		// The parsed flag is returned only when the request returns HTTP 200; on any other code
		// the result is false, even if m_fResult still holds an earlier true.
		if (parser != PTZ_PARSER_NONE ) {
			if (NvrCgiAct.send(this, m_hHttp, strCgi, parser) == NvrRetCode.HTTP_RET_CODE_OK) {
				fRet = m_fResult;
			}			
		}
		else {
			// No handler is passed, so success depends on the HTTP status alone.
			if (NvrCgiAct.send(null, m_hHttp, strCgi) == NvrRetCode.HTTP_RET_CODE_OK) {
				fRet = true;
			}
		}
		return fRet;
		
	}
	
	public boolean getAutoFocus() {
	    String strCgi = mergeGetCgiFullValue(PTZ_CGI, m_strBase + PTZ_CGI_AUTO_FOCUS);
	    return sendCGI(strCgi, PTZ_PARSER_AUTO_FOCUS);
	}

	public boolean getAutoIris() {
	    String strCgi = mergeGetCgiFullValue(PTZ_CGI, m_strBase + PTZ_CGI_AUTO_IRIS);
	    return sendCGI(strCgi, PTZ_PARSER_AUTO_IRIS);
	}

	public boolean setAutoFocus(boolean fOn) {
	    String strCgi = mergeSetCgiFullKey(PTZ_CGI, m_strBase + PTZ_CGI_AUTO_FOCUS, Boolean.toString(fOn));
	    return sendCGI(strCgi, PTZ_PARSER_NONE);
	}

	public boolean setAutoIris(boolean fOn) {
	    String strCgi = mergeSetCgiFullKey(PTZ_CGI, m_strBase + PTZ_CGI_AUTO_IRIS, Boolean.toString(fOn));
	    return sendCGI(strCgi, PTZ_PARSER_NONE);
	}
	
	public boolean setMotion(int iMove) {
	    // iMove must be 0 to 8 to index m_arMove.
	    String strCgi = mergeSetCgiFullKey(PTZ_CGI, m_strBase + PTZ_CGI_PT_MOVE, m_arMove[iMove]);
	    return sendCGI(strCgi, PTZ_PARSER_NONE);
	}

	public boolean setCenter(String center) {
	    String strCgi = mergeSetCgiFullKey(PTZ_CGI, m_strBase + PTZ_CGI_PT_CENTER, center);
	    return sendCGI(strCgi, PTZ_PARSER_NONE);
	}

    public boolean setRecord(int iAct) {
        // Uses the record CGI with key "channel.N.enable"; STOP_RECORD sends "0" and START_RECORD
        // sends "1".
        String strCgi = mergeSetCgiFullKey("record", m_strBase + "enable", Integer.toString(iAct));
        return sendCGI(strCgi, PTZ_PARSER_NONE);
    }
	
	public boolean setNearDecOut(String strObj) {
	    // strObj is expected to end in a dot, like the PTZ_OBJ_* values: "zoom." on channel 1
	    // builds key "channel.1.zoom.stepmove" with value -1.
	    String strCgi = mergeSetCgiFullKey(PTZ_CGI, m_strBase + strObj + PTZ_CGI_STEP_MOVE, PTZ_NEAR_DEC_OUT);
	    return sendCGI(strCgi, PTZ_PARSER_NONE);
	}

	public boolean setFarIncIn(String strObj) {
	    String strCgi = mergeSetCgiFullKey(PTZ_CGI, m_strBase + strObj + PTZ_CGI_STEP_MOVE, PTZ_FAR_INC_IN);
	    return sendCGI(strCgi, PTZ_PARSER_NONE);
	}
}

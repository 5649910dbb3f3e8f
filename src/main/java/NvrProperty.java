/**
 * Fetches the device's properties in one CGI request and keeps them in public fields. init sets up
 * the base object, hashes every key in m_arCgi, then sends the group request, whose key/value
 * pairs are handed to parser. parser finds each key's index by hash and stores the value: indexes
 * 0 to 6 go into a_strProperty as text, the version string into version, and numeric entries into
 * the channel count or the bitmasks of the PROPERTY_VIDEO_*, PROPERTY_VIDEO_TX_MODE_* and
 * PROPERTY_SUPPORT_* flags. Until a response fills it, iNumberOfChannels is 4.
 */
public class NvrProperty extends NvrCgiBaseFunc {
	// Production information
	public static final int	PROPERTY_INFO_PRODUCT_NAME = 0;
	public static final int	PROPERTY_INFO_PRODUCT_Model = PROPERTY_INFO_PRODUCT_NAME+1;
	public static final int	PROPERTY_INFO_VENDOR = PROPERTY_INFO_PRODUCT_Model+1;
	public static final int	PROPERTY_INFO_SERIAL_NUMBER = PROPERTY_INFO_VENDOR+1;
	public static final int	PROPERTY_INFO_MANUFACTURER = PROPERTY_INFO_SERIAL_NUMBER+1;
	public static final int	PROPERTY_INFO_FIRMWARE = PROPERTY_INFO_MANUFACTURER+1;
	public static final int	PROPERTY_INFO_LANGUAGE = PROPERTY_INFO_FIRMWARE+1;

	// Property of channel
	public static final int PROPERTY_INFO_NUMBER_OF_STRING = PROPERTY_INFO_LANGUAGE + 1;
	/**
	 * The channel count shares index 7 with the string count. The PROPERTY_INFO_* order must match
	 * the entries of m_arCgi, because parser uses the array position as the property id.
	 */
	public static final int PROPERTY_INFO_CHANNELS = PROPERTY_INFO_NUMBER_OF_STRING;
	public static final int PROPERTY_INFO_VERSION = PROPERTY_INFO_CHANNELS + 1;
	public static final int PROPERTY_INFO_VIDEO_SUPPORT = PROPERTY_INFO_VERSION + 1;
	public static final int PROPERTY_INFO_VIDEO_JPEG_TX_MODE = PROPERTY_INFO_VIDEO_SUPPORT + 1;
	public static final int PROPERTY_INFO_MODELATTRIBUTIES = PROPERTY_INFO_VIDEO_JPEG_TX_MODE + 1;

	public String[]	a_strProperty;
	public int		iNumberOfChannels;
	public int		iNumberOfLicenses;
	public NvrVersion version;
	public static final int PROPERTY_VIDEO_JPEG = 0x01;
	public static final int PROPERTY_VIDEO_MPEG4 = 0x02;
	public static final int PROPERTY_VIDEO_H264 = 0x04;
	public static final int PROPERTY_VIDEO_MJPEG = 0x08;
	public int bitVideo;
	
	public static final int PROPERTY_VIDEO_TX_MODE_HTTP = 0x01;
	public static final int PROPERTY_VIDEO_TX_MODE_RTP = 0x02;
	public static final int PROPERTY_VIDEO_TX_MODE_MULTICAST_RTP = 0x04;
	public int bitJpeg;

	public static final int PROPERTY_SUPPORT_EMBEDDED_CCTV = 0x01;
	public static final int PROPERTY_SUPPORT_IPCAM = 0x02;
	public static final int PROPERTY_SUPPORT_EMBEDDED_PTZ = 0x04;
	public int bitDvr = 0;
	
	/**
	 * Position i holds the key for PROPERTY_INFO_* value i, e.g. index 8 is the version key.
	 */
	private String[] m_arCgi = {
		"nvr.productname",
		"nvr.productmodel",
		"nvr.vendor",
		"nvr.serialnumber",
		"nvr.manufacturer",
		"nvr.firmwareversion",
		"nvr.language",
		"nvr.channels",
		"nvr.cgiversion",
		"nvr.format.video",
		"nvr.stream.video.jpeg",
		"nvr.modelattributies",
	};
	
	private int[] m_arHash;

    @Override
    public int parser(String strKey, String strValue, int iUserData) {
    	// Keys are matched by String.hashCode alone, not by comparing text.
    	int iHash = strKey.hashCode();
        int i;
        for (i=0; i<m_arHash.length; i++) {
        	if (m_arHash[i] == iHash)
        		break;
        }
        
        // A key not in the table leaves i at m_arHash.length (12). That value falls past every
        // branch below, so the key is ignored and parsing continues.
        if (i>=PROPERTY_INFO_PRODUCT_NAME && i<=PROPERTY_INFO_LANGUAGE) {
        	a_strProperty[i] = new String(strValue);
        }
        else if (i == PROPERTY_INFO_VERSION) {
        	version.put(strValue);
        }
        else {
            try {
	        	if (i == PROPERTY_INFO_CHANNELS) {
	        		this.iNumberOfChannels = Integer.parseInt(strValue);
	        	}
	        	else if (i == PROPERTY_INFO_VIDEO_SUPPORT) {
	        		this.bitVideo = Integer.parseInt(strValue);
	        	}
	        	else if (i == PROPERTY_INFO_VIDEO_JPEG_TX_MODE) {
	        		this.bitJpeg = Integer.parseInt(strValue);
	        	}
				else if (i == PROPERTY_INFO_MODELATTRIBUTIES) {
					this.bitDvr = Integer.parseInt(strValue);
				}
            }
            catch (NumberFormatException e) {
            	// A non-numeric value for a numeric key stops parsing with an error; fields set
            	// from earlier keys keep their values.
            	return NVR_CGI_PARSER_STOP_ERROR;
            }
        }
    	return NVR_CGI_PARSER_CONTINUE;
    }
    
	NvrProperty() {
		version = new NvrVersion();
		// Eight slots (7 + 1), of which parser fills only 0 to 6; the rest stay null.
		a_strProperty = new String[PROPERTY_INFO_NUMBER_OF_STRING + 1];
		iNumberOfChannels = 4;
	}
	
	private void BuildCgiArray() {
		m_arHash = new int[m_arCgi.length];
		for (int i=0; i<m_arCgi.length; i++)
			m_arHash[i] = m_arCgi[i].hashCode();
	}

    @Override
    public int init(NvrGlobal sysInfo) {
    	if (super.initBaseObject(sysInfo)) {
    		this.BuildCgiArray();
            // Returns the send result directly, so callers get the HTTP-style code rather than a
            // create error once the base object exists.
            return NvrCgiAct.send(this, this.m_hHttp, "/cgi/nvr.cgi?action=get&group=nvr");
    	}
    	return NvrRetCode.NVR_RET_ERROR_CREATE;
    }
    
    public String getProperty(int idProperty) {
    	// There is no range check: an id past 7 throws, and a property absent from the response
    	// reads as null.
    	return a_strProperty[idProperty];
    }
}

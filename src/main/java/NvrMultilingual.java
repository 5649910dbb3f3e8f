/*
 * Holds the user-visible strings, keyed by the KEY_ constants and preset to English.
 * setupLocaleLanguage downloads a per-language file from the server and overwrites or adds entries
 * from it. getText then serves lookups. Strings read before the download keep the English text.
 */
import java.util.HashMap;
import java.util.StringTokenizer;

public class NvrMultilingual {
	public static final String KEY_PT_UP_LEFT = "UpLeft";
	public static final String KEY_PT_UP = "Up";
	public static final String KEY_PT_UP_RIGHT = "UpRight";
	public static final String KEY_PT_LEFT = "Left";
	public static final String KEY_PT_HOME = "Home";
	public static final String KEY_PT_RIGHT = "Right";
	public static final String KEY_PT_DOWN_LEFT = "DownLeft";
	public static final String KEY_PT_DOWN = "Down";
	public static final String KEY_PT_DOWN_RIGHT = "DownRight";
	public static final String KEY_ZOOM_IN = "ZoomIn";
	public static final String KEY_ZOOM_OUT = "ZoomOut";
	public static final String KEY_FOCUS_AUTO = "FocusAuto";
	public static final String KEY_FOCUS_NEAR = "FocusNear";
	public static final String KEY_FOCUS_FAR = "FocusFar";
	public static final String KEY_IRIS_AUTO = "IrisAuto";
	public static final String KEY_IRIS_INC = "IrisInc";
	public static final String KEY_IRIS_DEC = "IrisDec";
	public static final String KEY_ALARM = "Alarm";
	public static final String KEY_RECORDING = "Recording";
	public static final String KEY_NOT_JPEG = "NotJpeg";
	public static final String KEY_NOT_READY = "NotReady";
	public static final String KEY_NO_CAMERA = "NoCamera";
	public static final String KEY_NO_LIVEVIEW = "NoLiveview";
	
	/**
	 * The map is static and shared, so one download changes the text for every caller.
	 */
	static HashMap<String, String> m_mapLanguage = new HashMap<String, String>()
	{{
		put(KEY_PT_UP_LEFT, "Turn up and left");
		put(KEY_PT_UP, "Turn up");
		put(KEY_PT_UP_RIGHT, "Turn up and right");
		put(KEY_PT_LEFT, "Turn left");
		put(KEY_PT_HOME, "Return to home position");
		put(KEY_PT_RIGHT, "Turn right");
		put(KEY_PT_DOWN_LEFT, "Turn down and left");
		put(KEY_PT_DOWN, "Turn down");
		put(KEY_PT_DOWN_RIGHT, "Turn down and right");
		put(KEY_ZOOM_IN, "Zoom in");
		put(KEY_ZOOM_OUT, "Zoom out");
		put(KEY_FOCUS_AUTO, "Auto. Focus");
		put(KEY_FOCUS_NEAR, "Focus on near place");
		put(KEY_FOCUS_FAR, "Focus on far place");
		put(KEY_IRIS_AUTO, "Auto. Iris");
		put(KEY_IRIS_INC, "Iris increment");
		put(KEY_IRIS_DEC, "Iris decrement");
		put(KEY_ALARM, "Alram triggered indicator");
		put(KEY_RECORDING, "Recording control and state");	
		put(KEY_NOT_JPEG, "Cannot retrieve JPEG formatted image");
		put(KEY_NOT_READY, "Camera not ready");
		put(KEY_NO_CAMERA, "No connected camera");
		put(KEY_NO_LIVEVIEW, "No liveview");
	}};
	
	public static void setupLocaleLanguage(NvrGlobal sysInfo)
	{
		NvrHttpClient hc = NvrHttpClient.createClient(sysInfo);
		if (hc != null)
		{
			// The file name takes the language code as its suffix.
			String strFile = "/resources/Applet_lang." + sysInfo.strLanguage; 
			NvrHttpParameter param = hc.downloadFile(strFile);
			// A null or empty download leaves the defaults in place.
			if (param != null && param.iReceived != 0)
			{
				try {
					// Java's UTF-16 charset follows a byte order mark when present and otherwise
					// reads big-endian.
					String str = new String(param.dataReceived, "UTF-16");
					// Any run of CR and LF characters separates lines, so blank lines are skipped.
					StringTokenizer line = new StringTokenizer(str, "\r\n");
					if (line != null)
					{
						while(line.hasMoreTokens())
						{
							StringTokenizer item = new StringTokenizer(line.nextToken(), "=");
							// Only lines that split into exactly two parts are used. "ZoomIn =
							// Zoom closer" stores "Zoom closer" under "ZoomIn". A value containing
							// its own '=' splits into three parts and is skipped, as is "Key=".
							// Consecutive '=' count as one separator.
							if (item.countTokens() == 2)
								m_mapLanguage.put(item.nextToken().trim(), item.nextToken().trim());
						}					
					}
				} catch (Exception e) {}
			}
		}
	}
	
	public static String getText(String strKey)
	{
		// Returns null for a key with no entry.
		return m_mapLanguage.get(strKey);
	}
}

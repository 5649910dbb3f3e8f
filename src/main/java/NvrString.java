/**
 * Shared string constants for keys and values in the device's CGI text. They cover the nvr and
 * channel groups, video and audio format names, channel fields, privilege levels, PTZ axes,
 * boolean and start/stop values, and transmit-mode names. Other classes compare response values
 * with these or build keys from them.
 */
public class NvrString {
	// general
	public static final String STR_NVR = "nvr";
	public static final String STR_CHANNEL = "channel";
	public static final String STR_CHANNELS = "channels";

	public static final String STR_FORMAT = "format";			// Video format
	public static final String STR_VIDEO = "video";
	// Image format
	public static final String STR_VIDEO_JPEG = "jpeg";
	public static final String STR_VIDEO_MPEG4 = "mpeg4";
	public static final String STR_VIDEO_H264 = "h264";
	public static final String STR_VIDEO_MJPEG = "mjpeg";
	// Audio form
	public static final String STR_AUDIO = "audio";
	public static final String STR_AUDIO_G711 = "g711";
	public static final String STR_AUDIO_G721 = "g721";
	public static final String STR_AUDIO_G723 = "g723";
	public static final String STR_AUDIO_G726 = "g726";
	public static final String STR_AUDIO_ADPCM = "adpcm";
	public static final String STR_AUDIO_AAC = "aac";

	// Channel
	public static final String	STR_NAME = "name";
	public static final String	STR_PRIVILEGE = "privilege";
	public static final String	STR_INFO = "info";
	
	// Privilege
	public static final String STR_IS_USER = "user";
	public static final String STR_IS_OPERATOR = "operator";
	public static final String STR_IS_TOP = "top";
	public static final String STR_IS_ADMIN = "admin";
	
	// PTZ
	public static final String STR_PTZ = "ptz";
	public static final String STR_PAN = "pan";
	public static final String STR_TILT = "tilt";
	public static final String STR_ZOOM = "zoom";
	public static final String STR_FOCUS = "focus";
	public static final String STR_IRIS = "iris";
	
	public static final String STR_CAPABILITY = "Capability";
	
	/**
	 * NvrPTZ.parser compares response values with this using compareTo, so "True" or "1" reads as
	 * false.
	 */
	public static final String STR_TRUE = "true";
	public static final String STR_FALSE = "false";
	public static final String STR_STOP = "stop";
	public static final String STR_START = "start";

	// Transmit mode
	public static final String STR_HTTP = "http";
	public static final String STR_RTP = "rtp";
	public static final String STR_MRTP = "m-rtp";
	public static final String STR_KSHTTP = "kingsoft-http";
}

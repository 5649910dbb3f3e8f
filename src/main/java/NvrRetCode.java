/**
 * Negative values are local failures, 0 and 1 report a stopped thread, and 100 and up are HTTP
 * status codes as returned by the server.
 */
class NvrRetCode {
	
	// Common return code
	public static final int NVR_RET_ERROR_URL = -1;
	public static final int NVR_RET_ERROR_IO = -2;
	public static final int NVR_RET_ERROR_GENERIC = -3;
	public static final int NVR_RET_ERROR_UNKNOWN = -4;
	public static final int NVR_RET_ERROR_PROTOCOL = -5;				// The Protocol is not correct
	public static final int NVR_RET_ERROR_RESOURCE = -6;				// Cannot find the resource
	public static final int NVR_RET_ERROR_CREATE = -7;
	public static final int NVR_RET_ERROR_LOGIN_UNAUTHORIZATION = -8;	// 401
	public static final int NVR_RET_ERROR_LOGIN_CONFLICT = -9;
	
	/**
	 * The request got HTTP 200 but the body could not be used.
	 */
	public static final int HTTP_RET_CODE_OK_ERROR_CONTENT = -100;		// OK, but the content is wrong
	public static final int HTTP_RET_CODE_OK_UNKNOWN = -101;			// Unknown result
	public static final int HTTP_RET_CODE_OK_BAD_CONTENT = -102;		// Bad responding content
	
	public static final int	NVR_RET_USER_ABORT = 0;				// Stop by user
	public static final int	NVR_RET_USER_ABORT_ERROR = 1;		// Failed withing the thread
	
	// HTTP status codes of the response from server
	public static final int HTTP_RET_CODE_CONTINUE = 100;
	public static final int HTTP_RET_CODE_OK = 200;
	public static final int HTTP_RET_CODE_NO_CONTENT = 204;
	public static final int HTTP_RET_CODE_NOT_MODIFIED = 304;
	public static final int HTTP_RET_CODE_UNAUTHORIZED = 401;
	public static final int HTTP_RET_CODE_FORBIDDEN = 403;
	public static final int HTTP_RET_CODE_NOT_FOUND = 404;
	public static final int HTTP_RET_CODE_INTERNAL_SERVER_ERROR = 500;
	public static final int HTTP_RET_CODE_SERVICE_UNAVAILABLE = 503;
}

/*
 * Holds a four-part version (major, minor, release, build) as signed bytes and compares it with
 * another. A string must split on dots or line breaks into exactly four tokens, each parsing as a
 * byte. put(String) leaves the stored version unchanged on any failure. compareTo returns 1 when
 * the argument is newer, -1 when older, 0 when equal, and -2 for bad input.
 */
import java.util.StringTokenizer;

class NvrVersion {
	
	public static final byte NVR_VER_MAJOR		= (0);
	public static final byte NVR_VER_MINOR		= (1);
	public static final byte NVR_VER_RELEASE	= (2);
	public static final byte NVR_VER_BUILD		= (3);
	byte[] version = new byte[4];
	
	private int compareVer(byte[] ver, int index) {
		if(version[index] > ver[index]) {
			return -1;
		}
		if(version[index] < ver[index]) {
			return 1;
		}
		return 0;
	}
	
	public void put(String strVer) {
		byte[] ver = new byte[4];
		if(parseVer(ver, strVer)) {
			version[NVR_VER_MAJOR]		= ver[NVR_VER_MAJOR];
			version[NVR_VER_MINOR]		= ver[NVR_VER_MINOR];
			version[NVR_VER_RELEASE]	= ver[NVR_VER_RELEASE];
			version[NVR_VER_BUILD]		= ver[NVR_VER_BUILD];
		}
	}
	
	public boolean parseVer(byte[] ver, String strVer) {
		boolean fRet;
		StringTokenizer st;
		int i;
		fRet = true;
		st = new StringTokenizer(strVer, ".\r\n");
		i = 0;
		// The token count is checked before anything is written, but a bad token can leave earlier
		// parts already written into ver.
		if(st.countTokens() != 4 || ver == null || ver.length != 4) {
			return false;
		} else {
			while (st.hasMoreTokens() && fRet) {  
				try {
					ver[i] = Byte.parseByte(st.nextToken()); // byte: 0 ~ 255 but here: -128 ~ 127
				} catch(NumberFormatException e) {
					fRet = false;
				}
				i++;
			}  
		}
		return fRet;
	}
	
	public void put(byte bMajor, byte bMinor, byte bRelease, byte bBuild) {
		version[NVR_VER_MAJOR]		= bMajor;
		version[NVR_VER_MINOR]		= bMinor;
		version[NVR_VER_RELEASE]	= bRelease;
		version[NVR_VER_BUILD]		= bBuild;
	}
	
	/**
	 * Returns the internal array itself, so writes to it change this version.
	 */
	public byte[] get() {
		return version;
	}
	
	public int compareTo(byte[] ver) {
		int i = -2; // invalid param
		if(ver != null && ver.length == 4) {
			i = compareVer(ver, NVR_VER_MAJOR);
			if(i == 0) {
				i = compareVer(ver, NVR_VER_MINOR);
				if(i == 0) {
					i = compareVer(ver, NVR_VER_RELEASE);
					if(i == 0) {
						i = compareVer(ver, NVR_VER_BUILD);
					}
				}
			}
		}
		return i;
	}
	
	public int compareTo(String strVer) {
		int i = -2; // invalid param
		byte[] ver = new byte[4];
		if(parseVer(ver, strVer)) {
			i = compareTo(ver);
		}
		return i;
	}
}

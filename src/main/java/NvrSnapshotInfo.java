/**
 * Describes one snapshot: a SNAPSHOT_* format code, width, height and a source id. resetInfo sets
 * the format and source id to 0 and the size to 0x0, but leaves iFPS, which the constructor sets
 * to -1.
 */
class NvrSnapshotInfo {
	// Image format
	public static final int SNAPSHOT_UNKNOW = 0;
	public static final int SNAPSHOT_JPEG = SNAPSHOT_UNKNOW + 1;
	public static final int SNAPSHOT_MPEG4 = SNAPSHOT_UNKNOW + 2;
	public static final int SNAPSHOT_H264 = SNAPSHOT_UNKNOW + 3;
	public static final int SNAPSHOT_MJPEG = SNAPSHOT_UNKNOW + 4;

	int idFormat;	
	int iWidth;		// Image width
	int iHeight;	// Image height
	int idImage;	// Source ID of the Image
	int iFPS;
	
	NvrSnapshotInfo() {
		resetInfo();
		iFPS = -1;
	}
	
	void resetInfo() {
		idFormat = SNAPSHOT_UNKNOW;
		idImage = SNAPSHOT_UNKNOW;
		iHeight = 0;
		iWidth = 0;
	}
}

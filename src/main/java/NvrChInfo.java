/*
 * Holds one channel's state, live-state flags, name and PTZ capability masks, and answers
 * capability queries by testing bits. state and liveState are atomic integers so that they can be
 * set and read across threads. capPTZ holds the common capability bits, and a_capPTZ holds one bit
 * mask per axis, indexed by the CH_PTZ_ pan-to-iris constants. NvrChProperty fills these fields
 * from CGI replies.
 */
import java.util.concurrent.atomic.AtomicInteger;

class NvrChInfo {

	/**
	 * Values held in state.
	 */
	public static final int CH_STATE_DETACH = 0;
	public static final int CH_STATE_ATTACH = 1;
	public static final int CH_STATE_READY = 2;
	public static final int CH_STATE_READYNOLIVEVIEW = 3;
	
	/**
	 * Live-state bit flags that combine by OR; for example, recording plus alarm is 3.
	 */
	public static final int CH_LIVE_STATE_NORMAL = 0 ;
	public static final int CH_LIVE_STATE_RECORD = (1 << 0);
	public static final int CH_LIVE_STATE_ALARM = (1 << 1);
	public static final int CH_LIVE_STATE_SCHEDULE_RECORD = (1 << 16);
	
	public static final int CH_PTZ_PAN = 0;
	public static final int CH_PTZ_TILT = 1;
	public static final int CH_PTZ_ZOOM = 2;
	public static final int CH_PTZ_FOCUS = 3;
	public static final int CH_PTZ_IRIS = 4;
	
	/**
	 * Bits of capPTZ, shared by all axes.
	 */
	public static final int CH_PTZ_COMMON_CAP_PTZ = (1 << 0);
	public static final int CH_PTZ_COMMON_CAP_GUARD_TOUR = (1 << 1);
	public static final int CH_PTZ_COMMON_CAP_SPEED = (1 << 2);
	public static final int CH_PTZ_COMMON_CAP_AUTO_FOCUS = (1 << 3);
	public static final int CH_PTZ_COMMON_CAP_AUTO_IRIS = (1 << 4);
	public static final int CH_PTZ_COMMON_CAP_IR_CUT_FILTER = (1 << 5);
	public static final int CH_PTZ_COMMON_CAP_AUTO_IR_CUT_FILTER = (1 << 6);
	public static final int CH_PTZ_COMMON_CAP_PTZ_CENTER = (1 << 7);
	public static final int CH_PTZ_COMMON_CAP_PTZ_HOME = (1 << 8);
	
	/**
	 * Bits of each a_capPTZ entry.
	 */
	public static final int CH_PTZ_CAP_RANGE = (1 << 0);
	public static final int CH_PTZ_CAP_STEP = (1 << 1);
	public static final int CH_PTZ_CAP_ABSOLUTE = (1 << 2);
	public static final int CH_PTZ_CAP_RELATIVE = (1 << 3);
	public static final int CH_PTZ_CAP_CONTINUE = (1 << 4);
	public static final int CH_PTZ_CAP_LIMIT = (1 << 5);
	
	AtomicInteger state;
	AtomicInteger liveState;
	
	String strName;
	
	int capPTZ;
	/**
	 * Five entries, indexed by CH_PTZ_PAN through CH_PTZ_IRIS.
	 */
	int [] a_capPTZ = new int[ 5 ];
	
	NvrChInfo( String strName ) {
		this.capPTZ = 0;
		this.state = new AtomicInteger( 0 );
		this.liveState = new AtomicInteger( 0 );
		this.strName = strName;
	}
	
	void putName( String strName ) {
		// Locks the string object currently referenced by strName, then replaces the reference.
		synchronized ( this.strName ) {
			this.strName = strName;
		}
	}
	
	String getName() {
		String strName;
		synchronized ( this.strName ) {
			strName = this.strName;
		}
		return strName;
	}
	
	boolean supportPTZ() {
		if ( 0 != ( capPTZ & CH_PTZ_COMMON_CAP_PTZ ) ) {
			return true;
		}
		else {
			return false;
		}
	}
	/**
	 * Focus and iris (indexes above CH_PTZ_ZOOM) skip the common PTZ bit, while pan, tilt and zoom
	 * require it. Every axis needs the step bit in its own entry. For example, a focus entry of 2
	 * (step) returns true even without the PTZ bit, and a pan entry of 1 (range only) returns
	 * false.
	 */
	private boolean supportPTZ( int iPTZ ) {
		if ( ( CH_PTZ_ZOOM < iPTZ || true == supportPTZ() ) &&
				0 != a_capPTZ[ iPTZ ] &&
				0 != ( a_capPTZ[ iPTZ ] & CH_PTZ_CAP_STEP ) ) {
			return true;
		}
		else {
			return false;
		}
	}
	public boolean supportPan() {
		return supportPTZ( CH_PTZ_PAN );
	}
	public boolean supportTilt() {
		return supportPTZ( CH_PTZ_TILT );
	}
	public boolean supportZoom() {
		return supportPTZ( CH_PTZ_ZOOM );
	}
	public boolean supportFocus() {
		return supportPTZ( CH_PTZ_FOCUS );
	}
	public boolean supportIris() {
		return supportPTZ( CH_PTZ_IRIS );
	}
	
	/**
	 * Home, center and the auto and IR-cut queries read capPTZ bits directly and do not require
	 * the common PTZ bit.
	 */
	public boolean supportHome() {
		if ( 0 != ( capPTZ & CH_PTZ_COMMON_CAP_PTZ_HOME ) ) {
			return true;
		}
		else {
			return false;
		}
	}
	public boolean supportCenter() {
		if ( 0 != ( capPTZ & CH_PTZ_COMMON_CAP_PTZ_CENTER ) ) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public boolean supportAutoFocus() {
		if ( 0 != ( capPTZ & CH_PTZ_COMMON_CAP_AUTO_FOCUS ) ) {
			return true;
		}
		else {
			return false;
		}
	}
	public boolean supportAutoIris() {
		if ( 0 != ( capPTZ & CH_PTZ_COMMON_CAP_AUTO_IRIS ) ) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public boolean supportIrCutFilter() {
		if ( 0 != ( capPTZ & CH_PTZ_COMMON_CAP_IR_CUT_FILTER ) ) {
			return true;
		}
		else {
			return false;
		}
	}
	public boolean supportAutoIrCutFilter() {
		if ( 0 != ( capPTZ & CH_PTZ_COMMON_CAP_AUTO_IR_CUT_FILTER ) ) {
			return true;
		}
		else {
			return false;
		}
	}
	
}

/**
 * Mutable width (cx) and height (cy) pair, zero by default.
 */
class NvrSize {
	public int cx;
	public int cy;
	
	NvrSize() {
		cy = 0;
		cx = 0;
	}
	
	NvrSize(int cx, int cy) {
		this.cx = cx;
		this.cy = cy;
	}
}

/**
 * Abstract hook that supplies a byte buffer of a requested size and later releases it.
 */
abstract class NvrBufferCallback {

	abstract byte[] getBuffer(int iSize);
	abstract void releaseBuffer();
	
}

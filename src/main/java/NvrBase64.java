import java.util.Base64;

/**
 * Base64 text of the "user:password" bytes for the Authorization: Basic header.
 */
class NvrBase64 {
	static String encode(byte[] a_bData) {
		return Base64.getEncoder().encodeToString(a_bData);
	}
}

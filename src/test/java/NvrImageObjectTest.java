/*
 * Checks that setImage keeps an image for each index and getImage returns the same instance for
 * each, so the 48x48 image does not replace the 96x96 one.
 */
import static org.junit.Assert.assertSame;

import java.awt.image.BufferedImage;

import org.junit.Test;

public class NvrImageObjectTest {
	@Test
	public void keepsTheSmallImageBesideTheBigOne() {
		NvrImageObject obj = new NvrImageObject();
		BufferedImage big = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		BufferedImage small = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		obj.setImage(0, big);
		obj.setImage(1, small);
		assertSame(big, obj.getImage(0));
		assertSame(small, obj.getImage(1));
	}
}

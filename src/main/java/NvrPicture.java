/*
 * Plain holder for an image, the rectangle to paint it in, and its pixel size.
 */
import java.awt.Image;
import java.awt.Rectangle;

class NvrPicture {
	Image image;
	Rectangle rtPaint;
	int imgWidth;
	int imgHeight;
}

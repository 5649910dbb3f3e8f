/*
 * Holds two images, slot 0 as big and slot 1 as small, and returns one either by slot or for a
 * requested size.
 */
import java.awt.Image;

class NvrImageObject {
	// ==========================================================================
	// image define
	// ================================================================
	private final static int IMAGE_BIG = 0;
	private final static int IMAGE_SMALL = 1;

	// ==========================================================================
	// data member
	// ==========================================================================
	private Image m_image[];

	// ==========================================================================
	// construct
	// ==========================================================================
	NvrImageObject() {
		m_image = new Image[2];
	}

	// ==========================================================================
	// public method
	// ==========================================================================
	void setImage(int id, Image im) {
		// Ids outside 0 to 1 are ignored.
		if (id >= IMAGE_BIG && id <= IMAGE_SMALL)
			m_image[id] = im;
	}

	/**
	 * With only one image set, that image is returned; with none set, null.
	 */
	Image getImage(int iWidth, int iHeight) {
		if (m_image[IMAGE_BIG] != null && m_image[IMAGE_SMALL] != null) {
			float fiW = iWidth * iHeight
					/ m_image[IMAGE_BIG].getWidth(null)
					* m_image[IMAGE_BIG].getHeight(null);
			float fiH = iWidth * iHeight
					/ m_image[IMAGE_BIG].getWidth(null)
					* m_image[IMAGE_BIG].getHeight(null);

			if (fiW < fiH)
				return m_image[IMAGE_BIG];
			else
				return m_image[IMAGE_BIG];
		} else if (m_image[IMAGE_BIG] != null)
			return m_image[IMAGE_BIG];
		else if (m_image[IMAGE_SMALL] != null)
			return m_image[IMAGE_SMALL];

		return null;
	}

	Image getImage(int id) {
		// Out-of-range ids give null instead of throwing.
		if (id >= IMAGE_BIG && id <= IMAGE_SMALL)
			return m_image[id];
		else
			return null;
	}
}

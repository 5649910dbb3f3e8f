/*
 * Walks a packed image bundle in a byte array and turns each entry into an AWT Image. The bundle
 * opens with a 16-byte header starting with a fixed signature; each entry then has a 16-byte block
 * of four ints (size, id, type, state), a 48-byte zero-terminated name, and size bytes of image
 * data. Call init first, then nextItem to reach each entry, reading its fields through the getters
 * and its picture through getImage.
 */
import java.awt.Image;
import java.awt.Toolkit;

class NvrImageFileParser {
	// ==========================================================================
	// IMAGE FILE LAYOUT
	// ==========================================================================
	private final static String IMAGE_FILE_HEADER = "KingSoft Inc";
	private final static int IMAGE_FILE_HEADER_SIZE = 16;

	private final static int IMAGE_ITEM_STATE_OFFSET = 12;
	private final static int IMAGE_ITEM_TYPE_OFFSET = 8;
	private final static int IMAGE_ITEM_ID_OFFSET = 4;
	private final static int IMAGE_ITEM_SIZE_OFFSET = 0;
	private final static int IMAGE_ITEM_DESC_OFFSET = 0 + IMAGE_FILE_HEADER_SIZE;
	private final static int IMAGE_ITEM_DESC_SIZE = 48;
	private final static int IMAGE_ITEM_INT_SIZE = 16;
	private final static int IMAGE_ITEM_HEADER_SIZE = IMAGE_ITEM_INT_SIZE
			+ IMAGE_ITEM_DESC_SIZE;

	// ==========================================================================
	// data member
	// ==========================================================================
	private byte[] m_bImage;
	/**
	 * Before getItemInfo it points at an entry header; afterwards at that entry's image data.
	 */
	private int m_iOffset; // for each image item
	int m_iType;
	int m_iState;
	int m_iSize;
	int m_iID;
	String m_strName;

	// ==========================================================================
	// construct
	// ==========================================================================
	NvrImageFileParser(byte[] buf) {
		m_bImage = buf;
	}

	// ==========================================================================
	// private method
	// ==========================================================================
	private boolean getItemInfo() {
		m_iSize = NvrGlobal.intFromByte(m_bImage, m_iOffset
				+ IMAGE_ITEM_SIZE_OFFSET);
		m_iID = NvrGlobal.intFromByte(m_bImage, m_iOffset
				+ IMAGE_ITEM_ID_OFFSET);
		m_iType = NvrGlobal.intFromByte(m_bImage, m_iOffset
				+ IMAGE_ITEM_TYPE_OFFSET);
		m_iState = NvrGlobal.intFromByte(m_bImage, m_iOffset
				+ IMAGE_ITEM_STATE_OFFSET);

		// The name runs to the first zero byte; e.g. a header at 16 puts the name at 32 and the
		// data at 80.
		int i = m_iOffset + IMAGE_ITEM_DESC_OFFSET;
		while (m_bImage[i] != (byte) 0)
			i++;
		i = i - (m_iOffset + IMAGE_ITEM_DESC_OFFSET);
		m_strName = new String(m_bImage, m_iOffset + IMAGE_ITEM_DESC_OFFSET, i);
		m_iOffset = m_iOffset + IMAGE_ITEM_HEADER_SIZE;

		return true;
	}

	// ==========================================================================
	// public method
	// ==========================================================================
	boolean init() {
		String str = new String(m_bImage, 0, IMAGE_FILE_HEADER.length());
		if (str.compareTo(IMAGE_FILE_HEADER) == 0) {
			m_iOffset = 0;
			// the first nextItem() skips the file header
			m_iSize = IMAGE_FILE_HEADER_SIZE;
			return true;
		} else
			return false;
	}

	String getItemName() {
		return m_strName;
	}

	int getItemState() {
		return m_iState;
	}

	int getItemID() {
		return m_iID;
	}

	int getItemType() {
		return m_iType;
	}

	int getItemSize() {
		return m_iSize;
	}

	/**
	 * If nextItem has not run yet, it first moves to the first entry.
	 */
	Image getImage() {
		if (m_iOffset == 0)
			nextItem();
		return Toolkit.getDefaultToolkit().createImage(m_bImage, m_iOffset,
				m_iSize);

	}

	boolean nextItem() {
		// Adds the current size to step past the image data to the next header; e.g. data at 80
		// with size 500 gives 580. Returns false once the offset reaches the array end.
		m_iOffset += m_iSize;
		if (m_iOffset < m_bImage.length)
			return getItemInfo();
		else
			return false;
	}
}

/**
 * Pairs a width and height with a resolution id, returning that id only on an exact match, else 0.
 */
class NvrImageResolution {
	int m_iWidth;
	int m_iHeight;
	int m_idRes;

	NvrImageResolution(int iWidth, int iHeight, int idRes) {
		m_iWidth = iWidth;
		m_iHeight = iHeight;
		m_idRes = idRes;
	}

	int getResolutionID(int iWidth, int iHeight) {
		if (iWidth == m_iWidth && iHeight == m_iHeight)
			return m_idRes;
		else
			return 0;
	}
}

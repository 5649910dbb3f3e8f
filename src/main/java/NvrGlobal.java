/*
 * Holds the settings and objects that the channel views share: the window size, panel width,
 * colours, resources, the timer and the NVR interface. calculateViewLayout must run after
 * dimApplet, iWidthPanel and the channel count are set. It fills ma_rtView and m_iViewMap, which
 * getViewLayout and Exchange8ViewMainWindow then read. There are also static helpers that read a
 * little-endian int and sleep without throwing.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.concurrent.atomic.AtomicInteger;

public final class NvrGlobal {
	Dimension		dimApplet;							// 视频窗口大小
	NvrJavaViewer	mainWnd;
	int				iWidthPanel;
	Color			colorBkgnd;							// 背景颜色
	String			strLanguage;
	NvrResource		resource;
	NvrImageObject	imgNotReady;
	NvrImageObject	imgNotJpeg;

	NvrImageObject	imgNoCamera;
	NvrImageObject	imgNoLiveview;
	NvrInterface	nvrSystem;							// 该类保存和nvr交互的类实例
	NvrThreadTimer	timer;
	/**
	 * A value of -1 means no channel view fills m_rtMaxView. NvrChView stores its own index here
	 * when it is resized past that width.
	 */
	AtomicInteger	iMaxViewChannel		= new AtomicInteger(-1);
	boolean			fDebug				= false;		// 是否debug
	boolean			fCannotConnect		= false;		// 连接是否建立?
	Rectangle		m_rtFullScreen		= new Rectangle();
	Rectangle		m_rtMaxView			= new Rectangle();
	Rectangle		ma_rtView[];
	int[]			m_iViewMap;
	int				m_i8ViewMax;
	boolean			m_f8View			= false;
	private static final String ERROR_NVR_CONNECTION				= "Failed to connect NVR!";
	static byte[]	global_buffer			= new byte[65536];								// 全局buffer
	NvrGlobal() {
		timer = new NvrThreadTimer();
		nvrSystem = new NvrInterface();
	}

	public void startTimer() {
		timer = new NvrThreadTimer();
	}

	public void calculateViewLayout() {
		// The license count keeps the real channel count, taken before it is rounded up. Views at
		// or above this index are not licensed.
		nvrSystem.property.iNumberOfLicenses = nvrSystem.property.iNumberOfChannels;
		if ((nvrSystem.property.iNumberOfChannels % 4 != 0) && (nvrSystem.property.iNumberOfChannels != 1)) {
			// The count is rounded up to a multiple of 4, except for 1. For example, 5 becomes
			// (5+3)/4*4 = 8 and 9 becomes 12.
			nvrSystem.property.iNumberOfChannels = (((nvrSystem.property.iNumberOfChannels + 3) / 4) * 4);
		}
		ma_rtView = new Rectangle[nvrSystem.property.iNumberOfChannels];
		m_iViewMap = new int[nvrSystem.property.iNumberOfChannels];
		m_rtFullScreen.x = 0;
		m_rtMaxView.x = iWidthPanel;
		m_rtFullScreen.y = m_rtMaxView.y = 0;
		m_rtFullScreen.width = dimApplet.width;
		m_rtMaxView.width = dimApplet.width - iWidthPanel;
		m_rtFullScreen.height = m_rtMaxView.height = dimApplet.height;

		System.out.println("calculateViewLayout:iNumberOfChannels=" + nvrSystem.property.iNumberOfChannels);
		int i, j, k;
		for (i = 0; i < nvrSystem.property.iNumberOfChannels; i++) {
			m_iViewMap[i] = i;
			ma_rtView[i] = new Rectangle();
		}

		// In the 8-channel layout, slot 0 is a large 3x3-cell view at the top left. Slots 1 to 3
		// run down the right column, and slots 4 to 7 run along the bottom row.
		if (nvrSystem.property.iNumberOfChannels == 8) {
			// support 8 channel view.
			//
			m_f8View = true;
			m_i8ViewMax = 0;
			int iWidth = m_rtMaxView.width / 4;
			int iHeight = m_rtMaxView.height / 4;
			ma_rtView[0].x = ma_rtView[0].y = 0;
			for (i = 1; i <= 3; i++) {
				ma_rtView[i].y = (i - 1) * iHeight;
				ma_rtView[i].x = 3 * iWidth + iWidthPanel;
				ma_rtView[i].width = iWidth;
				ma_rtView[i].height = iHeight;
			}
			k = 3 * iHeight;
			for (i = 4, j = iWidthPanel; i < nvrSystem.property.iNumberOfChannels; i++, j += iWidth) {
				ma_rtView[i].x = j;
				ma_rtView[i].y = k;
				ma_rtView[i].width = iWidth;
				ma_rtView[i].height = iHeight;
			}
			ma_rtView[0].x = iWidthPanel;
			ma_rtView[0].y = 0;
			ma_rtView[0].width = iWidth * 3;
			ma_rtView[0].height = iHeight * 3;
			return;
		} else if (nvrSystem.property.iNumberOfChannels == 12) {
			int iWidth = m_rtMaxView.width / 4;
			int iHeight = m_rtMaxView.height / 3;
			for (i = 0; i < 4; i++) {
				for (k = 0; k < 3; k++) {
					ma_rtView[i + 4 * k].x = i * iWidth + iWidthPanel;
					ma_rtView[i + 4 * k].y = k * iHeight;
					ma_rtView[i + 4 * k].width = iWidth;
					ma_rtView[i + 4 * k].height = iHeight;
				}
			}
			return;
		} else if (nvrSystem.property.iNumberOfChannels != 1) {
			// For 16 channels, j = 4 and the views form a 4x4 grid, with row i and column k stored
			// at index i*j+k.
			j = (int) Math.sqrt(nvrSystem.property.iNumberOfChannels);
			int iWidth = m_rtMaxView.width / j;
			int iHeight = m_rtMaxView.height / j;
			for (i = 0; i < j; i++) {
				for (k = 0; k < j; k++) {
					ma_rtView[i * j + k].x = k * iWidth + iWidthPanel;
					ma_rtView[i * j + k].y = i * iHeight;
					ma_rtView[i * j + k].width = iWidth;
					ma_rtView[i * j + k].height = iHeight;
					System.out.println("ma_rtView[" + (i * j + k) + "].x=" + (k * iWidth + iWidthPanel));
					System.out.println("ma_rtView[" + (i * j + k) + "].y=" + i * iHeight);
					System.out.println("ma_rtView[" + (i * j + k) + "].width=" + iWidth);
					System.out.println("ma_rtView[" + (i * j + k) + "].height=" + iHeight);
				}
			}
			return;
		} else {
			ma_rtView[0].x = iWidthPanel;
			ma_rtView[0].y = 0;
			ma_rtView[0].width = m_rtMaxView.width;
			ma_rtView[0].height = m_rtMaxView.height;
			return;
		}
	}

	public Rectangle getViewLayout(int iChannelNumber) {
		// Locks the array itself, so a read waits while another block holds that array's lock.
		synchronized (ma_rtView) {
			return ma_rtView[iChannelNumber];
		}
	}

	/**
	 * 
	 * Description    : 实现8通道下点击一个画面切换为主视频窗口
	 * 
	 * @param channel  : 视频窗口
	 */
	public synchronized void Exchange8ViewMainWindow(int channel) {
		// The clicked channel takes the main rectangle ma_rtView[0], and the former main view
		// moves into the clicked one's old slot. The map is then updated so the clicked channel
		// points to 0. Both views are hidden during the move.
		if (m_i8ViewMax != channel) {
			mainWnd.m_chViews[m_i8ViewMax].hide();
			mainWnd.m_chViews[channel].hide();
			mainWnd.m_chViews[channel].setBounds(ma_rtView[0]);
			mainWnd.m_chViews[m_i8ViewMax].setBounds(ma_rtView[m_iViewMap[channel]]);
			m_iViewMap[m_i8ViewMax] = m_iViewMap[channel];
			m_iViewMap[channel] = 0;
			mainWnd.m_chViews[m_i8ViewMax].show();
			mainWnd.m_chViews[channel].show();
			m_i8ViewMax = channel;
		}
	}
	
	public static int intFromByte(byte [] a_b, int offset) {
		// Byte offset is the lowest byte. Each mask removes sign extension from negative bytes.
		// For example, bytes 0x01 0x02 0x00 0x00 give 0x0201 = 513.
		return (a_b[offset] & 0xFF) + ((a_b[offset+1] << 8) & 0xFF00) + ((a_b[offset+2] << 16) & 0x00FF0000) + ((a_b[offset+3] << 24) & 0xFF000000);
	}
	
	public static void NvrSleep(int iMs) {
		try {
			Thread.sleep(iMs);
		} catch (InterruptedException e) {
		}
	}
}

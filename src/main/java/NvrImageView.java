import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

/**
 * Picture area of one NvrChView. A fetch thread downloads the channel's best-fit snapshot at the
 * channel's frame rate while the channel is ready; without a picture the status image of the
 * channel's state is drawn.
 */
class NvrImageView extends JComponent {
	private static final String CGI_IMAGE_SNAPSHOT = "/cgi/image.cgi?action=getdata&channel.%d.snapshot=%d";
	private static final int DEFAULT_INTERVAL = 1000;	// 1s when the frame rate is unknown

	private NvrGlobal m_Global;
	private NvrChView m_chView;
	private NvrChImageInfo m_imageInfo = new NvrChImageInfo();
	private NvrSnapshotInfo m_Info = new NvrSnapshotInfo();
	private NvrHttpClient m_hHttp;
	private NvrThread m_thread = null;						// created by the first start()
	private volatile NvrPicture m_picture = null;			// null: the status image is drawn
	private volatile boolean m_fNotJpeg = false;
	private AtomicBoolean m_fNotifyReady = new AtomicBoolean(false);

	class ImageThread extends NvrThread {
		ImageThread(String name) {
			super(name, true);
		}

		public int realTask(int iParam) {
			return fetchImage();
		}
	}

	NvrImageView(NvrGlobal sysInfo, NvrChView chView) {
		m_Global = sysInfo;
		m_chView = chView;
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Unlicensed views are kept at their own place, so only licensed ones are swapped.
				if (m_Global.m_f8View && m_chView.m_iChannel < m_Global.nvrSystem.property.iNumberOfLicenses) {
					m_Global.Exchange8ViewMainWindow(m_chView.m_iChannel);
				}
			}
		});
	}

	boolean init() {
		m_hHttp = NvrHttpClient.createClient(m_Global);
		return (m_imageInfo.init(m_Global, m_chView.m_iChannel) == NvrRetCode.HTTP_RET_CODE_OK);
	}

	void start() {
		if (m_thread == null) {
			m_thread = new ImageThread("ImageView: Channel " + m_chView.m_iChannel);
			m_thread.start(true);
		}
		else {
			m_thread.nvrResume();
		}
	}

	void stop() {
		if (m_thread != null) {
			m_thread.nvrSuspend();
		}
	}

	void clearImage() {
		m_picture = null;
		m_fNotJpeg = false;
	}

	void requestImageReadyNotify(boolean fNotify) {
		m_fNotifyReady.set(fNotify);
	}

	/**
	 * One pass of the fetch thread. A failed request asks the channel view to re-poll the channel
	 * and suspends the thread; the view starts it again once the channel is ready.
	 */
	private int fetchImage() {
		int iWidth = getWidth();
		int iHeight = getHeight();

		if (!m_imageInfo.getBestFitDimension(iWidth, iHeight, m_Info)) {
			return repolling();
		}
		if (m_Info.idFormat != NvrSnapshotInfo.SNAPSHOT_JPEG) {
			m_picture = null;
			m_fNotJpeg = true;
		}
		else {
			NvrHttpParameter param = m_hHttp.downloadFile(String.format(CGI_IMAGE_SNAPSHOT, m_chView.m_iChannel, m_Info.idImage));
			BufferedImage image = null;
			if (param != null && param.dataReceived != null) {
				try {
					image = ImageIO.read(new ByteArrayInputStream(param.dataReceived, 0, param.iReceived));
				}
				catch (IOException e) {
				}
			}
			if (image == null) {
				return repolling();
			}
			NvrPicture picture = new NvrPicture();
			picture.image = image;
			picture.imgWidth = image.getWidth();
			picture.imgHeight = image.getHeight();
			// Fit into the view with the aspect ratio kept, centred.
			double dScale = Math.min((double) iWidth / picture.imgWidth, (double) iHeight / picture.imgHeight);
			int cx = (int) (picture.imgWidth * dScale);
			int cy = (int) (picture.imgHeight * dScale);
			picture.rtPaint = new Rectangle((iWidth - cx) / 2, (iHeight - cy) / 2, cx, cy);
			m_fNotJpeg = false;
			m_picture = picture;
		}
		repaint();
		if (m_picture != null && m_fNotifyReady.getAndSet(false)) {
			m_chView.postFrameMessage(NvrChView.NvrFrameMessage.CH_NOTIFY_IMAGE_READY, 0);
		}

		if (m_imageInfo.getFPS(m_Info) && m_Info.iFPS > 0) {
			NvrGlobal.NvrSleep(1000 / m_Info.iFPS);
		}
		else {
			NvrGlobal.NvrSleep(DEFAULT_INTERVAL);
		}
		return NvrThread.KS_RET_CONTINUE;
	}

	private int repolling() {
		m_chView.postFrameMessage(NvrChView.NvrFrameMessage.CH_NOTIFY_REPOLLING, 1);
		return NvrThread.KS_RET_SUSPEND;
	}

	@Override
	protected void paintComponent(Graphics g) {
		g.setColor(m_Global.colorBkgnd);
		g.fillRect(0, 0, getWidth(), getHeight());

		NvrPicture picture = m_picture;
		if (picture != null) {
			g.drawImage(picture.image, picture.rtPaint.x, picture.rtPaint.y, picture.rtPaint.width, picture.rtPaint.height, this);
			return;
		}

		NvrImageObject obj;
		switch (m_chView.getChannelState()) {
		case NvrChInfo.CH_STATE_DETACH:
			obj = m_Global.imgNoCamera;
			break;
		case NvrChInfo.CH_STATE_ATTACH:
			obj = m_Global.imgNotReady;
			break;
		case NvrChInfo.CH_STATE_READYNOLIVEVIEW:
			obj = m_Global.imgNoLiveview;
			break;
		default:
			obj = (m_fNotJpeg ? m_Global.imgNotJpeg : null);
			break;
		}
		Image image = (obj == null ? null : obj.getImage(getWidth(), getHeight()));
		if (image != null) {
			g.drawImage(image, (getWidth() - image.getWidth(this)) / 2, (getHeight() - image.getHeight(this)) / 2, this);
		}
	}
}

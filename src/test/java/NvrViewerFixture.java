import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Starts the NVR stand-in on a free port and opens the viewer through the applet host stand-in, the
 * way the browser's plug-in joins it.
 */
class NvrViewerFixture {
	static final String ADMIN = security("admin", "admin");

	final NvrDeviceStub nvr;
	NvrJavaViewer viewer;
	private JFrame m_frame;

	NvrViewerFixture() throws Exception {
		nvr = new NvrDeviceStub(0, new File("stubs/nvr-stub.properties"));
	}

	static String security(String strUser, String strPassword) {
		return "security=" + Base64.getEncoder().encodeToString((strUser + ":" + strPassword).getBytes(StandardCharsets.UTF_8));
	}

	NvrViewerFixture open(String... params) throws Exception {
		String[] args = new String[params.length + 2];
		args[0] = "http://127.0.0.1:" + nvr.getPort() + "/";
		args[1] = "1024x640";
		System.arraycopy(params, 0, args, 2, params.length);
		viewer = new NvrJavaViewer();
		m_frame = new NvrAppletHost(args).open(viewer);
		return this;
	}

	/** An NvrGlobal pointing at the NVR stand-in, for the parts used without the viewer. */
	NvrGlobal global(String strSecurity) {
		NvrGlobal global = new NvrGlobal();
		global.nvrSystem.strHost = "127.0.0.1";
		global.nvrSystem.iPort = nvr.getPort();
		global.nvrSystem.strSecurity = strSecurity.substring("security=".length());
		return global;
	}

	/** Closes the window as a user would, then stops the NVR. */
	void close() throws Exception {
		if (m_frame != null) {
			onEdt(() -> m_frame.dispatchEvent(new WindowEvent(m_frame, WindowEvent.WINDOW_CLOSING)));
		}
		nvr.stop();
	}

	static void onEdt(Runnable runnable) throws Exception {
		SwingUtilities.invokeAndWait(runnable);
	}

	static void waitFor(String strWhat, BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(100)) {
			assertTrue(strWhat, System.currentTimeMillis() < end);
		}
	}

	NvrLiveviewPanel panel() {
		for (Component c : viewer.getContentPane().getComponents()) {
			if (c instanceof NvrLiveviewPanel) {
				return (NvrLiveviewPanel) c;
			}
		}
		return null;
	}

	/** The panel control whose action command is the resource name, e.g. "Up". */
	AbstractButton button(String strName) {
		for (Component c : panel().getComponents()) {
			if (c instanceof AbstractButton && strName.equals(((AbstractButton) c).getActionCommand())) {
				return (AbstractButton) c;
			}
		}
		return null;
	}

	void click(String strName) throws Exception {
		onEdt(() -> button(strName).doClick());
	}

	void select(int iChannel) throws Exception {
		onEdt(() -> viewer.m_chViews[iChannel].setFocus(true));
	}

	JComponent imageView(int iChannel) {
		return (JComponent) viewer.m_chViews[iChannel].getContentPane().getComponent(0);
	}

	/** The colour the channel's picture area shows at (fx, fy) of its size. */
	Color colourAt(int iChannel, double fx, double fy) {
		JComponent view = imageView(iChannel);
		BufferedImage image = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_RGB);
		try {
			onEdt(() -> {
				Graphics g = image.getGraphics();
				view.paint(g);
				g.dispose();
			});
		}
		catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return new Color(image.getRGB((int) (image.getWidth() * fx), (int) (image.getHeight() * fy)));
	}

	/** Channel 0's snapshot background at the NVR stand-in. */
	static final Color SNAPSHOT_0 = new Color(128, 64, 64);

	static boolean near(Color color, Color expected) {
		return Math.abs(color.getRed() - expected.getRed()) < 30 && Math.abs(color.getGreen() - expected.getGreen()) < 30
				&& Math.abs(color.getBlue() - expected.getBlue()) < 30;
	}
}

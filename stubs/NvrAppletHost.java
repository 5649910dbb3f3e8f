/*
 * STAND-IN FOR THE BROWSER'S JAVA PLUG-IN, not a browser. It does the plug-in's part for the
 * applet and no more: hands it an AppletStub with the code base and the name=value parameters
 * given on the command line, shows it in a window of the size given, calls init() then start(),
 * and, when the window is closed, stop() then destroy().
 *
 *   java -cp target/classes:target/test-classes NvrAppletHost <code base> <width>x<height> [name=value ...]
 */
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class NvrAppletHost implements AppletStub {
	private URL m_urlCodeBase;
	private Dimension m_dim;
	private HashMap<String, String> m_mapParam = new HashMap<String, String>();

	NvrAppletHost(String... args) throws MalformedURLException {
		m_urlCodeBase = new URL(args[0]);
		String[] size = args[1].split("x");
		m_dim = new Dimension(Integer.parseInt(size[0]), Integer.parseInt(size[1]));
		for (int i = 2; i < args.length; i++) {
			String[] item = args[i].split("=", 2);
			m_mapParam.put(item[0], item[1]);
		}
	}

	/** Shows the applet and starts it; the lifecycle calls run on the event thread. */
	JFrame open(JApplet applet) throws Exception {
		JFrame frame = new JFrame("NVR live view");
		SwingUtilities.invokeAndWait(() -> {
			applet.setStub(this);
			applet.setPreferredSize(m_dim);
			frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			frame.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					try {
						applet.stop();
						applet.destroy();
					}
					catch (RuntimeException ex) {
						// As a plug-in does, an applet's exception is reported and the window closed.
						ex.printStackTrace();
					}
					finally {
						frame.dispose();
					}
				}
			});
			frame.getContentPane().add(applet);
			frame.pack();
			frame.setVisible(true);
			applet.init();
			applet.start();
		});
		return frame;
	}

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return m_urlCodeBase;
	}

	public URL getCodeBase() {
		return m_urlCodeBase;
	}

	public String getParameter(String strName) {
		return m_mapParam.get(strName);
	}

	public AppletContext getAppletContext() {
		return null;
	}

	public void appletResize(int width, int height) {
	}

	public static void main(String[] args) throws Exception {
		new NvrAppletHost(args).open(new NvrJavaViewer());
	}
}

/*
 * STAND-IN FOR THE NVR DEVICE, not the network video recorder itself. A small HTTP server on
 * 127.0.0.1 that answers the CGI requests the viewer sends and serves the files the viewer loads
 * from /resources/. What it answers comes from a settings file (stubs/nvr-stub.properties); what
 * the set commands change (auto focus and iris, the camera's position, recording) is kept while it
 * runs. Snapshots are JPEGs drawn for each request. CGI requests need an account's credential
 * (Authorization: Basic); /resources/ is open, as the web page's own files. It prints each request.
 *
 *   java -cp target/test-classes NvrDeviceStub <port> [settings file]
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Properties;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class NvrDeviceStub {
	private static final String[] PANEL_ICONS = { "UpLeft", "Up", "UpRight", "Left", "Home", "Right", "DownLeft", "Down",
			"DownRight", "ZoomIn", "ZoomOut", "FocusAuto", "FocusFar", "FocusNear", "IrisAuto", "IrisDec", "IrisInc", "Alarm",
			"Recording" };
	private static final String[] STATUS_IMAGES = { "NotJpeg", "NotReady", "NoCamera", "NoLiveview" };
	private static final Color[] STATE_COLOURS = { Color.LIGHT_GRAY, Color.DARK_GRAY, Color.GREEN, Color.RED };
	private static final Color[] STATUS_COLOURS = { Color.MAGENTA, Color.ORANGE, Color.BLUE, Color.CYAN };
	private static final String MOVES = "upleft up upright left home right downleft down downright";
	private static final String[] AXES = { "pan", "tilt", "zoom", "focus", "iris" };

	/** The settings as read, and every value the set commands have changed since. */
	final Properties m_settings = new Properties();
	private final File m_dirStubs;
	/** Applet_image.group as served; null answers 404. */
	byte[] m_bGroup;
	/** Snapshots drawn so far. */
	final AtomicInteger m_iFrame = new AtomicInteger();
	private final HttpServer m_server;

	NvrDeviceStub(int iPort, File fileSettings) throws IOException {
		try (Reader reader = Files.newBufferedReader(fileSettings.toPath())) {
			m_settings.load(reader);
		}
		m_dirStubs = fileSettings.getAbsoluteFile().getParentFile();
		m_bGroup = buildGroupFile();
		m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), iPort), 0);
		m_server.createContext("/", this::handle);
		m_server.setExecutor(Executors.newCachedThreadPool());
		m_server.start();
	}

	int getPort() {
		return m_server.getAddress().getPort();
	}

	void stop() {
		m_server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String strPath = ex.getRequestURI().getPath();
		System.out.println("NVR stand-in: " + ex.getRequestMethod() + " " + ex.getRequestURI());
		String strPrivilege = privilege(ex.getRequestHeaders().getFirst("Authorization"));
		byte[] body;
		int iStatus = 200;
		try {
			if (strPath.startsWith("/resources/")) {
				body = resource(strPath.substring("/resources/".length()));
			}
			else if (strPath.startsWith("/cgi/") && strPrivilege == null) {
				body = null;
				iStatus = 401;
			}
			else {
				body = cgi(ex.getRequestURI().getQuery(), strPrivilege);
			}
		}
		catch (RuntimeException e) {
			body = null;
		}
		if (body == null) {
			body = new byte[0];
			if (iStatus == 200) {
				iStatus = 404;
			}
		}
		// Every answer carries a Content-Length, as the viewer reads exactly that many bytes.
		ex.sendResponseHeaders(iStatus, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** The account's privilege for "Basic base64(user:password)", or null. */
	private String privilege(String strAuthorization) {
		if (strAuthorization == null || !strAuthorization.startsWith("Basic ")) {
			return null;
		}
		String[] a = new String(Base64.getMimeDecoder().decode(strAuthorization.substring(6)), StandardCharsets.UTF_8).split(":", 2);
		String[] account = m_settings.getProperty("account." + a[0], "").split(",");
		return (a.length == 2 && account.length == 2 && account[0].equals(a[1]) ? account[1] : null);
	}

	private byte[] resource(String strName) throws IOException {
		if (strName.equals("Applet_image.group")) {
			return m_bGroup;
		}
		File file = new File(m_dirStubs, strName);
		if (strName.matches("Applet_lang\\.[A-Za-z_-]+") && file.isFile()) {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_16);
		}
		return null;
	}

	/** The answer to "action=get|set|getdata&..." or null for a request it cannot answer. */
	private byte[] cgi(String strQuery, String strPrivilege) throws IOException {
		String[] a = strQuery.split("&");
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i < a.length; i++) {
			String[] item = a[i].split("=", 2);
			if (a[0].equals("action=get") && item[0].equals("group")) {
				for (String strKey : new TreeSet<>(m_settings.stringPropertyNames())) {
					if (item[1].equals("nvr") && strKey.startsWith("nvr.")) {
						sb.append(strKey).append('=').append(m_settings.getProperty(strKey)).append("\r\n");
					}
				}
				String strValue = (item[1].equals("system.currentuser.privilege") ? strPrivilege : value(item[1]));
				if (strValue != null) {
					sb.append(item[1]).append('=').append(strValue).append("\r\n");
				}
			}
			else if (a[0].equals("action=set")) {
				if (!set(item[0], item[1], strPrivilege)) {
					return "error".getBytes(StandardCharsets.US_ASCII);
				}
				sb.append("ok");
			}
			else if (a[0].equals("action=getdata") && item[0].endsWith(".getbestfit.snapshot")) {
				String[] size = item[1].split("x");
				String[] sizes = sizes(channel(item[0]));
				int iBest = bestFit(sizes, Integer.parseInt(size[0]), Integer.parseInt(size[1]));
				String strKey = item[0] + ".";
				sb.append(strKey).append("imageid=").append(iBest + 1).append("\r\n");
				sb.append(strKey).append("format=").append(value("channel." + channel(item[0]) + ".format")).append("\r\n");
				sb.append(strKey).append("dimension=").append(sizes[iBest]).append("\r\n");
			}
			else if (a[0].equals("action=getdata") && item[0].endsWith(".snapshot")) {
				String[] size = sizes(channel(item[0]))[Integer.parseInt(item[1]) - 1].split("x");
				return snapshot(channel(item[0]), Integer.parseInt(size[0]), Integer.parseInt(size[1]));
			}
		}
		return (sb.length() == 0 ? null : sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** A kept value; a channel without its own value takes the one of "channel.*". */
	String value(String strKey) {
		String[] a = strKey.split("\\.", 3);
		if (a[0].equals("channel")) {
			if (a[2].equals("state") && Integer.parseInt(a[1]) >= Integer.parseInt(m_settings.getProperty("nvr.channels"))) {
				return "detach";
			}
			return m_settings.getProperty(strKey, m_settings.getProperty("channel.*." + a[2]));
		}
		return m_settings.getProperty(strKey);
	}

	private static int channel(String strKey) {
		return Integer.parseInt(strKey.split("\\.")[1]);
	}

	/**
	 * Runs one set command on the device; false when it refuses it. Only "top" and "admin" accounts
	 * control cameras and only "admin" records, as the viewer offers them.
	 */
	private synchronized boolean set(String strKey, String strValue, String strPrivilege) {
		String[] a = strKey.split("\\.");
		if (!strKey.equals("system.login") && !strPrivilege.matches(strKey.endsWith(".enable") ? "admin" : "top|admin")) {
			return false;
		}
		if ((strKey.equals("system.login") || a.length == 3 && (a[2].equals("autofocus") || a[2].equals("autoiris")))
				&& strValue.matches("true|false")) {
			m_settings.setProperty(strKey, strValue);
			return true;
		}
		if (a.length == 3 && a[2].equals("enable") && strValue.matches("[01]")) {
			String strLive = "channel." + a[1] + ".livestate";
			m_settings.setProperty(strLive, Integer.toString(Integer.parseInt(value(strLive)) & ~1 | Integer.parseInt(strValue)));
			return true;
		}
		if (a.length == 3 && a[2].equals("move") && MOVES.contains(strValue)) {
			int iMove = Arrays.asList(MOVES.split(" ")).indexOf(strValue);
			move(a[1], "pan", iMove == 4 ? -position(a[1], "pan") : iMove % 3 - 1);
			move(a[1], "tilt", iMove == 4 ? -position(a[1], "tilt") : 1 - iMove / 3);
			return true;
		}
		if (a.length == 4 && a[3].equals("stepmove") && Arrays.asList(AXES).contains(a[2]) && strValue.matches("-?1")) {
			move(a[1], a[2], Integer.parseInt(strValue));
			return true;
		}
		return false;
	}

	int position(String strChannel, String strAxis) {
		return Integer.parseInt(m_settings.getProperty("channel." + strChannel + ".position." + strAxis, "0"));
	}

	private void move(String strChannel, String strAxis, int iStep) {
		m_settings.setProperty("channel." + strChannel + ".position." + strAxis, Integer.toString(position(strChannel, strAxis) + iStep));
	}

	/** The channel's snapshot sizes; none while the channel is not ready. */
	private String[] sizes(int iChannel) {
		if (!"ready".equals(value("channel." + iChannel + ".state"))) {
			return new String[0];
		}
		return value("channel." + iChannel + ".sizes").split(",");
	}

	/** Index of the largest of the sizes that fits into cx by cy, else of the smallest. */
	private static int bestFit(String[] sizes, int cx, int cy) {
		int iBest = -1;
		int iSmallest = 0;
		int iBestArea = 0;
		int iSmallestArea = Integer.MAX_VALUE;
		for (int i = 0; i < sizes.length; i++) {
			String[] size = sizes[i].split("x");
			int iWidth = Integer.parseInt(size[0]);
			int iHeight = Integer.parseInt(size[1]);
			if (iWidth <= cx && iHeight <= cy && iWidth * iHeight > iBestArea) {
				iBest = i;
				iBestArea = iWidth * iHeight;
			}
			if (iWidth * iHeight < iSmallestArea) {
				iSmallest = i;
				iSmallestArea = iWidth * iHeight;
			}
		}
		return (iBest < 0 ? iSmallest : iBest);
	}

	/** A JPEG of cx by cy showing the channel, a frame count and the camera's position. */
	private byte[] snapshot(int iChannel, int cx, int cy) throws IOException {
		String strChannel = Integer.toString(iChannel);
		BufferedImage image = new BufferedImage(cx, cy, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.getHSBColor(iChannel / 8f, 0.5f, 0.5f));
		g.fillRect(0, 0, cx, cy);
		g.setColor(Color.WHITE);
		// The cross moves with pan and tilt.
		int x = cx / 2 + position(strChannel, "pan") * cx / 20;
		int y = cy / 2 - position(strChannel, "tilt") * cy / 20;
		g.drawLine(x - cx / 10, y, x + cx / 10, y);
		g.drawLine(x, y - cy / 10, x, y + cy / 10);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(10, cy / 20)));
		int iLine = g.getFontMetrics().getHeight();
		g.drawString(value("channel." + strChannel + ".name") + " (channel " + strChannel + ")", 4, iLine);
		g.drawString("frame " + m_iFrame.incrementAndGet(), 4, iLine * 2);
		StringBuilder sb = new StringBuilder();
		for (String strAxis : AXES) {
			sb.append(strAxis).append(' ').append(position(strChannel, strAxis)).append("  ");
		}
		g.drawString(sb.toString(), 4, cy - iLine / 2);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpeg", out);
		return out.toByteArray();
	}

	/**
	 * Applet_image.group: "KingSoft Inc" in 16 bytes, then per item the little-endian ints size,
	 * id, type and state, a 48-byte NUL-padded name and the image. Each image is a plain square of
	 * one colour, a colour per state and per status image.
	 */
	private static byte[] buildGroupFile() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(Arrays.copyOf("KingSoft Inc".getBytes(StandardCharsets.US_ASCII), 16));
		int id = 0;
		for (String strName : PANEL_ICONS) {
			int iType = ("FocusAuto IrisAuto Recording".contains(strName) ? 3 : strName.equals("Alarm") ? 4 : 2);
			for (int iState = 0; iState < 4; iState++) {
				addItem(out, id, iType, iState, strName, square(30, STATE_COLOURS[iState]));
			}
			id++;
		}
		for (int i = 1; i <= 16; i++, id++) {
			for (int iState = 0; iState < 4; iState++) {
				addItem(out, id, 1, iState, "ch" + i + "-Icon", square(16, STATE_COLOURS[iState]));
			}
		}
		for (int i = 0; i < STATUS_IMAGES.length; i++, id++) {
			addItem(out, id, 1, 0, STATUS_IMAGES[i], square(96, STATUS_COLOURS[i]));
		}
		return out.toByteArray();
	}

	private static void addItem(ByteArrayOutputStream out, int id, int iType, int iState, String strName, byte[] image) throws IOException {
		ByteBuffer header = ByteBuffer.allocate(16 + 48).order(ByteOrder.LITTLE_ENDIAN);
		header.putInt(image.length).putInt(id).putInt(iType).putInt(iState).put(strName.getBytes(StandardCharsets.US_ASCII));
		out.write(header.array());
		out.write(image);
	}

	private static byte[] square(int iSize, Color color) throws IOException {
		BufferedImage image = new BufferedImage(iSize, iSize, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, iSize, iSize);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		File fileSettings = new File(args.length > 1 ? args[1] : "stubs/nvr-stub.properties");
		NvrDeviceStub stub = new NvrDeviceStub(Integer.parseInt(args[0]), fileSettings);
		System.out.println("NVR stand-in on 127.0.0.1:" + stub.getPort() + " with " + fileSettings);
	}
}

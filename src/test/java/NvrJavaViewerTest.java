/*
 * Opens the whole viewer through NvrViewerFixture with different parameters and checks the
 * outcome. On success it checks the login, privilege, properties and view titles. When the
 * credential, the NVR, the URL or the resources fail, it checks the error text in m_strError. It
 * also covers pausing with stop and start, logging out on close, and a language file. Each test
 * sets f itself, and tearDown closes it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;

public class NvrJavaViewerTest {
	private NvrViewerFixture f;

	@After
	public void tearDown() throws Exception {
		f.close();
	}

	/**
	 * m_strError is private to NvrJavaViewer, so it is read by reflection.
	 */
	private String error() throws Exception {
		Field field = NvrJavaViewer.class.getDeclaredField("m_strError");
		field.setAccessible(true);
		return (String) field.get(f.viewer);
	}

	private String[] titles() {
		String[] a = new String[f.viewer.m_chViews.length];
		for (int i = 0; i < a.length; i++) {
			a[i] = f.viewer.m_chViews[i].getTitle();
		}
		return a;
	}

	@Test
	public void opensFromTheNvrWithACredential() throws Exception {
		f = new NvrViewerFixture().open(NvrViewerFixture.ADMIN);

		assertEquals("true", f.nvr.m_settings.getProperty("system.login"));
		assertEquals(NvrSystem.NVR_USER_PRIVILEGE_ADMIN, f.viewer.m_Global.nvrSystem.system.UserPrivilege);
		assertEquals("NVR stand-in", f.viewer.m_Global.nvrSystem.property.getProperty(NvrProperty.PROPERTY_INFO_PRODUCT_NAME));
		assertEquals(NvrProperty.PROPERTY_VIDEO_TX_MODE_HTTP, f.viewer.m_Global.nvrSystem.property.bitJpeg);
		assertEquals(NvrProperty.PROPERTY_SUPPORT_IPCAM, f.viewer.m_Global.nvrSystem.property.bitDvr);
		assertNotNull(f.panel());
		// 6 channels are shown as 8 views; detached channels have no name.
		assertArrayEquals(new String[] { "Entrance", "Car park", "Warehouse", "Office No liveview", "Loading bay", "", "", "" }, titles());
	}

	@Test
	public void aWrongCredentialShowsTheConnectionError() throws Exception {
		f = new NvrViewerFixture().open(NvrViewerFixture.security("admin", "wrong"));

		assertEquals("Failed to connect NVR!", error());
		// A refused login builds no channel views, so m_chViews stays null.
		assertNull(f.viewer.m_chViews);
	}

	@Test
	public void noNvrShowsTheConnectionError() throws Exception {
		f = new NvrViewerFixture();
		// With the NVR stopped before open, the first request fails and gives the same error as a
		// wrong credential.
		f.nvr.stop();
		f.open(NvrViewerFixture.ADMIN);

		assertEquals("Failed to connect NVR!", error());
		assertNull(f.viewer.m_chViews);
	}

	@Test
	public void debugModeWithoutUrlShowsItsError() throws Exception {
		f = new NvrViewerFixture().open("Debug=true", NvrViewerFixture.ADMIN);

		assertEquals("URL cannot be NULL!", error());
		assertNull(f.viewer.m_chViews);
		// No NVR was logged in to, so closing has none to log out of.
		NvrViewerFixture.onEdt(() -> f.viewer.destroy());
	}

	@Test
	public void resourcesTheNvrCannotServeShowTheSystemError() throws Exception {
		f = new NvrViewerFixture();
		// With no group data, downloading the resources fails and the viewer reports a system
		// error; the login has already been made, so closing still logs out.
		f.nvr.m_bGroup = null;
		f.open(NvrViewerFixture.ADMIN);

		assertEquals("Internal System Error!", error());
		assertNull(f.viewer.m_chViews);
		f.close();
		assertEquals("false", f.nvr.m_settings.getProperty("system.login"));
	}

	@Test
	public void debugModeTakesABareUrlAndTheChannelCount() throws Exception {
		f = new NvrViewerFixture();
		// Without a credential the NVR gives no channel count, so NumberOfChannels stands.
		f.open("Debug=true", "URL=127.0.0.1:" + f.nvr.getPort(), "NumberOfChannels=4");

		// The port is taken from the bare host:port URL.
		assertEquals(f.nvr.getPort(), f.viewer.m_Global.nvrSystem.iPort);
		// fCannotConnect is set because the NVR gives nothing without a credential, yet 4 views
		// and the panel are still built.
		assertTrue(f.viewer.m_Global.fCannotConnect);
		assertEquals(4, f.viewer.m_chViews.length);
		assertNotNull(f.panel());
	}

	@Test
	public void stopAndStartPauseTheChannelsAndDestroyLogsOut() throws Exception {
		f = new NvrViewerFixture().open(NvrViewerFixture.ADMIN);
		// m_iFrame counts the snapshots served; a count above 3 shows the fetch threads are
		// running.
		NvrViewerFixture.waitFor("snapshots", () -> f.nvr.m_iFrame.get() > 3);

		NvrViewerFixture.onEdt(() -> f.viewer.stop());
		// The first pause lets any fetch in progress finish before the count is read; the second
		// shows that no snapshot is served in 1.5 s while stopped.
		Thread.sleep(1500);
		int iFrames = f.nvr.m_iFrame.get();
		Thread.sleep(1500);
		assertEquals(iFrames, f.nvr.m_iFrame.get());

		NvrViewerFixture.onEdt(() -> f.viewer.start());
		NvrViewerFixture.waitFor("snapshots again", () -> f.nvr.m_iFrame.get() > iFrames);

		f.close();
		// Closing the window logs out, so system.login on the NVR is false again.
		assertEquals("false", f.nvr.m_settings.getProperty("system.login"));
	}

	@Test
	public void aLanguageFileFromTheNvrReplacesTheEnglishTexts() throws Exception {
		// NvrMultilingual.m_mapLanguage is static and shared by all tests, so the English texts
		// are copied here and put back in finally after the German file replaces them.
		HashMap<String, String> mapEnglish = new HashMap<String, String>(NvrMultilingual.m_mapLanguage);
		try {
			f = new NvrViewerFixture().open(NvrViewerFixture.ADMIN, "ui_language=de");

			assertEquals("Office Kein Livebild", f.viewer.m_chViews[3].getTitle());
			assertEquals("Nach oben schwenken", f.button("Up").getToolTipText());
		}
		finally {
			NvrMultilingual.m_mapLanguage.clear();
			NvrMultilingual.m_mapLanguage.putAll(mapEnglish);
		}
	}
}

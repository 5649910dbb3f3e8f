/*
 * Opens the viewer with channel 0 selected and drives the panel's buttons. It checks which buttons
 * are enabled for a channel and privilege, and what each click changes on the NVR, read back
 * through position and value. Some tests change the NVR's account settings so a request is not
 * taken, then check that the box is put back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class NvrLiveviewPanelTest {
	private NvrViewerFixture f;

	@After
	public void tearDown() throws Exception {
		f.close();
	}

	/**
	 * Each call replaces f, so a test that opens a second viewer must close the first one itself
	 * beforehand.
	 */
	private NvrViewerFixture openWithChannel0(String strSecurity) throws Exception {
		f = new NvrViewerFixture().open(strSecurity);
		// The first view is selected at start; its camera controls follow once it is ready.
		NvrViewerFixture.waitFor("panel", () -> f.button("IrisDec").isEnabled());
		// The panel's queue thread ends the activation's state and live-state messages.
		Thread.sleep(300);
		return f;
	}

	@Test
	public void theSelectedChannelEnablesWhatItSupportsForThePrivilege() throws Exception {
		openWithChannel0(NvrViewerFixture.ADMIN);
		// admin can both move the camera and record.
		assertTrue(f.button("Up").isEnabled());
		assertTrue(f.button("Recording").isEnabled());

		// Channel 4 has no PTZ, focus or iris.
		f.select(4);
		// All four kinds of control are polled as one condition, because the panel updates only
		// after the selection is handled.
		NvrViewerFixture.waitFor("channel 4", () -> !f.button("Up").isEnabled() && !f.button("ZoomIn").isEnabled()
				&& !f.button("FocusAuto").isEnabled() && !f.button("IrisDec").isEnabled());
		assertTrue(f.button("Recording").isEnabled());
		f.close();

		// "top" moves cameras but does not record.
		openWithChannel0(NvrViewerFixture.security("top", "top"));
		assertTrue(f.button("Up").isEnabled());
		assertFalse(f.button("Recording").isEnabled());
		f.close();

		// "operator" and "user" only watch.
		f = new NvrViewerFixture().open(NvrViewerFixture.security("guest", "guest"));
		// openWithChannel0 is not used here: it waits for IrisDec to be enabled, which never
		// happens for this account, so the test waits for the snapshot and a fixed pause instead.
		NvrViewerFixture.waitFor("live view", () -> NvrViewerFixture.near(f.colourAt(0, 0.3, 0.6), NvrViewerFixture.SNAPSHOT_0));
		Thread.sleep(500);
		assertFalse(f.button("Up").isEnabled());
		assertFalse(f.button("FocusAuto").isEnabled());
		assertFalse(f.button("Recording").isEnabled());
	}

	@Test
	public void panTiltZoomFocusAndIrisButtonsMoveTheSelectedCamera() throws Exception {
		openWithChannel0(NvrViewerFixture.ADMIN);

		f.click("UpLeft");
		// UpLeft moves pan by -1 and tilt by +1; Home brings both back to 0.
		assertEquals(-1, f.nvr.position("0", "pan"));
		assertEquals(1, f.nvr.position("0", "tilt"));
		f.click("Home");
		assertEquals(0, f.nvr.position("0", "pan"));
		assertEquals(0, f.nvr.position("0", "tilt"));
		f.click("ZoomIn");
		assertEquals(1, f.nvr.position("0", "zoom"));
		f.click("FocusNear");
		assertEquals(-1, f.nvr.position("0", "focus"));
		f.click("IrisInc");
		assertEquals(1, f.nvr.position("0", "iris"));

		f.select(1);
		// Waiting for channel 1's recording box to be selected makes sure the panel follows
		// channel 1 before the next click; the move reaches channel 1 and leaves channel 0's pan
		// at 0.
		NvrViewerFixture.waitFor("channel 1", () -> f.button("Recording").isSelected());
		f.click("DownRight");
		assertEquals(1, f.nvr.position("1", "pan"));
		assertEquals(-1, f.nvr.position("1", "tilt"));
		assertEquals(0, f.nvr.position("0", "pan"));
	}

	@Test
	public void autoFocusAndIrisReachTheCameraAndTheManualButtonsFollow() throws Exception {
		openWithChannel0(NvrViewerFixture.ADMIN);

		f.click("FocusAuto");
		assertEquals("true", f.nvr.value("channel.0.autofocus"));
		// Turning auto focus on disables the manual focus buttons, and auto iris disables the
		// manual iris ones; turning auto focus off enables them again.
		assertFalse(f.button("FocusFar").isEnabled());
		assertFalse(f.button("FocusNear").isEnabled());
		f.click("IrisAuto");
		assertEquals("true", f.nvr.value("channel.0.autoiris"));
		assertFalse(f.button("IrisInc").isEnabled());
		f.click("FocusAuto");
		assertEquals("false", f.nvr.value("channel.0.autofocus"));
		assertTrue(f.button("FocusFar").isEnabled());

		// A setting the NVR does not take puts the box back.
		f.nvr.m_settings.setProperty("account.admin", "admin,operator");
		f.click("FocusAuto");
		// After the account change neither click is taken, so each box returns to its earlier
		// state: auto focus off and auto iris on.
		assertFalse(f.button("FocusAuto").isSelected());
		f.click("IrisAuto");
		assertTrue(f.button("IrisAuto").isSelected());
	}

	@Test
	public void theRecordingBoxStartsAndStopsRecording() throws Exception {
		openWithChannel0(NvrViewerFixture.ADMIN);

		f.click("Recording");
		// Live state "1" means recording and "0" means not; the frame icon switches to the record
		// icon.
		assertEquals("1", f.nvr.value("channel.0.livestate"));
		assertTrue(f.viewer.m_chViews[0].getFrameIcon()
				== f.viewer.m_Global.resource.getUIObject(NvrResource.SYSTEM_ICON_CH1).getIcon(NvrIconForUI.IMAGE_SYSTEM_RECORD));
		f.click("Recording");
		assertEquals("0", f.nvr.value("channel.0.livestate"));

		f.nvr.m_settings.setProperty("account.admin", "admin,top");
		f.click("Recording");
		// After the account change the click does not start recording, so the box stays
		// unselected.
		assertFalse(f.button("Recording").isSelected());
	}
}

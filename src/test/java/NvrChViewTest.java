/*
 * Runs the whole viewer as admin and checks each channel view through its picture area and frame.
 * It covers the colour sampled by colourAt, the frame icon and panel after a live-state change,
 * swapping views with a click in the eight-view layout, maximising, and recovery after snapshots
 * fail. Results arrive from background threads, so most checks poll with waitFor rather than
 * assert once.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class NvrChViewTest {
	private NvrViewerFixture f;

	@Before
	public void setUp() throws Exception {
		f = new NvrViewerFixture().open(NvrViewerFixture.ADMIN);
	}

	@After
	public void tearDown() throws Exception {
		f.close();
	}

	/**
	 * Sends a left click at (10, 10) to the channel's picture area on the event dispatch thread,
	 * where NvrImageView's mouse listener handles it.
	 */
	private void clickView(int iChannel) throws Exception {
		JComponent view = f.imageView(iChannel);
		NvrViewerFixture.onEdt(() -> view.dispatchEvent(
				new MouseEvent(view, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 10, 10, 1, false, MouseEvent.BUTTON1)));
	}

	/**
	 * setMaximum can be vetoed; the checked exception is rethrown unchecked so the lambda fits
	 * Runnable.
	 */
	private void maximise(int iChannel) throws Exception {
		NvrViewerFixture.onEdt(() -> {
			try {
				f.viewer.m_chViews[iChannel].setMaximum(true);
			}
			catch (java.beans.PropertyVetoException e) {
				throw new IllegalStateException(e);
			}
		});
	}

	@Test
	public void aReadyChannelShowsSnapshotsAndOthersTheirStatusImage() throws Exception {
		// Channel 0 is ready, so its picture area shows the snapshot colour; the other channels
		// show a status image at their centre: blue for no camera, orange for not ready, cyan for
		// no live view.
		NvrViewerFixture.waitFor("snapshot", () -> NvrViewerFixture.near(f.colourAt(0, 0.3, 0.6), NvrViewerFixture.SNAPSHOT_0));
		NvrViewerFixture.waitFor("no camera", () -> NvrViewerFixture.near(f.colourAt(5, 0.5, 0.5), Color.BLUE));
		NvrViewerFixture.waitFor("not ready", () -> NvrViewerFixture.near(f.colourAt(2, 0.5, 0.5), Color.ORANGE));
		NvrViewerFixture.waitFor("no liveview", () -> NvrViewerFixture.near(f.colourAt(3, 0.5, 0.5), Color.CYAN));
	}

	@Test
	public void aLiveStateChangeReachesTheFrameIconAndThePanel() throws Exception {
		// Live state 3 on the NVR is expected to set the frame icon to the record-alarm icon and
		// to select the panel's recording box.
		f.nvr.m_settings.setProperty("channel.0.livestate", "3");

		NvrViewerFixture.waitFor("frame icon", () -> f.viewer.m_chViews[0].getFrameIcon()
				== f.viewer.m_Global.resource.getUIObject(NvrResource.SYSTEM_ICON_CH1).getIcon(NvrIconForUI.IMAGE_SYSTEM_RECORD_ALARM));
		NvrViewerFixture.waitFor("recording box", () -> f.button("Recording").isSelected());
	}

	@Test
	public void aClickInTheEightViewLayoutSwapsTheViewIntoTheMainWindow() throws Exception {
		// In the eight-view layout, layout 0 is the main window and layout 1 the first small view.
		Rectangle rtMain = f.viewer.m_Global.getViewLayout(0);
		Rectangle rtSecond = f.viewer.m_Global.getViewLayout(1);

		// Clicking view 1 makes views 1 and 0 trade bounds.
		clickView(1);
		assertEquals(rtMain, f.viewer.m_chViews[1].getBounds());
		assertEquals(rtSecond, f.viewer.m_chViews[0].getBounds());

		// Unlicensed views (6 licences in 8 views) stay where they are.
		clickView(6);
		assertEquals(rtMain, f.viewer.m_chViews[1].getBounds());
	}

	@Test
	public void maximisingFillsTheViewAreaOnlyForALicensedView() throws Exception {
		maximise(0);
		// The bounds and iMaxViewChannel are polled together as one condition.
		NvrViewerFixture.waitFor("max view", () -> f.viewer.m_chViews[0].getBounds().equals(f.viewer.m_Global.m_rtMaxView)
				&& f.viewer.m_Global.iMaxViewChannel.get() == 0);

		maximise(6);
		// An unlicensed view is put back at its own layout rectangle instead of staying maximised.
		NvrViewerFixture.waitFor("snapped back", () -> f.viewer.m_chViews[6].getBounds().equals(f.viewer.m_Global.getViewLayout(6)));
	}

	@Test
	public void aViewWhoseSnapshotsFailRepollsAndRecovers() throws Exception {
		NvrViewerFixture.waitFor("snapshot", () -> NvrViewerFixture.near(f.colourAt(0, 0.3, 0.6), NvrViewerFixture.SNAPSHOT_0));

		// With an empty size list there is no best fit, so the view repolls, and the test waits
		// for the picture area to show black instead of the snapshot.
		f.nvr.m_settings.setProperty("channel.0.sizes", "");
		NvrViewerFixture.waitFor("cleared", () -> NvrViewerFixture.near(f.colourAt(0, 0.3, 0.6), Color.BLACK));

		// Removing the setting lets the NVR answer with sizes again; the suspended fetch thread
		// starts again once the channel is ready, and the snapshot returns.
		f.nvr.m_settings.remove("channel.0.sizes");
		NvrViewerFixture.waitFor("recovered", () -> NvrViewerFixture.near(f.colourAt(0, 0.3, 0.6), NvrViewerFixture.SNAPSHOT_0));
		assertTrue(f.viewer.m_chViews[0].getChannelState() == NvrChInfo.CH_STATE_READY);
	}
}

/*
 * Drives NvrChProperty.getChannelProperty for channel 0 against the fixture's NVR, changing the
 * NVR's settings between calls and reading the result from m_chInfo. It covers how state text maps
 * to a channel state, the state after a failed request, and which PTZ capabilities are filled in.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class NvrChPropertyTest {
	private NvrViewerFixture f;
	private NvrChProperty m_chProperty = new NvrChProperty();

	@Before
	public void setUp() throws Exception {
		f = new NvrViewerFixture();
		m_chProperty.init(f.global(NvrViewerFixture.ADMIN), 0, "");
	}

	@After
	public void tearDown() throws Exception {
		f.close();
	}

	/**
	 * Sets channel 0's state on the NVR, refetches the property and returns the new state, so each
	 * assertion sees a fresh request.
	 */
	private int state(String strState) {
		f.nvr.m_settings.setProperty("channel.0.state", strState);
		m_chProperty.getChannelProperty();
		return m_chProperty.m_chInfo.state.get();
	}

	@Test
	public void theStateTextGivesTheChannelState() {
		assertEquals(NvrChInfo.CH_STATE_READY, state("ready"));
		assertEquals("Entrance", m_chProperty.m_chInfo.getName());
		assertEquals(NvrChInfo.CH_STATE_ATTACH, state("attach"));
		assertEquals(NvrChInfo.CH_STATE_READYNOLIVEVIEW, state("readynoliveview"));
		assertEquals(NvrChInfo.CH_STATE_DETACH, state("detach"));
		// A detached channel's name reads as empty, although the same settings gave "Entrance"
		// while it was ready.
		assertEquals("", m_chProperty.m_chInfo.getName());
		// An unknown state text, here "unplugged", also gives detach.
		assertEquals(NvrChInfo.CH_STATE_DETACH, state("unplugged"));
	}

	@Test
	public void aFailedStateRequestMarksTheChannelAttached() {
		f.nvr.stop();
		// With the NVR stopped the request fails with -2, and the state falls back to attach, not
		// detach.
		assertEquals(-2, m_chProperty.getChannelProperty());
		assertEquals(NvrChInfo.CH_STATE_ATTACH, m_chProperty.m_chInfo.state.get());
	}

	@Test
	public void panTiltAndZoomAreAskedOnlyWithThePtzCapability() {
		// Auto focus and auto iris, without the PTZ bit.
		f.nvr.m_settings.setProperty("channel.0.ptz.commoncapability", "24");
		m_chProperty.getChannelProperty();
		// Only the last two entries are set to 2; the first three are left at 0.
		assertArrayEquals(new int[] { 0, 0, 0, 2, 2 }, m_chProperty.m_chInfo.a_capPTZ);

		f.nvr.m_settings.setProperty("channel.0.ptz.commoncapability", "281");
		m_chProperty.getChannelProperty();
		// With 281, all five entries come back as 2.
		assertArrayEquals(new int[] { 2, 2, 2, 2, 2 }, m_chProperty.m_chInfo.a_capPTZ);
	}
}

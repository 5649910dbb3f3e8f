/*
 * Checks calculateViewLayout on an NvrGlobal built without a viewer: the grid chosen for a channel
 * count, each view's rectangle, and how 6 and 9 channels are rounded up to 8 and 12 views while
 * the licence count keeps the real number. Views start at x 132, to the right of the panel.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.Rectangle;

import org.junit.Test;

public class NvrGlobalTest {
	/** Lays out the channels in a 932x600 applet with a 132 wide panel: an 800x600 view area. */
	private static NvrGlobal layout(int iChannels) {
		NvrGlobal global = new NvrGlobal();
		global.dimApplet = new Dimension(932, 600);
		global.iWidthPanel = 132;
		global.nvrSystem.property.iNumberOfChannels = iChannels;
		global.calculateViewLayout();
		return global;
	}

	@Test
	public void oneChannelFillsTheViewArea() {
		NvrGlobal global = layout(1);
		assertEquals(1, global.nvrSystem.property.iNumberOfChannels);
		// With one channel, the single view is the whole 800x600 area, and the maximised rectangle
		// equals it.
		assertEquals(new Rectangle(132, 0, 800, 600), global.getViewLayout(0));
		assertEquals(global.m_rtMaxView, global.getViewLayout(0));
	}

	@Test
	public void fourAndSixteenChannelsMakeSquareGrids() {
		NvrGlobal global = layout(4);
		// Four channels make a 2x2 grid of 400x300 cells; view 3 is at column 1 row 1, so x is
		// 132+400=532 and y is 300.
		assertEquals(new Rectangle(532, 300, 400, 300), global.getViewLayout(3));
		assertFalse(global.m_f8View);
		global = layout(16);
		// Sixteen channels make a 4x4 grid of 200x150 cells; view 5 is at column 1 row 1, so x is
		// 132+200=332 and y is 150.
		assertEquals(new Rectangle(332, 150, 200, 150), global.getViewLayout(5));
		assertEquals(new Rectangle(732, 450, 200, 150), global.getViewLayout(15));
	}

	@Test
	public void sixChannelsMakeEightViewsWithSixLicences() {
		NvrGlobal global = layout(6);
		assertEquals(8, global.nvrSystem.property.iNumberOfChannels);
		assertEquals(6, global.nvrSystem.property.iNumberOfLicenses);
		assertTrue(global.m_f8View);
		// The main view takes 3x3 cells, 600x450, of a 4x4 grid of 200x150 cells. Views 1 to 3 run
		// down the right column, so view 3 is at 732, 300, and views 4 to 7 fill the bottom row.
		assertEquals(new Rectangle(132, 0, 600, 450), global.getViewLayout(0));
		assertEquals(new Rectangle(732, 300, 200, 150), global.getViewLayout(3));
		assertEquals(new Rectangle(132, 450, 200, 150), global.getViewLayout(4));
		assertEquals(new Rectangle(732, 450, 200, 150), global.getViewLayout(7));
	}

	@Test
	public void nineChannelsMakeTwelveViewsInFourColumns() {
		NvrGlobal global = layout(9);
		assertEquals(12, global.nvrSystem.property.iNumberOfChannels);
		assertEquals(9, global.nvrSystem.property.iNumberOfLicenses);
		// Twelve views make 4 columns by 3 rows of 200x200 cells; view 6 is at column 2 row 1, so
		// x is 132+400=532 and y is 200.
		assertEquals(new Rectangle(532, 200, 200, 200), global.getViewLayout(6));
		assertEquals(new Rectangle(732, 400, 200, 200), global.getViewLayout(11));
	}
}

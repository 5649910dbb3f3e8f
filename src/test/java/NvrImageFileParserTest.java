/*
 * Reads the image group file served by the NVR and walks it with NvrImageFileParser, checking the
 * number and order of items and the first item's ID and image width; a different header makes init
 * fail.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.swing.ImageIcon;

import org.junit.Test;

public class NvrImageFileParserTest {
	@Test
	public void readsEachItemOfTheGroupFile() throws Exception {
		NvrViewerFixture f = new NvrViewerFixture();
		byte[] a_bFile;
		try {
			// Only the downloaded bytes are needed afterwards, so the fixture is closed in finally
			// right after the download.
			a_bFile = NvrHttpClient.createClient(f.global(NvrViewerFixture.ADMIN)).downloadFile("/resources/Applet_image.group").dataReceived;
		}
		finally {
			f.close();
		}

		NvrImageFileParser parser = new NvrImageFileParser(a_bFile);
		assertTrue(parser.init());
		ArrayList<String> listItems = new ArrayList<String>();
		// nextItem moves to the next item and returns false after the last one; each item is
		// recorded as name/state.
		while (parser.nextItem()) {
			listItems.add(parser.getItemName() + "/" + parser.getItemState());
			if (listItems.size() == 1) {
				assertEquals(0, parser.getItemID());
				assertEquals(30, new ImageIcon(parser.getImage()).getIconWidth());
			}
		}
		// 19 panel icons and 16 channel icons in 4 states, and 4 status images.
		assertEquals(19 * 4 + 16 * 4 + 4, listItems.size());
		assertEquals("UpLeft/0", listItems.get(0));
		// Index 19*4-1 is the last state of the last panel icon, and 35*4-1 the last state of the
		// sixteenth channel icon.
		assertEquals("Recording/3", listItems.get(19 * 4 - 1));
		assertEquals("ch16-Icon/3", listItems.get(35 * 4 - 1));
		assertEquals("NoLiveview/0", listItems.get(listItems.size() - 1));
	}

	@Test
	public void anotherHeaderIsRefused() {
		assertFalse(new NvrImageFileParser("Other Soft Inc..".getBytes(StandardCharsets.US_ASCII)).init());
	}
}

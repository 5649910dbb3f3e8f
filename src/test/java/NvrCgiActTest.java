/*
 * Checks the return codes of NvrCgiAct.send against the NVR that NvrViewerFixture starts. The test
 * names give the mapping: 200 for an OK reply whose lines parse, -2 for an HTTP status other than
 * 200, -100 for a reply other than OK unless an error buffer is passed, -102 for a line that is
 * not one key and value, and 0 when the parser object reports an error. Each test gets a new
 * fixture and a client that logs in as admin, and tearDown stops the NVR.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class NvrCgiActTest {
	/**
	 * A best-fit snapshot query for channel 0 at 500x400, sent directly in aParserErrorGives0.
	 */
	private static final String CGI_BEST_FIT = "/cgi/image.cgi?action=getdata&channel.0.getbestfit.snapshot=500x400";

	private NvrViewerFixture f;
	private NvrGlobal m_Global;
	private NvrHttpClient m_hHttp;

	@Before
	public void setUp() throws Exception {
		f = new NvrViewerFixture();
		m_Global = f.global(NvrViewerFixture.ADMIN);
		m_hHttp = NvrHttpClient.createClient(m_Global);
	}

	@After
	public void tearDown() throws Exception {
		f.close();
	}

	@Test
	public void anOkReplyAndParsedLinesGive200() {
		assertEquals(200, NvrCgiAct.send(null, m_hHttp, "/cgi/system.cgi?action=set&system.login=true"));

		NvrChImageInfo info = new NvrChImageInfo();
		NvrSnapshotInfo snapshot = new NvrSnapshotInfo();
		assertEquals(200, info.init(m_Global, 0));
		assertTrue(info.getBestFitDimension(500, 400, snapshot));
		assertEquals(NvrSnapshotInfo.SNAPSHOT_JPEG, snapshot.idFormat);
		assertEquals(320, snapshot.iWidth);
		assertEquals(240, snapshot.iHeight);
		assertEquals(2, snapshot.idImage);
	}

	@Test
	public void aStatusOtherThan200GivesMinus2() {
		assertEquals(-2, NvrCgiAct.send(null, m_hHttp, "/cgi/nvr.cgi?action=get&group=nothing"));
		// With no credential in the global, the new client's login request gets a status other
		// than 200, which send also maps to -2.
		m_Global.nvrSystem.strSecurity = null;
		assertEquals(-2, NvrCgiAct.send(null, NvrHttpClient.createClient(m_Global), "/cgi/system.cgi?action=set&system.login=true"));
	}

	@Test
	public void aReplyOtherThanOkGivesMinus100UnlessTheErrorIsAskedFor() {
		String strCgi = "/cgi/ptz.cgi?action=set&channel.0.move=sideways";
		assertEquals(-100, NvrCgiAct.send(null, m_hHttp, strCgi));
		StringBuffer strError = new StringBuffer();
		// Passing a StringBuffer makes send hand back the reply text instead of failing: the call
		// gives 200 and the buffer holds "error".
		assertEquals(200, NvrCgiAct.send(null, m_hHttp, strCgi, 0, strError));
		assertEquals("error", strError.toString());
	}

	@Test
	public void aLineThatIsNotOneKeyAndValueGivesMinus102() {
		// A product name containing "=" puts a second equals sign in its reply line, which send
		// rejects as not one key and value.
		f.nvr.m_settings.setProperty("nvr.productname", "a=b");
		assertEquals(-102, NvrCgiAct.send(new NvrSystem(), m_hHttp, "/cgi/nvr.cgi?action=get&group=nvr"));
	}

	@Test
	public void aParserErrorGives0() {
		NvrChImageInfo info = new NvrChImageInfo();
		info.init(m_Global, 0);
		// getBestFitDimension runs once with the stored format before the format is changed to one
		// the parser does not take; send then passes the reply to info with parameter 1 and gives
		// 0.
		info.getBestFitDimension(500, 400, new NvrSnapshotInfo());
		f.nvr.m_settings.setProperty("channel.0.format", "vp8");
		assertEquals(0, NvrCgiAct.send(info, m_hHttp, CGI_BEST_FIT, 1));
	}
}

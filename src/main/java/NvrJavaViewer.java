/*
 * Runs as an applet that shows live views of an NVR's channels. init reads the applet parameters
 * into the shared NvrGlobal, picks the NVR URL (the code base normally, the URL parameter in debug
 * mode) and connects through nvrSystem.initNvr. UIStart then builds the panel and one NvrChView
 * per channel on a null-layout desktop pane. start and stop switch the panel and views on or off,
 * and destroy stops the views before calling the system login with false. m_url doubles as an
 * error flag: while it is null, paint draws m_strError scaled to the applet width instead of the
 * child components.
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.beans.PropertyVetoException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.RootPaneContainer;

public class NvrJavaViewer extends JApplet implements ActionListener 
{
	private static final String PARAM_DEBUG = "Debug";
	private static final String PARAM_URL = "URL";
	private static final String PARAM_CHANNELS = "NumberOfChannels";
	private static final String PARAM_SECURITY = "security"; 
	private static final String PARAM_LANGUAGE = "ui_language"; 
	
	private static final String ERROR_URL_NULL = "URL cannot be NULL!";
	private static final String ERROR_NVR_CONNECTION = "Failed to connect NVR!"; 
	private static final String ERROR_SYSTEM = "Internal System Error!";

	/**
	 * Stays the URL-null message when debug mode has no usable URL parameter; other failures
	 * overwrite it before clearing m_url.
	 */
	private String m_strError = ERROR_URL_NULL;	
	 
	/**
	 * Shared state handed to the resource loader, the panel and every channel view.
	 */
	NvrGlobal	m_Global;
	public NvrChView[]	m_chViews; // views for every channel	
	private URL	m_url = null; // URL of the NVR; null means an error message is shown
	private Font	m_fontError = null;
	private int	m_iErrorX;
	private int	m_iErrorY;

	private JDesktopPane m_wndDesktop = null;
	private NvrLiveviewPanel	m_wndPanel;
	
	private boolean m_fFirst = true;
	
	public NvrJavaViewer() 
	{ 
		// The desktop pane is the content pane, so the panel and channel views are placed inside
		// it by absolute position once UIStart sets a null layout.
		m_wndDesktop = new JDesktopPane();
		setContentPane(m_wndDesktop);
	}

	/**
	 * Sets the cursor on the glass pane of the top-level window; the empty mouse adapter makes the
	 * visible glass pane take mouse events, so components underneath get no clicks until it is
	 * hidden.
	 */
	class NvrCursor 
	{
		private Cursor WAIT_CURSOR = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
		private Cursor DEFAULT_CURSOR = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
		private Cursor CROSSHAIR_CURSOR = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);		
	
		private MouseAdapter mouseAdapter = new MouseAdapter(){};		
		private RootPaneContainer m_root; 
		
		/**
		 * The component must already sit in a top-level container that is a RootPaneContainer,
		 * otherwise the cast or later glass-pane calls fail.
		 */
		NvrCursor(JComponent component) 
		{
			m_root = (RootPaneContainer)component.getTopLevelAncestor();	
		}
		
		public void startWaitCursor() 
		{
			m_root.getGlassPane().setCursor(WAIT_CURSOR);
			m_root.getGlassPane().addMouseListener(mouseAdapter);
			m_root.getGlassPane().setVisible(true);
		}

		/**
		 * Removes the same adapter instance, so it also ends the crosshair mode.
		 */
		public void stopWaitCursor() 
		{
			m_root.getGlassPane().setCursor(DEFAULT_CURSOR);
			m_root.getGlassPane().removeMouseListener(mouseAdapter);
			m_root.getGlassPane().setVisible(false);
		}
	
		public void startCrossHairCursor() 
		{
			m_root.getGlassPane().setCursor(CROSSHAIR_CURSOR);
			m_root.getGlassPane().addMouseListener(mouseAdapter);
			m_root.getGlassPane().setVisible(true);  
		}		
	}	
	
	/**
	 * Returns false and switches to the error screen if resources fail; the panel's init result is
	 * stored as the panel width before calculateViewLayout runs.
	 */
	private boolean UIStart()
	{
		boolean fRet = true;

		m_Global.resource = new NvrResource();
		if (!m_Global.resource.init(m_Global))
		{
			m_strError = ERROR_SYSTEM;
			m_url = null;//will display error msg
			return false;
		}
		m_Global.imgNotJpeg = m_Global.resource.getImageObject(NvrResource.SYSTEM_IMAGE_NOT_JPEG);
		m_Global.imgNotReady = m_Global.resource.getImageObject(NvrResource.SYSTEM_IMAGE_NOT_READY);
		m_Global.imgNoCamera = m_Global.resource.getImageObject(NvrResource.SYSTEM_IMAGE_NO_CAMERA);
		m_Global.imgNoLiveview = m_Global.resource.getImageObject(NvrResource.SYSTEM_IMAGE_NO_LIVEVIEW);
		
		m_wndDesktop.setLayout(null);//using absolute positions
		
		m_wndPanel = new NvrLiveviewPanel();
		m_Global.iWidthPanel = m_wndPanel.init(m_Global);
		m_wndDesktop.add(m_wndPanel);

		m_Global.calculateViewLayout();
		// The channel count comes from the system property, set during initNvr or, in debug mode,
		// from the NumberOfChannels parameter.
		m_chViews = new NvrChView[m_Global.nvrSystem.property.iNumberOfChannels];
		for (int i = 0; i < m_Global.nvrSystem.property.iNumberOfChannels; i++)
		{
			m_chViews[i] = new NvrChView(NvrMultilingual.getText(NvrMultilingual.KEY_NOT_READY), m_wndPanel);
			// Once a view has failed, fRet stays false and the later views are not added.
			if (m_chViews[i].init(m_Global, i, m_Global.getViewLayout(i)) && fRet) 
			{
				m_wndDesktop.add(m_chViews[i]);
			}
			else{
				// Removing everything also removes the panel; with m_url null, paint shows the
				// system error instead.
				m_wndDesktop.removeAll();
				fRet = false;		
				m_strError = ERROR_SYSTEM;
				m_url = null;//will display error msg
			}
		}
		
		setVisible(true);  
		
		if (fRet) 
		{
			// The timer and the selection of the first view happen only when every view was added;
			// a veto of the selection is ignored.
			m_Global.startTimer();
			try { m_chViews[0].setSelected(true); }
			catch (PropertyVetoException e) {}
		}
		
		return fRet;
	}
	
	@Override
	public void init() 
	{
		m_Global = new NvrGlobal();
		m_Global.mainWnd = this;
		m_Global.dimApplet = getSize();
		m_Global.colorBkgnd = Color.BLACK;

		m_Global.nvrSystem.strSecurity = getParameter(PARAM_SECURITY);
		System.out.println("security=" + m_Global.nvrSystem.strSecurity);
		
		// A missing language parameter falls back to "uk".
		String s = getParameter(PARAM_LANGUAGE);
		if (s == null)
			m_Global.strLanguage = "uk";
		else
		{
			System.out.println("ui_language=" + s);
			m_Global.strLanguage = s;
		}		
	
		s = getParameter(PARAM_DEBUG);		
		System.out.println("Debug=" + s);
		if (s != null)
			m_Global.fDebug = Boolean.parseBoolean(s);

		// Debug mode takes the URL and channel count from parameters; otherwise the applet's code
		// base is the NVR address.
		if (m_Global.fDebug) 
		{
			s = getParameter(PARAM_URL);
			if (s != null)
			{
				System.out.println("URL=" + s);
				try { 
					m_url = new URL(s); 
				}
				catch (MalformedURLException e) {
					s = "http://" + s;
					try { 
						m_url = new URL(s); 
					}
					catch (MalformedURLException ee) { m_url = null; }
				}
				// A missing or non-numeric channel count becomes 4.
				s = getParameter(PARAM_CHANNELS);
				if (s != null)
				{
					System.out.println("NumberOfChannels=" + s);
					try {
						m_Global.nvrSystem.property.iNumberOfChannels = Integer.parseInt(s);
					}
					catch (NumberFormatException ex) { m_Global.nvrSystem.property.iNumberOfChannels = 4; }
				}
				else
					m_Global.nvrSystem.property.iNumberOfChannels = 4;
			}
		}
		else
			m_url = getCodeBase();

		if (m_url != null)
		{
			m_Global.nvrSystem.strHost = m_url.getHost();
			// URL.getPort gives -1 when the URL names no explicit port, and that value is stored
			// as is.
			m_Global.nvrSystem.iPort = m_url.getPort();
			
			if (m_Global.nvrSystem.initNvr(m_Global) == NvrRetCode.HTTP_RET_CODE_OK) 
			{
				UIStart();	//TODO evaluate the result				
			}
			else			//could not connect
			{
				// In debug mode the UI is still built after a failed connection; otherwise the
				// connection error is painted.
				m_Global.fCannotConnect = true;
				if (!m_Global.fDebug) 
				{
					m_url = null;	//display error msg in paint
					m_strError = ERROR_NVR_CONNECTION;
				}
				
				if (m_url != null)
					UIStart();
			}	
		}
	}

	/**
	 * The panel is toggled whenever it exists, but the views only while m_url is set.
	 */
	void startChannel(boolean fStart)
	{
		if (m_wndPanel != null)
			m_wndPanel.enablePanel(fStart);
		if (m_url != null)
		{
			for (int i = 0; i < m_Global.nvrSystem.property.iNumberOfChannels; i++) 
			{
				m_chViews[i].start(fStart);
			}
		}
	}
	
	@Override
	public void start() 
	{								
		// The wait cursor blocks clicks while channels start, and the finally block restores it
		// even if starting throws.
		NvrCursor cursor = new NvrCursor(this.getRootPane());
		try 
		{
	        cursor.startWaitCursor(); 
	        setVisible(true);
	        startChannel(true);
		}
		finally 
		{
	        cursor.stopWaitCursor();
		}
	}

	@Override
	public void stop() 
	{
    System.out.println("Applet stop()");
		startChannel(false);
	}

	@Override
  public void paint(Graphics g) 
	{
	  if (m_url == null)
	  {
	    if (m_fontError == null) 
	    { //calculate the font size
	      FontMetrics metrics = g.getFontMetrics();
	      int i = metrics.stringWidth(m_strError);
	      // Integer ratio of usable width (minus a 40 px margin) to the text width at the current
	      // font, so the font grows in whole steps: width 640, text 150 px at size 12 gives
	      // 600/150 = 4, size 48. Text wider than that keeps the current size.
	      int j = Math.max(1, (m_Global.dimApplet.width - 40) / i);
	      i = g.getFont().getSize() * j;
	      m_fontError = new Font("SansSerif", Font.BOLD, i);
	      g.setFont(m_fontError);
	      metrics = g.getFontMetrics();
	      // Centers the text horizontally; text wider than the applet gives a negative x.
	      m_iErrorX = (m_Global.dimApplet.width - metrics.stringWidth(m_strError)) / 2;
	      m_iErrorY = (m_Global.dimApplet.height - metrics.getHeight() + metrics.getMaxDescent() + metrics.getAscent()) / 2;
	    }
	    else 
	    {
	      g.setFont(m_fontError);
	    }
	    g.drawString(m_strError, m_iErrorX, m_iErrorY);
	  }
	  else 
	  {
	    super.paint(g);
	  }
  }
	
	@Override
  public void update(Graphics g) 
	{
	  paint(g);
  }
	
	@Override
	public void destroy() 
	{
		// Views exist only if UIStart ran, hence the null check.
		if (m_chViews != null)
		{
			for (int i = 0; i < m_Global.nvrSystem.property.iNumberOfChannels; i++) 
			{
				m_chViews[i].stop();
			}
		}
		try {
			// Fixed 500 ms pause between stopping the views and the login call; an interruption is
			// only printed.
			Thread.sleep(500);
		} catch (InterruptedException e) {e.printStackTrace(); }
		// Without a host (debug mode with no URL) no NVR was logged in to.
		if (m_Global.nvrSystem.strHost != null)
			m_Global.nvrSystem.system.login(false);
	}

	@Override
	public void actionPerformed(ActionEvent e) 
	{
		// Only logs the event; no action is taken.
		System.out.println(e.toString());
	}
}

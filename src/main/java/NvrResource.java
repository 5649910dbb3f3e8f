/*
 * Loads UI icons and placeholder images from one resource file fetched over HTTP. init creates one
 * NvrIconForUI for each index below SYSTEM_IMAGE_ITEMS_BEGIN (35) and one NvrImageObject for each
 * of the 4 placeholders. It then downloads the file and walks its items with NvrImageFileParser;
 * m_mapIcon turns each item name into an index, and the index picks the slot to fill. Indexes 0 to
 * 34 are panel icons and 35 to 38 are placeholder images. The getters read these lists, so init
 * must run first.
 */
import java.awt.Image;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

public class NvrResource {
	public static final int PAN_TILT_UP_LEFT = 0;
	public static final int PAN_TILT_UP = 1;
	public static final int PAN_TILT_UP_RIGHT = 2;
	public static final int PAN_TILT_LEFT = 3;
	public static final int PAN_TILT_HOME = 4;
	public static final int PAN_TILT_RIGHT = 5;
	public static final int PAN_TILT_DOWN_LEFT = 6;
	public static final int PAN_TILT_DOWN = 7;
	public static final int PAN_TILT_DOWN_RIGHT = 8;
	public static final int ZOOM_IN = 9;
	public static final int ZOOM_OUT = 10;
	public static final int FOCUS_AUTO = 11;
	public static final int FOCUS_FAR = 12;
	public static final int FOCUS_NEAR = 13;
	public static final int IRIS_AUTO = 14;
	public static final int IRIS_DEC = 15;
	public static final int IRIS_INC = 16;
	public static final int ALARM = 17;
	public static final int RECORDING = 18;
	public static final int SYSTEM_ICON_CH1 = 19;
	public static final int SYSTEM_ICON_CH2 = 20;
	public static final int SYSTEM_ICON_CH3 = 21;
	public static final int SYSTEM_ICON_CH4 = 22;
	public static final int SYSTEM_ICON_CH5 = 23;
	public static final int SYSTEM_ICON_CH6 = 24;
	public static final int SYSTEM_ICON_CH7 = 25;
	public static final int SYSTEM_ICON_CH8 = 26;
	public static final int SYSTEM_ICON_CH9 = 27;
	public static final int SYSTEM_ICON_CH10 = 28;
	public static final int SYSTEM_ICON_CH11 = 29;
	public static final int SYSTEM_ICON_CH12 = 30;
	public static final int SYSTEM_ICON_CH13 = 31;
	public static final int SYSTEM_ICON_CH14 = 32;
	public static final int SYSTEM_ICON_CH15 = 33;
	public static final int SYSTEM_ICON_CH16 = 34;
	/**
	 * Equals 35, one past the last channel icon; panel icons use indexes 0 to 34.
	 */
	private static final int SYSTEM_ICON_FOR_PANEL_END = SYSTEM_ICON_CH16+1;

	public static final int SYSTEM_IMAGE_ITEMS_BEGIN = SYSTEM_ICON_FOR_PANEL_END;
	public static final int SYSTEM_IMAGE_NOT_JPEG = SYSTEM_IMAGE_ITEMS_BEGIN;
	public static final int SYSTEM_IMAGE_NOT_READY = SYSTEM_IMAGE_ITEMS_BEGIN + 1;
	public static final int SYSTEM_IMAGE_NO_CAMERA = SYSTEM_IMAGE_NOT_READY + 1;
	public static final int SYSTEM_IMAGE_NO_LIVEVIEW = SYSTEM_IMAGE_NO_CAMERA + 1;
	private static final int SYSTEM_IMAGE_ITEMS_END = SYSTEM_IMAGE_NO_LIVEVIEW;

	/**
	 * Worked: 38 - 35 + 1 = 4 placeholder images.
	 */
	private static final int SYSTEM_IMAGE_ITEMS = SYSTEM_IMAGE_ITEMS_END - SYSTEM_IMAGE_ITEMS_BEGIN + 1;
	private static final int NUMBER_OF_UI_ITEM = SYSTEM_IMAGE_ITEMS_END + 1;
	
	public static final String KEY_SYSTEM_ICON_CH1 = "ch1-Icon";
	public static final String KEY_SYSTEM_ICON_CH2 = "ch2-Icon";
	public static final String KEY_SYSTEM_ICON_CH3 = "ch3-Icon";
	public static final String KEY_SYSTEM_ICON_CH4 = "ch4-Icon";
	public static final String KEY_SYSTEM_ICON_CH5 = "ch5-Icon";
	public static final String KEY_SYSTEM_ICON_CH6 = "ch6-Icon";
	public static final String KEY_SYSTEM_ICON_CH7 = "ch7-Icon";
	public static final String KEY_SYSTEM_ICON_CH8 = "ch8-Icon";
	public static final String KEY_SYSTEM_ICON_CH9 = "ch9-Icon";
	public static final String KEY_SYSTEM_ICON_CH10 = "ch10-Icon";
	public static final String KEY_SYSTEM_ICON_CH11 = "ch11-Icon";
	public static final String KEY_SYSTEM_ICON_CH12 = "ch12-Icon";
	public static final String KEY_SYSTEM_ICON_CH13 = "ch13-Icon";
	public static final String KEY_SYSTEM_ICON_CH14 = "ch14-Icon";
	public static final String KEY_SYSTEM_ICON_CH15 = "ch15-Icon";
	public static final String KEY_SYSTEM_ICON_CH16 = "ch16-Icon";
	
	@SuppressWarnings("serial")
	private static HashMap<String, Integer> m_mapIcon = new HashMap<String, Integer>() {
	{
		put("UpLeft", 		new Integer(NvrResource.PAN_TILT_UP_LEFT));
		put("Up", 			new Integer(NvrResource.PAN_TILT_UP));
		put("UpRight", 		new Integer(NvrResource.PAN_TILT_UP_RIGHT));
		put("Left", 		new Integer(NvrResource.PAN_TILT_LEFT));
		put("Home", 		new Integer(NvrResource.PAN_TILT_HOME));
		put("Right", 		new Integer(NvrResource.PAN_TILT_RIGHT));
		put("DownLeft", 	new Integer(NvrResource.PAN_TILT_DOWN_LEFT));
		put("Down", 		new Integer(NvrResource.PAN_TILT_DOWN));
		put("DownRight", 	new Integer(NvrResource.PAN_TILT_DOWN_RIGHT));
		put("ZoomIn", 		new Integer(NvrResource.ZOOM_IN));
		put("ZoomOut", 		new Integer(NvrResource.ZOOM_OUT));
		put("FocusAuto", 	new Integer(NvrResource.FOCUS_AUTO));
		put("FocusFar", 	new Integer(NvrResource.FOCUS_FAR));
		put("FocusNear", 	new Integer(NvrResource.FOCUS_NEAR));
		put("IrisAuto", 	new Integer(NvrResource.IRIS_AUTO));
		put("IrisDec", 		new Integer(NvrResource.IRIS_DEC));
		put("IrisInc", 		new Integer(NvrResource.IRIS_INC));
		put("Alarm", 		new Integer(NvrResource.ALARM));
		put("Recording", 	new Integer(NvrResource.RECORDING));
		put(KEY_SYSTEM_ICON_CH1, 	new Integer(NvrResource.SYSTEM_ICON_CH1));
		put(KEY_SYSTEM_ICON_CH2, 	new Integer(NvrResource.SYSTEM_ICON_CH2));
		put(KEY_SYSTEM_ICON_CH3, 	new Integer(NvrResource.SYSTEM_ICON_CH3));
		put(KEY_SYSTEM_ICON_CH4, 	new Integer(NvrResource.SYSTEM_ICON_CH4));
		put(KEY_SYSTEM_ICON_CH5, 	new Integer(NvrResource.SYSTEM_ICON_CH5));
		put(KEY_SYSTEM_ICON_CH6, 	new Integer(NvrResource.SYSTEM_ICON_CH6));
		put(KEY_SYSTEM_ICON_CH7, 	new Integer(NvrResource.SYSTEM_ICON_CH7));
		put(KEY_SYSTEM_ICON_CH8, 	new Integer(NvrResource.SYSTEM_ICON_CH8));
		put(KEY_SYSTEM_ICON_CH9, 	new Integer(NvrResource.SYSTEM_ICON_CH9));
		put(KEY_SYSTEM_ICON_CH10, 	new Integer(NvrResource.SYSTEM_ICON_CH10));
		put(KEY_SYSTEM_ICON_CH11, 	new Integer(NvrResource.SYSTEM_ICON_CH11));
		put(KEY_SYSTEM_ICON_CH12, 	new Integer(NvrResource.SYSTEM_ICON_CH12));
		put(KEY_SYSTEM_ICON_CH13, 	new Integer(NvrResource.SYSTEM_ICON_CH13));
		put(KEY_SYSTEM_ICON_CH14, 	new Integer(NvrResource.SYSTEM_ICON_CH14));
		put(KEY_SYSTEM_ICON_CH15, 	new Integer(NvrResource.SYSTEM_ICON_CH15));
		put(KEY_SYSTEM_ICON_CH16, 	new Integer(NvrResource.SYSTEM_ICON_CH16));
		put("NotJpeg", 		new Integer(NvrResource.SYSTEM_IMAGE_NOT_JPEG));
		put("NotReady", 	new Integer(NvrResource.SYSTEM_IMAGE_NOT_READY));
		put("NoCamera", 	new Integer(NvrResource.SYSTEM_IMAGE_NO_CAMERA));
		put("NoLiveview", 	new Integer(NvrResource.SYSTEM_IMAGE_NO_LIVEVIEW));
	}
	};

	private ArrayList<NvrIconForUI> m_arIcons;
	private ArrayList<NvrImageObject> m_arImages;	// For the NOT-Liveview
	private NvrGlobal m_Global;
	
	public NvrResource() {
		// These arguments only set capacity; both lists stay empty until init adds the objects.
		m_arIcons = new ArrayList<NvrIconForUI>(SYSTEM_IMAGE_ITEMS_BEGIN);
		m_arImages = new ArrayList<NvrImageObject>(SYSTEM_IMAGE_ITEMS);
	}

	byte[] getIconFile() {
		NvrHttpParameter param;
		// When no client can be created, null is returned at once and the debug file is not tried.
		NvrHttpClient hc = NvrHttpClient.createClient(m_Global);
		
		if (hc != null) {
			// A failed or empty download falls through to the debug-mode file read; outside debug
			// mode the method returns null.
			param = hc.downloadFile("/resources/Applet_image.group");
			if (param != null && param.iReceived != 0)
				return param.dataReceived;
		}
		else
			return null;
		
		// In debug mode, using the fixed file.
		if (m_Global.fDebug) {
			try {
				File file = new File(Applet_image_file);
				if (file == null)
					return null;
				FileInputStream fileInput;
				fileInput = new FileInputStream(file);

				// The buffer is sized to the whole file, which is read in a single call.
				byte a_bData[] = new byte[(int)file.length()];
				fileInput.read(a_bData);
				fileInput.close();
				return a_bData;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			catch (Exception e) {
			}
		}
		
		return null;
	}

	private static final String Applet_image_file = "D:\\Develop\\Source\\JavaTest\\NVR 2.0\\resouses\\Applet_image.group";
	
	public boolean init(NvrGlobal sysInfo) {
		int i;
		
		m_Global = sysInfo;
		// Create icons
		for (i=0; i<SYSTEM_IMAGE_ITEMS_BEGIN; i++) {
			m_arIcons.add(new NvrIconForUI());
		}

		// Create Images
		for (i=0; i<SYSTEM_IMAGE_ITEMS; i++) {
			m_arImages.add(new NvrImageObject());
		}
		
		// Read the image data from NVR
		byte a_bImage[] = getIconFile();
		// Verify the data
		if (a_bImage == null)
			return false;
		
		// Parse the image
		NvrImageFileParser parser = new NvrImageFileParser(a_bImage);
		// The parser is initialised before nextItem is first called.
		parser.init();
		Image image;
		while (parser.nextItem()) {
			// Items whose name is not in m_mapIcon, or whose image cannot be built, are skipped
			// without error.
			Integer idItem = m_mapIcon.get(parser.m_strName);
			
			if (idItem != null) {
				i = idItem.intValue();
				image = parser.getImage();
				if (image != null) {
					if (i<SYSTEM_IMAGE_ITEMS_BEGIN) {
						NvrIconForUI obj = m_arIcons.get(i);
						// Channel icons always get the system type; other icons take their type
						// from the file.
						if (i >= SYSTEM_ICON_CH1 && i <= SYSTEM_ICON_CH16)
							obj.setType(NvrIconForUI.IMAGE_TYPE_SYSTEM);
						else
							obj.setType(parser.getItemType());
						// The item's state number chooses which picture of the icon is set, so
						// several items with the same name but different states fill one icon.
						obj.setIcon(parser.m_iState, image);
						// The item name serves as both the tooltip lookup key and the command
						// string.
						obj.setTooltip(NvrMultilingual.getText(parser.m_strName));
						obj.setCmdString(new String(parser.m_strName));
					}
					else {
						// Shifts into the image list: "NoCamera" has index 37, which becomes slot
						// 2.
						i = i - SYSTEM_IMAGE_ITEMS_BEGIN;
						m_arImages.get(i).setImage(parser.m_iState, image);
					}
				}
			}
		}//while
		
		return true;
	}

	public ArrayList<NvrIconForUI> getArrayList() {
		return m_arIcons;
	}
	
	public HashMap<String, Integer> getUIHash() {
		return m_mapIcon;
	}
	
	/**
	 * An out-of-range index, including any index before init, returns null instead of throwing.
	 */
	public NvrIconForUI getUIObject(int iIndex) {
		try {
			return m_arIcons.get(iIndex);
		}
		catch (IndexOutOfBoundsException e){
			return null;
		}
	}
	
	NvrImageObject getImageObject(int id) {
		// Only ids 35 to 38 map to slots 0 to 3; any other id, such as an icon index, returns
		// null.
		if (id >= SYSTEM_IMAGE_ITEMS_BEGIN && id <= SYSTEM_IMAGE_ITEMS_END)
			return m_arImages.get(id-SYSTEM_IMAGE_ITEMS_BEGIN);
		return null;
	}
}

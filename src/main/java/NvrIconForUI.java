/*
 * Keeps up to four icons for one UI element, one per state, plus a tooltip and action command, and
 * builds a Swing button, check box or label from them. Icons are loaded with setIcon before an
 * init method runs; that init call stores the built component in m_Obj, which setEnabled,
 * setVisible, setChecked and isChecked then act on, so those need an init call first, and the
 * check-box pair needs initCheckBox.
 */
import java.awt.Image;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

class NvrIconForUI {

	// ==========================================================================
	// Components BUTTON Type Constant
	// ==========================================================================
	public final static int IMAGE_TYPE_SYSTEM = 1;
	public final static int IMAGE_TYPE_BUTTON = IMAGE_TYPE_SYSTEM + 1;
	public final static int IMAGE_TYPE_CHECK_BOX = IMAGE_TYPE_BUTTON + 1;
	public final static int IMAGE_TYPE_ICON = IMAGE_TYPE_CHECK_BOX + 1;
	
	/**
	 * State values index m_icon; IMAGE_STATES is the array length, so setIcon and getIcon accept 0
	 * to 3 only.
	 */
	public final static int IMAGE_NORMAL = 0;
	public final static int IMAGE_DISABLED = IMAGE_NORMAL + 1;
	public final static int IMAGE_PRESSED = IMAGE_DISABLED + 1;
	public final static int IMAGE_DISABLED_PRESSED = IMAGE_PRESSED + 1;
	public final static int IMAGE_STATES = 4;

	public final static int IMAGE_SYSTEM_ACT_RECORD = 1;
	public final static int IMAGE_SYSTEM_ACT_ALARM = IMAGE_SYSTEM_ACT_RECORD + 1;
	public final static int IMAGE_SYSTEM_ACT_BOTH = IMAGE_SYSTEM_ACT_ALARM + 1;
	
	public final static int IMAGE_SYSTEM_ONLY = 0;
	public final static int IMAGE_SYSTEM_RECORD = IMAGE_SYSTEM_ONLY + 1;
	public final static int IMAGE_SYSTEM_ALARM = IMAGE_SYSTEM_RECORD + 1;
	public final static int IMAGE_SYSTEM_RECORD_ALARM = IMAGE_SYSTEM_ALARM + 1;

	// ==========================================================================
	// data member
	// ==========================================================================
	private ImageIcon[] m_icon;
	private String m_strTooltip;
	private String m_strCmd;
	private int m_iType;
	private volatile boolean m_fAlarm;
	private volatile boolean m_fRecord;
	/**
	 * The component built by the latest init call; null until one runs.
	 */
	private JComponent m_Obj;

	// ==========================================================================
	// construct
	// ==========================================================================
	NvrIconForUI() {
		m_Obj = null;
		m_icon = new ImageIcon[IMAGE_STATES];
		m_icon[IMAGE_NORMAL] = null;
		m_icon[IMAGE_DISABLED] = null;
		m_icon[IMAGE_PRESSED] = null;
		m_icon[IMAGE_DISABLED_PRESSED] = null;
		m_fAlarm = false;
		m_fRecord = false;
		m_strTooltip = null;
	}

	// ==========================================================================
	// public method
	// ==========================================================================
	void setType(int type) {
		m_iType = type;
	}

	/**
	 * Wraps the image in a new ImageIcon, replacing any icon already held for that state.
	 */
	void setIcon(int state, Image image) {
		m_icon[state] = new ImageIcon(image);
	}

	void setTooltip(String str) {
		// Only the first non-null tooltip is kept; later calls leave it unchanged.
		if (str != null && m_strTooltip == null)
			m_strTooltip = str;
	}

	void setCmdString(String str) {
		// Same first-wins rule as the tooltip.
		if (str != null && m_strCmd == null)
			m_strCmd = str;
	}

	Icon getIcon(int index) {
		return m_icon[index];
	}

	/**
	 * Size comes from the normal icon; 0 when it has not been set.
	 */
	int getWidth() {
		if (m_icon[IMAGE_NORMAL] != null)
			return m_icon[IMAGE_NORMAL].getIconWidth();
		else
			return 0;
	}

	int getHeight() {
		if (m_icon[IMAGE_NORMAL] != null)
			return m_icon[IMAGE_NORMAL].getIconHeight();
		else
			return 0;
	}

	/**
	 * Only icons that were set are applied, so missing states keep Swing's defaults; the
	 * disabled-pressed icon is not used for buttons.
	 */
	JButton initButton(boolean fEnable) {
		JButton btn = new JButton();
		if (btn != null) {
			m_Obj = btn;
			if (m_icon[NvrIconForUI.IMAGE_NORMAL] != null)
				btn.setIcon(m_icon[NvrIconForUI.IMAGE_NORMAL]);
			if (m_icon[NvrIconForUI.IMAGE_DISABLED] != null)
				btn.setDisabledIcon(m_icon[NvrIconForUI.IMAGE_DISABLED]);
			if (m_icon[NvrIconForUI.IMAGE_PRESSED] != null)
				btn.setPressedIcon(m_icon[NvrIconForUI.IMAGE_PRESSED]);
			if (m_strTooltip != null)
				btn.setToolTipText(m_strTooltip);
			if (m_strCmd != null)
				btn.setActionCommand(m_strCmd);
			btn.setEnabled(fEnable);
		}
		return btn;
	}

	JCheckBox initCheckBox(boolean fCheck) {
		JCheckBox btn = new JCheckBox();
		if (btn != null) {
			m_Obj = btn;
			setCheckBoxIcon(btn,fCheck);
			// The listener swaps between the normal and pressed icon pairs on every selection
			// change, so the picture follows the checked state.
			btn.addItemListener(e -> setCheckBoxIcon(btn, btn.isSelected()));
			if (m_strTooltip != null)
				btn.setToolTipText(m_strTooltip);
			if (m_strCmd != null)
				btn.setActionCommand(m_strCmd);
			btn.setBorderPainted(true);
			btn.setSelected(fCheck);
			// Starts disabled whatever fCheck is; callers enable it through setEnabled.
			btn.setEnabled(false);
		}
		return btn;
	}

	/**
	 * fCheck is not used; the label shows the normal icon, or the disabled one while disabled,
	 * which it is on creation.
	 */
	JLabel initStatic(boolean fCheck) {
		JLabel btn = new JLabel();
		if (btn != null) {
			m_Obj = btn;
			if (m_icon[NvrIconForUI.IMAGE_NORMAL] != null)
				btn.setIcon(m_icon[NvrIconForUI.IMAGE_NORMAL]);
			if (m_icon[NvrIconForUI.IMAGE_DISABLED] != null)
				btn.setDisabledIcon(m_icon[NvrIconForUI.IMAGE_DISABLED]);
			if (m_strTooltip != null)
				btn.setToolTipText(m_strTooltip);
			btn.setEnabled(false);
		}
		return btn;
	}

	/**
	 * Unchecked shows the normal and disabled icons, checked shows the pressed and
	 * disabled-pressed ones, each only if set.
	 */
	public void setCheckBoxIcon(JCheckBox btn,boolean fCheck) 
	{
		if (fCheck == false){
			if (m_icon[NvrIconForUI.IMAGE_NORMAL] != null)
				btn.setIcon(m_icon[NvrIconForUI.IMAGE_NORMAL]);
			if (m_icon[NvrIconForUI.IMAGE_DISABLED] != null)
				btn.setDisabledIcon(m_icon[NvrIconForUI.IMAGE_DISABLED]);
		}
		else{
			if (m_icon[NvrIconForUI.IMAGE_PRESSED] != null)
				btn.setIcon(m_icon[NvrIconForUI.IMAGE_PRESSED]);
			if (m_icon[NvrIconForUI.IMAGE_DISABLED_PRESSED] != null)
				btn.setDisabledIcon(m_icon[NvrIconForUI.IMAGE_DISABLED_PRESSED]);
		}
	}
	public void setEnabled(boolean fEnabled){
		m_Obj.setEnabled(fEnabled);
	}
	public void setVisible(boolean fVisible){
		m_Obj.setVisible(fVisible);
	}
	/**
	 * Casts m_Obj, so this holds only after initCheckBox; after a button or label init the cast
	 * throws ClassCastException.
	 */
	public void setChecked(boolean fChecked){
		((JCheckBox)m_Obj).setSelected(fChecked);
	}
	public boolean isChecked(){
		return ((JCheckBox)m_Obj).isSelected();
	}

}

import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Side panel of pan/tilt, zoom, focus, iris, recording and alarm controls, addressed by icon index
 * 0–18 in the shared resource list. Camera state changes arrive as queued messages and are applied
 * on the queue thread only while the panel is enabled.
 */
public class NvrLiveviewPanel extends JPanel implements ActionListener {

	private static final int VERTICAL_SPACING = 8;
	private static final int VERTICAL_GROUP_SPACING = 4;
	private static final int HORIZONTAL_GROUP_SPACING = 4;
	private static final int HORIZONTAL_SPACING = 8;
	private static final int BORDER_SPACING = 8;
	private static final int ICON_BRODER_SIZE = 6;

	private NvrGlobal m_Global;

	private int m_iWidth = 0;
	private ArrayList<NvrIconForUI> m_arIcons;
	private HashMap<String, Integer> m_mapIcon;

	private NvrMessageQueue m_msgQ = null;
	private NvrThreadMessageQueue m_msgThread = null;
	private NvrChView m_chView = null;

	private AtomicInteger m_state = new AtomicInteger(0);
	private AtomicInteger m_liveState = new AtomicInteger(0);
	private AtomicBoolean m_fEnabled = new AtomicBoolean(false);

	private AtomicBoolean m_fAutoFocus = new AtomicBoolean(false);
	private AtomicBoolean m_fAutoIris = new AtomicBoolean(false);
	
	private static final int MAX_MESSAGE = 10;

	/**
	 * One queued state change. idMsg selects the case below and iVar carries the new value.
	 */
	class NvrPanelMessage extends NvrMessage {
		public static final int PANEL_NOTIFY_LIVE_STATE_CHANGED = 1;
		public static final int PANEL_NOTIFY_STATE_CHANGED = 2;
		public static final int PANEL_NOTIFY_ACTIVATION_CHANGED = 3;
		public static final int PANEL_NOTIFY_IMAGE_READY = 4;

		public NvrChView chView = null;

		NvrPanelMessage(int id, int var, NvrChView _chView) {
			super(id, var);
			chView = _chView;
		}

		void ProcessStateChange(){
			
			// Stored before enableControls, which enables nothing unless the state is 2.
			m_state.set(iVar);
			// state 2: live view running, refresh the auto focus / auto iris flags from the camera
			if(iVar==2){
				if(m_chView.m_chProperty.m_chInfo.supportAutoFocus())
					m_fAutoFocus.set(m_chView.m_chPTZ.getAutoFocus());
				else
					m_fAutoFocus.set(false);
				
				if(m_chView.m_chProperty.m_chInfo.supportAutoIris())
					m_fAutoIris.set(m_chView.m_chPTZ.getAutoIris());
				else
					m_fAutoIris.set(false);
			}
			
			enableControls();
		}

		@Override
		public int messageHandler() {
			// While the panel is disabled the message is dropped unhandled. The result is 0 if the
			// panel is still enabled on return, otherwise 1.
			if (m_fEnabled.get()) {
				switch (idMsg) {
				case PANEL_NOTIFY_LIVE_STATE_CHANGED:
					m_liveState.set(iVar);
					changeLiveState();
					break;

				case PANEL_NOTIFY_STATE_CHANGED:
					ProcessStateChange();
					
					break;

				case PANEL_NOTIFY_ACTIVATION_CHANGED:
					// The view is swapped in before ProcessStateChange because in state 2 it reads
					// this view's properties, and a null view there throws.
					m_chView = chView;					
					ProcessStateChange();					
					break;

				case 4:
				default:
					break;
				}
			}
			return (m_fEnabled.get() ? 0 : 1);
		}
	}

	public void postPanelMessage(int id, int var, NvrChView chView) {

		System.out.println("id = " + id + ", var = " + Integer.toHexString(var));
		// offer never blocks: with MAX_MESSAGE (10) messages pending, the new one is dropped and
		// the result is ignored.
		m_msgQ.postMessage(new NvrPanelMessage(id, var, chView));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Action commands map to icon indices through the resource hash. Unknown commands are
		// ignored.
		Integer iTemp = m_mapIcon.get(e.getActionCommand());
		if(iTemp!=null){
			switch(iTemp) {
			case 9:
				m_chView.m_chPTZ.setFarIncIn("zoom.");
				break;
			case 10:
				m_chView.m_chPTZ.setNearDecOut("zoom.");
				break;
			case 12:
				m_chView.m_chPTZ.setFarIncIn("focus.");
				break;
			case 13:
				m_chView.m_chPTZ.setNearDecOut("focus.");
				break;
			case 15:
				m_chView.m_chPTZ.setNearDecOut("iris.");
				break;
			case 16:
				m_chView.m_chPTZ.setFarIncIn("iris.");
				break;
			case 11:
			{
				// Swing has already toggled the box, so isChecked is the requested value. On
				// success, the manual focus buttons 12 and 13 are usable only with auto focus off.
				// On failure, the box reverts to the last confirmed state.
				boolean ret = m_chView.m_chPTZ.setAutoFocus(
						m_arIcons.get(11).isChecked());
				if(ret){
					m_fAutoFocus.set(m_arIcons.get(11).isChecked());
					ret = !m_fAutoFocus.get();
					m_arIcons.get(12).setEnabled(ret);
					m_arIcons.get(13).setEnabled(ret);
				}
				else {
					m_arIcons.get(11).setChecked(m_fAutoFocus.get());
				}
			}
			break;
			case 14:
			{
				boolean ret = m_chView.m_chPTZ.setAutoIris(
						m_arIcons.get(14).isChecked());
				if(ret){
					m_fAutoIris.set(m_arIcons.get(14).isChecked());
					ret = !m_fAutoIris.get();
					m_arIcons.get(16).setEnabled(ret);
					m_arIcons.get(15).setEnabled(ret);
				}
				else {
					m_arIcons.get(14).setChecked(m_fAutoIris.get());
				}
			}
			break;
			case 18:
			{
				boolean fFlag = m_arIcons.get(18).isChecked();
				// Live-state bit 0 is recording and bit 1 is alarm. Only a confirmed change
				// updates bit 0 and the frame icon.
				if(m_chView.m_chPTZ.setRecord((fFlag?1:0))){
					m_arIcons.get(18).setChecked(fFlag);
					if(fFlag) {
						m_liveState.set(m_liveState.intValue() | 1);
					}
					else {						
						m_liveState.set(m_liveState.intValue() & ~1);
					}
					m_chView.changeMyFrameIcon((m_liveState.get() & 1) !=0 , 
											   (m_liveState.get() & 2) !=0 );
				}
				else {
					// On failure the checkbox is reverted from bit 0.
					m_arIcons.get(18).setChecked((m_liveState.intValue() & 1)!=0);
				}
			}
			break;
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				// The index itself is the motion code, so icons 0–8 must stay in this order.
				m_chView.m_chPTZ.setMotion(iTemp);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Layout is null, so every control is placed at absolute bounds.
	 */
	private void setupButton(int id, int x, int y, int cx, int cy, boolean fVisible) {
		JButton btn = m_arIcons.get(id).initButton(false);
		btn.setBounds(x, y, cx, cy);
		add(btn);
		btn.addActionListener(this);
		btn.setVisible(fVisible);
	}

	private void setupButton(int id, int x, int y, NvrSize size, boolean fVisible) {
		setupButton(id, x, y, size.cx, size.cy, fVisible);
	}

	private void setupCheckBox(int id, int x, int y, int cx, int cy, boolean fVisible) {
		JCheckBox btn = m_arIcons.get(id).initCheckBox(false);
		btn.setBounds(x, y, cx, cy);
		add(btn);
		btn.addActionListener(this);
		btn.setVisible(fVisible);
	}

	private void setupCheckBox(int id, int x, int y, NvrSize size, boolean fVisible) {
		setupCheckBox(id, x, y, size.cx, size.cy, fVisible);
	}

	private void setupStatic(int id, int x, int y, int cx, int cy, boolean fVisible) {
		JLabel btn = m_arIcons.get(id).initStatic(false);
		btn.setBounds(x, y, cx, cy);
		add(btn);
		btn.setVisible(fVisible);
	}

	private void setupStatic(int id, int x, int y, NvrSize size, boolean fVisible) {
		setupStatic(id, x, y, size.cx, size.cy, fVisible);
	}

	/**
	 * Column width is the widest row. For example, with 30 px pan/tilt icons, sizePT.cx = 36 and
	 * 36*3+8 = 116; a wider focus, iris, zoom or recording/alarm row replaces it.
	 */
	private void SetupUIItem() {
		boolean fPTZ;

		fPTZ = true;
		// PTZ controls are hidden when only capability bit 1 is set (bits 2 and 4 clear)
		if ((m_Global.nvrSystem.property.bitDvr & 1) == 1
				&& (m_Global.nvrSystem.property.bitDvr & 2) == 0
				&& (m_Global.nvrSystem.property.bitDvr & 4) == 0) {
			fPTZ = false;
		}
		// Indices 0–18 must all exist in this list.
		m_arIcons = m_Global.resource.getArrayList();
		m_mapIcon = m_Global.resource.getUIHash();

		NvrSize sizePT = new NvrSize(m_arIcons.get(1).getWidth() + ICON_BRODER_SIZE,
				m_arIcons.get(1).getHeight() + ICON_BRODER_SIZE);
		NvrSize sizeZoom = new NvrSize(m_arIcons.get(9).getWidth() + ICON_BRODER_SIZE,
				m_arIcons.get(9).getHeight() + ICON_BRODER_SIZE);
		NvrSize sizeIris = new NvrSize(m_arIcons.get(16).getWidth() + ICON_BRODER_SIZE,
				m_arIcons.get(16).getHeight() + ICON_BRODER_SIZE);
		NvrSize sizeFocus = new NvrSize(m_arIcons.get(12).getWidth() + ICON_BRODER_SIZE,
				m_arIcons.get(12).getHeight() + ICON_BRODER_SIZE);
		NvrSize sizeAlarm = new NvrSize(m_arIcons.get(17).getWidth() + ICON_BRODER_SIZE,
				m_arIcons.get(17).getHeight() + ICON_BRODER_SIZE);
		NvrSize sizeRecording = new NvrSize(m_arIcons.get(18).getWidth() + ICON_BRODER_SIZE,
				m_arIcons.get(18).getHeight() + ICON_BRODER_SIZE);

		m_iWidth = sizePT.cx * 3 + BORDER_SPACING;
		int i = sizeFocus.cx * 3 + BORDER_SPACING;
		if (i > m_iWidth) m_iWidth = i;
		i = sizeIris.cx * 3 + BORDER_SPACING;
		if (i > m_iWidth) m_iWidth = i;
		i = sizeZoom.cx * 2 + HORIZONTAL_GROUP_SPACING;
		if (i > m_iWidth) m_iWidth = i;
		i = sizeAlarm.cx + sizeRecording.cx + BORDER_SPACING;
		if (i > m_iWidth) m_iWidth = i;

		// The panel is as tall as the applet and adds a border on each side.
		setBounds(0, 0, m_iWidth + BORDER_SPACING * 2, m_Global.dimApplet.height);

		// Square pan/tilt buttons, for example (116-8)/3 = 36.
		NvrSize size = new NvrSize((m_iWidth - BORDER_SPACING)/3, (m_iWidth - BORDER_SPACING)/3);

		Point pt = new Point(BORDER_SPACING, BORDER_SPACING);
		setupButton(0, pt.x, pt.y, size, fPTZ);
		setupButton(1, pt.x + HORIZONTAL_GROUP_SPACING + size.cx, pt.y, size, fPTZ);
		setupButton(2, pt.x + (HORIZONTAL_GROUP_SPACING + size.cx) * 2, pt.y, size, fPTZ);

		// Rows advance by icon height, not by the square button size.
		pt.y += VERTICAL_GROUP_SPACING + sizePT.cy;
		setupButton(3, pt.x, pt.y, size, fPTZ);
		setupButton(4, pt.x + HORIZONTAL_GROUP_SPACING + size.cx, pt.y, size, fPTZ);
		setupButton(5, pt.x + (HORIZONTAL_GROUP_SPACING + size.cx) * 2, pt.y, size, fPTZ);

		pt.y += VERTICAL_GROUP_SPACING + sizePT.cy;
		setupButton(6, pt.x, pt.y, size, fPTZ);
		setupButton(7, pt.x + HORIZONTAL_GROUP_SPACING + size.cx, pt.y, size, fPTZ);
		setupButton(8, pt.x + (HORIZONTAL_GROUP_SPACING + size.cx) * 2, pt.y, size, fPTZ);

		pt.y += VERTICAL_SPACING + sizePT.cy;
		size.cy = sizeZoom.cy;
		// The two zoom buttons split the width, for example (116-4)/2 = 56 each.
		size.cx = (m_iWidth - HORIZONTAL_GROUP_SPACING) / 2;
		setupButton(9, pt.x, pt.y, size, fPTZ);
		setupButton(10, pt.x + HORIZONTAL_GROUP_SPACING + size.cx, pt.y, size, fPTZ);

		// Gap between focus/iris buttons, for example (116-36*3)/2 = 4.
		i = (m_iWidth - sizeFocus.cx * 3) / 2;
		pt.y += sizeZoom.cy + VERTICAL_SPACING;
		setupCheckBox(11, pt.x, pt.y, sizeFocus, fPTZ);
		// Near (13) sits left of far (12). The iris row places decrement (15) before increment
		// (16) the same way.
		setupButton(13, pt.x + i + sizeFocus.cx, pt.y, sizeFocus, fPTZ);
		setupButton(12, pt.x + (i + sizeFocus.cx) * 2, pt.y, sizeFocus, fPTZ);

		pt.y += sizeFocus.cy + VERTICAL_SPACING;
		setupCheckBox(14, pt.x, pt.y, sizeIris, fPTZ);
		setupButton(15, pt.x + i + sizeIris.cx, pt.y, sizeIris, fPTZ);
		setupButton(16, pt.x + (i + sizeIris.cx) * 2, pt.y, sizeIris, fPTZ);

		// Without PTZ the hidden controls keep their bounds, and recording/alarm move to the top.
		if(fPTZ )
			pt.y += sizeIris.cy + VERTICAL_SPACING;
		else
			pt.y = BORDER_SPACING;

		// Recording and alarm are right-aligned in the column.
		pt.x += m_iWidth - sizeAlarm.cx - sizeRecording.cx - BORDER_SPACING;
		setupCheckBox(18, pt.x, pt.y, sizeRecording, true);
		setupStatic(17, pt.x + sizeRecording.cx + BORDER_SPACING, pt.y, sizeAlarm, true);
		// From here on m_iWidth is the full panel width, which init returns and paintBorder uses.
		m_iWidth += BORDER_SPACING * 2;
	}

	/**
	 * Bit 1 enables the alarm indicator and bit 0 checks recording. For privilege 3, bit 0x10000
	 * locks the recording control.
	 */
	private void changeLiveState() {


		m_arIcons.get(17).setEnabled((m_liveState.intValue() & 2)!=0);
		m_arIcons.get(18).setChecked((m_liveState.intValue() & 1)!=0);

		if(m_Global.nvrSystem.system.UserPrivilege==3){
			if((m_liveState.intValue() &  0x10000)!=0){
				m_arIcons.get(18).setEnabled(false);
			}else{
				m_arIcons.get(18).setEnabled(true);
			}
		}
	}

	/**
	 * Must run before enablePanel or any message, since it fills the icon list and map.
	 */
	public int init(NvrGlobal sysInfo) {

		m_Global = sysInfo;

		setLayout(null);
		SetupUIItem();
		setVisible(true);

		return m_iWidth;
	}

	@Override
	protected void paintBorder(Graphics g) {
		g.draw3DRect(0, 0, m_iWidth - 2, getSize().height - 2, false);
	}
	
	/**
	 * Only state 2 enables anything. Privileges 2 and 3 get camera controls, and privilege 2 loses
	 * alarm and recording. Any other privilege has everything disabled except the alarm indicator,
	 * which keeps its previous state.
	 */
	void enableControls() {

		if (!(m_state.intValue() == 2)) {
			disableControls(true);
			return;
		}

		if(m_Global.nvrSystem.system.UserPrivilege==3 
				|| m_Global.nvrSystem.system.UserPrivilege==2 ){
			if(m_Global.nvrSystem.system.UserPrivilege==2){
				m_arIcons.get(17).setEnabled(false);
				m_arIcons.get(18).setEnabled(false);
			}else{
				if((m_liveState.intValue() &  0x10000)!=0){
					m_arIcons.get(18).setEnabled(false);
				}
				else {
					m_arIcons.get(18).setEnabled(true);
				}
			}

			if(!m_chView.m_chProperty.m_chInfo.supportPTZ()){
				// Indices 0–10 are the pan/tilt grid and the zoom pair.
				for(int i = 0; i <= 10; i++){
					m_arIcons.get(i).setEnabled(false);
				}
			}
			else {
				boolean b = m_chView.m_chProperty.m_chInfo.supportPan();
				m_arIcons.get(3).setEnabled(b);
				m_arIcons.get(5).setEnabled(b);
				b = m_chView.m_chProperty.m_chInfo.supportTilt();
				m_arIcons.get(1).setEnabled(b);
				m_arIcons.get(7).setEnabled(b);
				// Diagonal moves need both pan and tilt.
				b = m_chView.m_chProperty.m_chInfo.supportPan() &&
					m_chView.m_chProperty.m_chInfo.supportTilt();
				m_arIcons.get(0).setEnabled(b);
				m_arIcons.get(2).setEnabled(b);
				m_arIcons.get(6).setEnabled(b);
				m_arIcons.get(8).setEnabled(b);
				m_arIcons.get(4).setEnabled(m_chView.m_chProperty.m_chInfo.supportHome());
				b = m_chView.m_chProperty.m_chInfo.supportZoom();
				m_arIcons.get(9).setEnabled(b);
				m_arIcons.get(10).setEnabled(b);
			}
			boolean fEnableAuto = m_chView.m_chProperty.m_chInfo.supportAutoFocus();
			m_arIcons.get(11).setEnabled(fEnableAuto);
			boolean fEnable = m_chView.m_chProperty.m_chInfo.supportFocus();
			// Manual focus is enabled only when supported and auto focus is not active.
			fEnable = (!fEnable || (fEnableAuto && m_fAutoFocus.get())?false:true);
			m_arIcons.get(12).setEnabled(fEnable);
			m_arIcons.get(13).setEnabled(fEnable);
			
			fEnableAuto = m_chView.m_chProperty.m_chInfo.supportAutoIris();
			m_arIcons.get(14).setEnabled(fEnableAuto);
			fEnable = m_chView.m_chProperty.m_chInfo.supportIris();
			fEnable = (!fEnable || (fEnableAuto && m_fAutoIris.get())?false:true);
			m_arIcons.get(16).setEnabled(fEnable);
			m_arIcons.get(15).setEnabled(fEnable);

		} else {
			disableControls(false);
			m_arIcons.get(18).setEnabled(false);
		}

		// Checkbox states are resynced for privilege 3 only. The alarm is enabled whenever any
		// live-state bit is set.
		if (m_Global.nvrSystem.system.UserPrivilege==3) {
			m_arIcons.get(11).setChecked(m_fAutoFocus.get());
			m_arIcons.get(14).setChecked(m_fAutoIris.get());

			m_arIcons.get(17).setEnabled(m_liveState.intValue() != 0);
			boolean fEnable = (((m_liveState.intValue() & 1) != 0) ? true : false);
			m_arIcons.get(18).setChecked(fEnable);
		}
	}

	/**
	 * Icons 0–16 are always disabled. Alarm and recording are disabled only when fAll is true.
	 */
	void disableControls(boolean fAll) {

		for (int i = 0; i <= 16; i++) {
			m_arIcons.get(i).setEnabled(false);
		}

		if (fAll) {
			m_arIcons.get(17).setEnabled(false);
			m_arIcons.get(18).setEnabled(false);
		}
	}


	/**
	 * The queue and thread are created once and reused. Pending messages are cleared on both
	 * transitions so none carry over from a previous channel. The flag is cleared before
	 * suspending so in-flight messages are ignored. The panel starts fully disabled until a state
	 * message arrives.
	 */
	public void enablePanel(boolean fEnabled) {

		if (fEnabled) {
			if (m_msgQ == null) {
				m_msgQ = new NvrMessageQueue(MAX_MESSAGE);
				m_msgThread = new NvrThreadMessageQueue("LiveViewPanel", m_msgQ, false);
			}
			m_msgQ.clearAllMessage();
			m_fEnabled.set(true);
			m_msgThread.resume();
		} else {
			m_fEnabled.set(false);
			if (m_msgQ != null) {
				m_msgThread.suspend();
				m_msgQ.clearAllMessage();
			}

			m_state.set(0);
			m_liveState.set(0);
			m_chView = null;
		}

		disableControls(true);
	}


}

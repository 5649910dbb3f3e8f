/*
 * Builds a fixed-layout side panel of camera controls (a pan/tilt grid, zoom, focus and iris rows,
 * recording and alarm) and keeps their enabled and checked states in step with one channel view.
 * Channel events come in through postPanelMessage as NvrPanelMessage objects on a bounded queue.
 * Their handler records the state and live-state values and then recomputes the controls. Clicks
 * come back through actionPerformed, which sends PTZ, auto focus, auto iris or recording requests
 * to the current view and reverts a checkbox when a request fails. init must run before
 * enablePanel(true), and enablePanel(true) must run before any post.
 */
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

public class NvrLiveviewPanel extends JPanel implements ActionListener {

	/**
	 * Pixel gaps used by SetupUIItem. The GROUP spacings sit between buttons of the pan/tilt grid
	 * and the zoom pair; the others separate rows and the panel edge.
	 */
	private static final int VERTICAL_SPACING = 8;
	private static final int VERTICAL_GROUP_SPACING = 4;
	private static final int HORIZONTAL_GROUP_SPACING = 4;
	private static final int HORIZONTAL_SPACING = 8;
	private static final int BORDER_SPACING = 8;
	/**
	 * Added to each icon's width and height to size the control drawn around it.
	 */
	private static final int ICON_BRODER_SIZE = 6;

	private NvrGlobal m_Global;

	/**
	 * Content width while SetupUIItem lays the controls out. At the end it also includes both
	 * borders, so init returns the full panel width and paintBorder draws with it.
	 */
	private int m_iWidth = 0;
	/**
	 * Indexed by NvrResource ids. The loops in enableControls and disableControls depend on those
	 * ids being contiguous.
	 */
	private ArrayList<NvrIconForUI> m_arIcons;
	/**
	 * Maps a control's action command to its NvrResource id for actionPerformed.
	 */
	private HashMap<String, Integer> m_mapIcon;

	private NvrMessageQueue m_msgQ = null;
	private NvrThreadMessageQueue m_msgThread = null;
	private NvrChView m_chView = null;

	/**
	 * Channel state from the last state message. Only CH_STATE_READY lets enableControls enable
	 * anything.
	 */
	private AtomicInteger m_state = new AtomicInteger(0);
	/**
	 * Bit set of CH_LIVE_STATE_ flags (alarm, record, schedule record). It is written both by
	 * messages and by the recording checkbox handler.
	 */
	private AtomicInteger m_liveState = new AtomicInteger(0);
	/**
	 * Gates message handling and is set only by enablePanel.
	 */
	private AtomicBoolean m_fEnabled = new AtomicBoolean(false);

	/**
	 * Last auto focus and auto iris values confirmed by the camera. They re-check a checkbox after
	 * a failed request and decide whether the manual buttons are usable.
	 */
	private AtomicBoolean m_fAutoFocus = new AtomicBoolean(false);
	private AtomicBoolean m_fAutoIris = new AtomicBoolean(false);
	
	/**
	 * Capacity of the panel's message queue; further posts are refused while it is full.
	 */
	private static final int MAX_MESSAGE = 10;

	/**
	 * An inner class, so its handler updates the panel's fields directly. Its chView is used only
	 * for activation changes.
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
			
			// Stored before enableControls, which enables nothing unless the channel is ready.
			m_state.set(iVar);
			// ready: live view running, refresh the auto focus / auto iris flags from the camera
			if(iVar==NvrChInfo.CH_STATE_READY){
				// The camera is read only when the feature exists. Otherwise the flag is forced
				// false, and enableControls then leaves the manual buttons usable.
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
			// While the panel is disabled the message is dropped unhandled. The result is
			// MSG_Q_RET_CONTINUE if the panel is still enabled on return, otherwise MSG_Q_RET_STOP.
			if (m_fEnabled.get()) {
				switch (idMsg) {
				case PANEL_NOTIFY_LIVE_STATE_CHANGED:
					// Stored first because changeLiveState reads the field, not the message.
					m_liveState.set(iVar);
					changeLiveState();
					break;

				case PANEL_NOTIFY_STATE_CHANGED:
					ProcessStateChange();
					
					break;

				case PANEL_NOTIFY_ACTIVATION_CHANGED:
					// The view is swapped in before ProcessStateChange because when ready it reads
					// this view's properties, and a null view there throws.
					m_chView = chView;					
					ProcessStateChange();					
					break;

				case PANEL_NOTIFY_IMAGE_READY:
				default:
					break;
				}
			}
			return (m_fEnabled.get() ? NvrThreadMessageQueue.MSG_Q_RET_CONTINUE : NvrThreadMessageQueue.MSG_Q_RET_STOP);
		}
	}

	/**
	 * Does not block. When MAX_MESSAGE messages are already waiting, offer refuses the new one and
	 * it is not queued. var is logged in hex.
	 */
	public void postPanelMessage(int id, int var, NvrChView chView) {

		System.out.println("id = " + id + ", var = " + Integer.toHexString(var));
		m_msgQ.postMessage(new NvrPanelMessage(id, var, chView));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Action commands with no entry in m_mapIcon are ignored.
		Integer idIcon = m_mapIcon.get(e.getActionCommand());
		if(idIcon!=null){
			switch(idIcon) {
			case NvrResource.ZOOM_IN:
				m_chView.m_chPTZ.setFarIncIn(NvrPTZ.PTZ_OBJ_ZOOM);
				break;
			case NvrResource.ZOOM_OUT:
				m_chView.m_chPTZ.setNearDecOut(NvrPTZ.PTZ_OBJ_ZOOM);
				break;
			case NvrResource.FOCUS_FAR:
				m_chView.m_chPTZ.setFarIncIn(NvrPTZ.PTZ_OBJ_FOCUS);
				break;
			case NvrResource.FOCUS_NEAR:
				m_chView.m_chPTZ.setNearDecOut(NvrPTZ.PTZ_OBJ_FOCUS);
				break;
			case NvrResource.IRIS_DEC:
				m_chView.m_chPTZ.setNearDecOut(NvrPTZ.PTZ_OBJ_IRIS);
				break;
			case NvrResource.IRIS_INC:
				m_chView.m_chPTZ.setFarIncIn(NvrPTZ.PTZ_OBJ_IRIS);
				break;
			case NvrResource.FOCUS_AUTO:
			{
				// Swing has already toggled the box, so isChecked is the requested value. On
				// success, the manual focus buttons are usable only with auto focus off.
				// On failure, the box reverts to the last confirmed state.
				boolean ret = m_chView.m_chPTZ.setAutoFocus(
						m_arIcons.get(NvrResource.FOCUS_AUTO).isChecked());
				if(ret){
					m_fAutoFocus.set(m_arIcons.get(NvrResource.FOCUS_AUTO).isChecked());
					ret = !m_fAutoFocus.get();
					m_arIcons.get(NvrResource.FOCUS_FAR).setEnabled(ret);
					m_arIcons.get(NvrResource.FOCUS_NEAR).setEnabled(ret);
				}
				else {
					m_arIcons.get(NvrResource.FOCUS_AUTO).setChecked(m_fAutoFocus.get());
				}
			}
			break;
			case NvrResource.IRIS_AUTO:
			{
				boolean ret = m_chView.m_chPTZ.setAutoIris(
						m_arIcons.get(NvrResource.IRIS_AUTO).isChecked());
				if(ret){
					m_fAutoIris.set(m_arIcons.get(NvrResource.IRIS_AUTO).isChecked());
					ret = !m_fAutoIris.get();
					m_arIcons.get(NvrResource.IRIS_INC).setEnabled(ret);
					m_arIcons.get(NvrResource.IRIS_DEC).setEnabled(ret);
				}
				else {
					m_arIcons.get(NvrResource.IRIS_AUTO).setChecked(m_fAutoIris.get());
				}
			}
			break;
			case NvrResource.RECORDING:
			{
				// Swing has already toggled the checkbox, so fFlag is the requested recording
				// state.
				boolean fFlag = m_arIcons.get(NvrResource.RECORDING).isChecked();
				// Only a confirmed change updates the recording bit and the frame icon.
				if(m_chView.m_chPTZ.setRecord((fFlag?NvrPTZ.START_RECORD:NvrPTZ.STOP_RECORD))){
					m_arIcons.get(NvrResource.RECORDING).setChecked(fFlag);
					if(fFlag) {
						m_liveState.set(m_liveState.intValue() | NvrChInfo.CH_LIVE_STATE_RECORD);
					}
					else {						
						m_liveState.set(m_liveState.intValue() & ~NvrChInfo.CH_LIVE_STATE_RECORD);
					}
					// The frame icon takes both the updated record bit and the unchanged alarm
					// bit.
					m_chView.changeMyFrameIcon((m_liveState.get() & NvrChInfo.CH_LIVE_STATE_RECORD) !=0 , 
											   (m_liveState.get() & NvrChInfo.CH_LIVE_STATE_ALARM) !=0 );
				}
				else {
					// On failure the checkbox is reverted from the recording bit.
					m_arIcons.get(NvrResource.RECORDING).setChecked((m_liveState.intValue() & NvrChInfo.CH_LIVE_STATE_RECORD)!=0);
				}
			}
			break;
			case NvrResource.PAN_TILT_UP_LEFT:
			case NvrResource.PAN_TILT_UP:
			case NvrResource.PAN_TILT_UP_RIGHT:
			case NvrResource.PAN_TILT_LEFT:
			case NvrResource.PAN_TILT_HOME:
			case NvrResource.PAN_TILT_RIGHT:
			case NvrResource.PAN_TILT_DOWN_LEFT:
			case NvrResource.PAN_TILT_DOWN:
			case NvrResource.PAN_TILT_DOWN_RIGHT:
				// The index itself is the motion code, so these icons must stay in this order.
				m_chView.m_chPTZ.setMotion(idIcon);
				break;
			default:
				break;
			}
		}
	}

	private void setupButton(int id, int x, int y, int cx, int cy, boolean fVisible) {
		// initButton builds the Swing control. With the null layout set in init, setBounds fixes
		// its absolute position, and registering this panel routes clicks to actionPerformed.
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
		// Labels get no listener, so the alarm indicator only displays state.
		JLabel btn = m_arIcons.get(id).initStatic(false);
		btn.setBounds(x, y, cx, cy);
		add(btn);
		btn.setVisible(fVisible);
	}

	private void setupStatic(int id, int x, int y, NvrSize size, boolean fVisible) {
		setupStatic(id, x, y, size.cx, size.cy, fVisible);
	}

	/**
	 * Builds and positions every control and sets m_iWidth. Example with 24-pixel pan/tilt,
	 * 20-pixel focus and iris, 40-pixel zoom and 20-pixel alarm and recording icons: the
	 * candidates are 30*3+8=98, 26*3+8=86, 46*2+4=96 and 26+26+8=60, so m_iWidth is 98 and the
	 * panel is 114 wide.
	 */
	private void SetupUIItem() {
		boolean fPTZ;

		fPTZ = true;
		// PTZ controls are hidden for an embedded CCTV without IP cameras or embedded PTZ
		if ((m_Global.nvrSystem.property.bitDvr & NvrProperty.PROPERTY_SUPPORT_EMBEDDED_CCTV) == NvrProperty.PROPERTY_SUPPORT_EMBEDDED_CCTV
				&& (m_Global.nvrSystem.property.bitDvr & NvrProperty.PROPERTY_SUPPORT_IPCAM) == 0
				&& (m_Global.nvrSystem.property.bitDvr & NvrProperty.PROPERTY_SUPPORT_EMBEDDED_PTZ) == 0) {
			fPTZ = false;
		}
		// Every size below is read from these resource lists.
		m_arIcons = m_Global.resource.getArrayList();
		m_mapIcon = m_Global.resource.getUIHash();

		NvrSize sizePT = new NvrSize(m_arIcons.get(NvrResource.PAN_TILT_UP).getWidth() + ICON_BRODER_SIZE,
				m_arIcons.get(NvrResource.PAN_TILT_UP).getHeight() + ICON_BRODER_SIZE);
		NvrSize sizeZoom = new NvrSize(m_arIcons.get(NvrResource.ZOOM_IN).getWidth() + ICON_BRODER_SIZE,
				m_arIcons.get(NvrResource.ZOOM_IN).getHeight() + ICON_BRODER_SIZE);
		NvrSize sizeIris = new NvrSize(m_arIcons.get(NvrResource.IRIS_INC).getWidth() + ICON_BRODER_SIZE,
				m_arIcons.get(NvrResource.IRIS_INC).getHeight() + ICON_BRODER_SIZE);
		NvrSize sizeFocus = new NvrSize(m_arIcons.get(NvrResource.FOCUS_FAR).getWidth() + ICON_BRODER_SIZE,
				m_arIcons.get(NvrResource.FOCUS_FAR).getHeight() + ICON_BRODER_SIZE);
		NvrSize sizeAlarm = new NvrSize(m_arIcons.get(NvrResource.ALARM).getWidth() + ICON_BRODER_SIZE,
				m_arIcons.get(NvrResource.ALARM).getHeight() + ICON_BRODER_SIZE);
		NvrSize sizeRecording = new NvrSize(m_arIcons.get(NvrResource.RECORDING).getWidth() + ICON_BRODER_SIZE,
				m_arIcons.get(NvrResource.RECORDING).getHeight() + ICON_BRODER_SIZE);

		m_iWidth = sizePT.cx * 3 + BORDER_SPACING;
		int i = sizeFocus.cx * 3 + BORDER_SPACING;
		if (i > m_iWidth) m_iWidth = i;
		i = sizeIris.cx * 3 + BORDER_SPACING;
		if (i > m_iWidth) m_iWidth = i;
		i = sizeZoom.cx * 2 + HORIZONTAL_GROUP_SPACING;
		if (i > m_iWidth) m_iWidth = i;
		i = sizeAlarm.cx + sizeRecording.cx + BORDER_SPACING;
		if (i > m_iWidth) m_iWidth = i;

		setBounds(0, 0, m_iWidth + BORDER_SPACING * 2, m_Global.dimApplet.height);

		// The pan/tilt buttons are square and split the width: (98-8)/3 = 30 in the example,
		// placed at x = 8, 42 and 76.
		NvrSize size = new NvrSize((m_iWidth - BORDER_SPACING)/3, (m_iWidth - BORDER_SPACING)/3);

		Point pt = new Point(BORDER_SPACING, BORDER_SPACING);
		setupButton(NvrResource.PAN_TILT_UP_LEFT, pt.x, pt.y, size, fPTZ);
		setupButton(NvrResource.PAN_TILT_UP, pt.x + HORIZONTAL_GROUP_SPACING + size.cx, pt.y, size, fPTZ);
		setupButton(NvrResource.PAN_TILT_UP_RIGHT, pt.x + (HORIZONTAL_GROUP_SPACING + size.cx) * 2, pt.y, size, fPTZ);

		// Rows advance by the icon height plus its border, not by the button size.
		pt.y += VERTICAL_GROUP_SPACING + sizePT.cy;
		setupButton(NvrResource.PAN_TILT_LEFT, pt.x, pt.y, size, fPTZ);
		setupButton(NvrResource.PAN_TILT_HOME, pt.x + HORIZONTAL_GROUP_SPACING + size.cx, pt.y, size, fPTZ);
		setupButton(NvrResource.PAN_TILT_RIGHT, pt.x + (HORIZONTAL_GROUP_SPACING + size.cx) * 2, pt.y, size, fPTZ);

		pt.y += VERTICAL_GROUP_SPACING + sizePT.cy;
		setupButton(NvrResource.PAN_TILT_DOWN_LEFT, pt.x, pt.y, size, fPTZ);
		setupButton(NvrResource.PAN_TILT_DOWN, pt.x + HORIZONTAL_GROUP_SPACING + size.cx, pt.y, size, fPTZ);
		setupButton(NvrResource.PAN_TILT_DOWN_RIGHT, pt.x + (HORIZONTAL_GROUP_SPACING + size.cx) * 2, pt.y, size, fPTZ);

		pt.y += VERTICAL_SPACING + sizePT.cy;
		size.cy = sizeZoom.cy;
		// The two zoom buttons split the width: (98-4)/2 = 47 each in the example.
		size.cx = (m_iWidth - HORIZONTAL_GROUP_SPACING) / 2;
		setupButton(NvrResource.ZOOM_IN, pt.x, pt.y, size, fPTZ);
		setupButton(NvrResource.ZOOM_OUT, pt.x + HORIZONTAL_GROUP_SPACING + size.cx, pt.y, size, fPTZ);

		// Space left after three focus icons, halved: (98-78)/2 = 10, so auto, near and far start
		// at x = 8, 44 and 80. The iris row reuses this gap.
		i = (m_iWidth - sizeFocus.cx * 3) / 2;
		pt.y += sizeZoom.cy + VERTICAL_SPACING;
		setupCheckBox(NvrResource.FOCUS_AUTO, pt.x, pt.y, sizeFocus, fPTZ);
		// Near sits left of far. The iris row places decrement before increment the same way.
		setupButton(NvrResource.FOCUS_NEAR, pt.x + i + sizeFocus.cx, pt.y, sizeFocus, fPTZ);
		setupButton(NvrResource.FOCUS_FAR, pt.x + (i + sizeFocus.cx) * 2, pt.y, sizeFocus, fPTZ);

		pt.y += sizeFocus.cy + VERTICAL_SPACING;
		setupCheckBox(NvrResource.IRIS_AUTO, pt.x, pt.y, sizeIris, fPTZ);
		setupButton(NvrResource.IRIS_DEC, pt.x + i + sizeIris.cx, pt.y, sizeIris, fPTZ);
		setupButton(NvrResource.IRIS_INC, pt.x + (i + sizeIris.cx) * 2, pt.y, sizeIris, fPTZ);

		// Without PTZ the hidden rows take no room, and recording and alarm move to the top.
		if(fPTZ )
			pt.y += sizeIris.cy + VERTICAL_SPACING;
		else
			pt.y = BORDER_SPACING;

		// Right-aligns the pair: x = 8+98-26-26-8 = 46, with the alarm at 80 and ending at 106,
		// the inner right edge.
		pt.x += m_iWidth - sizeAlarm.cx - sizeRecording.cx - BORDER_SPACING;
		setupCheckBox(NvrResource.RECORDING, pt.x, pt.y, sizeRecording, true);
		setupStatic(NvrResource.ALARM, pt.x + sizeRecording.cx + BORDER_SPACING, pt.y, sizeAlarm, true);
		// Now equal to the panel width passed to setBounds above.
		m_iWidth += BORDER_SPACING * 2;
	}

	/**
	 * The alarm bit enables the alarm indicator and the recording bit checks recording. For an
	 * admin, the schedule recording bit locks the recording control.
	 */
	private void changeLiveState() {


		m_arIcons.get(NvrResource.ALARM).setEnabled((m_liveState.intValue() & NvrChInfo.CH_LIVE_STATE_ALARM)!=0);
		m_arIcons.get(NvrResource.RECORDING).setChecked((m_liveState.intValue() & NvrChInfo.CH_LIVE_STATE_RECORD)!=0);

		// For non-admins the recording control keeps whatever enabled state enableControls left it
		// in.
		if(m_Global.nvrSystem.system.UserPrivilege==NvrSystem.NVR_USER_PRIVILEGE_ADMIN){
			if((m_liveState.intValue() &  NvrChInfo.CH_LIVE_STATE_SCHEDULE_RECORD)!=0){
				m_arIcons.get(NvrResource.RECORDING).setEnabled(false);
			}else{
				m_arIcons.get(NvrResource.RECORDING).setEnabled(true);
			}
		}
	}

	public int init(NvrGlobal sysInfo) {

		m_Global = sysInfo;

		// The null layout is needed for the absolute setBounds calls in SetupUIItem.
		setLayout(null);
		SetupUIItem();
		setVisible(true);

		return m_iWidth;
	}

	@Override
	protected void paintBorder(Graphics g) {
		// Sunken rectangle sized from m_iWidth and the current height, inset by 2 so the right and
		// bottom edges stay inside the panel.
		g.draw3DRect(0, 0, m_iWidth - 2, getSize().height - 2, false);
	}
	
	/**
	 * Only a ready channel enables anything. Top and admin get camera controls, and top loses
	 * alarm and recording. Any other privilege has everything disabled except the alarm indicator,
	 * which keeps its previous state.
	 */
	void enableControls() {

		if (!(m_state.intValue() == NvrChInfo.CH_STATE_READY)) {
			disableControls(true);
			return;
		}

		if(m_Global.nvrSystem.system.UserPrivilege==NvrSystem.NVR_USER_PRIVILEGE_ADMIN 
				|| m_Global.nvrSystem.system.UserPrivilege==NvrSystem.NVR_USER_PRIVILEGE_TOP ){
			if(m_Global.nvrSystem.system.UserPrivilege==NvrSystem.NVR_USER_PRIVILEGE_TOP){
				m_arIcons.get(NvrResource.ALARM).setEnabled(false);
				m_arIcons.get(NvrResource.RECORDING).setEnabled(false);
			}else{
				if((m_liveState.intValue() &  NvrChInfo.CH_LIVE_STATE_SCHEDULE_RECORD)!=0){
					m_arIcons.get(NvrResource.RECORDING).setEnabled(false);
				}
				else {
					m_arIcons.get(NvrResource.RECORDING).setEnabled(true);
				}
			}

			if(!m_chView.m_chProperty.m_chInfo.supportPTZ()){
				// The pan/tilt grid and the zoom pair.
				for(int i = NvrResource.PAN_TILT_UP_LEFT; i <= NvrResource.ZOOM_OUT; i++){
					m_arIcons.get(i).setEnabled(false);
				}
			}
			else {
				boolean b = m_chView.m_chProperty.m_chInfo.supportPan();
				m_arIcons.get(NvrResource.PAN_TILT_LEFT).setEnabled(b);
				m_arIcons.get(NvrResource.PAN_TILT_RIGHT).setEnabled(b);
				b = m_chView.m_chProperty.m_chInfo.supportTilt();
				m_arIcons.get(NvrResource.PAN_TILT_UP).setEnabled(b);
				m_arIcons.get(NvrResource.PAN_TILT_DOWN).setEnabled(b);
				// The diagonals need both axes.
				b = m_chView.m_chProperty.m_chInfo.supportPan() &&
					m_chView.m_chProperty.m_chInfo.supportTilt();
				m_arIcons.get(NvrResource.PAN_TILT_UP_LEFT).setEnabled(b);
				m_arIcons.get(NvrResource.PAN_TILT_UP_RIGHT).setEnabled(b);
				m_arIcons.get(NvrResource.PAN_TILT_DOWN_LEFT).setEnabled(b);
				m_arIcons.get(NvrResource.PAN_TILT_DOWN_RIGHT).setEnabled(b);
				m_arIcons.get(NvrResource.PAN_TILT_HOME).setEnabled(m_chView.m_chProperty.m_chInfo.supportHome());
				b = m_chView.m_chProperty.m_chInfo.supportZoom();
				m_arIcons.get(NvrResource.ZOOM_IN).setEnabled(b);
				m_arIcons.get(NvrResource.ZOOM_OUT).setEnabled(b);
			}
			boolean fEnableAuto = m_chView.m_chProperty.m_chInfo.supportAutoFocus();
			m_arIcons.get(NvrResource.FOCUS_AUTO).setEnabled(fEnableAuto);
			boolean fEnable = m_chView.m_chProperty.m_chInfo.supportFocus();
			// Manual focus is off when focus is unsupported, or when auto focus is both supported
			// and on. With auto focus unsupported, the flag has no effect.
			fEnable = (!fEnable || (fEnableAuto && m_fAutoFocus.get())?false:true);
			m_arIcons.get(NvrResource.FOCUS_FAR).setEnabled(fEnable);
			m_arIcons.get(NvrResource.FOCUS_NEAR).setEnabled(fEnable);
			
			fEnableAuto = m_chView.m_chProperty.m_chInfo.supportAutoIris();
			m_arIcons.get(NvrResource.IRIS_AUTO).setEnabled(fEnableAuto);
			fEnable = m_chView.m_chProperty.m_chInfo.supportIris();
			fEnable = (!fEnable || (fEnableAuto && m_fAutoIris.get())?false:true);
			m_arIcons.get(NvrResource.IRIS_INC).setEnabled(fEnable);
			m_arIcons.get(NvrResource.IRIS_DEC).setEnabled(fEnable);

		} else {
			disableControls(false);
			m_arIcons.get(NvrResource.RECORDING).setEnabled(false);
		}

		// Checkbox states are resynced for an admin only. The alarm is enabled whenever any
		// live-state bit is set.
		if (m_Global.nvrSystem.system.UserPrivilege==NvrSystem.NVR_USER_PRIVILEGE_ADMIN) {
			m_arIcons.get(NvrResource.FOCUS_AUTO).setChecked(m_fAutoFocus.get());
			m_arIcons.get(NvrResource.IRIS_AUTO).setChecked(m_fAutoIris.get());

			m_arIcons.get(NvrResource.ALARM).setEnabled(m_liveState.intValue() != NvrChInfo.CH_LIVE_STATE_NORMAL);
			boolean fEnable = (((m_liveState.intValue() & NvrChInfo.CH_LIVE_STATE_RECORD) != 0) ? true : false);
			m_arIcons.get(NvrResource.RECORDING).setChecked(fEnable);
		}
	}

	/**
	 * The camera controls are always disabled. Alarm and recording are disabled only when fAll is
	 * true.
	 */
	void disableControls(boolean fAll) {

		// Relies on the NvrResource ids from PAN_TILT_UP_LEFT to IRIS_INC being the camera
		// controls.
		for (int i = NvrResource.PAN_TILT_UP_LEFT; i <= NvrResource.IRIS_INC; i++) {
			m_arIcons.get(i).setEnabled(false);
		}

		if (fAll) {
			m_arIcons.get(NvrResource.ALARM).setEnabled(false);
			m_arIcons.get(NvrResource.RECORDING).setEnabled(false);
		}
	}


	/**
	 * The queue and its thread are created on first enable and reused after that. Stale messages
	 * are cleared before the flag is set, so only new ones are handled.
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
			// The flag drops first, so a message handled after this point is ignored and its
			// handler returns MSG_Q_RET_STOP.
			m_fEnabled.set(false);
			if (m_msgQ != null) {
				m_msgThread.suspend();
				m_msgQ.clearAllMessage();
			}

			// The panel is reset to detached, so after the next enable every control stays off
			// until a state message arrives.
			m_state.set(NvrChInfo.CH_STATE_DETACH);
			m_liveState.set(NvrChInfo.CH_LIVE_STATE_NORMAL);
			m_chView = null;
		}

		// Both branches leave every control disabled. enableControls restores them on the next
		// state or activation message.
		disableControls(true);
	}


}

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyVetoException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Icon;
import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.plaf.basic.BasicInternalFrameUI;

/**
 * This is a derived class from JInternalFrame called NvrChView. This class displays a channel information
 * and contains a NvrImageView to display connected camera image.
 * This class 
 *		1. manages and posts channel events to a message thread with a
 *		   MessageQueue.
 *		2. has a NvrImageView window to display camera image.
 */

public class NvrChView extends JInternalFrame {
	private static final int				MAX_MESSAGE				= 20;
	public int								m_iChannel;				// this channel index
	public NvrChProperty					m_chProperty;			// this class contains channel properties
	public NvrPTZ							m_chPTZ;				// used to encapsulate PTZ
	public boolean							m_fActivated			= false;// this view is activated or not.
	private NvrImageView					m_view;					// this object is used to display image.
	private NvrMutex						m_muxStop				= new NvrMutex();		// used to sychronize timerTask stops.
	private NvrGlobal						m_Global;
	private String							m_strChName;			// channel name.
	private NvrIconForUI					m_objUI;				// object used to get Icon bitmap.
	private AtomicBoolean					m_fRecord				= new AtomicBoolean(true);	// record status, true: enabled. false: disabled.
	private AtomicBoolean					m_fAlarm				= new AtomicBoolean(true);	// alarm status, true: enabled. false: disabled.
	private NvrMessageQueue					m_msgQ					= null;					// message queue used to control timerTask thread.
	private NvrThreadMessageQueue			m_msgThread				= null;
	private String							m_strDesc;
	private StatePollingTask				m_taskPolling			= null;					// polling task timer, TIMER_FOR_ATTACH or TIMER_FOR_NO_ATTACH.
	private LiveStatePollingTask			m_taskLiveStatePolling	= null;					// polling task timer, used to get current liveview state.
	private Icon							m_iconFrame				= null;
	private AtomicBoolean					m_fStarted				= new AtomicBoolean(false);
	private NvrLiveviewPanel				m_Panel					= null;

	private static final int				TIMER_FOR_ATTACH		= 60 * 1000;			// 60s
	private static final int				TIMER_FOR_NO_ATTACH		= 5 * 60 * 1000;		// 5min
	private Rectangle m_rtMe;

	class InternalFrameListenerForActivated extends InternalFrameAdapter {
		public void internalFrameActivated(InternalFrameEvent e) {
			m_fActivated = true;
			if (m_fStarted.get()) {
				postFirstActivateMessage(true);
				// Image-ready notices are requested only while the channel is ready. Deactivation
				// always cancels them.
				if (m_chProperty.m_chInfo.state.intValue() == NvrChInfo.CH_STATE_READY) {
					m_view.requestImageReadyNotify(true);
				}
			}
		}

		public void internalFrameDeactivated(InternalFrameEvent e) {
			m_fActivated = false;
			m_view.requestImageReadyNotify(false);
		}
	};

	/*-------------------------------------------------------------
	 * class name       : StatePollingTask
	 * description      : this class checks camera connection state, and
	 *		              starts NvrImageView when it is connected, otherwise,
	 *		              informs the panel when the state has changed.
	 *------------------------------------------------------------*/
	class StatePollingTask extends NvrTimerTask {
		/**
		 * Returns TT_RET_CONTINUE only on the path that keeps m_taskPolling set. Every path that
		 * drops the reference returns TT_RET_CANCEL.
		 */
		public int timerHandler() {
			// Holding m_muxStop keeps a tick from overlapping start(false), so no tick can start
			// image tasks after stop has removed them. If lock() fails, nothing runs and
			// TT_RET_CANCEL is returned.
			if (m_muxStop.lock()) {
				if (m_fStarted.get()) {
					int oldState = m_chProperty.m_chInfo.state.intValue();
					int state = getChannelBasicInfo(false, 0);
					// if state is changed, inform the panel.
					if (oldState != state && m_fActivated) {
						m_Panel.postPanelMessage(NvrLiveviewPanel.NvrPanelMessage.PANEL_NOTIFY_STATE_CHANGED, state, NvrChView.this);
					}
					if (state == NvrChInfo.CH_STATE_READY) {
						// Once the channel is ready, image tasks start and this polling task's
						// reference is cleared. False means the panel is not sent the activation
						// message again.
						startImageTasks(false);
					} else {
						// Unlock before the early return, or a later start(false) could not take
						// the lock.
						m_muxStop.unlock();
						return TT_RET_CONTINUE;
					}
				}
				m_taskPolling = null;
				m_muxStop.unlock();
			}
			return TT_RET_CANCEL;
		}
	}

	/**
	 * Compares only the bits set in iMask. For iValue 0x5, mask 0x4 and liveState 0x6, both give
	 * 0x4, so it returns true.
	 */
	private boolean liveStateEqual(int iValue, int iMask) {
		if ((iValue & iMask) == (m_chProperty.m_chInfo.liveState.intValue() & iMask)) {
			return true;
		}

		return false;
	}

	class LiveStatePollingTask extends NvrTimerTask {
		public int timerHandler() {
			if (m_muxStop.lock()) {
				if (m_fStarted.get()) {
					if (m_chProperty.getLiveState()) {
						if (m_chProperty.m_newLiveState.intValue() != m_chProperty.m_chInfo.liveState.intValue()) {
							// Copying the new value into liveState means each distinct value is
							// posted only once.
							m_chProperty.m_chInfo.liveState.set(m_chProperty.m_newLiveState.intValue());
							postFrameMessage(NvrFrameMessage.CH_NOTIFY_LIVE_STATE_CHANGED, m_chProperty.m_newLiveState.intValue());
						}
					}

					// Every tick clears the image while the channel is not ready.
					if (m_chProperty.m_chInfo.state.intValue() != NvrChInfo.CH_STATE_READY) {
						m_view.clearImage();
					}

					m_muxStop.unlock();
					return TT_RET_CONTINUE;
				} else {
					m_taskLiveStatePolling = null;
					m_muxStop.unlock();
				}
			}
			return TT_RET_CANCEL;
		}
	}

	class NvrFrameMessage extends NvrMessage {
		public static final int	CH_NOTIFY_LIVE_STATE_CHANGED	= 1;
		public static final int	CH_NOTIFY_REPOLLING	= 2;
		public static final int	CH_NOTIFY_IMAGE_READY = 3;

		NvrFrameMessage(int id, int iVar) {
			super(id, iVar);
		}

		public int messageHandler() {
			switch (idMsg) {
			case CH_NOTIFY_LIVE_STATE_CHANGED:
				changeMyFrameIcon(m_chProperty.getRecordState(), m_chProperty.getAlarmState());
				m_Panel.postPanelMessage(NvrLiveviewPanel.NvrPanelMessage.PANEL_NOTIFY_LIVE_STATE_CHANGED, iVar, NvrChView.this);
				break;

			case CH_NOTIFY_REPOLLING:
			{
				int oldState = m_chProperty.m_chInfo.state.intValue();
				// iVar is passed on as iForce. The image is kept only when the channel is ready and
				// the poll was not forced.
				int state = getChannelBasicInfo(true, iVar);
				if (m_fActivated) {
					if (state != oldState) {
						m_Panel.postPanelMessage(NvrLiveviewPanel.NvrPanelMessage.PANEL_NOTIFY_STATE_CHANGED, state, NvrChView.this);
					}
				}
				if (state != NvrChInfo.CH_STATE_READY || iVar == 1) {
					m_view.clearImage();
					m_view.repaint();
				}
			}
				break;

			case CH_NOTIFY_IMAGE_READY:
				if (m_fActivated) {
					m_Panel.postPanelMessage(NvrLiveviewPanel.NvrPanelMessage.PANEL_NOTIFY_IMAGE_READY, 0, NvrChView.this);
				}
				break;
			}

			return NvrThreadMessageQueue.MSG_Q_RET_CONTINUE;
		}
	}

	/**
	 * m_msgQ exists only after the first start(true), so call this only after that.
	 */
	public void postFrameMessage(int id, int iVar) {
		m_msgQ.postMessage(new NvrFrameMessage(id, iVar));
	}

	class FrameComponentListener implements ComponentListener {
		@Override
		public void componentHidden(ComponentEvent e) {
			System.out.println("componentHidden");
		}

		@Override
		public void componentMoved(ComponentEvent e) {
		}

		@Override
		public void componentResized(ComponentEvent e) {
			// Widening a licensed channel past the max view snaps it to m_rtMaxView and marks it
			// maximized. Shrinking it clears that mark only if it was this channel. At exactly the
			// max width neither branch runs, so the resize from setBounds does not loop.
			if (m_iChannel < m_Global.nvrSystem.property.iNumberOfLicenses) {
				if (NvrChView.this.getSize().width > m_Global.m_rtMaxView.width) {
					NvrChView.this
							.setBounds(m_Global.m_rtMaxView.x, m_Global.m_rtMaxView.y, m_Global.m_rtMaxView.width, m_Global.m_rtMaxView.height);
					m_Global.iMaxViewChannel.set(m_iChannel);
				} else if (m_Global.iMaxViewChannel.get() == m_iChannel && NvrChView.this.getSize().width < m_Global.m_rtMaxView.width) {
					m_Global.iMaxViewChannel.set(-1);
				}
			} else {
				// Channels at or above the license count are always reset to their init rectangle.
				NvrChView.this.setBounds(m_rtMe.x, m_rtMe.y, m_rtMe.width, m_rtMe.height);
			}
		}

		@Override
		public void componentShown(ComponentEvent e) {
		}
	};

	/**
	 * Constructor. This call only constructs JInternalFrame, but doesn't do
	 * anything else.
	 * 
	 * @param strName
	 *            the channel name.
	 * @param panel
	 *            the panel that receives this view's notifications.
	 * @see #init(NvrGlobal, int, Rectangle) it needs to call this method to finish initialization.
	 */
	NvrChView(String strName, NvrLiveviewPanel panel) {
		// Arguments are title, resizable false, closable false, maximizable true, iconifiable
		// false.
		super(strName, false, false, true, false);
		m_strChName = strName;
		m_Panel = panel;
		addComponentListener(new FrameComponentListener());
	}

	/**
	 * Does nothing unless this frame is activated. The live state is sent only while the channel
	 * is ready.
	 */
	void postFirstActivateMessage(boolean fPostActivated) {
		if (m_fActivated) {
			if (fPostActivated) {
				m_Panel.postPanelMessage(NvrLiveviewPanel.NvrPanelMessage.PANEL_NOTIFY_ACTIVATION_CHANGED, m_chProperty.m_chInfo.state.intValue(), NvrChView.this);
			}
			if (m_chProperty.m_chInfo.state.intValue() == NvrChInfo.CH_STATE_READY) {
				m_Panel.postPanelMessage(NvrLiveviewPanel.NvrPanelMessage.PANEL_NOTIFY_LIVE_STATE_CHANGED, m_chProperty.m_newLiveState.intValue(), NvrChView.this);
			}
		}
	}
	/**
	 * A veto is ignored. The return value reports the selection that actually took effect.
	 */
	boolean setFocus(boolean fFocus) {
		try {
			this.setSelected(fFocus);
		}
		catch (PropertyVetoException e) {
		}
		return this.isSelected();
	}

	void setMyFrameIcon() {
		synchronized (this) {
			if (m_iconFrame != null) {
				setFrameIcon(m_iconFrame);
			}
		}
	}

	synchronized void changeMyFrameIcon(boolean fRecord, boolean fAlarm) {
		// m_fRecord and m_fAlarm start true, so the (false, false) call in init always sets the
		// first icon.
		if (fRecord != m_fRecord.get() || fAlarm != m_fAlarm.get()) {
			m_fRecord.set(fRecord);
			m_fAlarm.set(fAlarm);
			if (m_fRecord.get() && m_fAlarm.get()) {
				m_iconFrame = m_objUI.getIcon(NvrIconForUI.IMAGE_SYSTEM_RECORD_ALARM);
			} else if (!m_fRecord.get() && !m_fAlarm.get()) {
				m_iconFrame = m_objUI.getIcon(NvrIconForUI.IMAGE_SYSTEM_ONLY);
			} else if (m_fRecord.get()) {
				m_iconFrame = m_objUI.getIcon(NvrIconForUI.IMAGE_SYSTEM_RECORD);
			} else {
				m_iconFrame = m_objUI.getIcon(NvrIconForUI.IMAGE_SYSTEM_ALARM);
			}
			setMyFrameIcon();
		}
	}

	void changeChannelInfo() {
		if (m_chProperty.m_chInfo.state.intValue() == NvrChInfo.CH_STATE_READYNOLIVEVIEW) {
			String str = String.format("%s %s", m_chProperty.m_chInfo.strName, NvrMultilingual.getText(NvrMultilingual.KEY_NO_LIVEVIEW));
			setTitle(str);
		} else {
			setTitle(m_chProperty.m_chInfo.strName);
		}
		changeMyFrameIcon(m_chProperty.getRecordState(), m_chProperty.getAlarmState());
	}

	/**
	 * Removes every mouse-motion listener from the title pane so the frame cannot be dragged. The
	 * cast requires a BasicInternalFrameUI-based look and feel.
	 */
	void disableMoveable() {
		BasicInternalFrameUI ui = (BasicInternalFrameUI) getUI();
		Component north = ui.getNorthPane();
		MouseMotionListener[] actions;
		
		if (null != north) {
		 actions = north.getListeners(MouseMotionListener.class); 
      	   for (int i = 0; i < actions.length; i++) 
      	   {
      		   north.removeMouseMotionListener(actions[i]); 
      	   }
      	   return;
		}
	}

	/**
	 * This function initiate this class. Please call this function after
	 * declaring this class.
	 * 
	 * @param sysInfo
	 *            this structure contains some variables owned by main window.
	 * @param iChannelNumber
	 *            the channel's index to construct this instance.
	 * @param rt
	 *            the rect of this window.
	 * @return true when successful, otherwise, false.
	 */
	boolean init(NvrGlobal sysInfo, int iChannelNumber, Rectangle rt) {
		m_Global = sysInfo;
		m_iChannel = iChannelNumber;
		// m_objUI must be set before changeMyFrameIcon below, which reads icons from it.
		m_objUI = sysInfo.resource.getUIObject(iChannelNumber + NvrResource.SYSTEM_ICON_CH1);
		m_strDesc = "ChView: Channel " + m_iChannel;
		boolean fRet = false;

		changeMyFrameIcon(false, false);
		setBackground(sysInfo.colorBkgnd);

		m_rtMe = rt;
		setBounds(rt.x, rt.y, rt.width, rt.height);
		disableMoveable();

		InternalFrameListener internalFrameListener = new InternalFrameListenerForActivated();
		addInternalFrameListener(internalFrameListener);
		// build image object.
		m_view = new NvrImageView(sysInfo, this);
		fRet = m_view.init();
		if (fRet) {
			m_chProperty = new NvrChProperty();
			if (m_chProperty != null) {
				// Each init counts as successful only if it returns 200. The frame is added and
				// shown only when the view, property and PTZ all succeed.
				fRet = (m_chProperty.init(sysInfo, iChannelNumber, m_strChName) == NvrRetCode.HTTP_RET_CODE_OK);
				if (fRet) {
					m_chPTZ = new NvrPTZ();
					fRet = (m_chPTZ.init(sysInfo, iChannelNumber) == NvrRetCode.HTTP_RET_CODE_OK);
					if (fRet) {
						add(m_view);
						setVisible(true);
					}
				}
			}
		}

		return fRet;
	}

	/**
	 * Refreshes the channel info and, if asked, starts a polling task for a licensed channel. A
	 * new task is started unless the channel is ready, and iForce 1 starts one even then.
	 */
	int getChannelBasicInfo(boolean fStartTimer, int iForce) {
		if (m_chProperty.getChannelProperty() == NvrRetCode.HTTP_RET_CODE_OK) {
			changeChannelInfo();
		}

		if (fStartTimer) {
			// start a timer to poll this channel info.
			if (m_iChannel < m_Global.nvrSystem.property.iNumberOfLicenses) {
				System.out.println("iForce = " + iForce);
				if (m_chProperty.m_chInfo.state.intValue() != NvrChInfo.CH_STATE_READY || iForce == 1) {
					if (m_taskPolling != null) {
						m_Global.timer.removeTask(m_taskPolling);
					}
					m_taskPolling = new StatePollingTask();
					int iDelay, iPeriod;
					// An unforced detached channel polls every 5 min after a 5 min delay. Otherwise
					// the first poll is staggered by channel: channel 3 waits (3+1)*50 = 200 ms and
					// then polls every 60 s.
					if (m_chProperty.m_chInfo.state.intValue() == NvrChInfo.CH_STATE_DETACH
							&& iForce != 1) {
						iDelay = iPeriod = TIMER_FOR_NO_ATTACH;
					} else {
						iDelay = (m_iChannel + 1) * 50;
						iPeriod = TIMER_FOR_ATTACH;
					}
					m_Global.timer.addTask(m_taskPolling, iDelay, iPeriod, true);
					System.out.println("StatePollingTask() started, timer = " + iPeriod / 1000);
				}
			}
		}

		return m_chProperty.m_chInfo.state.intValue();
	}

	void startImageTasks(boolean fPostActivated) {
		postFirstActivateMessage(fPostActivated);

		m_view.start();

		// start a task to poll this channel's live state, unless the one started before a re-poll
		// still runs.
		if (m_taskLiveStatePolling == null) {
			m_taskLiveStatePolling = new LiveStatePollingTask();
			// The first live-state poll runs after 5 s, then every 5 s.
			m_Global.timer.addTask(m_taskLiveStatePolling, 5000, 5000, true);
		}
	}

	/**
	 * This function start or stop this window only.
	 * 
	 * @param fStart
	 *            if it is true, start this window, otherwise,stop this window.
	 */
	void start(boolean fStart) {
		// m_fStarted is set first because getChannelBasicInfo and startImageTasks below start
		// tasks that check it.
		m_fStarted.set(fStart);
		if (fStart) {
			// starts this timerTask.
			if (m_msgQ == null) {
				// The queue and its thread are created once and reused. Each start resumes the
				// thread, and each stop suspends it and drops pending messages.
				m_msgQ = new NvrMessageQueue(MAX_MESSAGE);
				m_msgThread = new NvrThreadMessageQueue(m_strDesc, m_msgQ, false);
			}
			m_msgThread.resume();

			if (getChannelBasicInfo(true, 0) == NvrChInfo.CH_STATE_READY) {
				startImageTasks(true);
			} else {
				postFirstActivateMessage(true);
			}
		} else {
			if (m_muxStop.lock()) {
				// If lock() fails, only the set at the top of start has cleared m_fStarted. The
				// polling tasks then drop themselves on their next tick.
				m_fStarted.set(false);

				m_view.stop();
				if (m_taskLiveStatePolling != null) {
					m_Global.timer.removeTask(m_taskLiveStatePolling);
					m_taskLiveStatePolling = null;
				}
				if (m_taskPolling != null) {
					m_Global.timer.removeTask(m_taskPolling);
					m_taskPolling = null;
				}

				if (m_msgQ != null) {
					m_msgThread.suspend();
					m_msgQ.clearAllMessage();
				}
				m_muxStop.unlock();
			}
		}
	}

	int getChannelState() {
		return m_chProperty.m_chInfo.state.intValue();
	}

	/**
	 * This function stops the image view of this window.
	 */
	void stop() {
		m_view.stop();
	}
}

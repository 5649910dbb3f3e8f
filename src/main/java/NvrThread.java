import java.util.concurrent.atomic.AtomicBoolean;

/**
 * With fRun false the thread starts suspended, and realTask() first runs only after nvrResume().
 */
public abstract class NvrThread implements Runnable {
	
	/* Public: */
	/* realTask() parameter */
	public static final int KS_PARAM_NORMAL		= (0);
	public static final int KS_PARAM_INTERRUPT	= (1);
	
	/* realTask() return: */
	public static final int KS_RET_CONTINUE = (0);
	public static final int KS_RET_STOP		= (1);
	public static final int KS_RET_SUSPEND	= (2);
	
	/* Private: */
	private AtomicBoolean m_fSuspend;
	private String m_strName;
	private Thread m_thread;
	private AtomicBoolean m_fRun;
	
	/* Task */
	public abstract int realTask(int iParam);
	
	/* Constructor */
	NvrThread() {
		this("", false);
	}
	
	NvrThread(String name) {
		this(name, false);
	}
	
	NvrThread(String name, boolean fRun) {
		m_strName = name;
		m_fSuspend = new AtomicBoolean(!fRun);
		m_fRun = new AtomicBoolean(true);
		m_thread = new Thread(this, m_strName);
		m_thread.setDaemon(true);
	}
	
	/* thread loop */
	public void run() {
		while(m_fRun.get()) {
			int iParam = KS_PARAM_NORMAL;
			// The suspend flag is checked once per pass, under the lock nvrResume() takes, so a
			// resume cannot come between the check and wait(). After wait() returns, realTask()
			// runs once, with KS_PARAM_INTERRUPT if the wait was interrupted.
			synchronized(this) {
				if(m_fSuspend.get()) {
					try {
						wait();
					} catch (InterruptedException e) {
						iParam = KS_PARAM_INTERRUPT;
					}
				}
			}
			int iRet = realTask(iParam); 
			if (iRet == KS_RET_STOP) {
				break;
			} else if (iRet == KS_RET_SUSPEND) {
				// The thread waits at the top of the next pass.
				m_fSuspend.set(true);
			} else {
				; /* do nothing for ket_continue */
			}
		}
	}
	
	/* Oprators */
	public void start(boolean fStart) {
		if(fStart) {
			m_thread.start();
		} else {
			// Stops the loop only at its next check, after the current realTask() returns.
			m_fRun.set(false);
		}
	}
	/**
	 * Must hold the monitor for notify(), so this method stays synchronized.
	 */
	public synchronized void nvrResume() {
		m_fSuspend.set(false);
		notify();
	}
	public void nvrSuspend() {
		m_fSuspend.set(true);
	}
	
	/* Debug */
	public String toString() {
		return m_strName + "(Suspend = " + m_fSuspend.get() + ")";
	}
}

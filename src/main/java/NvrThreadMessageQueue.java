/**
 * Runs a daemon thread, started by the constructor, that takes messages from an NvrMessageQueue
 * and calls each one's messageHandler(). It stops when a handler returns MSG_Q_RET_STOP or a wait
 * throws. suspend() sets the flag and interrupts the queue so the thread parks in wait() until
 * resume(). stop() resumes a suspended thread first, then interrupts the queue with true.
 */
class NvrThreadMessageQueue implements Runnable {

	public static final int MSG_Q_RET_CONTINUE	= (0);
	public static final int MSG_Q_RET_STOP		= (1);
	
	private NvrMessageQueue m_Queue;
	private String m_strName;
	private boolean m_fSuspend;
	private Thread m_thread;
	
	NvrThreadMessageQueue(String name, NvrMessageQueue q, boolean fSuspend) {
		m_Queue = q;
		m_strName = name;
		// true makes the thread wait before taking its first message.
		m_fSuspend = fSuspend;
		m_thread = new Thread(this, m_strName);
		m_thread.setDaemon(true);
		m_thread.start();
	}

	@Override
	public void run() {
		
		NvrMessage obj;
		
		while(true) {
			synchronized(this) {
				try {
					if(m_fSuspend) {
						wait();
					}
				} catch(Exception e) {
					System.out.print("Captured Exception - ");
					e.printStackTrace();
					break;
				}
			}
			obj = m_Queue.getMessage();
			// A null message is skipped, and the loop goes back to the suspend check.
			if(null == obj) {
				System.out.println("get null object");
				continue;
			}
			int iRet = obj.messageHandler();
			if(iRet == MSG_Q_RET_STOP) {
				break;
			}
		}
		System.out.println("thread done");
	}
	
	public void suspend() {
		m_fSuspend = true;
		m_Queue.interrupt(false);
	}
	
	public synchronized void resume() {
		m_fSuspend = false;
		notify();
	}
	
	public void stop() {
		if(m_fSuspend) resume();
		m_Queue.interrupt(true);
	}
	
	public boolean isAlive() {
		return m_thread.isAlive();
	}
}

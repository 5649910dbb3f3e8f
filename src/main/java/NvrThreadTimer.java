import java.util.Timer;

class NvrThreadTimer {
	
	/* Private: */
	Timer m_timer;
	
	/* Public: */
	public static final int TIMER_ONE_SHOOT = (0);
	
	NvrThreadTimer() {
		// Daemon timer, so pending tasks never keep the JVM alive.
		m_timer = new Timer(true);
	}
	
	public void destroy() {
		m_timer.cancel();
	}
	
	public boolean addTask(NvrTimerTask task, int iDelayBeforeRun, int iPeriod, boolean fRelative) {
		m_timer.purge();
		try {
			if(iPeriod == TIMER_ONE_SHOOT) {
				m_timer.schedule(task, iDelayBeforeRun);
			} else if(fRelative) {
				// true gives fixed-delay runs and false gives fixed-rate runs. A negative delay, a
				// negative period, or a reused task makes this return false.
				m_timer.schedule(task, iDelayBeforeRun, iPeriod);
			} else {
				m_timer.scheduleAtFixedRate(task, iDelayBeforeRun, iPeriod);
			}
		} catch (IllegalArgumentException | IllegalStateException e) {
			return false;
		} 
		return true;
	}
	
	public boolean removeTask(NvrTimerTask task) {
		boolean fRet = task.cancel();
		m_timer.purge();
		return fRet;
	}
}

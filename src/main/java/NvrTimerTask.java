import java.util.TimerTask;

abstract class NvrTimerTask extends TimerTask {
	
	/* Public */
	/* Callback return */
	public static final int TT_RET_CONTINUE	= (0);
	public static final int TT_RET_CANCEL	= (1);
	
	/* Task */
	public abstract int timerHandler();
	
	/* called by the timer after task scheduled */
	public void run() {
		if (timerHandler() == TT_RET_CANCEL) {
			// The current run finishes, and no later runs happen.
			cancel();
		}
	}
}

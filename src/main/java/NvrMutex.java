/*
 * Lock built on a fair semaphore holding one permit; passing true creates it already held, so the
 * first lock call blocks until someone unlocks.
 */
import java.util.concurrent.Semaphore;

class NvrMutex {
	private Semaphore 	m_sema;

	NvrMutex() {
		this(false);
	}
	
	NvrMutex(boolean fLock) {
		m_sema = new Semaphore(fLock ? 0 : 1, true);
	}
	
	public boolean lock() {
		try {
			m_sema.acquire();
			return true;
		} catch (InterruptedException e) {
			return false;
		}
	}
	
	public boolean tryLock() {
		synchronized (m_sema) {
			boolean fRet = m_sema.tryAcquire();
			return fRet;
		}
	}

	public void unlock() {
		// Releases only when no permit is free, so repeated unlock calls never raise the count
		// above one.
		if (m_sema.availablePermits() <= 0)
			m_sema.release();
	}
}

/*
 * Wraps a fixed-size ArrayBlockingQueue of NvrMessage objects with non-blocking, blocking and
 * timed ways to add and take messages. Failures come back as false or null instead of exceptions.
 * interrupt injects an NvrInnerMessage, optionally after discarding what is waiting.
 */
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

public class NvrMessageQueue {
	
	private static final int DEFAULT_MAX_MESSAGE = 100;
	
	private ArrayBlockingQueue<NvrMessage> m_sq;
	private int m_iMaxMessage;
	
	NvrMessageQueue()
	{
		this(DEFAULT_MAX_MESSAGE);
	}
	
	NvrMessageQueue(int iSize)
	{
		m_iMaxMessage = iSize;
		// Capacity is fixed here. Fairness true serves blocked threads in arrival order.
		m_sq = new ArrayBlockingQueue<NvrMessage>(iSize, true);
	}
		
	public boolean postMessage(NvrMessage obj)
	{
		// Returns false at once when the queue is full, and the message is not queued.
		return m_sq.offer(obj);
	}
	
	public boolean sendMessage(NvrMessage obj)
	{
		// Blocks until there is space. An interrupt returns false with the message not queued.
		try {
			m_sq.put(obj);
			return true;
		} catch (InterruptedException e) {
			return false;
		}
	}
	
	public boolean sendMessage(NvrMessage obj, int iMillisecond)
	{
		try {
			return m_sq.offer(obj, iMillisecond, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			return false;
		}
	}
	
	public NvrMessage getMessage()
	{
		// Blocks until a message arrives. An interrupt yields null, so callers must check for it.
		try {
			return m_sq.take();
		} catch (Exception e) {
			return null;
		}
	}
	
	public NvrMessage getMessage(int iMillisecond)
	{
		try {
			return m_sq.poll(iMillisecond, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			return null;
		}		
	}
	
	public NvrMessage peekMessage()
	{
		return m_sq.peek();
	}
	
	public void clearAllMessage()
	{
		m_sq.clear();
	}
	
	public boolean removeMessage(NvrMessage obj)
	{
		return m_sq.remove(obj);
	}
	
	public int getQueueCapacity()
	{
		return m_iMaxMessage;
	}
	
	public int getNumberOfMessage()
	{
		return m_sq.size();
	}
	
	public void interrupt(boolean fStop)
	{
		// With fStop, waiting messages are discarded first so the inner message comes next.
		// Otherwise it waits behind them and is not queued if the queue is full.
		if (fStop)
			m_sq.clear();
		postMessage(new NvrInnerMessage(fStop));
	}

}

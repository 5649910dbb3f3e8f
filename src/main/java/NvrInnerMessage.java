/**
 * Builds a queue message with a reserved id and a reason of interrupt or stop; its handler returns
 * the queue's stop result when idMsg equals the stop reason, and continue otherwise.
 */
final class NvrInnerMessage extends NvrMessage {
	// ==========================================================================
	// Constants
	// ==========================================================================
	private static final int ID_RESERVED_FOR_INTERRUPT = -1;
	private static final int ID_VAR_REASON_INTERRUPT = 0;
	private static final int ID_VAR_REASON_STOP = 1;

	// ==========================================================================
	// Construct
	// ==========================================================================
	NvrInnerMessage(boolean fStop) {
		super(ID_RESERVED_FOR_INTERRUPT, fStop == false ? ID_VAR_REASON_INTERRUPT
				: ID_VAR_REASON_STOP);
	}

	@Override
	public int messageHandler() {
		return idMsg == ID_VAR_REASON_STOP ? NvrThreadMessageQueue.MSG_Q_RET_STOP
				: NvrThreadMessageQueue.MSG_Q_RET_CONTINUE;
	}

}

/**
 * Queued message with an id, an int argument and a subclass-defined handler.
 */
abstract class NvrMessage {
	
	int idMsg;
	int iVar;
	
	NvrMessage(int id, int var){ idMsg = id; iVar = var; }
	public abstract int messageHandler();
	public void brokenQueueNotify() { System.out.println("Borken Queue Found!");}

}

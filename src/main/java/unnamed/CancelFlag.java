/*
 * Holds a cancelled bit that any thread can set once and read, with every access guarded by a
 * private lock object.
 */
package unnamed;

/**
 * Cancel flag for manual thread interruption.
 */
public final class CancelFlag
{
	
	private Object lock = new Object();
	private boolean cancelled = false;
	
	public final void cancel()
	{
		synchronized(lock) {
			this.cancelled = true;
		}
	}
	
	public final boolean isCancelled()
	{
		synchronized(lock) {
			return this.cancelled;
		}
	}
	
	public CancelFlag(boolean flag)
	{ }
	
}

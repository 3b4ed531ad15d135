package unnamed;

/**
 * Common interface for Midlets which want to show progress.
 */
public interface ProgressView {

	/**
	 * Indicate activity.
	 */
	public void tick();

	/**
	 * Set banner title.
	 * 
	 * @param v
	 *            title text
	 */
	public void setTitle(String v);

	/**
	 * See whether STOP button was pressed.
	 * 
	 */
	public boolean isStopped();
}

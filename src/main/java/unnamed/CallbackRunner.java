/*
 * Wraps an AboutScreen owner, a name and an index into a Runnable that passes all three to
 * AboutScreen.runCallback when run.
 */
package unnamed;

final class CallbackRunner implements Runnable {

    private final String name;
    private final int index;
    private final AboutScreen owner;

    CallbackRunner(AboutScreen owner, String name, int index) {
        this.owner = owner;
        this.name = name;
        this.index = index;
    }

    public final void run() {
        AboutScreen.runCallback(owner, name, index);
    }
}

/*
 * Receives numbered commands with a Hashtable of arguments, plus a separate finish call.
 */
package unnamed;

import java.util.Hashtable;

public interface Listener {

	public abstract void handle(int command, Hashtable args);

	public abstract void finish();
}

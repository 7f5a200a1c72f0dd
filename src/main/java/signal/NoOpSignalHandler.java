/*
 * Signal handler whose handle method has an empty body; installing the shared INSTANCE for a
 * signal makes that signal do nothing in the process.
 */
package signal;

import sun.misc.Signal;
import sun.misc.SignalHandler;

@SuppressWarnings("restriction")
public final class NoOpSignalHandler implements SignalHandler {

	public NoOpSignalHandler() {

	}

	public static final NoOpSignalHandler INSTANCE = new NoOpSignalHandler();

	// Ignores the signal.
	@Override
	public void handle(final Signal signal) {
	}
}

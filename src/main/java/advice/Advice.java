package advice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The server's reconnect advice. It starts, and is cleared back, to polling again at once, so a
 * session without advice keeps polling.
 */
public class Advice {
    public final Map<String, String> map = new ConcurrentHashMap<String, String>();

    public Advice() {
        clear();
    }

    public void clear() {
        map.clear();
        map.put("reconnect", "retry");
        map.put("interval", "0");
    }
}

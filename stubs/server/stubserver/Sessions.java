// Server stand-in for tests and local runs: the open session of each user.
package stubserver;

import java.util.HashMap;
import java.util.Map;

/** The registry of logged-in connections by user id, through which modules push to other users. */
final class Sessions {

    private final Map<Integer, Session> byUser = new HashMap<>();

    /** Binds a user to a connection; returns the other connection the user had open, or null. */
    synchronized Session bind(int uid, Session session) {
        Session old = byUser.put(uid, session);
        return old == session ? null : old;
    }

    /** Forgets the user's session if it is this one. */
    synchronized void unbind(int uid, Session session) {
        byUser.remove(uid, session);
    }

    synchronized Session get(int uid) {
        return byUser.get(uid);
    }

    /** Pushes to the user's open session; false when the user is offline. */
    boolean push(int uid, int module, int command, String body) {
        Session session = get(uid);
        if (session == null) {
            return false;
        }
        session.push(module, command, body);
        return true;
    }
}

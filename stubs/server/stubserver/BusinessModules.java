// Server stand-in for tests and local runs: the business modules and what they keep for offline users.
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers IM (97), group (98), friend (99), push (100) and department (33), and holds what
 * they push to users who are offline: it goes out on that user's next request to one of these
 * modules (the client asks friends and departments right after login), a chat message under the
 * command the client files as an offline one.
 */
final class BusinessModules {

    final Store store;
    final Sessions sessions;
    /** Pushes waiting for their user: {module, command, body}. */
    private final Map<Integer, List<Object[]>> mailbox = new HashMap<>();
    /** Phones bound by 99/17, shown instead of the registered one. */
    private final Map<Integer, String> boundPhones = new HashMap<>();

    private BusinessModules(Store store, Sessions sessions) {
        this.store = store;
        this.sessions = sessions;
    }

    static void register(Map<Integer, Module> modules, Store store, Sessions sessions) {
        BusinessModules hub = new BusinessModules(store, sessions);
        PushModule push = new PushModule(hub);
        GroupModule group = new GroupModule(hub);
        modules.put(ImModule.MID, new ImModule(hub, group));
        modules.put(GroupModule.MID, group);
        modules.put(FriendModule.MID, new FriendModule(hub, push));
        modules.put(PushModule.MID, push);
        modules.put(DepartmentModule.MID, new DepartmentModule(hub));
        modules.put(OrganizeModule.MID, new OrganizeModule(hub));
        modules.put(SchoolModule.MID, new SchoolModule(hub));
        modules.put(CircleModule.MID, new CircleModule(hub));
    }

    /** Pushes to the user's open session, or keeps the push under offlineCommand for later. */
    void push(int uid, int module, int command, int offlineCommand, String body) {
        if (sessions.push(uid, module, command, body)) {
            return;
        }
        synchronized (mailbox) {
            mailbox.computeIfAbsent(uid, k -> new ArrayList<>()).add(new Object[]{module, offlineCommand, body});
        }
    }

    void push(int uid, int module, int command, String body) {
        push(uid, module, command, command, body);
    }

    /** Sends what waits for the session's user; every business module calls this first. */
    void flush(Session session) {
        List<Object[]> waiting;
        synchronized (mailbox) {
            waiting = mailbox.remove(session.uid());
        }
        if (waiting != null) {
            for (Object[] p : waiting) {
                session.push((Integer) p[0], (Integer) p[1], (String) p[2]);
            }
        }
    }

    /** Every registered user; ids are given one after another from 10001. */
    List<Store.User> users() {
        List<Store.User> users = new ArrayList<>();
        for (int id = 10001; store.user(id) != null; id++) {
            users.add(store.user(id));
        }
        return users;
    }

    static int parseId(String text) {
        try {
            return text == null ? 0 : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    String phone(Store.User user) {
        synchronized (boundPhones) {
            String bound = boundPhones.get(user.id);
            return bound != null ? bound : user.phone;
        }
    }

    void bindPhone(int uid, String phone) {
        synchronized (boundPhones) {
            boundPhones.put(uid, phone);
        }
    }

    static String nick(Store.User user) {
        return user.nick == null ? "" : user.nick;
    }

    /**
     * BaseQueryParser's nodes: i id, n nick, h 1 when a head photo was uploaded (the file server
     * keeps it under the user id), m phone.
     */
    String baseNodes(Store.User user) {
        return Xml.node("i", user.id) + Xml.node("n", nick(user))
                + Xml.node("h", store.file(String.valueOf(user.id)) != null ? 1 : 0)
                + Xml.node("m", phone(user));
    }
}

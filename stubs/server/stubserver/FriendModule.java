// Server stand-in for tests and local runs: the friend module (99), friends and profiles.
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Friends with invites, the friend list synced by timestamp, and profiles. Bodies are the ones
 * FriendService writes; answers and pushes are in the formats of the parsers in
 * com.dravivan.basePro.service.xml:
 * <ul>
 * <li>1 add (i user, n memo): pushes the invite 99/6 &lt;r&gt;&lt;i&gt;inviter&lt;/i&gt;&lt;n&gt;nick&lt;/n&gt;&lt;/r&gt;.</li>
 * <li>7 reply (f 1 accept / 2 decline, i inviter): accepting answers &lt;r&gt;&lt;t&gt;timestamp&lt;/t&gt;&lt;/r&gt; and
 * pushes the inviter a part sync 99/8; declining answers an empty body.</li>
 * <li>21 add pass (i user, from a scanned code): befriends at once, pushes the other a part sync.</li>
 * <li>2 delete (i user): answers &lt;r&gt;&lt;t&gt;timestamp&lt;/t&gt;&lt;/r&gt;, pushes the other a part sync.</li>
 * <li>19 query (t timestamp): an empty or unknown timestamp answers a full sync
 * &lt;f&gt;&lt;t&gt;now&lt;/t&gt;&lt;i&gt;friend&lt;/i&gt;...&lt;/f&gt;, a known one the changes since then
 * &lt;p&gt;&lt;t&gt;now&lt;/t&gt;&lt;a&gt;added&lt;/a&gt;...&lt;d&gt;removed&lt;/d&gt;...&lt;/p&gt;.</li>
 * <li>5 search (x keyword: id, part of phone or nick), 10 batch (i...): &lt;r&gt;&lt;u&gt;base&lt;/u&gt;...&lt;/r&gt;;
 * 11 base (i): &lt;r&gt;base&lt;/r&gt; with base = &lt;i/&gt;&lt;n/&gt;&lt;h/&gt;&lt;m/&gt;; 12 extra (i):
 * &lt;r&gt;&lt;i/&gt;&lt;s&gt;sex&lt;/s&gt;&lt;b&gt;birthday&lt;/b&gt;&lt;d&gt;signature&lt;/d&gt;&lt;/r&gt;.</li>
 * <li>14 change extra (b, s or d), 15 password (w new, o old digest), 16 head file (answers
 * &lt;r&gt;&lt;s&gt;&lt;f&gt;user id&lt;/f&gt;&lt;k&gt;key&lt;/k&gt;&lt;/s&gt;&lt;/r&gt;), 13 code for a phone (to the log), 17 bind phone
 * (m, c), 18 nick (n; friends get the push 100/1).</li>
 * </ul>
 * Online status (99/9) and full-sync pushes (99/4) are not sent.
 */
final class FriendModule implements Module {

    static final int MID = 99;

    private static final class Change {
        final long time;
        final int user;
        final boolean added;

        Change(long time, int user, boolean added) {
            this.time = time;
            this.user = user;
            this.added = added;
        }
    }

    private final BusinessModules hub;
    private final PushModule push;
    private final Map<Integer, Set<Integer>> friends = new HashMap<>();
    private final Map<Integer, List<Change>> changes = new HashMap<>();
    /** Invitee to the users whose invites wait for an answer. */
    private final Map<Integer, Set<Integer>> invites = new HashMap<>();
    /** Sex, birthday, signature. */
    private final Map<Integer, String[]> extras = new HashMap<>();
    /** Timestamps are milliseconds, one apart at least; older ones are from an earlier run. */
    private final long start = System.currentTimeMillis();
    private long clock = start;

    FriendModule(BusinessModules hub, PushModule push) {
        this.hub = hub;
        this.push = push;
    }

    @Override
    public synchronized Frame handle(Session session, Frame request) {
        hub.flush(session);
        Store.User me = hub.store.user(session.uid());
        String text = request.text;
        switch (request.command) {
        case 1:
            return add(request, me);
        case 2:
            return delete(request, me);
        case 5:
            return search(request);
        case 7:
            return reply(request, me);
        case 10: {
            StringBuilder users = new StringBuilder();
            for (String id : Xml.all(text, "i")) {
                Store.User user = hub.store.user(BusinessModules.parseId(id));
                if (user != null) {
                    users.append("<u>").append(hub.baseNodes(user)).append("</u>");
                }
            }
            return request.answer(OK, Xml.r(users.toString()));
        }
        case 11: {
            Store.User user = hub.store.user(BusinessModules.parseId(Xml.get(text, "i")));
            return user == null ? request.answer(CAUSERNOTEXIST) : request.answer(OK, Xml.r(hub.baseNodes(user)));
        }
        case 12: {
            Store.User user = hub.store.user(BusinessModules.parseId(Xml.get(text, "i")));
            if (user == null) {
                return request.answer(CAUSERNOTEXIST);
            }
            String[] extra = extra(user.id);
            return request.answer(OK, Xml.r(Xml.node("i", user.id), Xml.node("s", extra[0]),
                    Xml.node("b", extra[1]), Xml.node("d", extra[2])));
        }
        case 13: {
            String phone = Xml.get(text, "m");
            if (phone == null || phone.isEmpty()) {
                return request.answer(MSGBODYERR);
            }
            StubServer.log("SMS to " + phone + ": code " + hub.store.newCode(phone));
            return request.answer(OK);
        }
        case 14: {
            String[] extra = extra(me.id);
            String[] given = {Xml.get(text, "s"), Xml.get(text, "b"), Xml.get(text, "d")};
            for (int i = 0; i < given.length; i++) {
                if (given[i] != null) {
                    extra[i] = given[i];
                }
            }
            return request.answer(OK);
        }
        case 15:
            if (!me.digest.equals(Xml.get(text, "o"))) {
                return request.answer(USERNAMEPWDERR);
            }
            me.digest = Xml.get(text, "w");
            return request.answer(OK);
        case 16:
            return request.answer(OK, Xml.r("<s>" + Xml.node("f", me.id) + Xml.node("k", Store.newKey()) + "</s>"));
        case 17: {
            String phone = Xml.get(text, "m");
            Store.User owner = hub.store.byLogin(phone);
            if (phone == null || owner != null && owner != me) {
                return request.answer(PHONEISREGIST);
            }
            if (!hub.store.takeCode(phone, Xml.get(text, "c"))) {
                return request.answer(VERICODEEXIST);
            }
            hub.bindPhone(me.id, phone);
            return request.answer(OK);
        }
        case 18: {
            String nick = Xml.get(text, "n");
            if (nick == null) {
                return request.answer(MSGBODYERR);
            }
            me.nick = nick;
            push.nickChanged(me, new ArrayList<>(friendsOf(me.id)));
            return request.answer(OK);
        }
        case 19:
            return request.answer(OK, sync(me.id, Xml.get(text, "t")));
        case 21:
            return addPass(request, me);
        default:
            return request.answer(ILLEGALPACKAGE);
        }
    }

    private Frame add(Frame request, Store.User me) {
        Store.User other = hub.store.user(BusinessModules.parseId(Xml.get(request.text, "i")));
        if (other == null || other == me) {
            return request.answer(CAUSERNOTEXIST);
        }
        if (!friendsOf(me.id).contains(other.id)) {
            invites.computeIfAbsent(other.id, k -> new HashSet<>()).add(me.id);
            hub.push(other.id, MID, 6, Xml.r(Xml.node("i", me.id), Xml.node("n", BusinessModules.nick(me))));
        }
        return request.answer(OK);
    }

    private Frame reply(Frame request, Store.User me) {
        int inviter = BusinessModules.parseId(Xml.get(request.text, "i"));
        Set<Integer> waiting = invites.getOrDefault(me.id, new HashSet<>());
        boolean invited = waiting.remove(inviter);
        if (!"1".equals(Xml.get(request.text, "f"))) {
            return request.answer(OK);
        }
        if (friendsOf(me.id).contains(inviter)) {
            return request.answer(OK, Xml.r(Xml.node("t", clock)));
        }
        if (!invited) {
            return request.answer(MSGBODYERR);
        }
        long time = befriend(me.id, inviter);
        hub.sessions.push(inviter, MID, 8, partSync(time, me.id, true));
        return request.answer(OK, Xml.r(Xml.node("t", time)));
    }

    private Frame addPass(Frame request, Store.User me) {
        Store.User other = hub.store.user(BusinessModules.parseId(Xml.get(request.text, "i")));
        if (other == null || other == me) {
            return request.answer(CAUSERNOTEXIST);
        }
        invites.getOrDefault(me.id, new HashSet<>()).remove(other.id);
        invites.getOrDefault(other.id, new HashSet<>()).remove(me.id);
        if (!friendsOf(me.id).contains(other.id)) {
            long time = befriend(me.id, other.id);
            hub.sessions.push(other.id, MID, 8, partSync(time, me.id, true));
        }
        return request.answer(OK);
    }

    private Frame delete(Frame request, Store.User me) {
        int other = BusinessModules.parseId(Xml.get(request.text, "i"));
        if (!friendsOf(me.id).contains(other)) {
            return request.answer(OK, Xml.r(Xml.node("t", clock)));
        }
        long time = tick();
        change(me.id, other, time, false);
        change(other, me.id, time, false);
        hub.sessions.push(other, MID, 8, partSync(time, me.id, false));
        return request.answer(OK, Xml.r(Xml.node("t", time)));
    }

    private Frame search(Frame request) {
        String key = Xml.get(request.text, "x");
        StringBuilder found = new StringBuilder();
        if (key != null && !key.trim().isEmpty()) {
            key = key.trim().toLowerCase(Locale.ROOT);
            for (Store.User user : hub.users()) {
                if (String.valueOf(user.id).equals(key) || hub.phone(user).contains(key)
                        || BusinessModules.nick(user).toLowerCase(Locale.ROOT).contains(key)) {
                    found.append("<u>").append(hub.baseNodes(user)).append("</u>");
                }
            }
        }
        return request.answer(OK, Xml.r(found.toString()));
    }

    /** A full sync for an empty or unknown timestamp, else the net changes since it. */
    private String sync(int uid, String timestamp) {
        long since = -1;
        try {
            since = Long.parseLong(timestamp == null ? "" : timestamp.trim());
        } catch (NumberFormatException e) {
            // full sync
        }
        if (since < start || since > clock) {
            StringBuilder ids = new StringBuilder(Xml.node("t", clock));
            for (int friend : friendsOf(uid)) {
                ids.append(Xml.node("i", friend));
            }
            return "<f>" + ids + "</f>";
        }
        Map<Integer, Boolean> net = new LinkedHashMap<>();
        for (Change change : changes.getOrDefault(uid, new ArrayList<>())) {
            if (change.time > since) {
                net.put(change.user, change.added);
            }
        }
        StringBuilder body = new StringBuilder(Xml.node("t", clock));
        for (Map.Entry<Integer, Boolean> entry : net.entrySet()) {
            body.append(Xml.node(entry.getValue() ? "a" : "d", entry.getKey()));
        }
        return "<p>" + body + "</p>";
    }

    private static String partSync(long time, int user, boolean added) {
        return "<p>" + Xml.node("t", time) + Xml.node(added ? "a" : "d", user) + "</p>";
    }

    private long befriend(int a, int b) {
        long time = tick();
        change(a, b, time, true);
        change(b, a, time, true);
        return time;
    }

    private void change(int uid, int other, long time, boolean added) {
        if (added) {
            friendsOf(uid).add(other);
        } else {
            friendsOf(uid).remove(other);
        }
        changes.computeIfAbsent(uid, k -> new ArrayList<>()).add(new Change(time, other, added));
    }

    private Set<Integer> friendsOf(int uid) {
        return friends.computeIfAbsent(uid, k -> new HashSet<>());
    }

    private String[] extra(int uid) {
        return extras.computeIfAbsent(uid, k -> new String[]{"0", "", ""});
    }

    private long tick() {
        clock = Math.max(clock + 1, System.currentTimeMillis());
        return clock;
    }
}

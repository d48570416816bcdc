// Server stand-in for tests and local runs: the group module (98), work groups and their members.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Groups with a sponsor (the creator) and members (the sponsor among them). Bodies are the ones
 * GroupService writes; answers and pushes are in the formats of the parsers in
 * com.dravivan.basePro.service.xml.group:
 * <ul>
 * <li>1 create (g name, u member...): answers &lt;r&gt;&lt;g&gt;group id&lt;/g&gt;&lt;/r&gt;; every member gets the invite
 * 98/3 &lt;r&gt;&lt;g&gt;group id&lt;/g&gt;&lt;i&gt;inviter&lt;/i&gt;&lt;n&gt;group name&lt;/n&gt;&lt;/r&gt;.</li>
 * <li>2 invite (g, i inviter, n, u...): the new members get 98/3, the members before them
 * 98/6 status 3 &lt;r&gt;&lt;g/&gt;&lt;s&gt;3&lt;/s&gt;&lt;i&gt;inviter&lt;/i&gt;&lt;u&gt;new member&lt;/u&gt;...&lt;/r&gt;.</li>
 * <li>4 exit (g, i): the members left get 98/6 status 2 with i; 5 close (g, i; sponsor only):
 * the members get status 5; 8 kick (g, i, t kicked; sponsor only): the members left and the
 * kicked one get status 4 with i = the kicked one.</li>
 * <li>7 members (g): &lt;r&gt;&lt;g/&gt;&lt;n&gt;name&lt;/n&gt;&lt;s&gt;sponsor id&lt;/s&gt;&lt;c&gt;sponsor nick&lt;/c&gt;&lt;u&gt;member&lt;/u&gt;...&lt;/r&gt;;
 * 9 my groups: &lt;r&gt;&lt;g&gt;group id&lt;/g&gt;...&lt;/r&gt;.</li>
 * </ul>
 * An unknown group answers 33 (group does not exist), a request of a non-member or, for close
 * and kick, of anyone but the sponsor 19 (group illegal).
 */
final class GroupModule implements Module {

    static final int MID = 98;
    static final int GROUPILLEGAL = 19;
    static final int GROUPNOTEXIST = 33;

    private static final class Group {
        final String id;
        final String name;
        final int sponsor;
        final Set<Integer> members = new LinkedHashSet<>();

        Group(String id, String name, int sponsor) {
            this.id = id;
            this.name = name;
            this.sponsor = sponsor;
        }
    }

    private final BusinessModules hub;
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private int nextId = 5001;

    GroupModule(BusinessModules hub) {
        this.hub = hub;
    }

    /** The members of a group, or null when there is no such group. */
    synchronized List<Integer> members(String groupId) {
        Group group = groups.get(groupId);
        return group == null ? null : new ArrayList<>(group.members);
    }

    @Override
    public synchronized Frame handle(Session session, Frame request) {
        hub.flush(session);
        int me = session.uid();
        String text = request.text;
        if (request.command == 1) {
            Group group = new Group(String.valueOf(nextId++), Xml.get(text, "g"), me);
            groups.put(group.id, group);
            group.members.add(me);
            join(group, me, Xml.all(text, "u"));
            return request.answer(OK, Xml.r(Xml.node("g", group.id)));
        }
        if (request.command == 9) {
            StringBuilder ids = new StringBuilder();
            for (Group group : groups.values()) {
                if (group.members.contains(me)) {
                    ids.append(Xml.node("g", group.id));
                }
            }
            return request.answer(OK, Xml.r(ids.toString()));
        }
        Group group = groups.get(Xml.get(text, "g"));
        if (group == null) {
            return request.answer(GROUPNOTEXIST);
        }
        if (!group.members.contains(me)) {
            return request.answer(GROUPILLEGAL);
        }
        switch (request.command) {
        case 2: {
            List<Integer> before = new ArrayList<>(group.members);
            List<Integer> added = join(group, me, Xml.all(text, "u"));
            if (!added.isEmpty()) {
                StringBuilder users = new StringBuilder();
                for (int user : added) {
                    users.append(Xml.node("u", user));
                }
                status(before, group, 3, me, users.toString());
            }
            return request.answer(OK);
        }
        case 4:
            group.members.remove(me);
            if (group.members.isEmpty()) {
                groups.remove(group.id);
            }
            status(group.members, group, 2, me, "");
            return request.answer(OK);
        case 5:
            if (group.sponsor != me) {
                return request.answer(GROUPILLEGAL);
            }
            groups.remove(group.id);
            group.members.remove(me);
            status(group.members, group, 5, me, "");
            return request.answer(OK);
        case 7: {
            Store.User sponsor = hub.store.user(group.sponsor);
            StringBuilder body = new StringBuilder(Xml.node("g", group.id) + Xml.node("n", group.name)
                    + Xml.node("s", group.sponsor) + Xml.node("c", sponsor == null ? "" : BusinessModules.nick(sponsor)));
            for (int member : group.members) {
                body.append(Xml.node("u", member));
            }
            return request.answer(OK, Xml.r(body.toString()));
        }
        case 8: {
            int kicked = BusinessModules.parseId(Xml.get(text, "t"));
            if (group.sponsor != me || kicked == me || !group.members.remove(kicked)) {
                return request.answer(GROUPILLEGAL);
            }
            List<Integer> told = new ArrayList<>(group.members);
            told.remove(Integer.valueOf(me));
            told.add(kicked);
            status(told, group, 4, kicked, "");
            return request.answer(OK);
        }
        default:
            return request.answer(ILLEGALPACKAGE);
        }
    }

    /** Adds the registered users among ids who are not members yet, sends each the invite 98/3. */
    private List<Integer> join(Group group, int inviter, List<String> ids) {
        List<Integer> added = new ArrayList<>();
        String invite = Xml.r(Xml.node("g", group.id), Xml.node("i", inviter), Xml.node("n", group.name));
        for (String id : ids) {
            int user = BusinessModules.parseId(id);
            if (hub.store.user(user) != null && group.members.add(user)) {
                added.add(user);
                hub.push(user, MID, 3, invite);
            }
        }
        return added;
    }

    private void status(Iterable<Integer> to, Group group, int status, int user, String users) {
        String body = Xml.r(Xml.node("g", group.id), Xml.node("s", status), Xml.node("i", user), users);
        for (int member : to) {
            hub.push(member, MID, 6, body);
        }
    }
}

// Server stand-in for tests and local runs: the organisation module (32), orgs, contents, files, signs.
package stubserver;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Organisations with a creator (their only admin), subscribers (actor bit 1), VIPs (2) and
 * members (4); joining makes a user a member and a subscriber. Bodies are the JSON of
 * OrganizePackge; answers and pushes are in the formats of OrganizeParser's comments:
 * <ul>
 * <li>26 create: {"z":id,"d":time}. 1 ids of a list type c (1 subscribed, 2 VIP, 3 member) changed
 * since t: {"t":stamp,"c":[{"z"}...]}. 2 infos, 18 search (20 a page), 43 recommended (newest 10):
 * {"c":[org...]}. 3 detail: org plus "f":[member...]. 4 actor: {"z","r"}. 19 subscribe, 20 leave
 * (c 1 subscription, 2 VIP, 3 membership), 31 update (admin): empty. 21 members (100 a page):
 * {"z","f":[{"i"}...]}. 22 service user: the creator {"z","i","n","p","h","s","d"}.
 * 33 member detail {"c"}, 34 titles {"z","c":[member...]}.</li>
 * <li>10 invite (members): each invited user gets push 11 {"z","x","i":inviter,"n","t","d"}. 12 answer
 * to an invite: the inviter gets push 29 with "o" 60 (invite answered), "i" the invitee, "a".
 * 13 apply: to an org that reviews (k 2) the creator gets push 14 {"z","x","i":applicant,"n","t",
 * "d"}; an open org takes the applicant at once. 15 answer to an application (admin), or the open
 * join: the applicant gets push 17 {"z","x","i":admin,"n","t","a","o":70,"d":org create time}.
 * 24 remove a member (admin): push 25 {"z","x","i":removed} to the removed one. 27 delete (admin):
 * push 28 {"z","n":org name,"x":admin nick,"i":admin} to everyone else of the org.</li>
 * <li>5 publish (members): {"c":content id}; everyone else of the org gets push 6, a content object.
 * 7 detail {"c","p":addition}; 8/9 contents above (t 1) or below (t 2) index f, up to e, newest
 * first, 10 at most: {"z","l":[content...]}; 32 report: empty.</li>
 * <li>35-42 folders {"d","a","b","v","c"} and their files {"f","n","c"} with upload/download keys
 * {"f","k"}; 44 sign {"t"}; 45 today's signs, 46 a day's (d yyyyMMdd), 20 a page, newest first:
 * {"z","s":[{"i","n","d","a","t"}...]}.</li>
 * </ul>
 * An unknown org answers 52, a request of someone without the right 50, an unknown content 51,
 * an unknown folder, file or application 4.
 */
final class OrganizeModule implements Module {

    static final int MID = 32;
    private static final int NO_RIGHT = 50;
    private static final int CONTENT_GONE = 51;
    private static final int ORG_GONE = 52;
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd").withZone(ZoneId.systemDefault());

    private static final class Org {
        final String id;
        final int creator;
        final long created = System.currentTimeMillis();
        final boolean review;
        String name;
        String subject;
        String logo;
        /** Subscribers, VIPs and members (actor bits 1, 2, 4), each with the stamp of joining. */
        final List<Map<Integer, Long>> roles = List.of(new LinkedHashMap<>(), new LinkedHashMap<>(), new LinkedHashMap<>());
        final Map<Integer, Integer> invites = new LinkedHashMap<>();
        final Set<Integer> applicants = new LinkedHashSet<>();
        final List<String[]> contents = new ArrayList<>();
        final Map<String, String[]> folders = new LinkedHashMap<>();
        final Map<String, Map<String, String[]>> files = new LinkedHashMap<>();
        final List<Object[]> signs = new ArrayList<>();

        Org(String id, int creator, boolean review) {
            this.id = id;
            this.creator = creator;
            this.review = review;
        }

        int actor(int uid) {
            return (roles.get(0).containsKey(uid) ? 1 : 0) | (roles.get(1).containsKey(uid) ? 2 : 0)
                    | (roles.get(2).containsKey(uid) ? 4 : 0);
        }

        Set<Integer> everyone() {
            Set<Integer> all = new LinkedHashSet<>();
            roles.forEach(role -> all.addAll(role.keySet()));
            return all;
        }
    }

    private final BusinessModules hub;
    private final Map<String, Org> orgs = new LinkedHashMap<>();
    /** Content id to {org id, content id, publisher, title, head, text, time, index, addition, attachments}. */
    private final Map<String, String[]> contents = new LinkedHashMap<>();
    private long clock;
    private int nextId = 7001;

    OrganizeModule(BusinessModules hub) {
        this.hub = hub;
    }

    @Override
    public synchronized Frame handle(Session session, Frame request) {
        hub.flush(session);
        int me = session.uid();
        String text = request.text;
        switch (request.command) {
        case -1:
            return request.answer(OK);
        case 26: {
            Org org = new Org(String.valueOf(nextId++), me, "2".equals(s(text, "k")));
            org.name = s(text, "n");
            org.subject = s(text, "c");
            org.logo = s(text, "t");
            orgs.put(org.id, org);
            join(org, me);
            return request.answer(OK, obj("z", org.id, "d", org.created));
        }
        case 1: {
            int type = BusinessModules.parseId(s(text, "c"));
            long since = s(text, "t") == null ? 0 : Long.parseLong(s(text, "t"));
            StringBuilder ids = new StringBuilder();
            for (Org org : orgs.values()) {
                Long stamp = type >= 1 && type <= 3 ? org.roles.get(type == 3 ? 2 : type - 1).get(me) : null;
                if (stamp != null && stamp > since) {
                    ids.append(ids.length() == 0 ? "" : ",").append(obj("z", org.id));
                }
            }
            return request.answer(OK, obj("t", clock, "c", arr(ids)));
        }
        case 2:
        case 18:
        case 43: {
            List<Org> found = new ArrayList<>();
            if (request.command == 2) {
                for (String id : values(text, "z")) {
                    if (orgs.containsKey(id)) {
                        found.add(orgs.get(id));
                    }
                }
            } else if (request.command == 18) {
                String key = String.valueOf(s(text, "c")).toLowerCase();
                int page = Math.max(1, BusinessModules.parseId(s(text, "p")));
                orgs.values().stream().filter(o -> o.name != null && o.name.toLowerCase().contains(key))
                        .skip((page - 1) * 20L).limit(20).forEach(found::add);
            } else {
                List<Org> all = new ArrayList<>(orgs.values());
                found.addAll(all.subList(Math.max(0, all.size() - 10), all.size()));
            }
            StringBuilder list = new StringBuilder();
            for (Org org : found) {
                list.append(list.length() == 0 ? "{" : ",{").append(orgFields(org)).append('}');
            }
            return request.answer(OK, obj("c", arr(list)));
        }
        case 7: {
            String[] content = contents.get(s(text, "c"));
            return content == null || !orgs.containsKey(content[0]) ? request.answer(CONTENT_GONE)
                    : request.answer(OK, obj("c", content[1], "p", content[8]));
        }
        default:
            break;
        }
        Org org = orgs.get(s(text, "z"));
        if (org == null) {
            return request.answer(ORG_GONE);
        }
        boolean admin = org.creator == me;
        boolean isMember = (org.actor(me) & 4) != 0;
        Store.User self = hub.store.user(me);
        switch (request.command) {
        case 3: {
            StringBuilder members = new StringBuilder();
            for (int user : org.roles.get(2).keySet()) {
                members.append(members.length() == 0 ? "" : ",").append(member(org, user));
            }
            return request.answer(OK, "{" + orgFields(org) + ",\"f\":[" + members + "]}");
        }
        case 4:
            return request.answer(OK, obj("z", org.id, "r", org.actor(me)));
        case 19:
            org.roles.get(0).put(me, ++clock);
            return request.answer(OK);
        case 20: {
            int type = BusinessModules.parseId(s(text, "c"));
            if (type >= 1 && type <= 3) {
                org.roles.get(type - 1).remove(me);
            }
            return request.answer(OK);
        }
        case 31:
            if (!admin) {
                return request.answer(NO_RIGHT);
            }
            org.subject = s(text, "c") != null ? s(text, "c") : org.subject;
            org.logo = s(text, "t") != null ? s(text, "t") : org.logo;
            return request.answer(OK);
        case 21: {
            int page = Math.max(1, BusinessModules.parseId(s(text, "p")));
            StringBuilder ids = new StringBuilder();
            org.roles.get(2).keySet().stream().skip((page - 1) * 100L).limit(100)
                    .forEach(user -> ids.append(ids.length() == 0 ? "" : ",").append(obj("i", user)));
            return request.answer(OK, obj("z", org.id, "f", arr(ids)));
        }
        case 22: {
            Store.User creator = hub.store.user(org.creator);
            return request.answer(OK, obj("z", org.id, "i", creator.id, "n", BusinessModules.nick(creator),
                    "p", hub.phone(creator), "h", hub.store.file(String.valueOf(creator.id)) != null ? 1 : 0,
                    "s", 0, "d", ""));
        }
        case 33:
            return org.roles.get(2).containsKey(BusinessModules.parseId(s(text, "i")))
                    ? request.answer(OK, obj("c", "")) : request.answer(MSGBODYERR);
        case 34: {
            StringBuilder members = new StringBuilder();
            for (String id : values(text, "i")) {
                int user = BusinessModules.parseId(id);
                if (org.roles.get(2).containsKey(user)) {
                    members.append(members.length() == 0 ? "" : ",").append(member(org, user));
                }
            }
            return request.answer(OK, obj("z", org.id, "c", arr(members)));
        }
        case 10: {
            if (!isMember) {
                return request.answer(NO_RIGHT);
            }
            String invite = obj("z", org.id, "x", org.name, "i", me, "n", BusinessModules.nick(self), "t", org.logo,
                    "d", System.currentTimeMillis());
            int from = text.indexOf("\"f\"");
            for (String id : values(from < 0 ? "" : text.substring(from), "i")) {
                int user = BusinessModules.parseId(id);
                if (hub.store.user(user) != null && (org.actor(user) & 4) == 0) {
                    org.invites.put(user, me);
                    hub.push(user, MID, 11, invite);
                }
            }
            return request.answer(OK);
        }
        case 12: {
            Integer inviter = org.invites.remove(me);
            if (inviter == null) {
                return request.answer(NO_RIGHT);
            }
            int answer = BusinessModules.parseId(s(text, "a"));
            if (answer == 2) {
                join(org, me);
            }
            hub.push(inviter, MID, 29, obj("z", org.id, "x", org.name, "i", me, "n", BusinessModules.nick(self),
                    "t", org.logo, "a", answer, "o", 60, "d", System.currentTimeMillis()));
            return request.answer(OK);
        }
        case 13:
            if (!isMember && org.review) {
                org.applicants.add(me);
                hub.push(org.creator, MID, 14, obj("z", org.id, "x", org.name, "i", me,
                        "n", BusinessModules.nick(self), "t", org.logo, "d", System.currentTimeMillis()));
            } else if (!isMember) {
                admit(org, me, 2);
            }
            return request.answer(OK);
        case 15: {
            int applicant = BusinessModules.parseId(s(text, "i"));
            if (!admin) {
                return request.answer(NO_RIGHT);
            }
            if (!org.applicants.remove(applicant)) {
                return request.answer(MSGBODYERR);
            }
            admit(org, applicant, BusinessModules.parseId(s(text, "a")));
            return request.answer(OK);
        }
        case 24: {
            int user = BusinessModules.parseId(s(text, "i"));
            if (!admin || user == me) {
                return request.answer(NO_RIGHT);
            }
            if (org.roles.get(2).remove(user) != null) {
                hub.push(user, MID, 25, obj("z", org.id, "x", org.name, "i", user));
            }
            return request.answer(OK);
        }
        case 27: {
            if (!admin) {
                return request.answer(NO_RIGHT);
            }
            orgs.remove(org.id);
            String push = obj("z", org.id, "n", org.name, "x", BusinessModules.nick(self), "i", me);
            for (int user : org.everyone()) {
                if (user != me) {
                    hub.push(user, MID, 28, push);
                }
            }
            return request.answer(OK);
        }
        case 5: {
            if (!isMember) {
                return request.answer(NO_RIGHT);
            }
            String id = String.valueOf(nextId++);
            Matcher files = Pattern.compile("\"s\"\\s*:\\s*(\\[[^\\]]*\\])").matcher(text);
            String[] content = {org.id, id, String.valueOf(me), s(text, "c"), s(text, "k"), s(text, "f"),
                    String.valueOf(System.currentTimeMillis()), String.valueOf(org.contents.size() + 1), s(text, "p"),
                    files.find() ? files.group(1) : "[]"};
            org.contents.add(content);
            contents.put(id, content);
            String push = contentJson(content);
            for (int user : org.everyone()) {
                if (user != me) {
                    hub.push(user, MID, 6, push);
                }
            }
            return request.answer(OK, obj("c", id));
        }
        case 8:
        case 9: {
            int from = BusinessModules.parseId(s(text, "f"));
            int end = BusinessModules.parseId(s(text, "e"));
            boolean up = "1".equals(s(text, "t"));
            StringBuilder list = new StringBuilder();
            int n = 0;
            for (int i = org.contents.size(); i >= 1 && n < 10; i--) {
                if (up ? i > from && (end <= 0 || i < end) : i < from && i > end) {
                    list.append(n++ == 0 ? "" : ",").append(contentJson(org.contents.get(i - 1)));
                }
            }
            return request.answer(OK, obj("z", org.id, "l", arr(list)));
        }
        case 32: {
            String[] content = contents.get(s(text, "c"));
            return request.answer(content != null && content[0].equals(org.id) ? OK : CONTENT_GONE);
        }
        case 35: {
            String id = String.valueOf(nextId++);
            org.folders.put(id, new String[]{id, s(text, "a"), s(text, "b"), s(text, "v"), s(text, "c")});
            org.files.put(id, new LinkedHashMap<>());
            return request.answer(OK, obj("d", id));
        }
        case 37: {
            StringBuilder list = new StringBuilder();
            for (String[] f : org.folders.values()) {
                list.append(list.length() == 0 ? "" : ",").append(obj("d", f[0], "a", f[1],
                        "b", num(f[2]), "v", num(f[3]), "c", num(f[4])));
            }
            return request.answer(OK, obj("z", org.id, "s", arr(list)));
        }
        default:
            break;
        }
        return folderCommand(request, org, me, text);
    }

    /** Folder and file commands naming a folder in "d" (36, 38-42) and the sign commands (44-46). */
    private Frame folderCommand(Frame request, Org org, int me, String text) {
        if (request.command >= 44 && request.command <= 46) {
            if (request.command == 44) {
                long now = System.currentTimeMillis();
                org.signs.add(new Object[]{me, s(text, "d"), s(text, "a"), now});
                return request.answer(OK, obj("t", now));
            }
            String day = request.command == 46 ? s(text, "d") : DAY.format(Instant.now());
            int page = Math.max(1, BusinessModules.parseId(s(text, "p")));
            StringBuilder list = new StringBuilder();
            for (int i = org.signs.size() - 1, n = 0; i >= 0 && n < page * 20; i--) {
                Object[] sign = org.signs.get(i);
                if (DAY.format(Instant.ofEpochMilli((Long) sign[3])).equals(day) && n++ >= (page - 1) * 20) {
                    Store.User user = hub.store.user((Integer) sign[0]);
                    list.append(list.length() == 0 ? "" : ",").append(obj("i", sign[0],
                            "n", BusinessModules.nick(user), "d", sign[1], "a", sign[2], "t", sign[3]));
                }
            }
            return request.answer(OK, obj("z", org.id, "s", arr(list)));
        }
        String dir = s(text, "d");
        String[] folder = org.folders.get(dir);
        Map<String, String[]> files = org.files.get(dir);
        if (folder == null) {
            return request.answer(request.command >= 36 && request.command <= 42 ? MSGBODYERR : ILLEGALPACKAGE);
        }
        switch (request.command) {
        case 36:
            folder[2] = s(text, "b");
            folder[3] = s(text, "v");
            folder[4] = s(text, "c");
            return request.answer(OK);
        case 39:
            org.folders.remove(dir);
            org.files.remove(dir);
            return request.answer(OK);
        case 38: {
            String id = "of" + nextId++;
            String key = Store.newKey();
            files.put(id, new String[]{id, s(text, "n"), s(text, "c"), key});
            return request.answer(OK, obj("f", id, "k", key));
        }
        case 40: {
            int page = Math.max(1, BusinessModules.parseId(s(text, "p")));
            StringBuilder list = new StringBuilder();
            files.values().stream().skip((page - 1) * 20L).limit(20).forEach(f ->
                    list.append(list.length() == 0 ? "" : ",").append(obj("f", f[0], "n", f[1], "c", num(f[2]))));
            return request.answer(OK, obj("z", org.id, "d", dir, "s", arr(list)));
        }
        case 41:
            return request.answer(files.remove(s(text, "f")) != null ? OK : MSGBODYERR);
        case 42: {
            String[] file = files.get(s(text, "f"));
            return file == null ? request.answer(MSGBODYERR) : request.answer(OK, obj("k", file[3]));
        }
        default:
            return request.answer(ILLEGALPACKAGE);
        }
    }

    /** Makes the user a member and a subscriber. */
    private void join(Org org, int user) {
        org.roles.get(2).put(user, ++clock);
        org.roles.get(0).put(user, ++clock);
    }

    /** Answers an application (2 agrees): joins the applicant and tells it by push 17. */
    private void admit(Org org, int applicant, int answer) {
        if (answer == 2) {
            org.invites.remove(applicant);
            join(org, applicant);
        }
        hub.push(applicant, MID, 17, obj("z", org.id, "x", org.name, "i", org.creator,
                "n", BusinessModules.nick(hub.store.user(org.creator)), "t", org.logo, "a", answer, "o", 70,
                "d", org.created));
    }

    private static String orgFields(Org o) {
        return fields("z", o.id, "n", o.name, "c", o.subject, "t", o.logo, "i", o.creator, "o", 6, "d", o.created, "u", "");
    }

    private String member(Org org, int user) {
        return obj("i", user, "n", BusinessModules.nick(hub.store.user(user)), "w", user == org.creator ? "Creator" : "",
                "c", "");
    }

    private static String contentJson(String[] c) {
        return obj("z", c[0], "g", c[1], "i", num(c[2]), "c", c[3], "k", c[4], "f", c[5], "m", c[8] == null ? 0 : 1,
                "d", Long.parseLong(c[6]), "r", num(c[7]), "e", 0, "h", "", "s", new StringBuilder(c[9]));
    }

    /** A JSON object of key, value pairs: numbers as they are, a StringBuilder raw, the rest quoted; nulls left out. */
    private static String obj(Object... kv) {
        return "{" + fields(kv) + "}";
    }

    private static String fields(Object... kv) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v != null) {
                out.append(out.length() == 0 ? "" : ",").append(DepartmentModule.quote((String) kv[i])).append(':')
                        .append(v instanceof Number || v instanceof StringBuilder ? v.toString()
                                : DepartmentModule.quote(v.toString()));
            }
        }
        return out.toString();
    }

    private static StringBuilder arr(CharSequence items) {
        return new StringBuilder("[").append(items).append(']');
    }

    private static Integer num(String value) {
        return BusinessModules.parseId(value);
    }

    private static String s(String json, String key) {
        return DepartmentModule.field(json, key);
    }

    /** Every id under "key" in json, e.g. the "z" of {"c":[{"z":"7"},{"z":"9"}]}. */
    private static List<String> values(String json, String key) {
        List<String> found = new ArrayList<>();
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"?([-\\w.]+)").matcher(json);
        while (m.find()) {
            found.add(m.group(1));
        }
        return found;
    }
}

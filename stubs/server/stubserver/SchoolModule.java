// Server stand-in for tests and local runs: the school calendar module (129), one seeded school.
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The seed: one school "1" with one class "1", whose members are all registered users. The first
 * registered user (10001) is the class teacher (role "100"), every other user a student ("001"),
 * but the user P that the system property stub.school.parent ("P:C", user ids) names is a parent
 * ("010") of the student C, whose class lists C among its children ("s":[{"i":C}]); a parent's
 * homework, notices and activities are filed under the child, anyone else's under the member
 * itself. Anyone in the class may publish. Bodies are JSON as SchoolService and SchoolPackge write
 * them; answers and pushes are in the keys SchoolParser reads (times are milliseconds, one apart
 * at least; a list answers at most 10 rows: t 0 the newest, o 1 newer than t, else older than t):
 * <ul>
 * <li>1 login report: {"i","r":role,"n","h","p","x":"1","c":[{"i":"1","n":class name,"s":children}]};
 * 16 a user's school ({"i"}): {"r","s":[{"n","d"}],"c":[{"j","k"}],"b":[]}; 15 subjects ({"c"}):
 * {"c","k":[{"n"}]}; 46 class: {"i","n"}; 47 school: {"x","n"}; 48 user ({"i"}):
 * {"n","p","h","s":0,"d":""}; 45 file id: {"f","k"}.</li>
 * <li>Homework: 3 publish ({"c","p","k","w","f"}) answers {"d":id,"t"} and pushes the other
 * members 129/4 {"c","d","i":publisher,"t","k"}; 2 list ({"i","t","o"}): {"k":[{"c","d","i","t",
 * "k","p","f"}]}; 5 detail ({"d"}): {"d","k","w","p","f"}; 9 great works: {"d","o":[]}.</li>
 * <li>6 comment ({"d","c","p","s"}) pushes the other members 129/8 {"d","i":author,"t":2}; 10
 * comments ({"d","o","t"}): {"d","m":[{"w":id,"i","c":time,"p","s"}]}.</li>
 * <li>11 time used ({"d","c","i","t"}) pushes the publisher 129/12 {"d","i","t"}; 13 ({"d","i"}):
 * {"h","i","c":that user's,"z":max,"d":min,"a":average}; 14 ({"d"}): {"r":[{"i","t"}]}.</li>
 * <li>Notices: 17 school / 21 class publish ({"x","c","n","o","p","f","h","a","r":1 when a receipt
 * is asked,"s"}) answer {"g":id,"d":time} and push every user, the publisher too, 129/18 / 129/22
 * {"g","n","h","o","x","d","c","p","f","r","s"}; 19 / 23 receipt ({"g"}), the publisher's not
 * counted; 10 with "g": {"g","s":receipts,"h":receivers,"b":percent}.</li>
 * <li>Activities: 27 publish ({"x","b","n","u","e","p","f","h","s"}) answers {"g"} and pushes every
 * member, the publisher too, 129/28 {"x","b","g","t"}; 25 list ({"i","o","t"}):
 * {"b","n":[{"n","k","g","p"}]}; 29 detail ({"g"}): {"g","n","i","h","p","f","s"}; 30 take part ({"g","n","p","f","s"}) answers
 * {"q"} and pushes the other members 129/33 {"x":activity,"h":[{"q","i","d","p","s"}]}; 32
 * ({"g","o","t"}) answers an empty body, then pushes the rows to the asker as 129/33.</li>
 * <li>Footprints 37 / mileposts 41 ({"i":owner,"n","d","c","p","f","s"}) answer {"e":id,"t"};
 * 38 / 42 ({"i","o","t"}) answer {"l":count}, then push the owner's rows to the asker as 129/39
 * {"z":[{"e","n","i","k","d","c","p","f","s"}]} / 129/43 {"i":owner,"z":[{"e","n","i":publisher,
 * "k","p","f","s"}]}; 40 / 44 delete ({"e"}).</li>
 * </ul>
 * An unknown homework, notice, activity, footprint or milepost answers 4.
 */
final class SchoolModule implements Module {

    static final int MID = 129;
    private static final String SCHOOL = "1";
    private static final String CLASS = "1";
    private static final int PAGE = 10;

    private final BusinessModules hub;
    /** Every kind of item in publish order, by its first id letter: H, N, A, Q, E, M. */
    private final Map<String, List<Map<String, String>>> items = new HashMap<>();
    /** Homework id to its comments, and to user id to minutes used. */
    private final Map<String, List<Map<String, String>>> comments = new HashMap<>();
    private final Map<String, Map<Integer, Integer>> times = new HashMap<>();
    /** Notice id to the users who gave a receipt. */
    private final Map<String, Set<Integer>> receipts = new HashMap<>();
    private int nextId = 1;
    private long lastTime;

    SchoolModule(BusinessModules hub) {
        this.hub = hub;
    }

    @Override
    public synchronized Frame handle(Session session, Frame request) {
        hub.flush(session);
        int me = session.uid();
        Map<String, String> body = parse(request.text);
        switch (request.command) {
        case 1: {
            Store.User user = hub.store.user(me);
            return request.answer(OK, "{\"i\":" + me + ",\"r\":" + q(role(me)) + ",\"n\":" + q(BusinessModules.nick(user))
                    + ",\"h\":" + head(me) + ",\"p\":" + q(hub.phone(user)) + ",\"x\":" + q(SCHOOL)
                    + ",\"c\":[{\"i\":" + q(CLASS) + ",\"n\":" + q("Class 1") + ",\"s\":["
                    + (role(me).equals("010") ? "{\"i\":" + parent()[1] + "}" : "") + "]}]}");
        }
        case 2:
            return request.answer(OK, "{\"k\":" + rows(page("H", body, "t"), "c", "d", "i", "t", "k", "p", "f") + "}");
        case 3: {
            Map<String, String> work = add("H", body, "d", "t");
            work.put("i", String.valueOf(me));
            others(me, 4, obj(work, "c", "d", "i", "t", "k"));
            return request.answer(OK, obj(work, "d", "t"));
        }
        case 5:
        case 9: {
            Map<String, String> work = find("H", body.get("d"));
            if (work == null) {
                return request.answer(MSGBODYERR);
            }
            return request.answer(OK, request.command == 5 ? obj(work, "d", "k", "w", "p", "f")
                    : "{\"d\":" + work.get("d") + ",\"o\":[]}");
        }
        case 6: {
            Map<String, String> work = find("H", body.get("d"));
            if (work == null) {
                return request.answer(MSGBODYERR);
            }
            Map<String, String> comment = new LinkedHashMap<>(body);
            comment.put("w", q("W" + nextId++));
            comment.put("i", String.valueOf(me));
            comment.put("c", String.valueOf(now()));
            comments.computeIfAbsent(work.get("d"), k -> new ArrayList<>()).add(comment);
            others(me, 8, "{\"d\":" + work.get("d") + ",\"i\":" + me + ",\"t\":2}");
            return request.answer(OK);
        }
        case 10: {
            if (body.containsKey("g")) {
                Map<String, String> notice = find("N", body.get("g"));
                if (notice == null) {
                    return request.answer(MSGBODYERR);
                }
                int done = receipts.get(notice.get("g")).size();
                int all = Integer.parseInt(notice.get("receivers"));
                return request.answer(OK, "{\"g\":" + notice.get("g") + ",\"s\":" + done + ",\"h\":" + all
                        + ",\"b\":" + q((all == 0 ? 0 : done * 100 / all) + "%") + "}");
            }
            Map<String, String> work = find("H", body.get("d"));
            if (work == null) {
                return request.answer(MSGBODYERR);
            }
            List<Map<String, String>> list = comments.getOrDefault(work.get("d"), new ArrayList<>());
            return request.answer(OK, "{\"d\":" + work.get("d") + ",\"m\":"
                    + rows(page(list, body, "c"), "w", "i", "c", "p", "s") + "}");
        }
        case 11: {
            Map<String, String> work = find("H", body.get("d"));
            if (work == null) {
                return request.answer(MSGBODYERR);
            }
            int user = BusinessModules.parseId(body.get("i"));
            times.computeIfAbsent(work.get("d"), k -> new LinkedHashMap<>()).put(user, BusinessModules.parseId(body.get("t")));
            int publisher = Integer.parseInt(work.get("i"));
            if (publisher != me) {
                hub.push(publisher, MID, 12, "{\"d\":" + work.get("d") + ",\"i\":" + user + ",\"t\":" + body.get("t") + "}");
            }
            return request.answer(OK);
        }
        case 13:
        case 14: {
            Map<String, String> work = find("H", body.get("d"));
            if (work == null) {
                return request.answer(MSGBODYERR);
            }
            Map<Integer, Integer> used = times.getOrDefault(work.get("d"), new LinkedHashMap<>());
            if (request.command == 14) {
                StringBuilder rows = new StringBuilder();
                for (Map.Entry<Integer, Integer> e : used.entrySet()) {
                    rows.append(rows.length() == 0 ? "" : ",").append("{\"i\":").append(e.getKey())
                            .append(",\"t\":").append(e.getValue()).append('}');
                }
                return request.answer(OK, "{\"r\":[" + rows + "]}");
            }
            String user = text(body, "i");
            int max = 0;
            int min = used.isEmpty() ? 0 : Integer.MAX_VALUE;
            int sum = 0;
            for (int t : used.values()) {
                max = Math.max(max, t);
                min = Math.min(min, t);
                sum += t;
            }
            return request.answer(OK, "{\"h\":" + work.get("d") + ",\"i\":" + q(user) + ",\"c\":"
                    + used.getOrDefault(BusinessModules.parseId(user), 0) + ",\"z\":" + max + ",\"d\":" + min
                    + ",\"a\":" + (used.isEmpty() ? 0 : sum / used.size()) + "}");
        }
        case 15:
            return request.answer(OK, "{\"c\":" + q(text(body, "c")) + ",\"k\":[{\"n\":\"Chinese\"},{\"n\":\"Maths\"},{\"n\":\"English\"}]}");
        case 16:
            return request.answer(OK, "{\"r\":" + q(role(BusinessModules.parseId(body.get("i")))) + ",\"s\":[{\"n\":"
                    + q("Stub School") + ",\"d\":" + q(SCHOOL) + "}],\"c\":[{\"j\":" + q("Class 1") + ",\"k\":"
                    + q(CLASS) + "}],\"b\":[]}");
        case 17:
        case 21: {
            Map<String, String> notice = add("N", body, "g", "d");
            notice.put("receivers", String.valueOf(hub.users().size() - 1));
            notice.put("publisher", String.valueOf(me));
            receipts.put(notice.get("g"), new HashSet<>());
            others(0, request.command + 1, obj(notice, "g", "n", "h", "o", "x", "d", "c", "p", "f", "r", "s"));
            return request.answer(OK, obj(notice, "g", "d"));
        }
        case 19:
        case 23: {
            Map<String, String> notice = find("N", body.get("g"));
            if (notice == null) {
                return request.answer(MSGBODYERR);
            }
            if (me != Integer.parseInt(notice.get("publisher"))) {
                receipts.get(notice.get("g")).add(me);
            }
            return request.answer(OK);
        }
        case 25:
            return request.answer(OK, "{\"b\":" + q(CLASS) + ",\"n\":" + rows(page("A", body, "k"), "n", "k", "g", "p") + "}");
        case 27: {
            Map<String, String> active = add("A", body, "g", "k");
            active.put("t", active.get("k"));
            active.put("i", String.valueOf(me));
            others(0, 28, obj(active, "x", "b", "g", "t"));
            return request.answer(OK, obj(active, "g"));
        }
        case 29: {
            Map<String, String> active = find("A", body.get("g"));
            return active == null ? request.answer(MSGBODYERR)
                    : request.answer(OK, obj(active, "g", "n", "i", "h", "p", "f", "s"));
        }
        case 30: {
            Map<String, String> active = find("A", body.get("g"));
            if (active == null) {
                return request.answer(MSGBODYERR);
            }
            Map<String, String> part = add("Q", body, "q", "d");
            part.put("i", String.valueOf(me));
            others(me, 33, "{\"x\":" + active.get("g") + ",\"h\":[" + obj(part, "q", "i", "d", "p", "s") + "]}");
            return request.answer(OK, obj(part, "q"));
        }
        case 32: {
            List<Map<String, String>> parts = new ArrayList<>();
            for (Map<String, String> part : list("Q")) {
                if (part.get("g").equals(body.get("g"))) {
                    parts.add(part);
                }
            }
            answerFirst(session, request, "");
            session.push(MID, 33, "{\"x\":" + body.get("g") + ",\"h\":" + rows(page(parts, body, "d"), "q", "i", "d", "p", "s") + "}");
            return null;
        }
        case 37:
        case 41: {
            String kind = request.command == 37 ? "E" : "M";
            Map<String, String> entry = add(kind, body, "e", "k");
            if (kind.equals("E") && !text(body, "d").contains(",")) {
                entry.put("d", q(","));
            }
            entry.put("publisher", String.valueOf(me));
            return request.answer(OK, "{\"e\":" + entry.get("e") + ",\"t\":" + entry.get("k") + "}");
        }
        case 38:
        case 42: {
            String kind = request.command == 38 ? "E" : "M";
            List<Map<String, String>> own = new ArrayList<>();
            for (Map<String, String> entry : list(kind)) {
                if (entry.get("i").equals(body.get("i"))) {
                    own.add(entry);
                }
            }
            answerFirst(session, request, "{\"l\":" + own.size() + "}");
            List<Map<String, String>> rows = page(own, body, "k");
            if (kind.equals("E")) {
                session.push(MID, 39, "{\"z\":" + rows(rows, "e", "n", "i", "k", "d", "c", "p", "f", "s") + "}");
            } else {
                List<Map<String, String>> shown = new ArrayList<>();
                for (Map<String, String> entry : rows) {
                    Map<String, String> row = new LinkedHashMap<>(entry);
                    row.put("i", entry.get("publisher"));
                    shown.add(row);
                }
                session.push(MID, 43, "{\"i\":" + body.get("i") + ",\"z\":" + rows(shown, "e", "n", "i", "k", "p", "f", "s") + "}");
            }
            return null;
        }
        case 40:
        case 44: {
            Map<String, String> entry = find(request.command == 40 ? "E" : "M", body.get("e"));
            return entry == null || !list(request.command == 40 ? "E" : "M").remove(entry)
                    ? request.answer(MSGBODYERR) : request.answer(OK);
        }
        case 45:
            return request.answer(OK, "{\"f\":" + q(Store.newKey()) + ",\"k\":" + q(Store.newKey()) + "}");
        case 46:
            return request.answer(OK, "{\"i\":" + q(CLASS) + ",\"n\":" + q("Class 1") + "}");
        case 47:
            return request.answer(OK, "{\"x\":" + q(SCHOOL) + ",\"n\":" + q("Stub School") + "}");
        case 48: {
            Store.User user = hub.store.user(BusinessModules.parseId(body.get("i")));
            return user == null ? request.answer(CAUSERNOTEXIST) : request.answer(OK, "{\"n\":"
                    + q(BusinessModules.nick(user)) + ",\"p\":" + q(hub.phone(user)) + ",\"h\":" + head(user.id)
                    + ",\"s\":0,\"d\":\"\"}");
        }
        default:
            return request.answer(ILLEGALPACKAGE);
        }
    }

    /** "010" for the parent; "100" for the first registered user, the teacher; "001", a student, for every other. */
    private String role(int uid) {
        List<Store.User> users = hub.users();
        return parent()[0].equals(String.valueOf(uid)) ? "010"
                : !users.isEmpty() && users.get(0).id == uid ? "100" : "001";
    }

    /** The parent's and the child's id that stub.school.parent names ("P:C"), or two empty strings. */
    private static String[] parent() {
        return (System.getProperty("stub.school.parent", ":") + ":").split(":", -1);
    }

    private int head(int uid) {
        return hub.store.file(String.valueOf(uid)) != null ? 1 : 0;
    }

    /** Sends the answer now, so that pushes sent after it reach the client behind it. */
    private static void answerFirst(Session session, Frame request, String body) {
        session.send(request.answer(OK, body), session.keyFor(request.module, request.command, request.uid));
    }

    /** Pushes to every user but me (0: to every user). */
    private void others(int me, int command, String push) {
        for (Store.User user : hub.users()) {
            if (user.id != me) {
                hub.push(user.id, MID, command, push);
            }
        }
    }

    private List<Map<String, String>> list(String kind) {
        return items.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    /** Stores the request's members as a new item of the kind, with a new id and time under these keys. */
    private Map<String, String> add(String kind, Map<String, String> body, String idKey, String timeKey) {
        Map<String, String> item = new LinkedHashMap<>(body);
        item.put(idKey, q(kind + nextId++));
        item.put(timeKey, String.valueOf(now()));
        item.put("id", item.get(idKey));
        list(kind).add(item);
        return item;
    }

    /** The item with this id (as the request wrote it, quoted), or null. */
    private Map<String, String> find(String kind, String id) {
        for (Map<String, String> item : list(kind)) {
            if (item.get("id").equals(id)) {
                return item;
            }
        }
        return null;
    }

    private List<Map<String, String>> page(String kind, Map<String, String> body, String timeKey) {
        return page(list(kind), body, timeKey);
    }

    /** Up to PAGE items: with "o" 1 the oldest newer than "t", else the newest older than "t" (any when 0). */
    private static List<Map<String, String>> page(List<Map<String, String>> all, Map<String, String> body, String timeKey) {
        long t = body.get("t") == null ? 0 : Long.parseLong(text(body, "t"));
        boolean newer = "1".equals(body.get("o")) && t > 0;
        List<Map<String, String>> out = new ArrayList<>();
        for (int i = 0; i < all.size() && out.size() < PAGE; i++) {
            Map<String, String> item = all.get(newer ? i : all.size() - 1 - i);
            long time = Long.parseLong(item.get(timeKey));
            if (newer ? time > t : t == 0 || time < t) {
                out.add(item);
            }
        }
        return out;
    }

    private long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    /** A JSON object of the item's members under these keys, those it has. */
    private static String obj(Map<String, String> item, String... keys) {
        StringBuilder out = new StringBuilder("{");
        for (String key : keys) {
            if (item.get(key) != null) {
                out.append(out.length() == 1 ? "" : ",").append(q(key)).append(':').append(item.get(key));
            }
        }
        return out.append('}').toString();
    }

    private static String rows(List<Map<String, String>> list, String... keys) {
        StringBuilder out = new StringBuilder("[");
        for (Map<String, String> item : list) {
            out.append(out.length() == 1 ? "" : ",").append(obj(item, keys));
        }
        return out.append(']').toString();
    }

    private static String q(String value) {
        return DepartmentModule.quote(value);
    }

    /** The member's value as text (a string unquoted), "" when absent. */
    private static String text(Map<String, String> body, String key) {
        String raw = body.get(key);
        return raw == null ? "" : DepartmentModule.field("{\"v\":" + raw + "}", "v");
    }

    /** The members of a JSON object, key to value as written (a string still quoted, an array as its text). */
    static Map<String, String> parse(String json) {
        Map<String, String> members = new LinkedHashMap<>();
        int i = json == null ? -1 : json.indexOf('{');
        while (i >= 0 && (i = json.indexOf('"', i)) >= 0) {
            int keyEnd = end(json, i);
            int value = json.indexOf(':', keyEnd) + 1;
            int valueEnd = end(json, value);
            members.put(json.substring(i + 1, keyEnd - 1), json.substring(value, valueEnd).trim());
            i = json.indexOf(',', valueEnd) == valueEnd ? valueEnd : -1;
        }
        return members;
    }

    /** The index just past the JSON value that starts at i (blanks before it skipped). */
    private static int end(String s, int i) {
        int depth = 0;
        boolean inString = false;
        for (int j = i; j < s.length(); j++) {
            char c = s.charAt(j);
            if (inString) {
                if (c == '\\') {
                    j++;
                } else if (c == '"') {
                    inString = false;
                    if (depth == 0) {
                        return j + 1;
                    }
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '[' || c == '{') {
                depth++;
            } else if (c == ']' || c == '}') {
                if (depth-- == 0) {
                    return j;
                }
                if (depth == 0) {
                    return j + 1;
                }
            } else if (c == ',' && depth == 0) {
                return j;
            }
        }
        return s.length();
    }
}

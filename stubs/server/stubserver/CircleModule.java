// Server stand-in for tests and local runs: the share circle module (34), shares, praises and comments.
package stubserver;

import com.lanmenix.securiety.ZlibUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One circle of all registered users: everyone sees every share. Bodies are the JSON of
 * CirclePackge; answers and pushes are in the formats of CircleParser (share and comment objects
 * as written there):
 * <ul>
 * <li>1 share ({"c","p","e","h","s"}) and 9 forward ({"w","c","g","h","y","u","n"}): answer
 * {"f":share id,"r":index,"d":time}; every other user gets 34/3 {"i":sponsor,"f":share id}.</li>
 * <li>2 delete ({"f"}; the sponsor only): the share stays in the lists with "x":1; every other
 * user gets 34/10 {"f"}.</li>
 * <li>23 a page of a list ({"o":1 all, 2 the shares of "i", 3 the requester's favourites,
 * "r","e","t"}): {"l":[share...]}, at most 10, newest first; "t" 1 the newest above "r", or
 * with "e" &gt; 0 the ones just above "r" and below "e" (a gap); 2 the ones just below "r" and
 * above "e". A share's "r" is its place in that list from 1; "m" counts the comments not deleted.</li>
 * <li>6 praise / 7 cancel ({"f","i"}): online users but the praiser get 34/8 {"f","i":praiser,
 * "o":3 or 4}; 12 collect / 13 uncollect ({"f"}); 14 content ({"f"}): {"f","p"};
 * 15 file id: {"f":id,"k":upload key}; 16 report check and 24 report: 0.</li>
 * <li>17 comment ({"f","c","p","j"}): {"m":comment id,"r":index in the share,"d":time}; online
 * users but the author get 34/18 with the comment object. 19 addition ({"m"}): {"m","p"}.
 * 20 comments ({"f","r","e","t"}): {"f","l":[comment...]}, at most 10; "t" 2 the ones just after
 * "r" (before "e" when "e" &gt; 0), oldest first, 1 the ones just before "r" and after "e".
 * 21 delete comment ({"m","f"}; its author or the share's sponsor): online users but the
 * deleter get 34/22 {"m","f"}.</li>
 * </ul>
 * Praise and comment pushes go to open sessions only: the client counts each one it gets, and a
 * later refresh already carries them. An unknown or deleted share or comment answers 51, a
 * deletion by someone else 50.
 */
final class CircleModule implements Module {

    static final int MID = 34;
    static final int NO_RIGHT = 50;
    static final int NO_CONTENT = 51;
    private static final int PAGE = 10;
    private static final int MAX_COMPRESSED = 3800;

    private static final class Share {
        final String id;
        final int sponsor;
        final long time = System.currentTimeMillis();
        final int index;
        final String request;
        /** The attachments as the request wrote them, a JSON array, or null. */
        final String attachments;
        final Set<Integer> praisers = new LinkedHashSet<>();
        final List<Comment> comments = new ArrayList<>();
        boolean deleted;

        Share(String id, int sponsor, int index, String request) {
            this.id = id;
            this.sponsor = sponsor;
            this.index = index;
            this.request = request;
            Matcher m = Pattern.compile("\"s\"\\s*:\\s*(\\[[^\\]]*\\])").matcher(request);
            attachments = m.find() ? m.group(1) : null;
        }
    }

    private static final class Comment {
        final String id;
        final Share share;
        final int author;
        final int toUser;
        final String text;
        final String addition;
        final int index;
        final long time = System.currentTimeMillis();
        boolean deleted;

        Comment(String id, Share share, int author, String request) {
            this.id = id;
            this.share = share;
            this.author = author;
            this.toUser = BusinessModules.parseId(DepartmentModule.field(request, "j"));
            this.text = DepartmentModule.field(request, "c");
            this.addition = DepartmentModule.field(request, "p");
            this.index = share.comments.size() + 1;
        }
    }

    private final BusinessModules hub;
    private final Map<String, Share> shares = new LinkedHashMap<>();
    private final Map<String, Comment> comments = new HashMap<>();
    /** User id to the ids of the shares it collected, in order. */
    private final Map<Integer, List<String>> favourites = new HashMap<>();
    private int nextComment = 1;

    CircleModule(BusinessModules hub) {
        this.hub = hub;
    }

    @Override
    public synchronized Frame handle(Session session, Frame request) {
        hub.flush(session);
        int me = session.uid();
        String text = request.text;
        switch (request.command) {
        case 1:
        case 9: {
            Share share = new Share("S" + (shares.size() + 1), me, shares.size() + 1, text);
            shares.put(share.id, share);
            String push = "{\"i\":" + me + ",\"f\":" + q(share.id) + "}";
            for (Store.User user : hub.users()) {
                if (user.id != me) {
                    hub.push(user.id, MID, 3, push);
                }
            }
            return request.answer(OK, "{\"f\":" + q(share.id) + ",\"r\":" + share.index + ",\"d\":" + share.time + "}");
        }
        case 15:
            return request.answer(OK, "{\"f\":" + q(Store.newKey()) + ",\"k\":" + q(Store.newKey()) + "}");
        case 16:
        case 24:
            return request.answer(OK);
        case 19: {
            Comment comment = comments.get(field(text, "m"));
            if (comment == null) {
                return request.answer(NO_CONTENT);
            }
            return request.answer(OK, "{\"m\":" + q(comment.id) + ",\"p\":" + q(comment.addition) + "}");
        }
        case 21: {
            Comment comment = comments.get(field(text, "m"));
            if (comment == null || comment.deleted) {
                return request.answer(NO_CONTENT);
            }
            if (comment.author != me && comment.share.sponsor != me) {
                return request.answer(NO_RIGHT);
            }
            comment.deleted = true;
            pushOnline(me, 22, "{\"m\":" + q(comment.id) + ",\"f\":" + q(comment.share.id) + "}");
            return request.answer(OK);
        }
        case 23:
            return request.answer(OK, page(me, text));
        default:
            break;
        }
        Share share = shares.get(field(text, "f"));
        if (share == null || share.deleted) {
            return request.answer(NO_CONTENT);
        }
        switch (request.command) {
        case 2: {
            if (share.sponsor != me) {
                return request.answer(NO_RIGHT);
            }
            share.deleted = true;
            String push = "{\"f\":" + q(share.id) + "}";
            for (Store.User user : hub.users()) {
                if (user.id != me) {
                    hub.push(user.id, MID, 10, push);
                }
            }
            return request.answer(OK);
        }
        case 6:
        case 7:
            if (request.command == 6 ? share.praisers.add(me) : share.praisers.remove(me)) {
                pushOnline(me, 8, "{\"f\":" + q(share.id) + ",\"i\":" + me + ",\"o\":" + (request.command == 6 ? 3 : 4) + "}");
            }
            return request.answer(OK);
        case 12: {
            List<String> mine = favourites.computeIfAbsent(me, k -> new ArrayList<>());
            if (!mine.contains(share.id)) {
                mine.add(share.id);
            }
            return request.answer(OK);
        }
        case 13:
            favourites.getOrDefault(me, new ArrayList<>()).remove(share.id);
            return request.answer(OK);
        case 14:
            return request.answer(OK, "{\"f\":" + q(share.id) + ",\"p\":" + q(field(share.request, "p")) + "}");
        case 17: {
            Comment comment = new Comment("M" + nextComment++, share, me, text);
            share.comments.add(comment);
            comments.put(comment.id, comment);
            pushOnline(me, 18, comment(comment));
            return request.answer(OK, "{\"m\":" + q(comment.id) + ",\"r\":" + comment.index + ",\"d\":" + comment.time + "}");
        }
        case 20:
            return request.answer(OK, comments(share, text));
        default:
            return request.answer(ILLEGALPACKAGE);
        }
    }

    /** The page of a share list that a 23 request asks for. */
    private String page(int me, String text) {
        int type = BusinessModules.parseId(field(text, "o"));
        int owner = BusinessModules.parseId(field(text, "i"));
        List<Share> list = new ArrayList<>();
        if (type == 3) {
            for (String id : favourites.getOrDefault(me, new ArrayList<>())) {
                list.add(shares.get(id));
            }
        } else {
            for (Share share : shares.values()) {
                if (type != 2 || share.sponsor == owner) {
                    list.add(share);
                }
            }
        }
        List<String> items = new ArrayList<>();
        for (int index : range(list.size(), text, "1", true)) {
            items.add(share(list.get(index - 1), index, me));
        }
        return fit("{\"l\":[", items, "]}");
    }

    /** The page of a share's comments that a 20 request asks for. */
    private String comments(Share share, String text) {
        List<String> items = new ArrayList<>();
        // comments are listed oldest first, so "t" 2 goes on to the newer ones
        for (int index : range(share.comments.size(), text, "2", false)) {
            items.add(comment(share.comments.get(index - 1)));
        }
        return fit("{\"f\":" + q(share.id) + ",\"l\":[", items, "]}");
    }

    /**
     * The indexes (from 1, of a list of size) a range asks for: when "t" is newer, up to PAGE just
     * above "r" and below "e", ascending, or when latest (a share list) descending and with "e" 0
     * the newest PAGE above "r"; otherwise up to PAGE just below "r" and above "e", descending.
     */
    private static List<Integer> range(int size, String text, String newer, boolean latest) {
        int from = BusinessModules.parseId(field(text, "r"));
        int end = BusinessModules.parseId(field(text, "e"));
        List<Integer> indexes = new ArrayList<>();
        if (newer.equals(field(text, "t"))) {
            int first = latest && end <= 0 ? Math.max(from + 1, size - PAGE + 1) : from + 1;
            for (int i = first; i <= size && (end <= 0 || i < end) && indexes.size() < PAGE; i++) {
                indexes.add(latest ? 0 : indexes.size(), i);
            }
        } else {
            for (int i = Math.min(from - 1, size); i > Math.max(end, 0) && indexes.size() < PAGE; i--) {
                indexes.add(i);
            }
        }
        return indexes;
    }

    /** head, the items joined by commas, tail; items are left off the end until it fits in a frame. */
    private static String fit(String head, List<String> items, String tail) {
        while (true) {
            String body = head + String.join(",", items) + tail;
            if (items.isEmpty() || ZlibUtil.compress(body.getBytes(StandardCharsets.UTF_8)).length <= MAX_COMPRESSED) {
                return body;
            }
            items.remove(items.size() - 1);
        }
    }

    private String share(Share share, int index, int me) {
        String r = share.request;
        int live = 0;
        for (Comment comment : share.comments) {
            live += comment.deleted ? 0 : 1;
        }
        StringBuilder out = new StringBuilder("{\"f\":" + q(share.id) + ",\"i\":" + share.sponsor + ",\"d\":" + share.time
                + ",\"r\":" + index);
        if (share.deleted) {
            return out.append(",\"x\":1}").toString();
        }
        for (String key : new String[]{"c", "e", "h", "u", "n", "g", "w"}) {
            String value = field(r, key);
            if (value != null) {
                out.append(",\"").append(key).append("\":").append(q(value));
            }
        }
        String from = field(r, "y");
        if (from != null) {
            out.append(",\"y\":").append(BusinessModules.parseId(from));
        }
        out.append(",\"k\":").append(field(r, "p") == null ? 0 : 1)
                .append(",\"z\":").append(share.praisers.size())
                .append(",\"a\":").append(share.praisers.contains(me) ? 1 : 0)
                .append(",\"m\":").append(live);
        if (share.attachments != null) {
            out.append(",\"s\":").append(share.attachments);
        }
        return out.append('}').toString();
    }

    private static String comment(Comment comment) {
        return "{\"m\":" + q(comment.id) + ",\"f\":" + q(comment.share.id) + ",\"i\":" + comment.author
                + ",\"j\":" + comment.toUser + ",\"c\":" + q(comment.deleted ? "" : comment.text)
                + ",\"k\":" + (comment.addition == null || comment.addition.isEmpty() ? 0 : 1)
                + ",\"r\":" + comment.index + ",\"d\":" + comment.time + ",\"x\":" + (comment.deleted ? 1 : 0) + "}";
    }

    /** Pushes to every user with an open session but one. */
    private void pushOnline(int but, int command, String body) {
        for (Store.User user : hub.users()) {
            if (user.id != but) {
                hub.sessions.push(user.id, MID, command, body);
            }
        }
    }

    private static String field(String json, String key) {
        return DepartmentModule.field(json, key);
    }

    private static String q(String value) {
        return DepartmentModule.quote(value == null ? "" : value);
    }
}

// Server stand-in for tests and local runs: the IM module (97), chat messages.
package stubserver;

import java.util.List;

/**
 * Chat messages, with the bodies ImService writes: f sender, s receiver (single chat) or g group,
 * m the message (text in CDATA; file id, ratio or length as attributes). The receiver, or every
 * member but the sender for a group, gets the body unchanged as a push under the same command
 * (MessageParser's format): 1-4 text, photo, audio, video and 22 location to one user, 5-8 and 23
 * to a group. A receiver who is offline gets it on the next request under the offline command
 * (+9; 24 and 25 for locations), which the client stores in batches.
 * 9 answers a new file id and upload key (FileParam's format &lt;r&gt;&lt;s&gt;&lt;f&gt;id&lt;/f&gt;&lt;k&gt;key&lt;/k&gt;&lt;/s&gt;&lt;/r&gt;);
 * -1 (post) is answered with 0. An unknown receiver answers 6, an unknown group 33 (the client
 * then drops its copy of the group), a sender outside the group 19.
 */
final class ImModule implements Module {

    static final int MID = 97;

    private final BusinessModules hub;
    private final GroupModule groups;

    ImModule(BusinessModules hub, GroupModule groups) {
        this.hub = hub;
        this.groups = groups;
    }

    @Override
    public Frame handle(Session session, Frame request) {
        hub.flush(session);
        int command = request.command;
        switch (command) {
        case 1:
        case 2:
        case 3:
        case 4:
        case 22: {
            int to = BusinessModules.parseId(Xml.get(request.text, "s"));
            if (hub.store.user(to) == null) {
                return request.answer(CAUSERNOTEXIST);
            }
            hub.push(to, MID, command, command == 22 ? 24 : command + 9, request.text);
            return request.answer(OK);
        }
        case 5:
        case 6:
        case 7:
        case 8:
        case 23: {
            List<Integer> members = groups.members(Xml.get(request.text, "g"));
            if (members == null) {
                return request.answer(GroupModule.GROUPNOTEXIST);
            }
            if (!members.contains(session.uid())) {
                return request.answer(GroupModule.GROUPILLEGAL);
            }
            for (int member : members) {
                if (member != session.uid()) {
                    hub.push(member, MID, command, command == 23 ? 25 : command + 9, request.text);
                }
            }
            return request.answer(OK);
        }
        case 9:
            return request.answer(OK, Xml.r("<s>" + Xml.node("f", Store.newKey()) + Xml.node("k", Store.newKey()) + "</s>"));
        case -1:
            return request.answer(OK);
        default:
            return request.answer(ILLEGALPACKAGE);
        }
    }
}

// Server stand-in for tests and local runs: the push module (100), profile changes.
package stubserver;

/**
 * Module 100 only pushes: 100/1 tells a user's friends that the user changed the nick (type 1),
 * in PushInfoParser's format &lt;r&gt;&lt;y&gt;1&lt;/y&gt;&lt;i&gt;user id&lt;/i&gt;&lt;n&gt;nick&lt;/n&gt;&lt;/r&gt;. The client sends
 * nothing on this module. (Type 2, head photo changed, is not pushed: the file server takes the
 * upload without telling the modules.)
 */
final class PushModule implements Module {

    static final int MID = 100;

    private final BusinessModules hub;

    PushModule(BusinessModules hub) {
        this.hub = hub;
    }

    @Override
    public Frame handle(Session session, Frame request) {
        return request.answer(ILLEGALPACKAGE);
    }

    void nickChanged(Store.User user, Iterable<Integer> friends) {
        String body = Xml.r(Xml.node("y", 1), Xml.node("i", user.id), Xml.node("n", BusinessModules.nick(user)));
        for (int friend : friends) {
            hub.push(friend, MID, 1, body);
        }
    }
}

// Server stand-in for tests and local runs: the person module (96), the PA login session.
package stubserver;

/**
 * Auth (1), logout (2), heartbeat (3), reauth (5). A login of a user who has another session
 * open pushes 96/4 (kicked) to that session. After an auth answer, a newer version named by the
 * system properties (see CaModule.newVersion) is pushed as 96/7 in ValidateParser's format.
 */
final class PersonModule implements Module {

    private final Store store;
    private final Sessions sessions;

    PersonModule(Store store, Sessions sessions) {
        this.store = store;
        this.sessions = sessions;
    }

    @Override
    public Frame handle(Session session, Frame request) {
        switch (request.command) {
        case 1:
            return auth(session, request);
        case 2:
            sessions.unbind(session.uid(), session);
            session.unbind();
            return request.answer(OK);
        case 3:
            return request.answer(OK);
        case 5:
            return reauth(session, request);
        default:
            return request.answer(ILLEGALPACKAGE);
        }
    }

    /**
     * Body encrypted with the pkey: w digest, d device, ... Answers (AuthParser's format)
     * &lt;r&gt;&lt;k&gt;session key&lt;/k&gt;&lt;/r&gt;; 1 (validate again) when the pkey is not the one validate gave.
     */
    private Frame auth(Session session, Frame request) {
        Store.User user = store.user(request.uid);
        if (user == null || user.pkey == null || request.text == null) {
            return request.answer(REIDENT);
        }
        if (!user.digest.equals(Xml.get(request.text, "w"))) {
            return request.answer(USERNAMEPWDERR);
        }
        login(session, user, Xml.get(request.text, "d"));
        Frame answer = request.answer(OK, Xml.r(Xml.node("k", user.key)));
        String newVersion = CaModule.newVersion(request.text);
        if (newVersion == null) {
            return answer;
        }
        // the push goes after the answer, which brings the session key it is encrypted with
        session.send(answer, user.pkey);
        session.push(MID_PERSON, 7, Xml.r(newVersion));
        return null;
    }

    /** Body encrypted with the session key: w digest. 3 (auth again) when the key is not the user's. */
    private Frame reauth(Session session, Frame request) {
        Store.User user = store.user(request.uid);
        if (user == null || user.key == null || request.text == null) {
            return request.answer(AUTHEN);
        }
        if (!user.digest.equals(Xml.get(request.text, "w"))) {
            return request.answer(USERNAMEPWDERR);
        }
        login(session, user, "");
        return request.answer(OK);
    }

    private void login(Session session, Store.User user, String device) {
        session.bind(user.id, user.key);
        Session old = sessions.bind(user.id, session);
        if (old != null) {
            StubServer.log("user " + user.id + " logged in again: kicking the earlier session");
            old.push(MID_PERSON, 4, Xml.r(Xml.node("d", device == null ? "" : device)));
            old.unbind();
        }
    }
}

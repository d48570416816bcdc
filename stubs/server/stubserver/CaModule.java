// Server stand-in for tests and local runs: the CA module (101), accounts before login.
package stubserver;

/**
 * Validate (1), get code (2), register (3 with a code, 5 without), find password (4), with the
 * bodies that NetProtocolImpl.validate() and AuthService write.
 */
final class CaModule implements Module {

    private final Store store;
    private final String paIp;
    private final int paPort;

    CaModule(Store store, String paIp, int paPort) {
        this.store = store;
        this.paIp = paIp;
        this.paPort = paPort;
    }

    @Override
    public Frame handle(Session session, Frame request) {
        switch (request.command) {
        case 1:
            return validate(request);
        case 2:
            return getCode(request);
        case 3:
            return register(request, true);
        case 4:
            return findPassword(request);
        case 5:
            return register(request, false);
        default:
            return request.answer(ILLEGALPACKAGE);
        }
    }

    /**
     * &lt;r&gt;&lt;n&gt;login&lt;/n&gt;&lt;h&gt;main version&lt;/h&gt;&lt;o&gt;sub version&lt;/o&gt;...&lt;/r&gt; answers
     * (ValidateParser's format) &lt;r&gt;&lt;u&gt;user id&lt;/u&gt;&lt;i&gt;PA ip&lt;/i&gt;&lt;t&gt;PA port&lt;/t&gt;&lt;k&gt;pkey&lt;/k&gt;
     * &lt;g&gt;0&lt;/g&gt;&lt;/r&gt;, or with the newer version's nodes (see newVersion) in place of g 0,
     * and makes the user's pkey and session key.
     */
    private Frame validate(Frame request) {
        Store.User user = store.byLogin(Xml.get(request.text, "n"));
        if (user == null) {
            return request.answer(CAUSERNOTEXIST);
        }
        user.pkey = Store.newKey();
        user.key = Store.newKey();
        String newVersion = newVersion(request.text);
        return request.answer(OK, Xml.r(Xml.node("u", user.id), Xml.node("i", paIp), Xml.node("t", paPort),
                Xml.node("k", user.pkey), newVersion == null ? Xml.node("g", 0) : newVersion));
    }

    /**
     * The version announced to a client whose request names its own in h and o: the system
     * properties stub.version.main and stub.version.sub (default 0) name it, stub.version.url its
     * download address, and stub.version.force=true makes it a forced update. Answers
     * ValidateParser's nodes g (1 to choose, 2 forced), h, o and l when that version is newer than
     * the client's; null when none is named (the default) or it is not newer.
     */
    static String newVersion(String request) {
        String main = System.getProperty("stub.version.main");
        String sub = System.getProperty("stub.version.sub", "0");
        if (main == null) {
            return null;
        }
        int byMain = BusinessModules.parseId(main) - BusinessModules.parseId(Xml.get(request, "h"));
        if (byMain < 0 || byMain == 0 && BusinessModules.parseId(sub) <= BusinessModules.parseId(Xml.get(request, "o"))) {
            return null;
        }
        return Xml.node("g", Boolean.getBoolean("stub.version.force") ? 2 : 1) + Xml.node("h", main)
                + Xml.node("o", sub) + Xml.node("l", System.getProperty("stub.version.url", ""));
    }

    /** &lt;m&gt;phone&lt;/m&gt;: the code goes to the log, where an SMS would carry it. */
    private Frame getCode(Frame request) {
        String phone = Xml.get(request.text, "m");
        if (phone == null || phone.isEmpty()) {
            return request.answer(MSGBODYERR);
        }
        StubServer.log("SMS to " + phone + ": code " + store.newCode(phone));
        return request.answer(OK);
    }

    /** m phone, w digest, n nick, c code (3 only); answers (UserIdParser's format) &lt;r&gt;&lt;i&gt;user id&lt;/i&gt;&lt;/r&gt;. */
    private Frame register(Frame request, boolean withCode) {
        String phone = Xml.get(request.text, "m");
        String digest = Xml.get(request.text, "w");
        if (phone == null || phone.isEmpty() || digest == null || digest.isEmpty()) {
            return request.answer(MSGBODYERR);
        }
        if (store.byLogin(phone) != null) {
            return request.answer(PHONEISREGIST);
        }
        if (withCode && !store.takeCode(phone, Xml.get(request.text, "c"))) {
            return request.answer(VERICODEEXIST);
        }
        Store.User user = store.addUser(phone, digest, Xml.get(request.text, "n"));
        if (user == null) {
            return request.answer(PHONEISREGIST);
        }
        StubServer.log("registered " + phone + " as " + user.id);
        return request.answer(OK, Xml.r(Xml.node("i", user.id)));
    }

    /** m phone, w new digest, c code. */
    private Frame findPassword(Frame request) {
        String phone = Xml.get(request.text, "m");
        Store.User user = store.byLogin(phone);
        if (user == null) {
            return request.answer(CAUSERNOTEXIST);
        }
        if (!store.takeCode(phone, Xml.get(request.text, "c"))) {
            return request.answer(VERICODEEXIST);
        }
        user.digest = Xml.get(request.text, "w");
        return request.answer(OK);
    }
}

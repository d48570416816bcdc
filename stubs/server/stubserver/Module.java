// Server stand-in for tests and local runs: the handler of one protocol module.
package stubserver;

/**
 * One module of the protocol (module id to handler in StubServer). A handler answers a request
 * from the shared Store; what other users must see it pushes through Sessions.
 */
interface Module {

    int MID_PERSON = 96;
    int MID_CA = 101;

    /** Result codes, as com.rm.sdk.Sdk_define names them (ERRCODE_*). */
    int OK = 0;
    int REIDENT = 1;
    int AUTHEN = 3;
    int MSGBODYERR = 4;
    int VERNOTEXIST = 5;
    int CAUSERNOTEXIST = 6;
    int SYSERR = 7;
    int USERNAMEPWDERR = 8;
    int VERICODEEXIST = 11;
    int ILLEGALPACKAGE = 17;
    int PHONEISREGIST = 18;

    /**
     * @param session the connection the request came on
     * @param request the decoded request; its text is null when the body could not be decrypted
     * @return the answer (see Frame.answer), or null to send none
     */
    Frame handle(Session session, Frame request);
}

/*
 * Drives both NetProtocol implementations through registration, login, requests, pushes and logout
 * against the server that StubServer starts. The static helpers are shared with FramingTest. await
 * polls a condition while draining the Robolectric main looper. open builds and initialises a
 * protocol from the address in the string resources. register and login turn asynchronous
 * callbacks into return values. Each test opens its own protocol and uses a random phone number,
 * so its accounts differ from other tests' accounts.
 */
package com.lanmenix.networkbase.protocol.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.lanmenix.network.PushParam;
import com.lanmenix.network.RequestParam;
import com.lanmenix.network.ResponseParam;
import com.lanmenix.networkbase.protocol.impl.StateHandler.EXCEPTION_REASON;
import com.lanmenix.networkbase.protocol.impl.StateHandler.PROTOCOL_STATE;
import com.lanmenix.util.StringCommonUtil;
import com.lanmenix.util.XmlUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/**
 * Login, requests, pushes and logout of both protocol implementations against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProtocolTest {

    @BeforeClass
    public static void startServer() {
        // Runs once before the class's tests, all of which connect through open.
        StubServer.startOnce();
    }

    /**
     * Checks up to 400 times with 50 ms sleeps, about 20 seconds in all. Each round first idles
     * the main looper so callbacks posted to it run. The final assert re-checks the condition and
     * fails with the given label if it is still false.
     */
    static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("timed out waiting for " + what, done.getAsBoolean());
    }

    static NetProtocol open(boolean natives) {
        Context context = RuntimeEnvironment.getApplication();
        // natives selects NetProtocolNativeImpl, otherwise NetProtocolImpl; both are then used
        // only through NetProtocol.
        NetProtocol protocol = natives ? new NetProtocolNativeImpl(context) : new NetProtocolImpl(context);
        protocol.initProtocol("1", "1", "0", "2", context.getString(com.dravivan.mainPro.R.string.server_ip),
                context.getString(com.dravivan.mainPro.R.string.server_port));
        return protocol;
    }

    /** Registers a new account through CA (101/5) and answers its user id. */
    static int register(NetProtocol protocol, String phone, String password) throws InterruptedException {
        RequestParam req = new RequestParam((byte) 101, (byte) 5);
        // The password is sent as StringCommonUtil's MD5 form, and the display name goes in a
        // CDATA node.
        req.setRequestBody(XmlUtil.createNodePre("r") + XmlUtil.createNode("m", phone)
                + XmlUtil.createNode("w", StringCommonUtil.getMd5Password(password))
                + XmlUtil.createCDATANode("n", "user " + phone) + XmlUtil.createNode("p", "1")
                + XmlUtil.createNode("h", "1") + XmlUtil.createNode("o", "0")
                + XmlUtil.createNode("c", "2") + XmlUtil.createNodeSuf("r"));
        AtomicReference<ResponseParam> rsp = new AtomicReference<>();
        protocol.asyncCARequest(req, rsp::set);
        await("register", () -> rsp.get() != null);
        assertEquals(0, rsp.get().getRspCode());
        String body = rsp.get().getReceiveBody();
        // Takes the digits between the first <i> and </i>, so a body like "<r><i>57</i></r>" gives
        // 57. A missing tag or non-numeric text throws and fails the test.
        return Integer.parseInt(body.substring(body.indexOf("<i>") + 3, body.indexOf("</i>")));
    }

    static byte login(NetProtocol protocol, String user, String password) throws InterruptedException {
        AtomicReference<Byte> code = new AtomicReference<>();
        // The version info passed to the login callback is ignored; only the result code is kept.
        protocol.asyncLogin(user, password, (resultCode, versionInfo) -> code.set(resultCode));
        await("login", () -> code.get() != null);
        return code.get();
    }

    static String phone() {
        // Math.random() * 89999999 floors to 0..89999998, so the suffix runs from 10000000 to
        // 99999998 and the number always has 11 digits.
        return "139" + (10000000 + (int) (Math.random() * 89999999));
    }

    private void loginRequestLogout(boolean natives) throws InterruptedException {
        NetProtocol protocol = open(natives);
        String phone = phone();
        // Registration goes over the same protocol object before it logs in.
        int uid = register(protocol, phone, "secret1");

        assertEquals(0, login(protocol, phone, "secret1"));
        assertEquals(uid, protocol.getUid());
        PROTOCOL_STATE state = protocol.getProtocolStatus();
        assertTrue(state.toString(), state == PROTOCOL_STATE.STATE_WIFI_CONNECTED
                || state == PROTOCOL_STATE.STATE_MOBILE_CONNECTED);

        // a callback that throws leaves the next answer to reach its own
        protocol.asyncRequest(new RequestParam((byte) 96, (byte) 3), r -> {
            throw new IllegalStateException("callback fails");
        });
        // a request on the PA connection reaches its callback (heartbeat)
        AtomicReference<ResponseParam> rsp = new AtomicReference<>();
        // Same module and command as the request whose callback threw, so this answer must still
        // reach its own callback.
        protocol.asyncRequest(new RequestParam((byte) 96, (byte) 3), rsp::set);
        await("heartbeat answer", () -> rsp.get() != null);
        assertEquals(0, rsp.get().getRspCode());

        AtomicReference<Byte> out = new AtomicReference<>();
        protocol.asyncLogout(() -> out.set((byte) 0));
        // Either the logout callback or a drop to STATE_UNCONNECTED ends the wait.
        await("logout", () -> out.get() != null || protocol.getProtocolStatus() == PROTOCOL_STATE.STATE_UNCONNECTED);
        protocol.releaseProtocol();
    }

    @Test
    public void registeredUserLogsInThroughNetProtocolImpl() throws InterruptedException {
        loginRequestLogout(false);
    }

    @Test
    public void registeredUserLogsInThroughNativeImpl() throws InterruptedException {
        loginRequestLogout(true);
    }

    @Test
    public void wrongPasswordAndUnknownUserAreRefused() throws InterruptedException {
        NetProtocol protocol = open(false);
        String phone = phone();
        register(protocol, phone, "right");
        // A wrong password for a registered phone and a never-registered phone must give these two
        // distinct result codes.
        assertEquals(8, login(protocol, phone, "wrong"));
        assertEquals(6, login(protocol, phone(), "any"));
        protocol.releaseProtocol();
    }

    @Test
    public void secondLoginKicksTheFirstWithAPush() throws InterruptedException {
        NetProtocol first = open(false);
        String phone = phone();
        register(first, phone, "pw");
        List<PushParam> pushes = new CopyOnWriteArrayList<>();
        List<EXCEPTION_REASON> reasons = new CopyOnWriteArrayList<>();
        first.registPushCallback(pushes::add);
        first.setEventListener((state, reason) -> reasons.add(reason));
        assertEquals(0, login(first, phone, "pw"));

        // The same account logs in again through the native implementation while the first session
        // is still open.
        NetProtocol second = open(true);
        assertEquals(0, login(second, phone, "pw"));
        await("kick", () -> reasons.contains(EXCEPTION_REASON.EXCEPTION_KICKED));
        // The first session must receive exactly one push, module 96 command 4, alongside the
        // EXCEPTION_KICKED event.
        assertEquals(1, pushes.size());
        assertEquals(96, (int) pushes.get(0).getModuleId());
        assertEquals(4, (int) pushes.get(0).getCommondId());
        second.releaseProtocol();
    }

    @Test
    public void unansweredRequestTimesOut() throws InterruptedException {
        NetProtocol protocol = open(false);
        String phone = phone();
        register(protocol, phone, "pw");
        assertEquals(0, login(protocol, phone, "pw"));
        // a request sent with status 0 is an acknowledgement: the server answers none
        RequestParam ack = new RequestParam((byte) 96, (byte) 3);
        // With status 0 no answer comes, so the callback is reached only through the request
        // timeout, which reports a non-zero code.
        ack.setStatus(0);
        AtomicReference<ResponseParam> rsp = new AtomicReference<>();
        protocol.asyncRequest(ack, rsp::set);
        await("timeout", () -> rsp.get() != null);
        assertNotNull(rsp.get());
        assertTrue(rsp.get().getRspCode() != 0);
        protocol.releaseProtocol();
    }
}

package com.dravivan.basePro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.dravivan.basePro.MgrService;
import com.dravivan.basePro.R;
import com.dravivan.basePro.service.Interface.INotifyHanlder;
import com.dravivan.basePro.service.impl.BaseDataService;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.service.xml.UserIdParser;
import com.lanmenix.network.PushParam;
import com.lanmenix.network.RequestParam;
import com.lanmenix.network.ResponseParam;
import com.lanmenix.networkbase.protocol.impl.NetProtocol;
import com.lanmenix.networkbase.protocol.impl.NetProtocolImpl;
import com.lanmenix.util.StringCommonUtil;
import com.lanmenix.util.XmlUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.IntPredicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubserver.StubServer;

/**
 * The app as MgrService starts it, its one user, and a second user ("peer") on a client of its
 * own, against the server stand-in. Services are singletons: one app user per test, logged out
 * with every protocol the app used when the test ends (a released protocol logs in again by
 * itself while the user is marked logged in).
 */
public final class ServiceTestSupport {

    public static final String PASSWORD = "secret1";

    private ServiceController<MgrService> service;
    private final List<NetProtocol> appProtocols = new ArrayList<>();
    private final List<Peer> peers = new ArrayList<>();
    public String phone;
    public String nick;
    public int uid;

    /** Waits while the main looper runs what is due (its clock stands still). */
    public static void await(String what, BooleanSupplier done) throws InterruptedException {
        await(what, done, Duration.ZERO);
    }

    /** Waits while the main looper runs, its clock moving on (delayed posts and frames run). */
    public static void awaitWithClock(String what, BooleanSupplier done) throws InterruptedException {
        await(what, done, Duration.ofMillis(50));
    }

    private static void await(String what, BooleanSupplier done, Duration step) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(step);
            Thread.sleep(50);
        }
        assertTrue("timed out waiting for " + what, done.getAsBoolean());
    }

    /** Runs a service request and answers the data of its first callback, whose error must be null. */
    public static Object call(String what, Consumer<JBusiCallback> request) throws InterruptedException {
        return call(what, request, step -> true);
    }

    /** As call(what, request), taking only the callback whose curStep is funcId. */
    public static Object call(int funcId, Consumer<JBusiCallback> request) throws InterruptedException {
        return call("callback " + funcId, request, step -> step == funcId);
    }

    private static Object call(String what, Consumer<JBusiCallback> request, IntPredicate taken)
            throws InterruptedException {
        AtomicReference<Object[]> done = new AtomicReference<>();
        request.accept((data, totalStep, curStep, err) -> {
            if (taken.test(curStep)) {
                done.compareAndSet(null, new Object[]{data, err});
            }
        });
        await(what, () -> done.get() != null);
        assertNull(what, done.get()[1]);
        return done.get()[0];
    }

    /** The data the service announces under notifyId from now on, as it comes. */
    @SuppressWarnings("unchecked")
    public static <T> List<T> notified(INotifyHanlder service, int notifyId) {
        List<T> list = new CopyOnWriteArrayList<>();
        service.registNotifier(notifyId, (data, serviceId, id) -> list.add((T) data));
        return list;
    }

    public static String phone() {
        return "139" + (10000000 + (int) (Math.random() * 89999999));
    }

    /** Starts MgrService from the intent DravivanApplication sent (the first start in a test). */
    public void startApp() throws InterruptedException {
        StubServer.startOnce();
        // the login's refresh chain (a singleton) ignores a login until an earlier test's has ended
        await("refresh chain idle", () -> BaseDataService.getInstance().getCurStatus() == BaseDataService.STATUS_INIT);
        // an earlier test class may have left the singleton running on its own application
        JBusiService.getInstance().release();
        startService(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    private void startService(Intent intent) {
        assertNotNull(intent);
        service = Robolectric.buildService(MgrService.class, intent).create();
        appProtocols.add(JBusiService.getInstance().getProtocol());
    }

    /** Stops MgrService and starts a fresh one in the same application, as a new process would. */
    void restartApp() {
        service.destroy();
        startService(new Intent(RuntimeEnvironment.getApplication(), MgrService.class));
    }

    /** Registers a new app user through AuthService and logs it in, remembered and automatic. */
    public void registerAndLogin(String nick) throws InterruptedException {
        register(nick);
        assertEquals(null, login(PASSWORD));
        assertEquals(uid, ServiceManager.getInstance().getIAuthService().getSelfId());
    }

    /** Registers a new app user through AuthService (not logged in). */
    public void register(String nick) throws InterruptedException {
        this.phone = phone();
        this.nick = nick;
        AtomicReference<Object[]> reg = new AtomicReference<>();
        ServiceManager.getInstance().getIAuthService().regist2(phone, PASSWORD, Resource.PRODUCT_ID, nick,
                Resource.MAIN_VER, Resource.SUB_VER, (data, mid, cid, err) -> reg.set(new Object[]{data, err}));
        await("register", () -> reg.get() != null);
        assertNull(reg.get()[1]);
        uid = Integer.parseInt((String) reg.get()[0]);
    }

    /** Logs the app user in; answers the callback's error (null on success). */
    public String login(String password) throws InterruptedException {
        AtomicReference<String[]> done = new AtomicReference<>();
        ServiceManager.getInstance().getIAuthService().login(phone, password, true, true,
                (data, mid, cid, err) -> done.set(new String[]{err}));
        await("login", () -> done.get() != null);
        return done.get()[0];
    }

    public Peer peer(String nick) throws InterruptedException {
        Peer peer = new Peer(nick);
        peers.add(peer);
        return peer;
    }

    /** Logs out the peers and every protocol the app used, then stops MgrService. */
    public void stop() throws InterruptedException {
        AtomicInteger out = new AtomicInteger();
        List<NetProtocol> all = new ArrayList<>(appProtocols);
        for (Peer peer : peers) {
            all.add(peer.protocol);
        }
        for (NetProtocol protocol : all) {
            protocol.asyncLogout(out::incrementAndGet);
        }
        await("logout", () -> out.get() == all.size());
        if (service != null) {
            service.destroy();
        }
    }

    /** Another user on a NetProtocolImpl of its own (its preferences apart from the app's and other peers'). */
    public static final class Peer {
        final NetProtocol protocol;
        final String phone = phone();
        public final String nick;
        public final int uid;
        final List<PushParam> pushes = new CopyOnWriteArrayList<>();

        private Peer(String nick) throws InterruptedException {
            this.nick = nick;
            Context app = RuntimeEnvironment.getApplication();
            protocol = new NetProtocolImpl(new ContextWrapper(app) {
                @Override
                public SharedPreferences getSharedPreferences(String name, int mode) {
                    return super.getSharedPreferences(name + "_peer" + phone, mode);
                }
            });
            protocol.registPushCallback(pushes::add);
            protocol.initProtocol(Resource.PRODUCT_ID, Resource.MAIN_VER, Resource.SUB_VER, "2",
                    app.getString(R.string.server_ip), app.getString(R.string.server_port));

            RequestParam reg = new RequestParam((byte) 101, (byte) 5);
            reg.setRequestBody(XmlUtil.createNodePre("r") + XmlUtil.createNode("m", phone)
                    + XmlUtil.createNode("w", StringCommonUtil.getMd5Password(PASSWORD))
                    + XmlUtil.createCDATANode("n", nick) + XmlUtil.createNode("p", Resource.PRODUCT_ID)
                    + XmlUtil.createNode("h", Resource.MAIN_VER) + XmlUtil.createNode("o", Resource.SUB_VER)
                    + XmlUtil.createNode("c", "2") + XmlUtil.createNodeSuf("r"));
            AtomicReference<ResponseParam> rsp = new AtomicReference<>();
            protocol.asyncCARequest(reg, rsp::set);
            await("peer register", () -> rsp.get() != null);
            assertEquals(0, rsp.get().getRspCode());
            uid = Integer.parseInt(UserIdParser.parseUserIds(rsp.get().getReceiveBody()));

            AtomicReference<Byte> code = new AtomicReference<>();
            protocol.asyncLogin(phone, PASSWORD, (resultCode, versionInfo) -> code.set(resultCode));
            await("peer login", () -> code.get() != null);
            assertEquals(0, (byte) code.get());
        }

        /** Sends a request and answers the server's answer (which must be a success). */
        public ResponseParam request(int mid, int cid, String body) throws InterruptedException {
            RequestParam req = new RequestParam((byte) mid, (byte) cid);
            req.setRequestBody(body);
            AtomicReference<ResponseParam> rsp = new AtomicReference<>();
            protocol.asyncRequest(req, rsp::set);
            await("answer to " + mid + "/" + cid, () -> rsp.get() != null);
            assertEquals("answer to " + mid + "/" + cid, 0, rsp.get().getRspCode());
            return rsp.get();
        }

        /** The body of the first push mid/cid received, waiting for it. */
        public String push(int mid, int cid) throws InterruptedException {
            AtomicReference<String> body = new AtomicReference<>();
            await("push " + mid + "/" + cid, () -> {
                for (PushParam push : pushes) {
                    if ((push.getModuleId() & 0xff) == mid && (push.getCommondId() & 0xff) == cid) {
                        body.set(push.getPushBody());
                        return true;
                    }
                }
                return false;
            });
            return body.get();
        }
    }
}

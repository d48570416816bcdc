// Server stand-in for tests and local runs: the program that starts it.
package stubserver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.LocalTime;
import java.util.HashMap;
import java.util.Map;

/**
 * The server the app talks to, on 127.0.0.1 only: one TCP listener serves both CA and PA (the
 * validate answer names this same address), plus the file server's upload and download ports.
 * Ports: system properties stub.port (9601), stub.up.port (9602), stub.down.port (9603).
 * Run it with {@code java -cp target/test-classes:target/classes stubserver.StubServer}; tests
 * call {@link #startOnce()}.
 */
public final class StubServer {

    static final String HOST = "127.0.0.1";

    private static StubServer started;

    final int port = Integer.getInteger("stub.port", 9601);
    final int upPort = Integer.getInteger("stub.up.port", 9602);
    final int downPort = Integer.getInteger("stub.down.port", 9603);
    final Store store = new Store();
    final Sessions sessions = new Sessions();
    private final Map<Integer, Module> modules = new HashMap<>();

    private StubServer() {
        modules.put(Module.MID_CA, new CaModule(store, HOST, port));
        modules.put(Module.MID_PERSON, new PersonModule(store, sessions));
        BusinessModules.register(modules, store, sessions);
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        new StubServer().start();
        Thread.currentThread().join();
    }

    /**
     * Starts the server in this JVM once and returns at once. When its ports are taken by a server
     * started outside, that one is used.
     */
    public static synchronized void startOnce() {
        if (started != null) {
            return;
        }
        started = new StubServer();
        try {
            started.start();
        } catch (BindException e) {
            log("ports taken: using the server that runs there");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The last SMS code made for a phone by the server in this JVM, or null; also when a test
     * sandbox of its own loaded the class that runs it.
     */
    public static String lastCode(String phone) {
        return System.getProperty("stub.sms." + phone);
    }

    private void start() throws IOException {
        ServerSocket listener = new ServerSocket(port, 50, InetAddress.getByName(HOST));
        try {
            new FileServer(store, HOST, upPort, downPort).start();
        } catch (IOException e) {
            listener.close();
            throw e;
        }
        daemon("stub-accept", () -> {
            while (true) {
                try {
                    Socket client = listener.accept();
                    daemon("stub-session-" + client.getPort(), new Session(client, this));
                } catch (IOException e) {
                    log("accept failed: " + e);
                }
            }
        });
        log("listening on " + HOST + ":" + port + ", files up " + upPort + " down " + downPort);
    }

    /** Answers one request: acks of pushes get none, PA requests need a logged-in session. */
    Frame dispatch(Session session, Frame request) {
        log("<- " + request + (request.text == null ? " (body not decrypted)" : shown(request.text)));
        if (request.status == 0) {
            return null;
        }
        Module module = modules.get(request.moduleId());
        if (module == null) {
            return request.answer(Module.ILLEGALPACKAGE);
        }
        boolean login = request.moduleId() == Module.MID_CA
                || request.moduleId() == Module.MID_PERSON && (request.command == 1 || request.command == 5);
        if (!login && !session.isBound()) {
            return request.answer(Module.VERNOTEXIST);
        }
        if (!login && request.text == null) {
            return request.answer(Module.MSGBODYERR);
        }
        return module.handle(session, request);
    }

    /** A body for the log, password digests hidden. */
    static String shown(String text) {
        return text.isEmpty() ? "" : " " + text.replaceAll("<w>[^<]*</w>", "<w>*</w>");
    }

    static void daemon(String name, Runnable task) {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        thread.start();
    }

    static void log(String line) {
        System.out.println("[stub " + LocalTime.now().withNano(0) + "] " + line);
    }
}

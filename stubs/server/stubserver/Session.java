// Server stand-in for tests and local runs: one client connection.
package stubserver;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

/**
 * One TCP connection. Reads packets by their length field (so packets split across reads or
 * joined in one read both come out whole), hands each to the server and writes the answer.
 * CA requests come on short connections; a PA connection is bound to its user by auth or reauth
 * and then carries that user's requests and pushes.
 */
final class Session implements Runnable, Frame.KeySource {

    private final Socket socket;
    private final StubServer server;
    private final Object writeLock = new Object();
    private volatile int uid;
    private volatile String key;
    private byte pushSeq;

    Session(Socket socket, StubServer server) {
        this.socket = socket;
        this.server = server;
    }

    @Override
    public void run() {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            while (true) {
                int lengthField = in.readUnsignedShort();
                int len = lengthField & Frame.MAX_LEN;
                if (lengthField >> 12 != 3 || len < Frame.HEAD_LEN) {
                    StubServer.log("bad length field 0x" + Integer.toHexString(lengthField) + ", closing");
                    break;
                }
                byte[] packet = new byte[len];
                in.readFully(packet);
                Frame request = Frame.decode(packet, this);
                // the answer goes back under the key the request came with, even if handling changes it
                String answerKey = keyFor(request.module, request.command, request.uid);
                Frame answer = server.dispatch(this, request);
                if (answer != null) {
                    send(answer, answerKey);
                }
            }
        } catch (EOFException | SocketException e) {
            // the client closed the connection
        } catch (IOException e) {
            StubServer.log("connection error: " + e);
        } finally {
            server.sessions.unbind(uid, this);
        }
    }

    /**
     * The client's getKey(): CA packets use the user id in the header, auth the pkey that validate
     * gave, reauth the user's session key, everything else the key of this connection's login.
     */
    @Override
    public String keyFor(byte module, byte command, int userId) {
        if (module == Module.MID_CA) {
            return String.valueOf(userId);
        }
        if (module == Module.MID_PERSON && (command == 1 || command == 5)) {
            Store.User user = server.store.user(userId);
            return user == null ? null : command == 1 ? user.pkey : user.key;
        }
        return key;
    }

    /** Marks this connection as the open session of a user. */
    void bind(int userId, String sessionKey) {
        key = sessionKey;
        uid = userId;
    }

    void unbind() {
        uid = 0;
    }

    boolean isBound() {
        return uid != 0;
    }

    int uid() {
        return uid;
    }

    /** Sends a push (status -1) to this connection's user, encrypted with its session key. */
    void push(int module, int command, String body) {
        byte seq;
        synchronized (writeLock) {
            seq = ++pushSeq;
        }
        send(new Frame((byte) module, (byte) command, Frame.PUSH, seq, uid, body), key);
    }

    void send(Frame frame, String sendKey) {
        byte[] data = frame.encode(sendKey);
        if (data == null) {
            StubServer.log("body too long for one packet, answering 7: " + frame);
            data = frame.answer(Module.SYSERR).encode(sendKey);
        }
        StubServer.log("-> " + frame + StubServer.shown(frame.text));
        synchronized (writeLock) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write(data);
                out.flush();
            } catch (IOException e) {
                StubServer.log("send failed: " + e);
            }
        }
    }
}

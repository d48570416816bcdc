/*
 * Checks that NetProtocolImpl joins packets whose bytes arrive in separate pieces and separates
 * packets that arrive back to back. A scripted server thread on a loopback socket answers the
 * client's first connection with a reply carrying the same address and port, then on the second
 * connection sends its answer one byte first and two pushes split three bytes into the second.
 * frame builds packets in the wire layout and read parses the headers the client sends. The test
 * thread logs in and waits for both pushes in order.
 */
package com.lanmenix.networkbase.protocol.impl;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.lanmenix.network.PushParam;
import com.lanmenix.securiety.DataEncryption;
import com.lanmenix.securiety.ZlibUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The receive side joins a packet that arrives in pieces (even a lone first byte of the length
 * field) and splits packets that arrive together: a scripted server sends its answers that way.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FramingTest {

    /**
     * User id the scripted replies carry; the test checks getUid against it after login.
     */
    private static final int UID = 4242;

    /**
     * Compresses the UTF-8 body, encrypts it with key and prefixes a 10-byte header. The length
     * field counts the data plus the 8 header bytes after it, with 0x3000 or'ed into its high
     * bits. For 20 bytes of data the field is 0x3000 | 28 = 0x301C, which read masks back to 28.
     */
    static byte[] frame(int module, int command, int status, int seq, int uid, String body, String key) {
        byte[] data = DataEncryption.encryption(ZlibUtil.compress(body.getBytes(StandardCharsets.UTF_8)), key);
        // 10 = 2 length bytes + module, command, status and sequence bytes + 4-byte uid.
        ByteBuffer out = ByteBuffer.allocate(10 + data.length);
        out.putShort((short) (0x3000 | (data.length + 8)));
        out.put((byte) module).put((byte) command).put((byte) status).put((byte) seq).putInt(uid).put(data);
        return out.array();
    }

    /** Reads one packet's header; answers {module, command, sequence, uid}. */
    static int[] read(DataInputStream in) throws IOException {
        // Masking with 0xFFF keeps the low 12 bits, dropping the high bits frame sets.
        byte[] packet = new byte[in.readShort() & 0xFFF];
        in.readFully(packet);
        ByteBuffer b = ByteBuffer.wrap(packet);
        byte module = b.get();
        byte command = b.get();
        b.get(); // status
        // Sequence and uid are returned so the scripted answer can echo them.
        return new int[] {module, command, b.get(), b.getInt()};
    }

    @Test
    public void splitAndJoinedPacketsAreReassembled() throws Exception {
        // Port 0 lets the system pick a free port, read back later through getLocalPort.
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread script = new Thread(() -> {
            try (Socket ca = server.accept()) {
                int[] validate = read(new DataInputStream(ca.getInputStream()));
                // The reply echoes the request's sequence and uid and is encrypted with the uid in
                // decimal as its key.
                ca.getOutputStream().write(frame(101, 1, 0, validate[2], validate[3],
                        "<r><u>" + UID + "</u><i>127.0.0.1</i><t>" + server.getLocalPort()
                                + "</t><k>pk</k><g>0</g></r>", String.valueOf(validate[3])));
                ca.getOutputStream().flush();
                // The second connection is accepted without try-with-resources and closed only
                // after the final sleep.
                Socket pa = server.accept();
                int[] auth = read(new DataInputStream(pa.getInputStream()));
                OutputStream out = pa.getOutputStream();
                // Keyed with "pk", the value the first reply's <k> element carried.
                byte[] answer = frame(96, 1, 0, auth[2], UID, "<r><k>sk</k></r>", "pk");
                // Only the first byte goes out, half of the 2-byte length field, so the client
                // must wait for the rest of the header.
                out.write(answer, 0, 1);
                out.flush();
                // The pauses between writes make it likely the pieces reach the client in separate
                // reads.
                Thread.sleep(300);
                out.write(answer, 1, answer.length - 1);
                out.flush();
                Thread.sleep(300);
                // Both pushes are encrypted with "sk", the key the auth answer carried; their
                // sequences 1 and 2 let the order be checked.
                byte[] first = frame(100, 1, -1, 1, UID, "<r><n>one</n></r>", "sk");
                byte[] second = frame(100, 1, -1, 2, UID, "<r><n>two</n></r>", "sk");
                byte[] both = ByteBuffer.allocate(first.length + second.length).put(first).put(second).array();
                // This write holds the whole first packet plus the second's 2-byte length and
                // module byte, so the client must cut one packet off and keep a partial header.
                out.write(both, 0, first.length + 3);
                out.flush();
                Thread.sleep(300);
                out.write(both, first.length + 3, second.length - 3);
                out.flush();
                // Holds the connection open long enough for the client to hand both pushes to the
                // callback.
                Thread.sleep(5000);
                pa.close();
            } catch (Exception e) {
                // the client closed first
            }
        });
        // Daemon, so a script thread stuck in accept cannot keep the JVM running after the test.
        script.setDaemon(true);
        script.start();

        Context context = RuntimeEnvironment.getApplication();
        NetProtocolImpl protocol = new NetProtocolImpl(context);
        // Points the client at the scripted server instead of the address in the resources.
        protocol.initProtocol("1", "1", "0", "2", "127.0.0.1", String.valueOf(server.getLocalPort()));
        List<PushParam> pushes = new CopyOnWriteArrayList<>();
        protocol.registPushCallback(pushes::add);

        assertEquals(0, ProtocolTest.login(protocol, "13900000000", "pw"));
        assertEquals(UID, protocol.getUid());
        // await drains the main looper while it polls, so pushes posted there reach the list.
        ProtocolTest.await("two pushes", () -> pushes.size() == 2);
        assertEquals("<r><n>one</n></r>", pushes.get(0).getPushBody());
        assertEquals("<r><n>two</n></r>", pushes.get(1).getPushBody());
        protocol.releaseProtocol();
        server.close();
    }
}

// Server stand-in for tests and local runs: one packet of the client's protocol.
package stubserver;

import com.lanmenix.securiety.DataEncryption;
import com.lanmenix.securiety.ZlibUtil;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * A packet as NetProtocolImpl writes and reads it: a 2-byte length field 0x3000|(bodyLen+8),
 * then module, command, status and sequence bytes, the 4-byte user id and the body, which is the
 * zlib-compressed UTF-8 text XOR-ed with a key (DataEncryption).
 */
final class Frame {

    static final int HEAD_LEN = 8;
    static final int MAX_LEN = 0xFFF;

    /** Status of a push; a request carries -1 too, an acknowledgement of a push carries 0. */
    static final byte PUSH = -1;

    final byte module;
    final byte command;
    final byte status;
    final byte seq;
    final int uid;
    /** Body text; "" for no body, null when a body came that the key did not decrypt. */
    final String text;

    Frame(byte module, byte command, byte status, byte seq, int uid, String text) {
        this.module = module;
        this.command = command;
        this.status = status;
        this.seq = seq;
        this.uid = uid;
        this.text = text;
    }

    /** The answer to this request: same module, command, sequence and user id, code as status. */
    Frame answer(int code, String body) {
        return new Frame(module, command, (byte) code, seq, uid, body == null ? "" : body);
    }

    Frame answer(int code) {
        return answer(code, "");
    }

    int moduleId() {
        return module & 0xFF;
    }

    /** Decodes the 8 header bytes and the body that follow a length field. */
    static Frame decode(byte[] packet, KeySource keys) {
        ByteBuffer in = ByteBuffer.wrap(packet);
        byte module = in.get();
        byte command = in.get();
        byte status = in.get();
        byte seq = in.get();
        int uid = in.getInt();
        String text = "";
        if (in.hasRemaining()) {
            byte[] body = new byte[in.remaining()];
            in.get(body);
            byte[] plain = ZlibUtil.decompress(DataEncryption.unEncryption(body, keys.keyFor(module, command, uid)));
            text = new String(plain, StandardCharsets.UTF_8);
            if (!(text.startsWith("<") && text.endsWith(">")) && !(text.startsWith("{") && text.endsWith("}"))) {
                text = null;
            }
        }
        return new Frame(module, command, status, seq, uid, text);
    }

    /** The bytes on the wire, the body encrypted with key; null when the body is too long for the length field. */
    byte[] encode(String key) {
        byte[] body = text == null || text.isEmpty() ? new byte[0]
                : DataEncryption.encryption(ZlibUtil.compress(text.getBytes(StandardCharsets.UTF_8)), key);
        if (body.length + HEAD_LEN > MAX_LEN) {
            return null;
        }
        ByteBuffer out = ByteBuffer.allocate(2 + HEAD_LEN + body.length);
        out.putShort((short) (0x3000 | (body.length + HEAD_LEN)));
        out.put(module).put(command).put(status).put(seq).putInt(uid).put(body);
        return out.array();
    }

    @Override
    public String toString() {
        return String.format("%d/%d status %d seq %d uid %d", module & 0xFF, command & 0xFF, status, seq & 0xFF, uid);
    }

    /** Names the key that a packet's body is encrypted with. */
    interface KeySource {
        String keyFor(byte module, byte command, int uid);
    }
}

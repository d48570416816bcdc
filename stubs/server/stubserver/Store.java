// Server stand-in for tests and local runs: the in-memory state shared by all modules.
package stubserver;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

/** Users, pending SMS codes and uploaded files, kept for the run. User ids start at 10001. */
final class Store {

    static final class User {
        final int id;
        final String phone;
        volatile String nick;
        /** The password digest sent at registration; auth sends the same digest. */
        volatile String digest;
        /** Key of the auth packet (96/1), given by validate. */
        volatile String pkey;
        /** Session key, given by validate and answered by auth. */
        volatile String key;

        User(int id, String phone, String digest, String nick) {
            this.id = id;
            this.phone = phone;
            this.digest = digest;
            this.nick = nick;
        }
    }

    private final Map<Integer, User> users = new HashMap<>();
    private final Map<String, User> byPhone = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private int nextId = 10001;

    synchronized User user(int id) {
        return users.get(id);
    }

    /** The user with this phone number, or else with this user id. */
    synchronized User byLogin(String login) {
        User user = byPhone.get(login);
        if (user == null && login != null && login.matches("\\d{1,9}")) {
            user = users.get(Integer.parseInt(login));
        }
        return user;
    }

    /** Creates a user; null when the phone number is already registered. */
    synchronized User addUser(String phone, String digest, String nick) {
        if (byPhone.containsKey(phone)) {
            return null;
        }
        User user = new User(nextId++, phone, digest, nick);
        users.put(user.id, user);
        byPhone.put(phone, user);
        return user;
    }

    /**
     * Makes a new 6-digit code for the phone number, replacing an earlier one. It is also kept in
     * system property stub.sms.PHONE, which every class loader of the JVM reads alike.
     */
    synchronized String newCode(String phone) {
        String code = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
        codes.put(phone, code);
        System.setProperty("stub.sms." + phone, code);
        return code;
    }

    /** True when the code is the one sent to the phone; it is then used up. */
    synchronized boolean takeCode(String phone, String code) {
        if (code == null || !code.equals(codes.get(phone))) {
            return false;
        }
        codes.remove(phone);
        return true;
    }

    synchronized void putFile(String fileId, byte[] content) {
        files.put(fileId, content);
    }

    synchronized byte[] file(String fileId) {
        return files.get(fileId);
    }

    /** A random key of 16 hex digits. */
    static String newKey() {
        return String.format("%016x", ThreadLocalRandom.current().nextLong());
    }
}

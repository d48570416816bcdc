// Server stand-in for tests and local runs: reading request bodies and writing answers.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The client writes its bodies with XmlUtil (plain nodes, CDATA nodes, single-quoted attributes,
 * nothing escaped) and reads answers with XmlPullParser, so answers escape their text.
 */
final class Xml {

    private Xml() {
    }

    /** Text of the first &lt;tag&gt; in body (CDATA unwrapped), or null. */
    static String get(String body, String tag) {
        List<String> values = all(body, tag);
        return values.isEmpty() ? null : values.get(0);
    }

    /** Texts of every &lt;tag&gt; in body, in order. */
    static List<String> all(String body, String tag) {
        List<String> values = new ArrayList<>();
        if (body == null) {
            return values;
        }
        Matcher m = Pattern.compile("<" + tag + "(?:\\s[^>]*)?>(.*?)</" + tag + ">", Pattern.DOTALL).matcher(body);
        while (m.find()) {
            String value = m.group(1);
            if (value.startsWith("<![CDATA[") && value.endsWith("]]>")) {
                value = value.substring(9, value.length() - 3);
            }
            values.add(value);
        }
        return values;
    }

    static String node(String tag, Object value) {
        String text = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + tag + ">" + text + "</" + tag + ">";
    }

    /** &lt;r&gt; around the nodes: the root of every body. */
    static String r(String... nodes) {
        return "<r>" + String.join("", nodes) + "</r>";
    }
}

package app.feed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * HTTP transport of the platform client. A request is
 * GET {serverUrl}{action}?gid=..&aid=..&sid=..&{params}; the reply is UTF-8 text, one record a
 * line, fields split by TAB, line 1 being the result code ("0" = OK).
 */
public final class Server {
    /**
     * The message being answered by ChatSendScreen in reply mode (17).
     */
    public static MessageInfo currentMessage;

    /**
     * Sends one request and returns the reply's lines, or null when the server cannot be reached.
     * Requests from the host, the refresh threads and the game never overlap.
     */
    static synchronized String[] call(String action, String params) {
        StringBuffer url = new StringBuffer(Config.serverUrl).append(action);
        url.append("?gid=").append(Config.gameId).append("&aid=").append(encode(Config.appId));
        // sid is sent only while a session exists.
        if (App.sessionId != null) url.append("&sid=").append(encode(App.sessionId));
        // params is appended as is, so callers must have encoded its values already (see encode).
        if (params != null && params.length() > 0) url.append('&').append(params);
        byte[] body = fetch(url.toString());
        if (body == null) return null;
        String text;
        try {
            text = new String(body, "UTF-8");
        } catch (Exception e) {
            // Falls back to the platform's default encoding if UTF-8 is unsupported.
            text = new String(body);
        }
        String[] lines = split(text, '\n');
        // An empty body splits into no lines and is reported like an unreachable server.
        if (lines.length == 0) return null;
        // Code 2: the session is unknown or has expired.
        if ("2".equals(code(lines))) App.sessionId = null;
        return lines;
    }

    /**
     * The result code of a reply: line 1 up to its first TAB.
     */
    static String code(String[] lines) {
        // Precondition: lines has at least one element, which call guarantees.
        int t = lines[0].indexOf('\t');
        return t < 0 ? lines[0] : lines[0].substring(0, t);
    }

    /**
     * The body of a GET, or null on any failure or a status other than 200.
     */
    static byte[] fetch(String url) {
        HttpConnection c = null;
        InputStream in = null;
        try {
            c = (HttpConnection) Connector.open(url);
            // A non-200 status returns null. The finally block still closes the connection.
            if (c.getResponseCode() != HttpConnection.HTTP_OK) return null;
            in = c.openInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[512];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (in != null) in.close();
                if (c != null) c.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Splits s at each c; a trailing empty piece is dropped.
     */
    static String[] split(String s, char c) {
        Vector v = new Vector();
        int start = 0;
        int end;
        while ((end = s.indexOf(c, start)) >= 0) {
            v.addElement(s.substring(start, end));
            start = end + 1;
        }
        // Interior empty pieces are kept: "a\n\nb" gives "a", "", "b", while "a\n" gives just "a".
        if (start < s.length()) v.addElement(s.substring(start));
        String[] a = new String[v.size()];
        v.copyInto(a);
        return a;
    }

    /**
     * UTF-8 %-encoding of a parameter value; null gives "".
     */
    static String encode(String s) {
        return s == null ? "" : UiUtil.encode(s);
    }
}

/*
 * Static helpers shared by the feed screens: they measure and wrap text with the shared fonts,
 * build the placeholder and pager rows that go into a MenuList, scale and cache avatar pictures,
 * %-encode text for request URLs, and keep a small RecordStore of message ids. The record helpers
 * each open the store themselves and close it in a finally block, so no store handle stays open
 * between calls. Failures in the store, in URL launching and in avatar loading are logged or
 * swallowed rather than thrown to the caller.
 */
package app.feed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Helpers of the platform screens: fonts, text wrapping, standard rows, pictures, the unread-message
 * store.
 */
public final class UiUtil {
    /** Body font. */
    public static Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /** Fonts of the big top buttons and the tabs. */
    public static Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    private static final String STORE = "feedmsg";
    /**
     * Keyed by avatar URL; only pictures that loaded are stored, so a failed URL is tried again on
     * the next call.
     */
    private static Hashtable avatars = new Hashtable();

    public static void log(String s) {
        System.out.println(s);
    }

    public static boolean hitTest(int px, int py, int x, int y, int w, int h) {
        // Half-open test: a point on the right or bottom edge misses, and a zero width or height
        // never hits.
        return px >= x && py >= y && px < x + w && py < y + h;
    }

    /**
     * Splits the text into lines no wider than width: at '\n', after the last space of a line,
     * else at any character (Chinese text).
     */
    public static String[] wrapText(String s, Font f, int width) {
        Vector out = new Vector();
        if (s == null) s = "";
        int start = 0;
        int space = -1;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\n') {
                out.addElement(s.substring(start, i));
                start = i + 1;
                space = -1;
                continue;
            }
            // The i > start test lets a single glyph wider than width stand alone on its line
            // instead of looping forever.
            if (f.substringWidth(s, start, i - start + 1) > width && i > start) {
                // Example: "ab cd" where "ab c" is too wide breaks at i = 3 with space = 2, so cut
                // = 3, the line is "ab " keeping its trailing space, and "cd" starts the next
                // line.
                int cut = space > start ? space + 1 : i;
                out.addElement(s.substring(start, cut));
                start = cut;
                space = -1;
            }
            if (c == ' ') space = i;
        }
        // The remainder is always added, so empty or null input yields one empty line and a final
        // '\n' yields a trailing empty line.
        out.addElement(s.substring(start));
        String[] lines = new String[out.size()];
        out.copyInto(lines);
        return lines;
    }

    /** Wraps the text and adds one label per line. */
    public static void fillText(TextPanel p, String s, int width, int color) {
        p.addLines(wrapText(s, p.font, width), color);
    }

    /** Placeholder row of an empty page: a centred notice, kind 2 (neither data nor pager). */
    public static Component emptyItem(int width, byte gap) {
        return emptyItemWithText(width, gap, "暂无数据");
    }

    public static Component emptyItemWithText(int width, byte gap, String text) {
        ListItem row = new ListItem();
        row.kind = row.type = row.actionCode = 2;
        row.width = width;
        TextPanel p = new TextPanel();
        p.lineGap = gap;
        p.padY = gap;
        p.setFocus(false);
        row.setPanel(p);
        String[] lines = wrapText(text, p.font, p.width);
        for (int i = 0; i < lines.length; i++) {
            Component item = p.addLabel(lines[i], 0x666666);
            // Each wrapped line is centred by itself within the panel width.
            item.x = (p.width - item.width) / 2;
        }
        row.setPanel(p);
        return row;
    }

    /** Appends the pager row (kind 1) with the links "上一页" and "下一页" as needed. */
    public static void addPager(MenuList list, int canvasWidth, int totalPages, int currentPage) {
        // No row at all when there is only one page, or none.
        if (currentPage <= 1 && currentPage >= totalPages) {
            return;
        }
        ListItem row = new ListItem();
        row.kind = row.type = row.actionCode = 1;
        row.width = list.innerWidth;
        TextPanel p = new TextPanel();
        p.padY = 4;
        p.setFocus(false);
        row.setPanel(p);
        // The empty label opens a row; the links below are appended onto that same row.
        p.addText("");
        if (currentPage > 1) {
            // addLink only places the link in children; adding it to the panel's own items is what
            // makes it selectable.
            p.items.addElement(p.addLink("上一页", Component.HIGHLIGHT));
        }
        if (currentPage < totalPages) {
            Component next = p.addLink("下一页", Component.HIGHLIGHT);
            p.items.addElement(next);
        }
        // the links sit centred, 20 pixels apart
        int total = -20;
        for (int i = 0; i < p.items.size(); i++) {
            total += ((Component) p.items.elementAt(i)).width + 20;
        }
        int lx = (p.width - total) / 2;
        for (int i = 0; i < p.items.size(); i++) {
            Component link = (Component) p.items.elementAt(i);
            link.x = lx;
            lx += link.width + 20;
        }
        row.setPanel(p);
        list.addItem(row);
        row.setPanel(p);
    }

    /** "yyyy-MM-dd HH:mm" becomes "MM-dd HH:mm". */
    public static String formatTime(String t) {
        if (t == null) return "";
        // Keeps characters 5 to 15, dropping the year and its dash plus anything after the
        // minutes; other shapes pass through unchanged.
        if (t.length() >= 16 && t.charAt(4) == '-') return t.substring(5, 16);
        return t;
    }

    /** Resizes the picture (nearest pixel). */
    public static Image scale(Image src, int w, int h) {
        if (src == null) src = App.defaultIcon;
        if (src == null) return null;
        int sw = src.getWidth(), sh = src.getHeight();
        // Same size returns the source image itself, not a copy.
        if (sw == w && sh == h) return src;
        int[] in = new int[sw * sh];
        src.getRGB(in, 0, sw, 0, 0, sw, sh);
        int[] out = new int[w * h];
        for (int yy = 0; yy < h; yy++) {
            // Nearest-pixel sampling: scaling 60x60 to 30x30 reads every second row and every
            // second column.
            int row = (yy * sh / h) * sw;
            for (int xx = 0; xx < w; xx++) {
                out[yy * w + xx] = in[row + xx * sw / w];
            }
        }
        return Image.createRGBImage(out, w, h, true);
    }

    /** Avatar of a user (cached), or the default icon. */
    public static Image loadAvatar(String url) {
        Image img = url == null ? null : (Image) avatars.get(url);
        if (img == null && url != null && url.length() > 0) {
            try {
                img = App.loadImage(url);
            } catch (Exception e) {
                img = null;
            }
            if (img != null) {
                // Only the height is checked, and the result is 30x30 whatever the original
                // aspect.
                if (img.getHeight() > 30) img = scale(img, 30, 30);
                avatars.put(url, img);
            }
        }
        // A null or empty URL, or a load that failed, gives the default icon, which may itself be
        // null.
        return img != null ? img : App.defaultIcon;
    }

    /** Translucent dimming picture laid over the view under the menu. */
    public static Image createBackground(int w, int h) {
        int[] argb = new int[w * h];
        for (int i = 0; i < argb.length; i++) {
            argb[i] = 0x80000000;
        }
        return Image.createRGBImage(argb, w, h, true);
    }

    public static void drawFrame(Graphics g, int x, int y, int w, int h) {
        g.setColor(0x4a7a9c);
        // drawRect covers w + 1 pixels, hence w - 1 for the outer rect and w - 3 for the inner
        // one, one pixel in.
        g.drawRect(x, y, w - 1, h - 1);
        g.setColor(0xffffff);
        g.drawRect(x + 1, y + 1, w - 3, h - 3);
    }

    public static void logUrl(String url) {
        log("url " + url);
    }

    public static void openUrl(MIDlet midlet, String url) {
        try {
            midlet.platformRequest(url);
        } catch (Exception e) {
            log(e.toString());
        }
    }

    /** UTF-8 %-encoding of the message text. */
    public static String encode(String s) {
        byte[] b;
        try {
            b = s.getBytes("UTF-8");
        } catch (Exception e) {
            b = s.getBytes();
        }
        StringBuffer sb = new StringBuffer();
        String hex = "0123456789ABCDEF";
        for (int i = 0; i < b.length; i++) {
            // Masking makes the byte unsigned so the high nibble lookup stays within 0 to 15; a
            // space (0x20) becomes %20, not '+'.
            int c = b[i] & 0xff;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_' || c == '.' || c == '*') {
                sb.append((char) c);
            } else {
                sb.append('%').append(hex.charAt(c >> 4)).append(hex.charAt(c & 15));
            }
        }
        return sb.toString();
    }

    /** Characters the protocol cannot carry: control characters (TAB, CR, LF, ...). */
    public static boolean hasSpecialChars(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) < 0x20) return true;
        }
        return false;
    }

    /** Unread-message markers: maps each stored message id to its record id. */
    public static Hashtable loadCachedIds() {
        Hashtable ids = new Hashtable();
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(STORE, true);
            RecordEnumeration en = rs.enumerateRecords(null, null, false);
            while (en.hasNextElement()) {
                int id = en.nextRecordId();
                byte[] data = rs.getRecord(id);
                // Each record holds one string written by writeUTF in writeRecord, so readUTF
                // reads it back; a name stored twice keeps the later record id.
                String name = new DataInputStream(new ByteArrayInputStream(data)).readUTF();
                ids.put(name, new Integer(id));
            }
            en.destroy();
        } catch (Exception e) {
            log(e.toString());
        } finally {
            close(rs);
        }
        return ids;
    }

    public static void writeRecord(String name) {
        // Reads the whole store first so the same name is not added twice.
        if (loadCachedIds().containsKey(name)) return;
        RecordStore rs = null;
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            new DataOutputStream(bo).writeUTF(name);
            byte[] data = bo.toByteArray();
            // Opening with create true makes the store on first use.
            rs = RecordStore.openRecordStore(STORE, true);
            rs.addRecord(data, 0, data.length);
        } catch (Exception e) {
            log(e.toString());
        } finally {
            close(rs);
        }
    }

    public static void deleteRecord(int id) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(STORE, true);
            rs.deleteRecord(id);
        } catch (Exception e) {
            log(e.toString());
        } finally {
            close(rs);
        }
    }

    /**
     * Called from each finally block so every open is matched by a close even after an exception.
     */
    private static void close(RecordStore rs) {
        if (rs != null) {
            try {
                rs.closeRecordStore();
            } catch (Exception e) {
                log(e.toString());
            }
        }
    }
}

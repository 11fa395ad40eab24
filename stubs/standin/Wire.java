/*
 * Part of the stand-in for the music server and zone players (see MusicServerStandIn), for
 * development and tests only. Wire-level helpers: the framed, hashed and encrypted XML messages of
 * ports 28328, 12891 and 1289, loopback TCP listeners, and a lenient tag scanner for the XML the
 * app builds by string concatenation (no escaping, trailing NUL padding).
 * JDK only, plus com.braverex.util.Encrypt (the app's cipher).
 */
package standin;

import com.braverex.util.Encrypt;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Wire {
    /** Gap after each outbound frame: the app reads one frame, then sleeps 500 ms. */
    static volatile long paceMillis = 500;
    static volatile boolean verbose = true;
    static final int MAX_FRAME = 4 * 1024 * 1024;
    static final InetAddress LOOPBACK = loopback();
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private Wire() { }

    static void log(String text) { if (verbose) System.err.println("[standin] " + text); }

    private static InetAddress loopback() {
        try {
            return InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] sha1(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * One frame: "<len>:" + Encrypt(SHA1(S) + S), S = 25-char prefix + UTF-8 XML + NULs so that
     * 20 + |S| is a multiple of 16. The hash covers the padding.
     */
    static byte[] encodeFrame(String prefix25, String xml) throws IOException {
        byte[] text = (prefix25 + xml).getBytes(StandardCharsets.UTF_8);
        byte[] s = Arrays.copyOf(text, text.length + (16 - (20 + text.length) % 16) % 16);
        byte[] plain = new byte[20 + s.length];
        System.arraycopy(sha1(s), 0, plain, 0, 20);
        System.arraycopy(s, 0, plain, 20, s.length);
        byte[] cipher;
        try {
            cipher = Encrypt.encrypt(plain);
        } catch (Exception e) {
            throw new IOException("Encrypt.encrypt failed", e);
        }
        if (cipher == null) throw new IOException("Encrypt.encrypt returned null");
        byte[] head = (cipher.length + ":").getBytes(StandardCharsets.US_ASCII);
        byte[] frame = Arrays.copyOf(head, head.length + cipher.length);
        System.arraycopy(cipher, 0, frame, head.length, cipher.length);
        return frame;
    }

    /** Payload of one frame back to its XML text, or null if it fails to decrypt or to hash-check. */
    static String decodePayload(byte[] payload) {
        byte[] plain;
        try {
            plain = Encrypt.decrypt(payload);
        } catch (Exception e) {
            return null;
        }
        if (plain == null || plain.length < 20) return null;
        byte[] body = Arrays.copyOfRange(plain, 20, plain.length);
        if (!MessageDigest.isEqual(Arrays.copyOf(plain, 20), sha1(body))) return null;
        String text = new String(body, StandardCharsets.UTF_8);
        if (text.length() < 25) return "";
        text = text.substring(25);
        int end = text.length();
        while (end > 0 && (text.charAt(end - 1) == '\0' || Character.isWhitespace(text.charAt(end - 1)))) end--;
        return text.substring(0, end);
    }

    /** A framed session: a reader for the caller's thread and a paced, coalescing writer thread. */
    static final class Conn implements Closeable {
        final Socket socket;
        private final InputStream in;
        private final OutputStream out;
        private final LinkedList<String[]> queue = new LinkedList<>();
        private volatile boolean closed;
        private String lastStamp = "";
        private int counter;

        Conn(Socket socket, String name) throws IOException {
            this.socket = socket;
            socket.setTcpNoDelay(true);
            in = socket.getInputStream();
            out = socket.getOutputStream();
            Thread writer = new Thread(this::writeLoop, name + "-writer");
            writer.setDaemon(true);
            writer.start();
        }

        /** Next inbound XML text; null at end of stream. Frames that fail to decode are skipped. */
        String read() throws IOException {
            while (true) {
                StringBuilder digits = new StringBuilder();
                int b;
                while ((b = in.read()) != ':') {
                    if (b < 0) return null;
                    if (b >= '0' && b <= '9') digits.append((char) b);
                    if (digits.length() > 9) throw new IOException("frame header too long");
                }
                if (digits.length() == 0) continue;
                int length = Integer.parseInt(digits.toString());
                if (length > MAX_FRAME) throw new IOException("frame of " + length + " bytes");
                byte[] payload = in.readNBytes(length);
                if (payload.length < length) return null;
                String xml = decodePayload(payload);
                if (xml != null) return xml;
                log("dropped a frame of " + length + " bytes that did not decrypt or hash-check");
            }
        }

        /**
         * Queues a message. A non-null key replaces the newest queued message with the same key,
         * unless a keyless message (one that must keep its place, e.g. a remove) is queued after it.
         */
        void send(String key, String xml) {
            synchronized (queue) {
                if (closed) return;
                if (key != null) {
                    for (int i = queue.size() - 1; i >= 0; i--) {
                        String[] m = queue.get(i);
                        if (m[0] == null) break;
                        if (m[0].equals(key)) {
                            m[1] = xml;
                            return;
                        }
                    }
                }
                queue.add(new String[]{key, xml});
                queue.notifyAll();
            }
        }

        private void writeLoop() {
            try {
                while (true) {
                    String xml;
                    synchronized (queue) {
                        while (queue.isEmpty() && !closed) queue.wait();
                        if (closed) return;
                        xml = queue.removeFirst()[1];
                    }
                    out.write(encodeFrame(prefix(), xml));
                    out.flush();
                    Thread.sleep(paceMillis);
                }
            } catch (IOException | InterruptedException e) {
                close();
            }
        }

        private String prefix() {
            String stamp = LocalDateTime.now().format(STAMP);
            counter = stamp.equals(lastStamp) ? counter + 1 : 0;
            lastStamp = stamp;
            return stamp + String.format(Locale.ROOT, "-%05d", counter % 100000);
        }

        @Override
        public void close() {
            synchronized (queue) {
                closed = true;
                queue.clear();
                queue.notifyAll();
            }
            closeQuietly(socket);
        }
    }

    interface Handler { void handle(Socket socket) throws Exception; }

    /** A loopback TCP listener (SO_REUSEADDR) with one daemon thread per connection. */
    static final class Listener implements Closeable {
        private final ServerSocket server;
        private final Set<Socket> open = ConcurrentHashMap.newKeySet();

        Listener(int port, String name, Handler handler) throws IOException {
            server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(LOOPBACK, port), 50);
            Thread acceptor = new Thread(() -> {
                while (!server.isClosed()) {
                    Socket s;
                    try {
                        s = server.accept();
                    } catch (IOException e) {
                        return;
                    }
                    open.add(s);
                    Thread t = new Thread(() -> {
                        try {
                            handler.handle(s);
                        } catch (java.net.SocketException e) {
                            // peer went away or the listener was closed
                        } catch (Exception e) {
                            if (!server.isClosed()) log(name + ": " + e);
                        } finally {
                            open.remove(s);
                            closeQuietly(s);
                        }
                    }, name + "-conn");
                    t.setDaemon(true);
                    t.start();
                }
            }, name + "-accept");
            acceptor.setDaemon(true);
            acceptor.start();
        }

        @Override
        public void close() {
            closeQuietly(server);
            for (Socket s : open) closeQuietly(s);
        }
    }

    static void closeQuietly(Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException ignored) { /* closing anyway */ }
    }

    // ------------------------------------------------------------------ lenient XML

    /** One start (or empty) tag: its name and attributes, entities decoded. */
    record Tag(String name, Map<String, String> attrs) {
        String get(String key) { return attrs.get(key); }

        String get(String key, String fallback) { return attrs.getOrDefault(key, fallback); }

        int getInt(String key, int fallback) {
            try {
                return Integer.parseInt(get(key, "").trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    private static final Pattern TAG = Pattern.compile("<([A-Za-z_][\\w.:-]*)((?:\\s+[^\\s=/>]+\\s*=\\s*(?:\"[^\"]*\"|'[^']*'))*)\\s*/?>");
    private static final Pattern ATTR = Pattern.compile("([^\\s=/>]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')");

    /**
     * All start (or empty) tags of a text in document order, attribute values entity-decoded. End
     * tags, declarations and trailing NULs are skipped; a bare quote inside a value is not handled.
     */
    static List<Tag> tags(String xml) {
        List<Tag> tags = new ArrayList<>();
        Matcher m = TAG.matcher(xml);
        while (m.find()) {
            Map<String, String> attrs = new LinkedHashMap<>();
            Matcher a = ATTR.matcher(m.group(2));
            while (a.find()) attrs.put(a.group(1), unescape(a.group(2) != null ? a.group(2) : a.group(3)));
            tags.add(new Tag(m.group(1), attrs));
        }
        return tags;
    }

    static List<Tag> named(List<Tag> tags, String name) {
        List<Tag> out = new ArrayList<>();
        for (Tag t : tags) if (t.name().equalsIgnoreCase(name)) out.add(t);
        return out;
    }

    static String escape(String s) {
        StringBuilder b = new StringBuilder(s.length() + 8);
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&' -> b.append("&amp;");
                case '<' -> b.append("&lt;");
                case '>' -> b.append("&gt;");
                case '"' -> b.append("&quot;");
                default -> b.append(c);
            }
        }
        return b.toString();
    }

    private static final Pattern ENTITY = Pattern.compile("&(amp|lt|gt|quot|apos|#[0-9]{1,7}|#[xX][0-9a-fA-F]{1,6});");

    /** Decodes the five named entities and numeric references; a bare '&' stays as it is. */
    static String unescape(String s) {
        if (s.indexOf('&') < 0) return s;
        Matcher m = ENTITY.matcher(s);
        StringBuilder b = new StringBuilder();
        while (m.find()) {
            String e = m.group(1);
            String rep = switch (e) {
                case "amp" -> "&";
                case "lt" -> "<";
                case "gt" -> ">";
                case "quot" -> "\"";
                case "apos" -> "'";
                default -> {
                    int cp = e.charAt(1) == 'x' || e.charAt(1) == 'X' ? Integer.parseInt(e.substring(2), 16) : Integer.parseInt(e.substring(1));
                    yield Character.isValidCodePoint(cp) ? new String(Character.toChars(cp)) : m.group();
                }
            };
            m.appendReplacement(b, Matcher.quoteReplacement(rep));
        }
        return m.appendTail(b).toString();
    }
}

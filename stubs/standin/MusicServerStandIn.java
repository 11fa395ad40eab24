/*
 * Stand-in for the music server and the zone players that the app remote-controls, for
 * development and tests only (not part of the app, not a real player: it plays no audio).
 * It listens on 127.0.0.1 and plays the devices' part of the server protocol:
 *   TCP 28328  server sync: register, request type="all" -> <update type="all"> (zones, schedules,
 *              port/user/password), get-zones -> zones-info, add/edit/removeschedule; pushes
 *              <notify folder=.../> to every sync client after each change of songs, playlists, records
 *   TCP 12891  zone player (ZonePlayerStandIn): now-playing queue and state, pushes
 *   TCP 1289   file service: delete / rename in Songs, UserPlaylist, Records
 *   TCP 8989   upload: "Folder/name\n" then the bytes until end of stream
 *   HTTP 8080  Basic auth admin/8888, GET or POST: /MZAStore/Songs/Songs.xml,
 *              /MZAStore/UserPlaylist/UserPlaylist.dat, /MZAStore/UserPlaylist/<list>.xml
 *              (also with the app's "//"), /MZAStore/Records/Records.xml,
 *              /MZAStore/Covers/<song file name>.jpg (Covers/cover.jpg for each song held); 404 otherwise
 * Framing on 28328/12891/1289: "<len>:" + com.braverex.util.Encrypt(SHA1(S) + S),
 * S = "yyyy-MM-dd HH:mm:ss-NNNNN" + XML + NUL padding to 16 (see Wire).
 *
 * Data folder (default stubs/standin/data), copied to a fresh temp dir at start; all changes go to
 * memory and that copy, which is deleted by stop():
 *   zones.txt                      id TAB name TAB ip:port
 *   schedules.txt                  id TAB name TAB path TAB time TAB date TAB recurrent TAB option TAB zones TAB active
 *   Songs/songs.txt                file name TAB title TAB artist TAB album TAB duration (mm:ss)
 *   UserPlaylist/UserPlaylist.dat  <userplaylist><item name="<list>.xml"/>...</userplaylist>
 *   UserPlaylist/<list>.xml        <playlist name="<list>"><item name="<song file name>"/>...</playlist>
 *   Records/<record files>         the listing is the folder's files, "Record N-yyyyMMdd_HHmmss-zone-MM_SS.mp3"
 *   Covers/cover.jpg               the placeholder cover served for every song
 * Lines starting with # are comments. Uploaded files are stored in their folder of the copy.
 *
 * Run: java -cp target/classes standin.MusicServerStandIn [dataDir] [--forever]
 * (stops when stdin closes, or with --forever only when killed). In tests:
 * MusicServerStandIn s = MusicServerStandIn.start(Path.of("stubs/standin/data")); ... s.stop();
 */
package standin;

import com.sun.net.httpserver.*;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.stream.Stream;

public final class MusicServerStandIn {
    public static final int PORT_HTTP = 8080, PORT_SYNC = 28328, PORT_FILE = 1289, PORT_UPLOAD = 8989;
    public static final int PORT_ZONE = ZonePlayerStandIn.PORT;
    public static final String USER = "admin", PASSWORD = "8888";
    static final String SONGS = "Songs", PLAYLISTS = "UserPlaylist", RECORDS = "Records", COVERS = "Covers";
    static final String COVER_FILE = "cover.jpg";
    static final String[] SCHEDULE_FIELDS = {"id", "name", "path", "time", "date", "recurrent", "option", "zones", "active"};

    record Song(String name, String title, String artist, String album, String duration) { }

    record Playlist(String file, String name, List<String> songs) { }

    record Zone(String id, String name, String ip) { }

    private final Path work;
    // ---- library state (guarded by this), mirrored to the files of the work copy ----
    private final Map<String, Song> songs = new LinkedHashMap<>();
    private final List<Playlist> playlists = new ArrayList<>();
    private final TreeSet<String> records = new TreeSet<>();
    private final List<Zone> zones = new ArrayList<>();
    private final List<Map<String, String>> schedules = new ArrayList<>();

    private final ZonePlayerStandIn zone = new ZonePlayerStandIn(this);
    private final Set<Wire.Conn> syncClients = ConcurrentHashMap.newKeySet();
    private final List<Closeable> services = new ArrayList<>();
    private HttpServer http;
    private ExecutorService httpPool;
    private boolean stopped;

    private MusicServerStandIn(Path work) {
        this.work = work;
    }

    /** Copies dataDir to a temp dir, loads it and opens every port. */
    public static MusicServerStandIn start(Path dataDir) throws IOException {
        if (!Files.isDirectory(dataDir)) throw new IOException("no data folder " + dataDir.toAbsolutePath());
        Path work = Files.createTempDirectory("standin-");
        copyTree(dataDir, work);
        MusicServerStandIn s = new MusicServerStandIn(work);
        try {
            s.load();
            s.open();
        } catch (IOException | RuntimeException e) {
            s.stop();
            throw e;
        }
        return s;
    }

    public static void main(String[] args) throws Exception {
        boolean forever = Arrays.asList(args).contains("--forever");
        Path data = Path.of(args.length > 0 && !args[0].startsWith("--") ? args[0] : "stubs/standin/data");
        MusicServerStandIn s = start(data);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.err.println("[standin] music server and zone player on 127.0.0.1: http " + PORT_HTTP + ", sync " + PORT_SYNC
                + ", zone " + PORT_ZONE + ", file " + PORT_FILE + ", upload " + PORT_UPLOAD + "; work copy " + s.workDir()
                + (forever ? "" : "; stops when stdin closes"));
        if (forever) {
            Thread.currentThread().join();
        }
        while (System.in.read() >= 0) {
            // runs until stdin closes
        }
        s.stop();
    }

    public Path workDir() { return work; }

    /** Logging of every message to stderr (on by default). */
    public static void setVerbose(boolean verbose) { Wire.verbose = verbose; }

    /** Gap after each outbound frame per connection (default 500 ms, the app's read rate); tests may lower it. */
    public static void setPaceMillis(long millis) { Wire.paceMillis = millis; }

    /** Closes every port, ends every session and deletes the work copy. Safe to call twice. */
    public synchronized void stop() {
        if (stopped) return;
        stopped = true;
        if (http != null) http.stop(0);
        if (httpPool != null) httpPool.shutdownNow();
        for (Closeable c : services) Wire.closeQuietly(c);
        for (Wire.Conn c : syncClients) c.close();
        zone.close();
        try (Stream<Path> walk = Files.walk(work)) {
            walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) {
            // temp dir left behind
        }
    }

    private void open() throws IOException {
        services.add(new Wire.Listener(PORT_SYNC, "sync", this::serveSync));
        services.add(new Wire.Listener(PORT_FILE, "file", this::serveFile));
        services.add(new Wire.Listener(PORT_UPLOAD, "upload", this::serveUpload));
        zone.start();
        http = HttpServer.create(new InetSocketAddress(Wire.LOOPBACK, PORT_HTTP), 50);
        HttpContext ctx = http.createContext("/", this::serveHttp);
        ctx.setAuthenticator(new BasicAuthenticator("MZAStore") {
            @Override
            public boolean checkCredentials(String user, String password) {
                return USER.equals(user) && PASSWORD.equals(password);
            }
        });
        httpPool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(httpPool);
        http.start();
    }

    // ================================================================== data folder

    private synchronized void load() throws IOException {
        for (String[] f : rows(work.resolve("zones.txt"), 3)) zones.add(new Zone(f[0], f[1], f[2].isEmpty() ? "127.0.0.1:" + PORT_ZONE : f[2]));
        for (String[] f : rows(work.resolve("schedules.txt"), SCHEDULE_FIELDS.length)) {
            Map<String, String> s = new LinkedHashMap<>();
            for (int i = 0; i < SCHEDULE_FIELDS.length; i++) s.put(SCHEDULE_FIELDS[i], f[i]);
            schedules.add(s);
        }
        for (String[] f : rows(work.resolve(SONGS).resolve("songs.txt"), 5)) songs.put(f[0], new Song(f[0], f[1], f[2], f[3], f[4]));
        Path index = work.resolve(PLAYLISTS).resolve("UserPlaylist.dat");
        if (Files.exists(index)) {
            for (Wire.Tag t : Wire.named(Wire.tags(Files.readString(index)), "item")) {
                Path file = work.resolve(PLAYLISTS).resolve(t.get("name", ""));
                Playlist p = Files.isRegularFile(file) ? parsePlaylist(t.get("name"), Files.readString(file)) : null;
                if (p != null) playlists.add(p);
                else Wire.log("playlist file missing or not a playlist: " + file);
            }
        }
        Path recordDir = work.resolve(RECORDS);
        if (Files.isDirectory(recordDir)) {
            try (Stream<Path> list = Files.list(recordDir)) {
                list.filter(Files::isRegularFile).map(p -> p.getFileName().toString())
                        .filter(n -> !n.equalsIgnoreCase("Records.xml") && !n.startsWith(".")).forEach(records::add);
            }
        }
    }

    private static List<String[]> rows(Path file, int columns) throws IOException {
        List<String[]> rows = new ArrayList<>();
        if (!Files.exists(file)) return rows;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            rows.add(Arrays.copyOf(line.split("\t", -1), columns));
        }
        for (String[] r : rows) for (int i = 0; i < columns; i++) r[i] = r[i] == null ? "" : r[i].trim();
        return rows;
    }

    private static Playlist parsePlaylist(String file, String xml) {
        List<Wire.Tag> tags = Wire.tags(xml);
        if (tags.isEmpty() || !tags.get(0).name().equalsIgnoreCase("playlist")) return null;
        String name = tags.get(0).get("name", file.replaceFirst("(?i)\\.xml$", ""));
        List<String> items = new ArrayList<>();
        for (Wire.Tag t : Wire.named(tags, "item")) if (t.get("name") != null) items.add(t.get("name"));
        return new Playlist(file, name, items);
    }

    private void saveSongs() throws IOException {
        StringBuilder b = new StringBuilder("# file name\ttitle\tartist\talbum\tduration (mm:ss)\n");
        for (Song s : songs.values()) b.append(String.join("\t", s.name(), s.title(), s.artist(), s.album(), s.duration())).append('\n');
        write(work.resolve(SONGS).resolve("songs.txt"), b.toString());
    }

    private void savePlaylists() throws IOException {
        write(work.resolve(PLAYLISTS).resolve("UserPlaylist.dat"), playlistIndexXml());
        for (Playlist p : playlists) write(work.resolve(PLAYLISTS).resolve(p.file()), playlistXml(p));
    }

    private void saveSchedules() throws IOException {
        StringBuilder b = new StringBuilder("# " + String.join("\t", SCHEDULE_FIELDS) + "\n");
        for (Map<String, String> s : schedules) {
            List<String> f = new ArrayList<>();
            for (String k : SCHEDULE_FIELDS) f.add(s.getOrDefault(k, "").replace('\t', ' ').replace('\n', ' '));
            b.append(String.join("\t", f)).append('\n');
        }
        write(work.resolve("schedules.txt"), b.toString());
    }

    /** Written aside and moved in, as an upload is, so a GET or a reader never sees a half-written file. */
    private static void write(Path file, String text) throws IOException {
        Files.createDirectories(file.getParent());
        Path part = Files.createTempFile(file.getParent(), ".save-", ".part");
        Files.writeString(part, text, StandardCharsets.UTF_8);
        Files.move(part, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    // ================================================================== library queries (zone player)

    synchronized boolean hasSong(String name) { return songs.containsKey(name); }

    synchronized boolean hasRecord(String name) { return records.contains(name); }

    synchronized int songSeconds(String name) { return songs.containsKey(name) ? seconds(songs.get(name).duration()) : 0; }

    synchronized String songArtist(String name) { return songs.containsKey(name) ? songs.get(name).artist() : ""; }

    synchronized List<String> albumSongs(String album) {
        List<String> out = new ArrayList<>();
        for (Song s : songs.values()) if (s.album().equals(album)) out.add(s.name());
        return out;
    }

    /** The playable songs of the user playlist with that list name, or null if there is none. */
    synchronized List<String> playlistSongs(String listName) {
        for (Playlist p : playlists) {
            if (p.name().equals(listName)) {
                List<String> out = new ArrayList<>();
                for (String s : p.songs()) if (songs.containsKey(s)) out.add(s);
                return out;
            }
        }
        return null;
    }

    /** "m:ss" or "h:mm:ss" to seconds; 0 if it is not a time. */
    static int seconds(String time) {
        int total = 0;
        for (String part : time.trim().split(":")) {
            try {
                total = total * 60 + Integer.parseInt(part.trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return total;
    }

    /** Length of a record from the last part of its name: "Record 0-20240115_093000-101101-01_05.mp3" = 65. */
    static int recordSeconds(String name) {
        String[] parts = name.split("-");
        if (parts.length != 4) return 0;
        String d = parts[3];
        int dot = d.indexOf('.');
        return seconds((dot < 0 ? d : d.substring(0, dot)).replace('_', ':'));
    }

    // ================================================================== XML built from the state

    synchronized String songsXml() {
        StringBuilder b = new StringBuilder("<allsong>\n");
        for (Song s : songs.values()) {
            b.append("<item name=\"").append(Wire.escape(s.name())).append("\" title=\"").append(Wire.escape(s.title()))
                    .append("\" artist=\"").append(Wire.escape(s.artist())).append("\" album=\"").append(Wire.escape(s.album()))
                    .append("\" duration=\"").append(Wire.escape(s.duration())).append("\"/>\n");
        }
        return b.append("</allsong>\n").toString();
    }

    synchronized String playlistIndexXml() {
        StringBuilder b = new StringBuilder("<userplaylist>\n");
        for (Playlist p : playlists) b.append("<item name=\"").append(Wire.escape(p.file())).append("\"/>\n");
        return b.append("</userplaylist>\n").toString();
    }

    static String playlistXml(Playlist p) {
        StringBuilder b = new StringBuilder("<playlist name=\"" + Wire.escape(p.name()) + "\">\n");
        for (String s : p.songs()) b.append("<item name=\"").append(Wire.escape(s)).append("\"/>\n");
        return b.append("</playlist>\n").toString();
    }

    synchronized String recordsXml() {
        StringBuilder b = new StringBuilder("<records>\n");
        for (String r : records) b.append("<item name=\"").append(Wire.escape(r)).append("\"/>\n");
        return b.append("</records>\n").toString();
    }

    /** The whole sync tree. The player is read before taking this lock (lock order zone, then server). */
    String updateAllXml() {
        String player = zone.playerXml();
        synchronized (this) {
            StringBuilder b = new StringBuilder("<update type=\"all\"><mza>");
            for (int i = 0; i < zones.size(); i++) {
                Zone z = zones.get(i);
                b.append("<item index=\"").append(i).append("\"><refresh>0</refresh><id>").append(Wire.escape(z.id()))
                        .append("</id><name>").append(Wire.escape(z.name())).append("</name><zoneUser>").append(USER)
                        .append("</zoneUser><zonePass>").append(PASSWORD).append("</zonePass>").append(player).append("</item>");
            }
            b.append("</mza>").append(schedulesXml());
            b.append("<port>").append(PORT_HTTP).append("</port><user>").append(USER).append("</user><password>")
                    .append(PASSWORD).append("</password></update>");
            return b.toString();
        }
    }

    /** <schedules> re-indexed 0..n-1, every field sent, so a field cleared by an edit is cleared in the app too. */
    private synchronized String schedulesXml() {
        StringBuilder b = new StringBuilder("<schedules>");
        for (int i = 0; i < schedules.size(); i++) {
            b.append("<item index=\"").append(i).append("\">");
            for (String k : SCHEDULE_FIELDS) {
                String v = schedules.get(i).getOrDefault(k, "");
                b.append('<').append(k).append('>').append(Wire.escape(v)).append("</").append(k).append('>');
            }
            b.append("</item>");
        }
        return b.append("</schedules>").toString();
    }

    synchronized String zonesInfoXml() {
        StringBuilder b = new StringBuilder("<response name=\"zones-info\">");
        for (Zone z : zones) {
            b.append("<item id=\"").append(Wire.escape(z.id())).append("\" ip=\"").append(Wire.escape(z.ip()))
                    .append("\" name=\"").append(Wire.escape(z.name())).append("\"/>");
        }
        return b.append("</response>").toString();
    }

    // ================================================================== TCP 28328: server sync

    private void serveSync(Socket socket) throws IOException {
        Wire.Conn conn = new Wire.Conn(socket, "sync");
        syncClients.add(conn);
        try {
            String xml;
            while ((xml = conn.read()) != null) {
                Wire.log("28328 <- " + xml);
                List<Wire.Tag> tags = Wire.tags(xml);
                if (tags.isEmpty()) continue;
                Wire.Tag t = tags.get(0);
                String method = t.name().equalsIgnoreCase("method") ? t.get("method", "") : "";
                if (t.name().equalsIgnoreCase("request") && "all".equalsIgnoreCase(t.get("type"))) {
                    conn.send("update-all", updateAllXml());
                } else if (method.equals("get-zones")) {
                    conn.send("zones", zonesInfoXml());
                } else if (method.equals("addschedule") || method.equals("editschedule")) {
                    upsertSchedule(t);
                } else if (method.equals("removeschedule")) {
                    removeSchedule(t.get("id", ""));
                } else if (!method.equals("register")) {
                    Wire.log("sync: ignored " + xml);
                }
            }
        } finally {
            syncClients.remove(conn);
            conn.close();
        }
    }

    private void upsertSchedule(Wire.Tag t) throws IOException {
        String id = t.get("id");
        if (id == null || id.isEmpty()) return;
        synchronized (this) {
            Map<String, String> s = null;
            for (Map<String, String> x : schedules) if (x.get("id").equals(id)) s = x;
            if (s == null) {
                s = new LinkedHashMap<>();
                schedules.add(s);
            }
            for (String k : SCHEDULE_FIELDS) {
                String v = t.get(k);
                if (v != null) s.put(k, v);
                else s.putIfAbsent(k, "");
            }
            saveSchedules();
        }
        broadcast("schedules", "<update type=\"partial\">" + schedulesXml() + "</update>");
    }

    private void removeSchedule(String id) throws IOException {
        synchronized (this) {
            schedules.removeIf(s -> s.get("id").equals(id));
            saveSchedules();
        }
        broadcast(null, "<remove service=\"mza\" module=\"schedule\" id=\"" + Wire.escape(id) + "\"/>");
    }

    private void broadcast(String key, String xml) { for (Wire.Conn c : syncClients) c.send(key, xml); }

    static String notifyXml(String folder) { return "<notify folder=\"" + folder + "\"/>"; }

    /** Tells every sync client to reload a listing. */
    void notifyFolder(String folder) { broadcast("notify:" + folder, notifyXml(folder)); }

    // ================================================================== TCP 1289: file service

    private void serveFile(Socket socket) throws IOException {
        try (Wire.Conn conn = new Wire.Conn(socket, "file")) {
            String xml;
            while ((xml = conn.read()) != null) {
                Wire.log("1289 <- " + xml);
                List<Wire.Tag> tags = Wire.tags(xml);
                if (tags.isEmpty() || !tags.get(0).name().equalsIgnoreCase("method")) continue;
                Wire.Tag t = tags.get(0);
                String folder = folderOf(t.get("folder", ""));
                boolean changed = false;
                switch (t.get("method", "")) {
                    case "delete" -> {
                        for (Wire.Tag item : Wire.named(tags.subList(1, tags.size()), "item")) changed |= delete(folder, item.get("name", ""));
                    }
                    case "rename" -> changed = rename(folder, t.get("source", ""), t.get("dest", ""));
                    default -> Wire.log("file: ignored " + xml);
                }
                if (changed) notifyFolder(folder);
            }
        }
    }

    /** The last part of a Windows or Unix path, mapped onto a known folder name: ...\MZAStore\Records -> Records. */
    static String folderOf(String path) {
        String last = path.replace('\\', '/').replaceAll("/+$", "");
        last = last.substring(last.lastIndexOf('/') + 1);
        for (String known : new String[]{SONGS, PLAYLISTS, RECORDS}) if (known.equalsIgnoreCase(last)) return known;
        return last;
    }

    synchronized boolean delete(String folder, String name) throws IOException {
        boolean changed;
        switch (folder) {
            case SONGS -> {
                changed = songs.remove(name) != null;
                if (changed) saveSongs();
            }
            case PLAYLISTS -> {
                changed = playlists.removeIf(p -> p.file().equals(name));
                if (changed) savePlaylists();
            }
            case RECORDS -> changed = records.remove(name);
            default -> {
                return false;
            }
        }
        Files.deleteIfExists(work.resolve(folder).resolve(name));
        return changed;
    }

    synchronized boolean rename(String folder, String source, String dest) throws IOException {
        String target = dest;
        switch (folder) {
            case SONGS -> {
                Song s = songs.get(source);
                if (s == null || songs.containsKey(dest)) return false;
                songs.remove(source);
                songs.put(dest, new Song(dest, s.title(), s.artist(), s.album(), s.duration()));
                saveSongs();
            }
            case PLAYLISTS -> {
                target = dest.toLowerCase().endsWith(".xml") ? dest : dest + ".xml";
                int i = indexOfPlaylist(source);
                if (i < 0 || indexOfPlaylist(target) >= 0) return false;
                Playlist p = playlists.get(i);
                playlists.set(i, new Playlist(target, target.substring(0, target.length() - 4), p.songs()));
                Files.deleteIfExists(work.resolve(PLAYLISTS).resolve(source));
                savePlaylists();
                return true;
            }
            case RECORDS -> {
                if (!records.contains(source) || records.contains(target)) return false;
                records.remove(source);
                records.add(target);
            }
            default -> {
                return false;
            }
        }
        Path from = work.resolve(folder).resolve(source);
        if (Files.exists(from)) Files.move(from, work.resolve(folder).resolve(target), StandardCopyOption.REPLACE_EXISTING);
        return true;
    }

    private int indexOfPlaylist(String file) { return playlists.stream().map(Playlist::file).toList().indexOf(file); }

    // ================================================================== TCP 8989: upload

    private void serveUpload(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        byte[] line = new byte[4096];
        int n = 0, b;
        while ((b = in.read()) >= 0 && b != '\n') {
            if (n == line.length) throw new IOException("upload header too long");
            line[n++] = (byte) b;
        }
        String header = new String(line, 0, n, StandardCharsets.UTF_8).replace("\r", "").replace('\\', '/');
        int slash = header.indexOf('/');
        String folder = slash < 0 ? "" : folderOf(header.substring(0, slash));
        String name = header.substring(header.lastIndexOf('/') + 1).trim();
        if (b < 0 || !folder.matches("[A-Za-z0-9_ ]+")) {
            Wire.log("upload: bad header '" + header + "'");
            return;
        }
        Path dir = work.resolve(folder);
        Files.createDirectories(dir);
        Path part = Files.createTempFile(dir, ".upload-", ".part"), file = dir.resolve(name);
        try {
            Wire.log("upload: " + folder + "/" + name + " (" + Files.copy(in, part, StandardCopyOption.REPLACE_EXISTING) + " bytes)");
            Files.move(part, file, StandardCopyOption.REPLACE_EXISTING);
        } finally {
            Files.deleteIfExists(part);
        }
        synchronized (this) {
            switch (folder) {
                case SONGS -> {
                    songs.put(name, songFromFile(name));
                    saveSongs();
                }
                case PLAYLISTS -> {
                    Playlist p = parsePlaylist(name, new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
                    if (p == null) {
                        Wire.log("upload: " + name + " is not a <playlist>, stored but not listed");
                        return;
                    }
                    int i = indexOfPlaylist(name);
                    if (i >= 0) playlists.set(i, p);
                    else playlists.add(p);
                    savePlaylists();
                }
                case RECORDS -> records.add(name);
                default -> {
                    return;
                }
            }
        }
        notifyFolder(folder);
    }

    /** An uploaded song: the file name without extension as title, no artist or album, length "00:00". */
    static Song songFromFile(String name) {
        return new Song(name, name.replaceFirst("\\.[^.]*$", ""), "", "", "00:00");
    }

    // ================================================================== HTTP 8080

    private void serveHttp(HttpExchange ex) throws IOException {
        try (ex) {
            ex.getRequestBody().readAllBytes();
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            String body = null;
            byte[] cover = null;
            if (method.equals("GET") || method.equals("POST")) {
                String prefix = "/MZAStore/" + PLAYLISTS + "/", covers = "/MZAStore/" + COVERS + "/";
                if (path.equalsIgnoreCase("/MZAStore/Songs/Songs.xml")) body = songsXml();
                else if (path.equalsIgnoreCase(prefix + "UserPlaylist.dat")) body = playlistIndexXml();
                else if (path.equalsIgnoreCase("/MZAStore/Records/Records.xml")) body = recordsXml();
                else if (path.regionMatches(true, 0, prefix, 0, prefix.length())) body = playlistFileXml(path.substring(prefix.length()));
                else if (path.regionMatches(true, 0, covers, 0, covers.length())) cover = cover(path.substring(covers.length()));
            }
            Wire.log("http " + method + " " + path + " -> " + (body == null && cover == null ? 404 : 200));
            if (body == null && cover == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] bytes = cover != null ? cover : body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", cover != null ? "image/jpeg" : "text/xml; charset=UTF-8");
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private synchronized String playlistFileXml(String file) {
        for (Playlist p : playlists) if (p.file().equals(file)) return playlistXml(p);
        return null;
    }

    /** The one placeholder cover for "<song file name>.jpg" of a song held now, else null. */
    private synchronized byte[] cover(String file) throws IOException {
        if (!file.endsWith(".jpg") || !songs.containsKey(file.substring(0, file.length() - 4))) return null;
        Path jpg = work.resolve(COVERS).resolve(COVER_FILE);
        return Files.isRegularFile(jpg) ? Files.readAllBytes(jpg) : null;
    }

    // ================================================================== util

    private static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> walk = Files.walk(from)) {
            for (Path p : (Iterable<Path>) walk::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(target);
                else Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}

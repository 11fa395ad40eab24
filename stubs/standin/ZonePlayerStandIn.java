/*
 * Part of the stand-in for the music server and zone players (see MusicServerStandIn), for
 * development and tests only. This is the zone player on TCP 127.0.0.1:12891: one simulated
 * player (every zone in zones.txt points at it) with a now-playing queue and its state, driven by
 * the commands of com.braverex.manager.RemoteManager. Nothing is played; a one-second clock moves
 * the position. Times (current-time, total-time, seek-music, sync duration) are in SECONDS.
 */
package standin;

import java.io.Closeable;
import java.io.IOException;
import java.net.Socket;
import java.util.*;
import java.util.concurrent.*;

final class ZonePlayerStandIn implements Closeable {
    static final int PORT = 12891;
    static final String NEW_PLAYLIST = "New playlist";
    /** Sync-tree player type (a guess; nothing in the app reads it): 0 songs, 1 record, 2 DLNA url. */
    static final int TYPE_SONGS = 0, TYPE_RECORD = 1, TYPE_DLNA = 2;

    private final MusicServerStandIn library;
    private final Set<Wire.Conn> clients = ConcurrentHashMap.newKeySet();
    private final ScheduledExecutorService clock;
    private Wire.Listener listener;
    private final Random random = new Random();

    // ---- player state (guarded by this) ----
    private final List<String> queue = new ArrayList<>();
    private int index = -1;
    private boolean playing;
    private int position;               // seconds into the current item
    private boolean shuffle;
    private int repeat;                 // 0 off, 1 one, 2 all
    private int volume = 80;            // 0..100; 0 is mute (the app has no separate mute command)
    private int balance = 50;           // 0..100
    private int effect;                 // preset 0..10, 10 = custom
    private final int[] bands = {1500, 1500, 1500, 1500, 1500};
    private String playlistName = NEW_PLAYLIST;
    private int savePlaylist;           // 0 = the queue may be saved as a playlist
    private int type = TYPE_SONGS;

    ZonePlayerStandIn(MusicServerStandIn library) {
        this.library = library;
        clock = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "standin-zone-clock");
            t.setDaemon(true);
            return t;
        });
    }

    void start() throws IOException {
        listener = new Wire.Listener(PORT, "zone", this::serve);
        clock.scheduleAtFixedRate(this::tick, 1, 1, TimeUnit.SECONDS);
    }

    @Override
    public void close() {
        clock.shutdownNow();
        Wire.closeQuietly(listener);
        for (Wire.Conn c : clients) c.close();
    }

    private void serve(Socket socket) throws IOException {
        Wire.Conn conn = new Wire.Conn(socket, "zone");
        clients.add(conn);
        try {
            conn.send("np", nowPlayingXml()); // the app's first get-nowplaying is often lost
            String xml;
            while ((xml = conn.read()) != null) {
                Wire.log("12891 <- " + xml);
                List<Wire.Tag> tags = Wire.tags(xml);
                if (!tags.isEmpty()) handle(conn, tags.get(0), Wire.named(tags.subList(1, tags.size()), "item"));
            }
        } finally {
            clients.remove(conn);
            conn.close();
        }
    }

    /** Acts on one command; replies go to the sender, state changes are pushed to every client. */
    synchronized void handle(Wire.Conn from, Wire.Tag cmd, List<Wire.Tag> items) {
        if (!cmd.name().equalsIgnoreCase("method")) return;
        boolean changed = switch (cmd.get("method", "")) {
            case "play" -> play(cmd, items);
            case "add-list-selected" -> append(knownSongs(items));
            case "next" -> step(1);
            case "previous" -> step(-1);
            case "set-shuffle" -> set(() -> shuffle = cmd.getInt("value", 0) != 0);
            case "set-repeat" -> set(() -> repeat = clamp(cmd.getInt("value", repeat), 0, 2));
            case "set-volume" -> set(() -> volume = clamp(cmd.getInt("value", volume), 0, 100));
            case "seek-music" -> set(() -> position = clamp(cmd.getInt("value", position), 0, Math.max(0, totalTime())));
            case "delete-song" -> deleteSong(cmd.get("name", ""));
            case "dlna-play" -> replaceQueue(List.of(cmd.get("name", cmd.get("url", ""))), NEW_PLAYLIST, 1, TYPE_DLNA);
            case "set-balance" -> !set(() -> balance = clamp(cmd.getInt("value", balance), 0, 100));
            case "set-sound-effect" -> !set(() -> setSoundEffect(cmd, items));
            case "get-nowplaying" -> reply(from, "np", nowPlayingXml());
            case "get-balance" -> reply(from, "balance", "<response name=\"balance-info\" value=\"" + balance + "\"/>");
            case "get-sound-effect" -> reply(from, "effect", soundEffectXml());
            default -> {
                Wire.log("zone: unknown method " + cmd.get("method"));
                yield false;
            }
        };
        if (changed) broadcast("np", nowPlayingXml());
    }

    private static boolean set(Runnable change) {
        change.run();
        return true;
    }

    private static boolean reply(Wire.Conn to, String key, String xml) {
        to.send(key, xml);
        return false;
    }

    private void setSoundEffect(Wire.Tag cmd, List<Wire.Tag> items) {
        effect = items.isEmpty() ? clamp(cmd.getInt("value", effect), 0, 10) : 10;
        for (Wire.Tag it : items) {
            int band = it.getInt("index", 0);
            if (band >= 1 && band <= 5) bands[band - 1] = clamp(it.getInt("value", bands[band - 1]), 0, 3000);
        }
    }

    private boolean append(List<String> songs) {
        if (songs.isEmpty()) return false;
        if (queue.isEmpty()) {
            index = 0;
            position = 0;
            type = TYPE_SONGS;
        }
        queue.addAll(songs);
        savePlaylist = 0;
        return true;
    }

    private boolean play(Wire.Tag cmd, List<Wire.Tag> items) {
        String name = cmd.get("name", "");
        switch (cmd.get("type", "")) {
            case "song":
                return library.hasSong(name) && replaceQueue(List.of(name), NEW_PLAYLIST, 0, TYPE_SONGS);
            case "list-selected":
                return replaceQueue(knownSongs(items), NEW_PLAYLIST, 0, TYPE_SONGS);
            case "user-playlist": {
                List<String> songs = library.playlistSongs(name);
                return songs != null && replaceQueue(songs, name, 1, TYPE_SONGS);
            }
            case "album":
                return replaceQueue(library.albumSongs(name), name, 0, TYPE_SONGS);
            case "record-file":
                return library.hasRecord(name) && replaceQueue(List.of(name), NEW_PLAYLIST, 1, TYPE_RECORD);
            case "song-nowplaying": {
                int i = cmd.getInt("index", -1);
                if (i < 0 || i >= queue.size()) return false;
                index = i;
                position = 0;
                playing = true;
                return true;
            }
            case "control":
                if (cmd.getInt("value", 0) == 0) {
                    playing = false;
                } else if (!queue.isEmpty()) {
                    if (index < 0) index = 0;
                    playing = true;
                }
                return true;
            default:
                Wire.log("zone: unknown play type " + cmd.get("type"));
                return false;
        }
    }

    private List<String> knownSongs(List<Wire.Tag> items) {
        List<String> songs = new ArrayList<>();
        for (Wire.Tag it : items) {
            String n = it.get("name");
            if (n != null && library.hasSong(n)) songs.add(n);
        }
        return songs;
    }

    private boolean replaceQueue(List<String> items, String listName, int saved, int newType) {
        if (items.isEmpty()) return false;
        queue.clear();
        queue.addAll(items);
        index = 0;
        position = 0;
        playing = true;
        playlistName = listName;
        savePlaylist = saved;
        type = newType;
        return true;
    }

    /** next (+1) / previous (-1) by the user; previous after 3 s restarts the item. */
    private boolean step(int direction) {
        if (queue.isEmpty()) return false;
        if (direction < 0 && position > 3) {
            position = 0;
        } else if (shuffle && queue.size() > 1) {
            index = otherIndex();
        } else {
            index = Math.floorMod(index + direction, queue.size());
        }
        position = 0;
        return true;
    }

    private int otherIndex() {
        int i = random.nextInt(queue.size() - 1);
        return i >= index ? i + 1 : i;
    }

    private boolean deleteSong(String name) {
        int k = queue.indexOf(name);
        if (k < 0) return false;
        queue.remove(k);
        savePlaylist = 0;
        if (queue.isEmpty()) {
            index = -1;
            playing = false;
            position = 0;
        } else if (k < index) {
            index--;
        } else if (k == index) {
            position = 0;
            if (index >= queue.size()) index = 0;
        }
        return true;
    }

    /** Once a second: advance the position, move on at the end of an item, report the duration. */
    private synchronized void tick() {
        if (!playing || index < 0 || index >= queue.size()) return;
        position++;
        int total = totalTime();
        if (total > 0 && position >= total) {
            position = 0;
            if (repeat == 1) {
                // same item again
            } else if (shuffle && queue.size() > 1) {
                index = otherIndex();
            } else if (index + 1 < queue.size()) {
                index++;
            } else if (repeat == 2) {
                index = 0;
            } else {
                playing = false;
            }
            broadcast("np", nowPlayingXml());
        }
        if (playing) broadcast("dur", "<sync name=\"duration\" current=\"" + position + "\" total=\"" + total + "\"/>");
    }

    private int totalTime() {
        if (index < 0 || index >= queue.size()) return 0;
        String name = queue.get(index);
        return type == TYPE_RECORD ? MusicServerStandIn.recordSeconds(name) : library.songSeconds(name);
    }

    private void broadcast(String key, String xml) {
        for (Wire.Conn c : clients) c.send(key, xml);
    }

    synchronized String nowPlayingXml() {
        StringBuilder b = new StringBuilder("<response name=\"nowplaying-info\"><item name=\"song-list\">");
        for (String s : queue) b.append("<song name=\"").append(Wire.escape(s)).append("\"/>");
        b.append("</item>");
        String current = index >= 0 && index < queue.size() ? queue.get(index) : "";
        item(b, "current-index", String.valueOf(index));
        item(b, "play", playing ? "1" : "0");
        item(b, "current-time", String.valueOf(position));
        item(b, "total-time", String.valueOf(totalTime()));
        item(b, "shuffle", shuffle ? "1" : "0");
        item(b, "repeat", String.valueOf(repeat));
        item(b, "volume", String.valueOf(volume));
        item(b, "name-playlist", playlistName);
        item(b, "save-playlist", String.valueOf(savePlaylist));
        item(b, "song-artist", type == TYPE_SONGS ? library.songArtist(current) : "");
        return b.append("</response>").toString();
    }

    private static void item(StringBuilder b, String name, String value) {
        b.append("<item name=\"").append(name).append("\" value=\"").append(Wire.escape(value)).append("\"/>");
    }

    synchronized String soundEffectXml() {
        StringBuilder b = new StringBuilder("<response name=\"sound-effect-info\" value=\"" + effect + "\">");
        for (int i = 0; i < bands.length; i++) b.append("<item index=\"").append(i + 1).append("\" value=\"").append(bands[i]).append("\"/>");
        return b.append("</response>").toString();
    }

    /** The <player> element of a zone in the server's sync tree. */
    synchronized String playerXml() {
        StringBuilder b = new StringBuilder("<player>");
        if (index >= 0 && index < queue.size()) b.append("<songName>").append(Wire.escape(queue.get(index))).append("</songName>");
        b.append("<isPlaying>").append(playing ? 1 : 0).append("</isPlaying><type>").append(type)
                .append("</type><volume>").append(volume).append("</volume></player>");
        return b.toString();
    }

    private static int clamp(int v, int lo, int hi) {
        return Math.max(lo, Math.min(hi, v));
    }
}

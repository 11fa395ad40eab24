/*
 * Runs a background thread that keeps a TCP connection to one server address and exchanges framed,
 * encrypted XML messages over it. Each frame is a decimal byte count, a colon, and that many
 * encrypted bytes; writeText builds such frames, and run reads them through readHeader and
 * getData. Outgoing text gets a time-and-counter prefix and a SHA-1 hash before encryption, while
 * incoming frames are decrypted, checked against their hash and stripped of a fixed-length prefix.
 * Decoded XML is dispatched by root element and name attribute into shared static state, and
 * handler messages then tell the screens to refresh. After a failed connect the thread waits one
 * second and tries again, until exit is called.
 */
package com.braverex.sync;

import android.util.Log;

import com.braverex.manager.DataManager;
import com.braverex.manager.MessageManager;
import com.braverex.mzaremote.main.InitActivity;
import com.braverex.nowplaying.NowPlayingInfoScreen;
import com.braverex.schedule.ScheduleScreen;
import com.braverex.soundeffect.SoundEffectScreen;
import com.braverex.util.ApplicationService;
import com.braverex.util.Encrypt;
import com.braverex.util.Xml;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Locale;

import org.joda.time.DateTime;

public class SyncSessionRemote extends Thread {

    /**
     * Byte length of a SHA-1 digest, which comes before the text inside every encrypted frame.
     */
    private static final int HASH_SIZE = 20;
    /**
     * Number of leading characters that decrypt removes from the verified text.
     */
    private static final int TIME_LENGTH = 25;
    private static final boolean ENABLE_ENCRYPT = true;
    /**
     * Volatile so that a write by the reader thread is seen by callers of isConnected().
     */
    public volatile boolean isConnected = false;
    private int serverPort = 0;
    private String serverIP = "";
    private Socket socket = null;

    private BufferedInputStream bufferedInputStream = null;

    private OutputStream output = null;

    /**
     * Length of the frame being read, and how many of its bytes are already in buffer; both go
     * back to 0 after each frame or disconnect.
     */
    private int byteTotal = 0;
    private int byteRead = 0;
    /**
     * Allocated at 4 MiB in the constructor, which is why readHeader skips longer frames.
     */
    private byte[] buffer;
    private volatile boolean exit = false;

    /**
     * Parser reused by processData; notify messages read their folder attribute from it.
     */
    private Xml xml;

    /**
     * date and time counter
     */
    private int timeCounter;
    /**
     * Last time string seen by encrypt; timeCounter above counts the messages encrypted while it
     * stays the same.
     */
    private String oldTime;

    public boolean isConnected() {
        return isConnected;
    }

    //device change ip
    public void updateServer(String server) {
        // The address is set before the reset, so the run loop's next connect attempt goes to the
        // new server.
        serverIP = server;
        resetSyncSession();// reset status connected
        Log.e("UpdateRemote", "Ok" + serverIP);
    }

    public SyncSessionRemote(String serverIP, int serverPort) {
        this.serverIP = serverIP;
        this.serverPort = serverPort;
        buffer = new byte[4 * 1024 * 1024];
        xml = new Xml();
    }

    /**
     * After this, the run loop sees isConnected false and reconnects on its next pass.
     */
    public void resetSyncSession() {
        if (isConnected) {
            disconnect();
        }
        isConnected = false;
        byteRead = 0;
        byteTotal = 0;
    }

    /**
     * Each pass connects if needed and then reads one frame. A zero length from readHeader, or any
     * exception, closes the socket so that the next pass reconnects. The 500 ms pause follows
     * every pass that gets past the connect step.
     */
    public void run() {
        while (!exit) {
            if (!isConnected) {
                if (!connect()) {
                    Log.e("connect failed...", "To MZA Client");
                    pause(1000);
                    InitActivity.DATA_MANAGER.sendMessageMainHandler(MessageManager.STATUS_DISCONNECTED_MZA);
                    continue;
                } else {
                    Log.e("connected ...", "To MZA Client");
                    isConnected = true;
                    InitActivity.DATA_MANAGER.sendMessageMainHandler(MessageManager.STATUS_CONNECTED_MZA);
                }
            }
            try {

                byteTotal = readHeader();
                if (byteTotal != 0) {
                    getData();
                } else {
                    disconnect();
                    isConnected = false;
                    byteRead = 0;
                    byteTotal = 0;
                }

            } catch (Exception e) {
                disconnect();
                isConnected = false;
                byteRead = 0;
                byteTotal = 0;

            }
            pause(500);
        }
        // Once exit is set, any connection still open is closed before the thread ends.
        if (isConnected) {
            disconnect();
            isConnected = false;
        }

    }

    /**
     * Builds the plaintext as time string, "-", five-digit counter, then the message, pads it,
     * puts its SHA-1 in front and passes the result to Encrypt.encrypt. Returns null if hashing or
     * encryption throws.
     */
    public byte[] encrypt(String pPlainTextOrg)
            throws UnsupportedEncodingException {
        byte[] encrypt = null;

        DateTime currentTime = new DateTime();
        String strTime = ApplicationService.dateToString(currentTime);

        if (strTime.equalsIgnoreCase(oldTime)) {
            timeCounter++;
        } else {
            oldTime = strTime;
            timeCounter = 0;
        }

        // Example: the third message under the same time string gets the suffix "-00002".
        strTime = String.format(Locale.ENGLISH, "%s-%05d", strTime,
                timeCounter);

        String strPackage = String.format("%s%s", strTime, pPlainTextOrg);

        int lengPackage = strPackage.getBytes(Charset.forName("UTF-8")).length;

        // pad so that hash + package is a multiple of the 16-byte block size
        int padding = 0;
        // Example: a 30-byte package needs 14 bytes of padding, since 30 + 20 + 14 = 64.
        while ((lengPackage + HASH_SIZE + padding) % 16 != 0) {
            padding++;
        }

        byte[] padingByte = new byte[padding];
        // The zero bytes become NUL characters, and each one encodes back to a single UTF-8 byte,
        // so the package grows by exactly the padding.
        strPackage = String.format("%s%s", strPackage, new String(padingByte,
                Charset.forName("UTF-8")));
        byte[] data = new byte[padding
                + strPackage.getBytes("UTF-8").length];
        System.arraycopy(strPackage.getBytes(Charset.forName("UTF-8")), 0, data,
                0, strPackage.getBytes(Charset.forName("UTF-8")).length);
        System.arraycopy(padingByte, 0, data,
                strPackage.getBytes(Charset.forName("UTF-8")).length, padding);

        try {

            byte[] hahsByte = null;

            // CREATE HASH
            MessageDigest di = MessageDigest.getInstance("SHA1");
            // The digest covers the padded package.
            di.update(strPackage.getBytes("UTF-8"),
                    0,
                    strPackage.getBytes("UTF-8").length);
            hahsByte = di.digest();

            // Layout is [20-byte hash][padded package], whose total length is a multiple of 16.
            data = new byte[hahsByte.length + strPackage
                    .getBytes("UTF-8").length];
            System.arraycopy(hahsByte, 0, data, 0, hahsByte.length);
            System.arraycopy(strPackage.getBytes("UTF-8"), 0, data,
                    hahsByte.length, strPackage
                            .getBytes("UTF-8").length);

            // CREATE ENCRYPT DATA
            encrypt = Encrypt.encrypt(data);

        } catch (Exception e) {
            // On failure encrypt stays null, and writeText then sends nothing.
            e.printStackTrace();
            Log.e("Encrypt - ERROR", e.toString());
        }

        return encrypt;
    }

    /**
     * Reverses encrypt's layout. After Encrypt.decrypt, the first HASH_SIZE bytes must equal the
     * SHA-1 of the remaining bytes, otherwise null is returned; on a match the first TIME_LENGTH
     * characters are dropped. A decrypted result shorter than HASH_SIZE throws during the copy,
     * which is logged, and null is returned.
     */
    public String decrypt(byte[] encrypt) {
        String plainTextRet = null;
        try {

            byte[] data = Encrypt.decrypt(encrypt);
            if (data != null) {
                byte[] hash = new byte[HASH_SIZE];
                System.arraycopy(data, 0, hash, 0, HASH_SIZE);

                byte[] pltext = new byte[data.length
                        - HASH_SIZE];
                System.arraycopy(data, HASH_SIZE, pltext, 0, data.length
                        - HASH_SIZE);

                plainTextRet = new String(pltext,
                        Charset.forName("UTF-8"));

                // CREATE HASH
                MessageDigest di = MessageDigest.getInstance("SHA1");
                di.update(pltext, 0, pltext.length);

                if (!MessageDigest.isEqual(hash, di.digest())) {
                    Log.e("Decrypt - ERROR", "hash mismatch");
                    return null;
                }

                plainTextRet = plainTextRet.substring(TIME_LENGTH);

            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Decrypt - ERROR", e.toString());
        }

        return plainTextRet;
    }

    /**
     * Sends one frame in a single write: the ciphertext length in decimal digits, ":", then the
     * ciphertext. Example: 64 encrypted bytes go out as "64:" followed by those bytes. Exceptions
     * are printed and the frame is dropped.
     */
    public void writeText(String strData) {
        try {
            byte[] encrypt = encrypt(strData);
            if (encrypt == null) {
                return;
            }

            String h = "" + encrypt.length + ":";
            byte[] header = h.getBytes(Charset.forName("UTF-8"));
            byte[] send = new byte[header.length + encrypt.length];
            System.arraycopy(header, 0, send, 0, header.length);
            System.arraycopy(encrypt, 0, send, header.length, encrypt.length);
            output.write(send);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void exit() {
        exit = true;
        // Closing the socket ends a read that is waiting for the peer, so the loop sees the flag.
        if (isConnected) {
            disconnect();
        }
    }

    /**
     * Keeps reading until byteTotal bytes sit at the start of buffer, because one read may return
     * fewer. End of stream stops early and leaves the frame unprocessed. A complete frame is
     * copied out and decrypted; it goes to processData only if its hash matched, and the counters
     * are then reset.
     */
    private void getData() throws Exception {
        while (byteRead < byteTotal) {
            int r = bufferedInputStream.read(buffer, byteRead, byteTotal
                    - byteRead);
            if (r == -1) {
                break;
            }
            byteRead += r;
        }

        if (byteRead == byteTotal) {
            byte[] data = new byte[byteTotal];
            System.arraycopy(buffer, 0, data, 0, byteTotal);
            String s = decrypt(data);
            if (s != null) {
                processData(s);
            }
            byteTotal = 0;
            byteRead = 0;
        }
    }

    /**
     * The text is parsed into the shared xml first, and only if that succeeds is a fresh Xml
     * parsed and dispatched on its root name: response, notify or sync. Other roots are ignored.
     */
    private void processData(String pData) throws Exception {

        if (xml.setDoc(pData)) {
            Xml pXml = new Xml(pData);
            String name = pXml.getName();
            Log.e("Name", pXml.getName());
            if (name.equalsIgnoreCase("response")) {
                Log.e("processData", "name: " + pXml.getName());
                processResponseData(pXml);
            } else if (name.equalsIgnoreCase("notify")) {
                String folder = xml.getAttrib("folder");
                Log.e("notify", folder);
                InitActivity.SYSTEM_MANAGER.getFolderMessage().setValueUpdate(folder);
            } else if (name.equalsIgnoreCase("sync")) {
                processSyncData(pXml);
            }
        }

    }

    /**
     * Chooses the branch by the root's name attribute; unknown names do nothing.
     */
    private void processResponseData(Xml pXml) {
        String name = pXml.getAttrib("name");
        if ("sound-effect-info".equals(name)) {
            String value = pXml.getAttrib("value");
            Log.e("VALUE", "" + value);
            if (value != null) {
                SoundEffectScreen.soundEffectSync
                        .setSoundEffectValue(Integer.parseInt(value));
            }
            Xml xmlChild = pXml.getChild("item");
            while (xmlChild != null) {
                value = xmlChild.getAttrib("value");
                int index = Integer.valueOf(xmlChild.getAttrib("index"));
                // Indices are 1-based, so items 1 to 5 fill slots 0 to 4 of the default array.
                SoundEffectScreen.soundEffectSync.getSoundEffectArray()[index - 1] = Integer.parseInt(value);
                xmlChild = xmlChild.getNext("item");
            }

            // One message is sent after the whole array has been updated.
            InitActivity.DATA_MANAGER.sendMessageMainHandler(MessageManager.GET_SOUND_EFFECT_INFO);

        } else if ("nowplaying-info".equals(name)) {
            Log.e("nowplaying-info", "" + pXml.getData());
            // The song list is cleared first, so it holds only the songs in this response.
            NowPlayingInfoScreen.NOW_PLAYING_SYNC.getNameSongs().clear();
            Xml xmlChild = pXml.getChild("item");
            while (xmlChild != null) {
                if (xmlChild.getAttrib("name").equals("song-list")) {
                    Xml xmlChildChild = xmlChild.getChild("song");
                    while (xmlChildChild != null) {
                        //Doc se ten bai hat
                        Log.e("NameMusic", xmlChildChild.getAttrib("name"));
                        NowPlayingInfoScreen.NOW_PLAYING_SYNC.getNameSongs().add(xmlChildChild.getAttrib("name"));

                        xmlChildChild = xmlChildChild.getNext("song");
                    }
                    
                }
                
                // Every item, the song-list item included, is also stored as a name/value pair.
                NowPlayingInfoScreen.NOW_PLAYING_SYNC.setNowPlayingInfo(xmlChild.getAttrib("name"), xmlChild.getAttrib("value"));

                xmlChild = xmlChild.getNext("item");

             }

            InitActivity.DATA_MANAGER.sendMessageMainHandler(MessageManager.UPDATE_CONTROL_MUSIC);

            InitActivity.DATA_MANAGER.sendMessageNowPlayingHandler(MessageManager.GET_NOWPLAYING_INFO);
            
        }else if("zones-info".equals(name)) {
            // The zone map is rebuilt as id to name. The first child is read whatever its name and
            // then checked; the siblings after it are fetched by the name item.
            ScheduleScreen.scheduleSync.getListZone().clear();
            Xml xmlChild = pXml.getChild();
            while (xmlChild != null) {
                if(xmlChild.getName().equals("item")) {
                ScheduleScreen.scheduleSync.getListZone().put(xmlChild.getAttrib("id"), xmlChild.getAttrib("name"));
                }
                xmlChild = xmlChild.getNext("item");
            }
            InitActivity.SYSTEM_MANAGER.getHandlerManager().sendMessage(InitActivity.SYSTEM_MANAGER.getHandlerManager().getScheduleHandler(), MessageManager.UPDATE_LIST_ZONE);
        }else if("balance-info".equals(name)) {
            // The value is stored before the message goes out because DialogBalance's handler
            // reads DataManager.balanceValue, not the message.
            DataManager.balanceValue = Integer.parseInt(pXml.getAttrib("value"));

            InitActivity.SYSTEM_MANAGER.getHandlerManager().sendMessage(InitActivity.SYSTEM_MANAGER.getHandlerManager().getBalanceHandler(), MessageManager.UPDATE_BALANCE);
        }

    }

    /**
     * Only "duration" is handled; the current and total strings are stored as received before the
     * seek-bar update message is sent.
     */
    private void processSyncData(Xml pXml) {
        String name = pXml.getAttrib("name");
        if ("duration".equals(name)) {
            NowPlayingInfoScreen.NOW_PLAYING_SYNC.setCurrentTime(pXml.getAttrib("current"));
            NowPlayingInfoScreen.NOW_PLAYING_SYNC.setTotalTime(pXml.getAttrib("total"));
            InitActivity.DATA_MANAGER.sendMessageNowPlayingHandler(MessageManager.UPDATE_MUSIC_SEEKBAR);
        }

    }

    /**
     * Reads one byte at a time up to the colon (0x3a), keeping only the digits 0x30 to 0x39, so
     * "12:" gives 12 and other bytes before the colon are ignored. It returns 0 when a colon comes
     * before any digit, or when the stream ends with no digits, and run treats that as a lost
     * connection. The locals byteTotal and byteRead hide the fields here, and byteRead holds a
     * single byte value.
     */
    private int readHeader() throws Exception {
        int byteTotal = 0;
        int byteRead = 0;
        StringBuilder sbData = new StringBuilder();

        while (true) {
            byteRead = bufferedInputStream.read();
            if (byteRead == -1) {
                break;
            }

            // The length is parsed here so that an oversized frame can be skipped before the colon
            // check below ends the loop.
            if (sbData.length() != 0 && byteRead == 0x3a) {
                byteTotal = Integer.parseInt(sbData.toString());

                // A frame over 4 MiB is read past whole, and the next header is read.
                if (byteTotal > 4 * 1024 * 1024) {
                    skipData(byteTotal);
                    sbData.setLength(0);
                    byteTotal = 0;
                    continue;
                }

            }

            // Any colon ends the header, even one with no digits before it.
            if (Character.valueOf((char) byteRead).compareTo(Character.valueOf((char) 0x3a)) == 0) {
                break;
            }
            if ((char) byteRead >= (char) 0x30 && (char) byteRead <= (char) 0x39) {
                sbData.append((char) byteRead);
            }
        }

        if (sbData.length() != 0) {
            byteTotal = Integer.parseInt(sbData.toString());
        }

        return byteTotal;
    }

    /**
     * Discards length bytes one at a time and stops early at end of stream; the frame counters in
     * the fields are reset.
     */
    private void skipData(int length) throws Exception {
        byteRead = 0;
        byteTotal = 0;
        while(length-- > 0) {
            int j = -1;
            j = bufferedInputStream.read();
            if (j == -1) {
                break;
            }
        }
    }

    /**
     * Opens a new socket on each call, with a 2000 ms connect timeout. Any exception gives false,
     * which makes run wait and retry.
     */
    private boolean connect() {
        boolean flag = false;

        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(serverIP, serverPort), 2000);
            output = socket.getOutputStream();
            bufferedInputStream = new BufferedInputStream(socket.getInputStream());

            flag = true;
        } catch (Exception e) {
        }

        return flag;
    }

    /**
     * Closes the input, the output and the socket. Exceptions are logged, not rethrown, so callers
     * can go on to reset their state.
     */
    private void disconnect() {
        try {
            bufferedInputStream.close();
            output.close();
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            Log.e("exception", "exception");
        }
        Log.e("exception", "disconnect");
    }

    /**
     * If the sleep is interrupted, the exception is printed, the pause ends early and the caller
     * continues.
     */
    private void pause(long sleep) {
        try {
            Thread.sleep(sleep);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}

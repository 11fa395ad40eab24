/*
 * Runs a client session on its own thread that connects to a server over TCP, exchanges
 * length-prefixed encrypted XML messages, and applies what it receives to the app's managers. run
 * loops: it connects, then sends the register, request-all and get-zones messages on each pass
 * until a full update arrives, and reads at most one frame per pass with readHeader and getData.
 * Outgoing text goes through encrypt, which prefixes a time and counter, pads, prepends a SHA-1
 * hash and encrypts. Incoming frames go through decrypt, which checks the hash and strips the
 * prefix, before processData dispatches on the root element. Connection state lives in fields
 * shared by these methods and is reset by disconnect.
 */
package com.braverex.sync;

import android.util.Log;

import com.braverex.data.DeviceItem;
import com.braverex.manager.MessageManager;
import com.braverex.mzaremote.main.InitActivity;
import com.braverex.util.ApplicationService;
import com.braverex.util.Encrypt;
import com.braverex.util.Xml;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Locale;

import org.joda.time.DateTime;

/**
 * Started as a thread; exit() called from another thread ends the loop in run.
 */
public class SyncSessionServer extends Thread {
    /**
     * Volatile so that isConnected() called on other threads sees the state that run sets.
     */
    private volatile boolean isConnected;
    private int serverPort = 0;
    private String serverIP = "";
    private Socket socket = null;
    private BufferedInputStream bufferedInputStream = null;
    private OutputStream output = null;
    /**
     * Declared length of the frame being read and how many of its bytes are in buffer so far; both
     * go back to 0 after a frame is handled or the link drops.
     */
    private int byteTotal = 0;
    private int byteRead = 0;
    /**
     * Set by exit() from another thread; volatile so that the loop in run sees it.
     */
    private volatile boolean exit = false;
    /**
     * True once an update of type all has been processed; while it is false, each pass of run
     * resends register, request-all and get-zones.
     */
    private boolean loaded = false;
    private byte[] buffer;
    /**
     * Parser reused for every incoming message; processData reads the remove and notify attributes
     * from it.
     */
    private Xml xml;


    /**
     * Grows by 100 on each pass of run that gets no frame and goes back to 0 when a frame arrives;
     * at TIME_CHECK_HEADER, that is after 30 such passes, run closes the connection.
     */
    private int checkTimeHeader;
    private static final int TIME_CHECK_HEADER = 3000;
    /**
     * Read timeout in ms: a pass that gets no byte of a new frame within it counts as silent.
     */
    private static final int TIME_READ = 500;

    /**
     * Length in bytes of a SHA-1 digest, which leads every decrypted payload.
     */
    private static final int HASH_SIZE = 20;
    /**
     * Number of leading characters decrypt strips from a verified payload: the time and counter
     * prefix that encrypt puts before the text.
     */
    private static final int TIME_LENGHT = 25;
    private static final String REQUEST_TEMPLATE = "<request type=\"all\"><service name=\"mza\"/></request>";

    /**
     * When false, getData decodes frames as plain UTF-8 instead of calling decrypt.
     */
    private static final boolean ENABLE_ENCRYPT = true;

    /**
     * Last timestamp string used by encrypt and how many messages already carried it, so two
     * messages with the same timestamp get different prefixes.
     */
    private String oldTime;
    private int timeCounter;

    public boolean isConnected() {
        return isConnected;
    }

    public SyncSessionServer(String ip, int port) {
        this.serverIP = ip;
        this.serverPort = port;
        isConnected = false;
        // Receive buffer of 4 MiB; readHeader skips any frame whose declared length exceeds
        // this size, so getData never writes past it.
        this.buffer = new byte[4096 * 1024];
        xml = new Xml();
        checkTimeHeader = 0;
    }

    /**
     * Closing the current connection makes run connect to the new address on its next pass.
     */
    public void updateServer(String ip) {
        this.serverIP = ip;
        resetSyncSession();
    }

    @Override
    public void run() {
        while (!exit) {
            if (!isConnected) {
                if (!connect()) {
                    // Retries every 500 ms and posts STATUS_DISCONNECTED_SERVER each time the
                    // connection attempt fails.
                    pause(500);
                    Log.e("connect faild...", "To Server");
                    InitActivity.DATA_MANAGER.sendMessageMainHandler(MessageManager.STATUS_DISCONNECTED_SERVER);
                    continue;
                }
                isConnected = true;
                Log.e("connected ...", "To Server");
                InitActivity.DATA_MANAGER.sendMessageMainHandler(MessageManager.STATUS_CONNECTED_SERVER);
            }
            try {
                // After 30 passes without a frame the link is dropped, so a later pass reconnects.
                if (checkTimeHeader >= TIME_CHECK_HEADER) {
                    disconnect();
                    checkTimeHeader = 0;
                }
                if (!loaded) {
                    registerServer();
                    requestAll();
                    getListZone();
                }
                // readHeader returns 0 when no frame starts, so getData runs only for a declared
                // length.
                if ((byteTotal = readHeader()) != 0) {
                    getData();
                    checkTimeHeader = 0;
                }
                checkTimeHeader += 100;
            } catch (Exception e) {
                disconnect();
            }
            pause(500);
        }
        System.out.println("Session END!");
        // Leaving the loop closes a connection that is still open.
        if (isConnected) {
            disconnect();
            isConnected = false;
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
     * Sends text as one frame: the decimal length of the encrypted bytes, a colon, then those
     * bytes. For 48 encrypted bytes the header is "48:" and 51 bytes are written. Errors are
     * printed, not rethrown.
     */
    public void writeText(String text) {
        try {
            byte[] out = encrypt(text);
            if (out != null) {
                String header = out.length + ":";
                byte[] headerBytes = header.getBytes(Charset.forName("UTF-8"));
                byte[] outputData = new byte[headerBytes.length + out.length];
                System.arraycopy(headerBytes, 0, outputData, 0, headerBytes.length);
                System.arraycopy(out, 0, outputData, headerBytes.length, out.length);
                output.write(outputData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the time prefix, the text and zero padding, hashes that with SHA-1, puts the 20-byte
     * hash in front and encrypts the whole; it returns null if hashing or encryption fails.
     */
    private byte[] encrypt(String text) throws UnsupportedEncodingException {
        DateTime d = new DateTime();
        String nowTime = ApplicationService.dateToString(d);
        // A timestamp equal to the last one bumps the counter, so the third message with one
        // timestamp gets the suffix -00002; a new timestamp starts again at -00000.
        if (nowTime.equalsIgnoreCase(oldTime)) {
            timeCounter++;
        } else {
            oldTime = nowTime;
            timeCounter = 0;
        }
        String dateString = String.format(Locale.ENGLISH, "%s-%05d", nowTime, timeCounter);
        String packageOrg = String.format("%s%s", dateString, text);
        int lengPackage = packageOrg.getBytes(Charset.forName("UTF-8")).length;
        int paddingByte = 0;
        // pad so that hash + payload is a multiple of 16 bytes
        while ((lengPackage + HASH_SIZE + paddingByte) % 16 != 0)
            paddingByte++;

        // Example: a 50-byte package plus the 20-byte hash is 70, so 10 padding bytes bring it to
        // 80. The zero bytes decode to NUL characters of one UTF-8 byte each, so the byte count is
        // kept.
        byte[] addByte = new byte[paddingByte];
        String strPackage = String.format("%s%s", packageOrg, new String(addByte, Charset.forName("UTF-8")));
        byte[] data, encrypted;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            messageDigest.update(strPackage.getBytes("UTF-8"), 0, strPackage.getBytes("UTF-8").length);
            byte[] hash = messageDigest.digest();
            data = new byte[strPackage.getBytes("UTF-8").length + hash.length];
            System.arraycopy(hash, 0, data, 0, hash.length);
            System.arraycopy(strPackage.getBytes("UTF-8"), 0, data, hash.length, strPackage.getBytes("UTF-8").length);

            encrypted = Encrypt.encrypt(data);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Encrypt - ERROR", e.toString());
            encrypted = null;
        }
        return encrypted;
    }

    /**
     * Decrypts, splits off the leading HASH_SIZE bytes and recomputes SHA-1 over the rest as
     * UTF-8; only on a match does it return the text after the prefix, otherwise null.
     */
    private String decrypt(final byte[] input) {
        String result = null;
        try {
            byte[] decrypted = Encrypt.decrypt(input);
            if (decrypted != null) {
                byte[] hashData = new byte[HASH_SIZE];
                System.arraycopy(decrypted, 0, hashData, 0, HASH_SIZE);
                byte[] packageData = new byte[decrypted.length - HASH_SIZE];
                System.arraycopy(decrypted, HASH_SIZE, packageData, 0, decrypted.length - HASH_SIZE);
                String output = new String(packageData, Charset.forName("UTF-8"));

                MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
                messageDigest.update(output.getBytes("UTF-8"), 0, output.getBytes("UTF-8").length);

                if (MessageDigest.isEqual(hashData, messageDigest.digest())) {
                    result = output.substring(TIME_LENGHT);
                } else {
                    Log.e("Decrypt - ERROR", "hash mismatch");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Decrypt - ERROR", e.toString());
        }

        return result;
    }

    /**
     * Reads until byteTotal bytes are in buffer or the stream ends; a read timeout propagates to
     * run. Only a complete frame is decoded and passed to processData, after which the counters go
     * back to 0.
     */
    private void getData() throws Exception {
        while (byteRead < byteTotal) {
            int read = bufferedInputStream.read(buffer, byteRead, byteTotal - byteRead);
            if (read == -1)
                break;
            byteRead += read;
        }

        if (byteRead == byteTotal) {
            byte[] dataInput = new byte[byteTotal];
            System.arraycopy(buffer, 0, dataInput, 0, byteTotal);
            String input = ENABLE_ENCRYPT ? decrypt(dataInput) : new String(dataInput, Charset.forName("UTF-8"));
            processData(input);
            //reset data
            byteTotal = 0;
            byteRead = 0;
        }
    }

    private void resetSyncSession() {
        if (isConnected)
            disconnect();
        isConnected = false;
        byteRead = 0;
        byteTotal = 0;
    }

    private void processData(String content) throws Exception {
        // Only content that setDoc accepts is handled; root names other than update, remove,
        // notify and response are ignored.
        if (xml.setDoc(content)) {
            Xml fileContainer = new Xml(content);
            String name = fileContainer.getName();

            Log.e("processData: ", content);
            // A full update (type all) sets loaded, which stops run from resending its startup
            // requests.
            if (name.equalsIgnoreCase("update")) {
                if (fileContainer.getAttrib("type") != null) {
                    if (fileContainer.getAttrib("type").equalsIgnoreCase("all")) {
                        loaded = true;
                    }
                }
                processUpdateData(fileContainer);
            } else if (name.equalsIgnoreCase("remove")) {
                // A remove for service mza and module schedule deletes that schedule id and
                // refreshes the schedule manager; other removes do nothing.
                String service = xml.getAttrib("service");
                String module = xml.getAttrib("module");
                if (service.equalsIgnoreCase("mza")) {
                    if (module.equalsIgnoreCase("schedule")) {
                        InitActivity.SYSTEM_MANAGER.getSystemService().getScheduleService().removeSchedule(xml.getAttrib("id"));
                        InitActivity.SYSTEM_MANAGER.getScheduleManager().updateSchedule(InitActivity.SYSTEM_MANAGER.getSystemService().getScheduleService());
                    }
                }
            } else if (name.equalsIgnoreCase("notify")) {
                String folderName = xml.getAttrib("folder");
                Log.e("notify", folderName);
                InitActivity.DATA_MANAGER.sendMessageMainHandler(MessageManager.UPDATE_LIST_UPLOAD);
                InitActivity.SYSTEM_MANAGER.getFolderMessage().setValueUpdate(folderName);
            } else if (name.equalsIgnoreCase("response")) {
                if (fileContainer.getAttrib("name").equalsIgnoreCase("zones-info")) {
                    Xml xmlChild = fileContainer.getChild();
                    // Entries are keyed by id, so a repeated id replaces the earlier device.
                    // Afterwards UPDATE_ZONE goes to the main handler and UPDATE_ZONE_LIST to the
                    // zone-list handler.
                    while (xmlChild != null) {
                        if (xmlChild.getName().equals("item")) {
                            DeviceItem deviceItem = new DeviceItem(xmlChild.getAttrib("id"),
                                    xmlChild.getAttrib("ip"), xmlChild.getAttrib("name"));
                            InitActivity.DEVICE_MANAGER.getDeviceItemHashMap().put(xmlChild.getAttrib("id"), deviceItem);
                        }
                        xmlChild = xmlChild.getNext("item");
                    }
                    Log.e("sizeServer", "" + InitActivity.DEVICE_MANAGER.getDeviceItemHashMap().size());
                    InitActivity.SYSTEM_MANAGER.getHandlerManager().sendMessage(InitActivity.SYSTEM_MANAGER.getHandlerManager().getMainHandler(), MessageManager.UPDATE_ZONE);
                    InitActivity.SYSTEM_MANAGER.getHandlerManager().sendMessage(InitActivity.SYSTEM_MANAGER.getHandlerManager().getZoneListHandler(), MessageManager.UPDATE_ZONE_LIST);

                }

            }
        }
    }

    private void getListZone() {
        String stringListZone = "<method method=\"get-zones\" />";
        writeText(stringListZone);
    }

    /**
     * Each service loads its part of the same document; only a changed schedule triggers a refresh
     * of the schedule manager.
     */
    private void processUpdateData(Xml xml) {
        InitActivity.SYSTEM_MANAGER.getSystemService().getMusicManager().loadFromXml(xml);
        InitActivity.SYSTEM_MANAGER.getSystemService().getScheduleService().loadFromXml(xml);
        InitActivity.SYSTEM_MANAGER.getSystemService().getInformationServer().loadFromXml(xml);

        if (InitActivity.SYSTEM_MANAGER.getSystemService().getMusicManager().isChange()) {

        }

        if (InitActivity.SYSTEM_MANAGER.getSystemService().getScheduleService().isChange()) {
            InitActivity.SYSTEM_MANAGER.getScheduleManager().updateSchedule(InitActivity.SYSTEM_MANAGER.getSystemService().getScheduleService());
        }

        if (InitActivity.SYSTEM_MANAGER.getSystemService().getInformationServer().isChange()) {

        }
    }

    /**
     * Reads bytes up to ':' and keeps only the digits. It returns 0 for end of stream, no digits,
     * no byte within the read timeout, or a skipped frame, and the caller treats 0 as no frame.
     */
    private int readHeader() throws Exception {
        int length = 0;
        StringBuilder content = new StringBuilder("");
        while (true) {
            int value;
            try {
                // With the socket read timeout, this waits at most TIME_READ ms for each byte.
                value = bufferedInputStream.read();
            } catch (SocketTimeoutException e) {
                // A timeout inside a begun header leaves the stream out of step, so run drops it.
                if (content.length() != 0)
                    throw e;
                break;
            }
            // End of stream ends the header; any digits read so far still form the length.
            if (value == -1)
                break;
            // At the ':' of a length over 4 MiB, exactly that frame's bytes are read past and 0 is
            // returned, so the next pass reads the frame after it.
            if (value == ':' && content.length() != 0 && Integer.parseInt(content.toString()) > 4096 * 1024) {
                skipData(Integer.parseInt(content.toString()));
                return length;
            }
            // A ':' ends the header; characters other than digits are dropped, so "1x2:" yields
            // 12.
            if (Character.valueOf((char) value).compareTo(Character.valueOf(':')) == 0)
                break;

            if ((char) value >= '0' && (char) value <= '9')
                content.append((char) value);
        }

        // For example, "256:" yields 256, and a header of only ':' yields 0.
        if (content.length() != 0) {
            length = Integer.parseInt(content.toString());
        }

        return length;
    }

    /**
     * Reads past the given number of bytes, or up to end of stream if that comes first.
     */
    private void skipData(int length) throws Exception {
        int value = 0;
        // Clears the frame counters, since the skipped frame is never processed.
        byteRead = 0;
        byteTotal = 0;
        while (value != -1 && length-- > 0) {
            value = bufferedInputStream.read();
        }
    }

    /**
     * Sends the request-all message in the same frame format as writeText, but lets errors reach
     * run, which then disconnects.
     */
    private void requestAll() throws Exception {
        byte[] out = encrypt(REQUEST_TEMPLATE);
        if (out != null) {
            String header = out.length + ":";
            byte[] headerBytes = header.getBytes(Charset.forName("UTF-8"));
            byte[] outputData = new byte[headerBytes.length + out.length];
            System.arraycopy(headerBytes, 0, outputData, 0, headerBytes.length);
            System.arraycopy(out, 0, outputData, headerBytes.length, out.length);
            output.write(outputData);
        }
    }

    /**
     * Opens the socket and its streams; the read timeout lets readHeader return when the server is
     * silent. Returns false on any failure instead of throwing.
     */
    private boolean connect() {
        try {
            socket = new Socket(serverIP, serverPort);
            socket.setSoTimeout(TIME_READ);
            this.output = socket.getOutputStream();
            this.bufferedInputStream = new BufferedInputStream(socket.getInputStream());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Closes the streams and socket and clears frame and loaded state, so the next connection
     * starts again with registration; errors are only logged.
     */
    private void disconnect() {
        try {
            bufferedInputStream.close();
            output.close();
            socket.close();
            isConnected = false;
            byteRead = 0;
            byteTotal = 0;
            loaded = false;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("exception", "exception");

        }
        Log.e("exception", "disconnect");
    }

    /**
     * Interruption is printed and ends the sleep early; it does not stop the loop in run.
     */
    private void pause(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * First message after connecting; run sends it, followed by requestAll and getListZone, on
     * each pass until loaded is set.
     */
    private void registerServer() {
        String registerText = "<method method=\"register\" id=\"mza-remote\" />";
        writeText(registerText);
    }
}

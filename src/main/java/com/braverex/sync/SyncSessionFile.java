package com.braverex.sync;

import android.util.Log;

import com.braverex.mzaremote.main.InitActivity;
import com.braverex.util.ApplicationService;
import com.braverex.util.Encrypt;
import com.braverex.util.Xml;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Locale;

import org.joda.time.DateTime;

/**
 * Background thread that keeps one TCP session to the file service, which renames and deletes
 * files in the server folders. It uses the same framing and encryption as SyncSessionServer:
 * "<decimal length>:" followed by that many encrypted bytes, in both directions. There is no
 * handshake; the only frame acted on is "notify folder=...".
 */
public class SyncSessionFile extends Thread {
    private volatile boolean isConnected;
    private int serverPort = 0;
    private String serverIP = "";
    private volatile Socket socket = null;
    private BufferedInputStream bufferedInputStream = null;
    private OutputStream output = null;
    /**
     * byteTotal and byteRead carry a partly read frame from one pass of run to the next;
     * disconnect and skipData reset both.
     */
    private int byteTotal = 0;
    private int byteRead = 0;
    private volatile boolean exit = false;
    private byte[] buffer;
    private Xml xml;

    private static final int HASH_SIZE = 20;
    /**
     * Timestamp "yyyy-MM-dd HH:mm:ss" (19) plus "-" and five counter digits: 19 + 1 + 5 = 25.
     */
    private static final int TIME_LENGHT = 25;

    private String oldTime;
    private int timeCounter;

    public SyncSessionFile(String ip, int port) {
        this.serverIP = ip;
        this.serverPort = port;
        isConnected = false;
        // Receive buffer of 4 MiB, as in SyncSessionServer; readHeader discards any larger frame.
        this.buffer = new byte[4096 * 1024];
        xml = new Xml();
    }

    @Override
    public void run() {
        // Loop cycle: reconnect if needed, then read one frame per 500 ms pass. End of stream
        // drops the socket, and the next pass connects again.
        while (!exit) {
            if (!isConnected) {
                if (!connect()) {
                    pause(500);
                    Log.e("connect faild...", "To File Server");
                    continue;
                }
                isConnected = true;
                Log.e("connected ...", "To File Server");
            }
            try {
                // A header of 0, including an explicit "0:" frame, is treated like end of stream
                // and drops the connection.
                if ((byteTotal = readHeader()) != 0) {
                    getData();
                } else {
                    disconnect();
                }
            } catch (Exception e) {
                disconnect();
            }
            // The pause follows every frame, so at most two frames a second are handled.
            pause(500);
        }
        System.out.println("File session END!");
        if (isConnected) {
            disconnect();
        }
    }

    /**
     * Besides setting the stop flag, this closes the socket, so a read that is blocked waiting for
     * the server returns at once and the loop ends.
     */
    public void exit() {
        exit = true;
        // Read once so the null check and the close act on the same socket.
        Socket current = socket;
        if (current != null) {
            try {
                current.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * SystemService.stopSyncFile stops this session with interrupt, not exit, so an interrupt
     * ends the session too.
     */
    @Override
    public void interrupt() {
        exit();
        super.interrupt();
    }

    /**
     * Failures, including a null output stream before the first connect, are printed and
     * swallowed, so callers never see an exception.
     */
    public void writeText(String text) {
        try {
            byte[] out = encrypt(text);
            if (out != null) {
                // The length prefix counts encrypted bytes, not characters of the text.
                String header = out.length + ":";
                byte[] headerBytes = header.getBytes(Charset.forName("UTF-8"));
                byte[] outputData = new byte[headerBytes.length + out.length];
                System.arraycopy(headerBytes, 0, outputData, 0, headerBytes.length);
                System.arraycopy(out, 0, outputData, headerBytes.length, out.length);
                // output is set only in connect; before that this throws and the catch swallows
                // it. Header and body go out in one write call.
                output.write(outputData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain layout before encryption: SHA-1 hash (20 bytes), then timestamp, "-", five-digit
     * counter, text, and zero padding. The padding brings hash plus payload to a multiple of 16
     * bytes.
     */
    private byte[] encrypt(String text) throws UnsupportedEncodingException {
        DateTime d = new DateTime();
        String nowTime = ApplicationService.dateToString(d);
        // The counter tells apart messages sent within the same timestamp value and restarts at 0
        // when the timestamp changes.
        if (nowTime.equalsIgnoreCase(oldTime)) {
            // Five digits hold 0 to 99999; more messages within one timestamp value would widen
            // the prefix beyond 25 characters.
            timeCounter++;
        } else {
            oldTime = nowTime;
            timeCounter = 0;
        }
        // For example, the timestamp followed by "-00002" for the third message within the same
        // timestamp value.
        String dateString = String.format(Locale.ENGLISH, "%s-%05d", nowTime, timeCounter);
        String packageOrg = String.format("%s%s", dateString, text);
        // Counted in UTF-8 bytes, not characters. Example: a 25-byte prefix plus a 30-byte text is
        // 55; 55 + 20 = 75, so 5 zero bytes bring the total to 80.
        int lengPackage = packageOrg.getBytes(Charset.forName("UTF-8")).length;
        int paddingByte = 0;
        // pad so that hash + payload is a multiple of 16 bytes
        while ((lengPackage + HASH_SIZE + paddingByte) % 16 != 0)
            paddingByte++;

        // The zero bytes are decoded as NUL characters here, so they become part of the hashed
        // string and the padding is covered by the hash.
        byte[] addByte = new byte[paddingByte];
        String strPackage = String.format("%s%s", packageOrg, new String(addByte, Charset.forName("UTF-8")));
        byte[] encrypted;
        try {
            byte[] packageBytes = strPackage.getBytes("UTF-8");
            // The hash covers prefix, text and padding; decrypt recomputes it over everything
            // after the first 20 bytes.
            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            messageDigest.update(packageBytes, 0, packageBytes.length);
            byte[] hash = messageDigest.digest();
            byte[] data = new byte[packageBytes.length + hash.length];
            System.arraycopy(hash, 0, data, 0, hash.length);
            System.arraycopy(packageBytes, 0, data, hash.length, packageBytes.length);

            encrypted = Encrypt.encrypt(data);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Encrypt - ERROR", e.toString());
            encrypted = null;
        }
        return encrypted;
    }

    /**
     * Returns null if decryption fails, returns null, or the hash over the rest of the plaintext
     * does not match the first 20 bytes. On success it removes the first 25 characters (the
     * timestamp/counter prefix), keeping any padding.
     */
    private String decrypt(final byte[] input) {
        String result = null;
        try {
            byte[] decrypted = Encrypt.decrypt(input);
            if (decrypted != null) {
                byte[] hashData = new byte[HASH_SIZE];
                // A decrypted buffer shorter than 20 bytes, such as 16 or 0, makes arraycopy
                // throw; the catch then returns null.
                System.arraycopy(decrypted, 0, hashData, 0, HASH_SIZE);
                byte[] packageData = new byte[decrypted.length - HASH_SIZE];
                System.arraycopy(decrypted, HASH_SIZE, packageData, 0, decrypted.length - HASH_SIZE);
                String output = new String(packageData, Charset.forName("UTF-8"));

                MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
                // The string is re-encoded as UTF-8 before hashing, the same way encrypt hashes,
                // so the padding NULs are included.
                messageDigest.update(output.getBytes("UTF-8"), 0, output.getBytes("UTF-8").length);

                if (MessageDigest.isEqual(hashData, messageDigest.digest())) {
                    // A text shorter than 25 characters throws here and ends in the catch, giving
                    // null.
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
     * byteRead persists across calls. A partial frame stays in the buffer, and the length is read
     * again on the next pass.
     */
    private void getData() throws Exception {
        while (byteRead < byteTotal) {
            // readHeader rejects lengths over 4 MiB, so a frame always fits in the buffer.
            int read = bufferedInputStream.read(buffer, byteRead, byteTotal - byteRead);
            if (read == -1)
                break;
            byteRead += read;
        }

        // True only for a whole frame; after end of stream the partial bytes stay until the next
        // pass reads 0 and disconnects.
        if (byteRead == byteTotal) {
            byte[] dataInput = new byte[byteTotal];
            System.arraycopy(buffer, 0, dataInput, 0, byteTotal);
            // A frame that fails to decrypt is dropped.
            String input = decrypt(dataInput);
            if (input != null) {
                processData(input);
            }
            //reset data
            byteTotal = 0;
            byteRead = 0;
        }
    }

    /**
     * A change in a server folder (after a rename or delete) arrives as notify, which marks that
     * folder for reloading, the same as on the other two sessions.
     */
    private void processData(String content) throws Exception {
        if (xml.setDoc(content)) {
            Log.e("processData: ", content);
            if (xml.getName().equalsIgnoreCase("notify")) {
                String folderName = xml.getAttrib("folder");
                if (folderName != null) {
                    Log.e("notify", folderName);
                    InitActivity.SYSTEM_MANAGER.getFolderMessage().setValueUpdate(folderName);
                }
            }
        }
    }

    /**
     * Reads bytes up to ':' and keeps only the digits. It returns 0 for end of stream or no
     * digits, and the caller treats 0 as a closed connection.
     */
    private int readHeader() throws Exception {
        int length = 0;
        StringBuilder content = new StringBuilder("");
        while (true) {
            int value = bufferedInputStream.read();
            if (value == -1)
                break;
            // A length over 4 MiB is caught one byte later; all input up to end of stream is then
            // discarded and 0 is returned.
            if (content.length() != 0 && Integer.parseInt(content.toString()) > 4096 * 1024) {
                // skipData blocks until the peer closes; run then receives 0 and disconnects.
                skipData();
                return length;
            }
            if ((char) value == ':')
                break;

            // Non-digit bytes before ':' are ignored, so "12a3:" reads as 123.
            if ((char) value >= '0' && (char) value <= '9')
                content.append((char) value);
        }

        if (content.length() != 0) {
            length = Integer.parseInt(content.toString());
        }

        return length;
    }

    /**
     * Reads until the peer closes the stream, so this blocks for as long as the connection stays
     * open.
     */
    private void skipData() throws Exception {
        int value = 0;
        byteRead = 0;
        byteTotal = 0;
        while (value != -1) {
            value = bufferedInputStream.read();
        }
    }

    private boolean connect() {
        try {
            socket = new Socket(serverIP, serverPort);
            this.output = socket.getOutputStream();
            this.bufferedInputStream = new BufferedInputStream(socket.getInputStream());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    private void disconnect() {
        try {
            bufferedInputStream.close();
            output.close();
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("exception", "exception");
        }
        isConnected = false;
        // Reset so that a new connection starts reading at a header.
        byteRead = 0;
        byteTotal = 0;
        Log.e("exception", "disconnect");
    }

    private void pause(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            // The interrupt is swallowed here, but interrupt() has already set exit, so the loop
            // still ends.
            e.printStackTrace();
        }
    }
}

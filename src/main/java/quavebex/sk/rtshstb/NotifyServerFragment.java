/*
 * Keeps a TCP connection to a notification server open for the TV activity and turns the server's
 * messages into actions posted to the main thread. serverConnect opens the socket on a background
 * thread, sends an encrypted INIT frame, then reads length-prefixed frames in a loop. getResponse
 * decrypts and inflates each frame, takes ping and reconnect timings from INIT replies and
 * dispatches remote-control MSG commands. Zero-length frames are pings, which are answered and
 * which push back the reconnect runnable on the handler. onResume connects when no socket exists,
 * and onStop disconnects unless setInArchive has marked the activity as being in the archive.
 */
package quavebex.sk.rtshstb;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import quavebex.sk.rtshstb.runnable.ConnectToServerRunnable;
import quavebex.sk.rtshstb.runnable.OpenSettingsRunnable;
import quavebex.sk.rtshstb.runnable.ReconnectToServerRunnable;
import quavebex.sk.rtshstb.runnable.ReloadChannelListRunnable;
import quavebex.sk.rtshstb.runnable.SwitchChannelRunnable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Random;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyServerFragment extends Fragment {

    /**
     * Set in onCreate from the hosting activity, which must be a TvActivity or the cast throws.
     */
    public TvActivity tvActivity;

    /**
     * Target of the last switch_channel command, written on the socket thread just before
     * switchChannel is posted.
     */
    public String channel;

    /**
     * True while the activity is in the archive: onStop then keeps the connection and getResponse
     * drops remote commands. onResume resets it to false.
     */
    private boolean isInArchive = false;

    /**
     * Seconds before reconnectToServer runs. PingTimeout from the server's INIT reply replaces it,
     * and it is multiplied by 1000 when posted, so 70 gives 70000 ms.
     */
    private int pingTimeOut = 70;
    /**
     * Replaced by ReconnectMin and ReconnectMax from the INIT reply. This class only stores them.
     */
    public int reconnectMin = 0;
    public int reconnectMax = 60;

    /**
     * Assigned on the socket thread and closed and cleared in disconnectFromServer. onResume opens
     * a new connection only while it is null.
     */
    public Socket socket;

    private String apiIp;
    private SecretKeySpec key;
    /**
     * Created in onCreate, so it is bound to the main thread's looper and every runnable posted to
     * it runs there.
     */
    public Handler handler;

    public ReconnectToServerRunnable reconnectToServer;
    public ConnectToServerRunnable connectToServer;
    public SwitchChannelRunnable switchChannel;
    public ReloadChannelListRunnable reloadChannelList;
    public OpenSettingsRunnable openSettings;


    public NotifyServerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);

        // Only the host before the first colon is kept, because the socket always uses port 8000.
        // Without a colon, apiIp stays null.
        String apiAddress = preferences.getString("apiIp", "203.0.113.10:180");
        if (apiAddress.contains(":"))
            apiIp = apiAddress.substring(0, apiAddress.indexOf(":"));

        // The same key encrypts outgoing frames and decrypts incoming ones, so it must match the
        // server's. The byte length of this string sets the AES key size.
        byte[] keyBytes = "YOUR_32_BYTE_AES_KEY_GOES_HERE!!".getBytes();
        key = new SecretKeySpec(keyBytes, "AES");

        socket = null;
        handler = new Handler();
        tvActivity = ((TvActivity) getActivity());

        // Each runnable is built once, so removeCallbacks can cancel the exact instance that
        // postDelayed scheduled.
        reconnectToServer = new ReconnectToServerRunnable(this);
        connectToServer = new ConnectToServerRunnable(this);
        switchChannel = new SwitchChannelRunnable(this);
        reloadChannelList = new ReloadChannelListRunnable(tvActivity);
        openSettings = new OpenSettingsRunnable(tvActivity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Connect only when no socket exists. disconnectFromServer clears the field, so coming
        // back to the screen reconnects.
        if (socket == null)
            serverConnect();
        isInArchive = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving for the archive keeps the connection open. Any other stop closes it.
        if (!isInArchive)
            disconnectFromServer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void serverConnect() {
        // Network I/O runs off the main thread. This thread lives until the read loop ends or an
        // exception ends it.
        Thread socketThread = new Thread(new Runnable() {
            String response;
            @Override
            public void run() {
                try {
                    socket = new Socket(apiIp, 8000);

                    // A new random 16-byte IV for each connection, sent in clear ahead of the
                    // ciphertext so the server can decrypt.
                    byte[] iv = new byte[16];
                    Random randomGenerator = new Random();
                    randomGenerator.nextBytes(iv);

                    JSONObject deviceData = new JSONObject();
                    deviceData.put("AccountID", "");
                    deviceData.put("DeviceID", Settings.Secure.getString(
                            getActivity().getContentResolver(), Settings.Secure.ANDROID_ID));
                    // The request text is the INIT keyword, a space, then JSON with an empty
                    // account ID and the device's Android ID.
                    String request = "INIT " + deviceData.toString();

                    byte[] requestData = compressData(request);

                    Cipher encryptor = Cipher.getInstance("AES/CBC/PKCS7Padding");
                    encryptor.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
                    byte[] encryptedData = encryptor.doFinal(requestData);

                    byte[] messageData = connectByteArrays(iv, encryptedData);

                    // Frame layout: a 4-byte little-endian length of IV plus ciphertext, then
                    // those bytes. For example, 16 IV bytes plus 32 ciphertext bytes gives the
                    // prefix 30 00 00 00.
                    int messageSize = messageData.length;
                    ByteBuffer buffer = ByteBuffer.allocate(4);
                    buffer.order(ByteOrder.LITTLE_ENDIAN);
                    buffer.putInt(messageSize);

                    OutputStream outToServer = socket.getOutputStream();
                    outToServer.write(buffer.array());
                    outToServer.write(messageData);
                    outToServer.flush();

                    InputStream in = socket.getInputStream();

                    int bytesRead;
                    // Reads frames until the stream ends, a negative length arrives or an
                    // exception is thrown. Closing the socket in disconnectFromServer makes the
                    // blocked read throw.
                    while (true) {
                        byte[] sizeBuffer = new byte[4];
                        bytesRead = in.read(sizeBuffer);
                        if (bytesRead > 0) {
                            int dataSize = byteArrayToInt(sizeBuffer);
                            // A length with its top byte's high bit set decodes as negative and
                            // ends the session.
                            if (dataSize < 0)
                                break;
                            if (dataSize != 0) {
                                byte[] dataBuffer = readMessage(in, dataSize);

                                getResponse(dataBuffer);
                            } else /* naplanuj odpoved */{
                                // A zero length is a ping: answer with four zero bytes and restart
                                // the countdown, so reconnectToServer runs only if no ping arrives
                                // within pingTimeOut seconds.
                                handler.removeCallbacks(reconnectToServer);
                                outToServer.write(new byte[4]);
                                outToServer.flush();

                                handler.postDelayed(reconnectToServer, pingTimeOut * 1000);

                            }
                        } else
                            break;
                    }

                } catch (UnknownHostException e) {
                    response = "Unknown host";
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    response = "JSON exception";
                    e.printStackTrace();
                } catch (NoSuchPaddingException e) {
                    response = "No such padding";
                    e.printStackTrace();
                } catch (InvalidAlgorithmParameterException e) {
                    response = "Invalid Algorith Parameter";
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    response = "no such Algorith";
                    e.printStackTrace();
                } catch (InvalidKeyException e) {
                    response = "Invalid key";
                    e.printStackTrace();
                } catch (BadPaddingException e) {
                    response = "Bad Padding";
                    e.printStackTrace();
                } catch (IllegalBlockSizeException e) {
                    response = "Illegal Block Size";
                    e.printStackTrace();
                } catch (DataFormatException e) {
                    response = "Data Format";
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    response = "Null pointer";
                    e.printStackTrace();
                } finally {
                    // The socket is closed on every exit path of the thread.
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        socketThread.start();
    }

    /**
     * Deflates the string's default-charset bytes with one deflate call into a fixed buffer and
     * returns exactly the bytes produced.
     */
    public byte[] compressData(String data) {

        byte[] output;

        Deflater compresser = new Deflater();
        compresser.setInput(data.getBytes());

        compresser.finish();

        byte[] buf = new byte[100];

        int compressedLength = compresser.deflate(buf);
        compresser.end();

        output = new byte[compressedLength];

        System.arraycopy(buf, 0, output, 0, compressedLength);

        return output;
    }

    /**
     * Reverses compressData: it inflates once into a fixed buffer and builds a string from the
     * bytes produced, using the default charset.
     */
    public String decompressData(byte[] data) throws DataFormatException {

        String output;

        Inflater decompresser = new Inflater();
        decompresser.setInput(data);

        byte[] buf = new byte[200];
        int resultLength = decompresser.inflate(buf);
        decompresser.end();

        output = new String(buf, 0, resultLength);

        return output;
    }

    /**
     * Gathers size bytes over as many reads as needed, since one read may return fewer. For
     * example, size 10000 reads 4096, 4096, then 1808. If the stream ends early, the shorter array
     * is returned.
     */
    private byte[] readMessage(InputStream in, int size) throws IOException {
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int remaining = size;
        while (remaining > 0) {
            int read = in.read(chunk, 0, Math.min(chunk.length, remaining));
            if (read < 0)
                break;
            message.write(chunk, 0, read);
            remaining -= read;
        }
        return message.toByteArray();
    }

    /**
     * Returns a followed by b, used to put the IV in front of the ciphertext.
     */
    public byte[] connectByteArrays(byte[] a, byte[] b) {
        byte[] c = new byte[a.length + b.length];

        for (int i = 0; i < c.length; i++)
            c[i] = i < a.length ? a[i] : b[i - a.length];

        return c;
    }

    /**
     * Decodes four little-endian bytes as a signed int. For example, 10 01 00 00 gives 272, and 00
     * 00 00 80 gives Integer.MIN_VALUE.
     */
    public int byteArrayToInt(byte[] b) {
        return b[0] & 0xFF | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16 | (b[3] & 0xFF) << 24;
    }

    /**
     * Treats a frame body as 16 IV bytes followed by AES/CBC ciphertext, decrypts and inflates it,
     * then acts on an INIT or MSG prefix. It runs on the socket thread, so UI work is posted to
     * handler.
     */
    public void getResponse(byte[] data) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException, DataFormatException, JSONException {

        // Too short to hold an IV, so the frame is ignored.
        if (data.length < 16)
            return;

        byte[] iv = new byte[16];
        System.arraycopy(data, 0, iv, 0, 16);

        byte[] messageData = new byte[data.length - 16];
        System.arraycopy(data, 16, messageData, 0, messageData.length);

        Cipher decrypter = Cipher.getInstance("AES/CBC/PKCS7Padding");
        decrypter.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));

        String decodedData = decompressData(decrypter.doFinal(messageData));

        if (decodedData.startsWith("INIT")) {

            JSONObject initData;
            try {
                // The JSON starts at the first brace after the keyword. If a field is missing, it
                // and the later fields keep their old values, and the timer below is still
                // restarted.
                initData = new JSONObject(decodedData.substring(decodedData.indexOf("{")));
                pingTimeOut = initData.getInt("PingTimeout");
                reconnectMin = initData.getInt("ReconnectMin");
                reconnectMax = initData.getInt("ReconnectMax");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Removing first ensures only one reconnect is pending.
            handler.removeCallbacks(reconnectToServer);
            handler.postDelayed(reconnectToServer, pingTimeOut * 1000);
        }

        if (decodedData.startsWith("MSG")) {

            JSONObject message = new JSONObject(decodedData.substring(decodedData.indexOf("{")));
            // Only remote commands act, and not while in the archive. Unknown function names fall
            // through the switch and do nothing.
            if ("remote".equals(message.getString("type")) && !isInArchive) {

                switch (message.getString("function")) {

                    case "switch_channel":

                        channel = message.getString("channel");
                        handler.post(switchChannel);

                        break;

                    case "reload":

                        handler.post(reloadChannelList);

                        break;

                    case "open_settings":

                        handler.post(openSettings);

                        break;
                }
            }
        }
    }


    public void setInArchive(boolean isInArchive) {
        this.isInArchive = isInArchive;
    }

    public void disconnectFromServer() {
        // Cancel any pending reconnect so the timer cannot undo an intentional disconnect.
        handler.removeCallbacks(reconnectToServer);
        if (socket != null) {
            try {
                Log.i("NOTIFY_SERVER", "Close socket");
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Cleared even if close fails, so onResume will connect again.
                socket = null;
            }
        }
    }
}

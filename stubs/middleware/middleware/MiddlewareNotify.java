package middleware;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.Deflater;
import java.util.zip.InflaterInputStream;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the middleware's notify server (part of {@link Middleware}), on port 8000 of Middleware.HOST.
 * A frame is a 4-byte little-endian length and a payload: a 16-byte IV and the AES/CBC/PKCS5
 * encryption of the Deflater-compressed text; an empty frame is a ping, answered by 4 zero bytes.
 * The device sends "INIT {..}", the server answers "INIT {PingTimeout, ReconnectMin, ReconnectMax}",
 * pings every {@link #PING_SECONDS} seconds and pushes "MSG {..}" remote commands.
 */
final class MiddlewareNotify {

    /** The key text of NotifyServerFragment, as it stands. */
    static final SecretKeySpec KEY = new SecretKeySpec("YOUR_32_BYTE_AES_KEY_GOES_HERE!!".getBytes(), "AES");
    static final String INIT_ANSWER = "INIT {\"PingTimeout\":70,\"ReconnectMin\":1,\"ReconnectMax\":5}";
    static final int PING_SECONDS = 20;
    /** The running notify server of this JVM, if any: instances that could not bind 8000 use it. */
    static volatile MiddlewareNotify running;

    private final ServerSocket server;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService pinger = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "notify-ping"));

    /** Starts on Middleware.HOST:port, or answers null when the port is taken. */
    static MiddlewareNotify start(int port) {
        try {
            ServerSocket s = new ServerSocket();
            s.setReuseAddress(true);
            s.bind(new InetSocketAddress(InetAddress.getByName(Middleware.HOST), port));
            return running = new MiddlewareNotify(s);
        } catch (IOException e) {
            return null;
        }
    }

    private MiddlewareNotify(ServerSocket server) {
        this.server = server;
        daemon(this::acceptLoop, "notify-accept").start();
        pinger.scheduleAtFixedRate(() -> {
            for (Socket c : clients) write(c, new byte[4]);
        }, PING_SECONDS, PING_SECONDS, TimeUnit.SECONDS);
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket c = server.accept();
                daemon(() -> session(c), "notify-client").start();
            } catch (IOException e) {
                return; // closed
            }
        }
    }

    /** One device: INIT first, then frames are read (ping answers) until it goes. */
    private void session(Socket c) {
        try (c) {
            DataInputStream in = new DataInputStream(c.getInputStream());
            String init = readText(in);
            if (init == null || !init.startsWith("INIT")) return;
            System.out.println("[middleware] notify " + init);
            if (!write(c, frame(INIT_ANSWER))) return;
            clients.add(c);
            while (readText(in) != null) {
                // ping answers and anything else are read and dropped
            }
        } catch (IOException | GeneralSecurityException e) {
            // the device went away or sent garbage
        } finally {
            clients.remove(c);
        }
    }

    /** Sends a text to every connected device; answers how many got it. */
    int send(String text) {
        byte[] f;
        try {
            f = frame(text);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        int sent = 0;
        for (Socket c : clients) if (write(c, f)) sent++;
        System.out.println("[middleware] notify " + text + " -> " + sent);
        return sent;
    }

    private boolean write(Socket c, byte[] frame) {
        synchronized (c) {
            try {
                c.getOutputStream().write(frame);
                c.getOutputStream().flush();
                return true;
            } catch (IOException e) {
                clients.remove(c);
                return false;
            }
        }
    }

    void close() {
        if (running == this) running = null;
        pinger.shutdownNow();
        try {
            server.close();
        } catch (IOException ignored) {
            // already closed
        }
        for (Socket c : clients) {
            try {
                c.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
        clients.clear();
    }

    /** A whole frame for a text: length, IV, encrypted deflated text. */
    static byte[] frame(String text) throws GeneralSecurityException {
        Deflater deflater = new Deflater();
        deflater.setInput(text.getBytes(StandardCharsets.UTF_8));
        deflater.finish();
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        byte[] buf = new byte[256];
        while (!deflater.finished()) packed.write(buf, 0, deflater.deflate(buf));
        deflater.end();
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, KEY, new IvParameterSpec(iv));
        byte[] secret = cipher.doFinal(packed.toByteArray());
        return ByteBuffer.allocate(4 + 16 + secret.length).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(16 + secret.length).put(iv).put(secret).array();
    }

    /** Reads one frame: null at the end of the stream, "" for an empty frame, else its text. */
    static String readText(InputStream input) throws IOException, GeneralSecurityException {
        DataInputStream in = new DataInputStream(input);
        byte[] size = new byte[4];
        try {
            in.readFully(size);
        } catch (IOException e) {
            return null;
        }
        int length = ByteBuffer.wrap(size).order(ByteOrder.LITTLE_ENDIAN).getInt();
        if (length == 0) return "";
        if (length < 17 || length > 1 << 20) throw new IOException("bad frame length " + length);
        byte[] payload = new byte[length];
        in.readFully(payload);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, KEY, new IvParameterSpec(Arrays.copyOf(payload, 16)));
        byte[] packed = cipher.doFinal(payload, 16, length - 16);
        return new String(new InflaterInputStream(new ByteArrayInputStream(packed)).readAllBytes(), StandardCharsets.UTF_8);
    }
}

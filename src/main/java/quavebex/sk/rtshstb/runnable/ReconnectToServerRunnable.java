/*
 * Drops the NotifyServerFragment's current socket and schedules a new connection attempt after a
 * random delay.
 */
package quavebex.sk.rtshstb.runnable;

import quavebex.sk.rtshstb.NotifyServerFragment;

import java.io.IOException;

/**
 * Runnable for NotifyServerFragment. Handles reconnection with NTS server.
 */
public class ReconnectToServerRunnable implements Runnable {

    private NotifyServerFragment fragment;

    public ReconnectToServerRunnable(NotifyServerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.socket != null) {
            try {
                fragment.socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Clearing the field in finally marks the fragment as disconnected even if close
                // throws.
                fragment.socket = null;
            }
        }
        /** Generate random reconnection timeout and reconnect to the server */
        int randomReconnect = fragment.reconnectMin + (int) (Math.random() * (fragment.reconnectMax - fragment.reconnectMin));
        // The bounds are treated as seconds: with reconnectMin 5 and reconnectMax 15 the delay is
        // 5 to 14 s, since Math.random is below 1 and the cast truncates.
        fragment.handler.postDelayed(fragment.connectToServer, randomReconnect * 1000);
    }
}

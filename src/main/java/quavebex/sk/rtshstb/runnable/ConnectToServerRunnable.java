/*
 * Calls serverConnect on the stored NotifyServerFragment each time it runs, so scheduling code can
 * post the connection as a task.
 */
package quavebex.sk.rtshstb.runnable;

import quavebex.sk.rtshstb.NotifyServerFragment;

/**
 * Runnable for NotifyServerFragment. Handles connection with NTS server.
 */
public class ConnectToServerRunnable implements Runnable {
    private NotifyServerFragment fragment;

    public ConnectToServerRunnable(NotifyServerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.serverConnect();
    }
}

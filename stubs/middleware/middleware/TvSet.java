// Stands in for the TV set that runs the app: it sets up the device, starts TvActivity in
// Robolectric, delivers remote-control keys as the window would, runs the app until it is settled,
// follows the activities it starts and reads the screen. RemoteControl drives it from stdin, the
// tests drive it from code; it is not a test itself.
package middleware;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import quavebex.sk.rtshstb.ArchivePlayerActivity;
import quavebex.sk.rtshstb.TvActivity;

public class TvSet {

    private static final Map<String, Integer> KEYS = Map.of(
            "UP", KeyEvent.KEYCODE_DPAD_UP, "DOWN", KeyEvent.KEYCODE_DPAD_DOWN,
            "LEFT", KeyEvent.KEYCODE_DPAD_LEFT, "RIGHT", KeyEvent.KEYCODE_DPAD_RIGHT,
            "CENTER", KeyEvent.KEYCODE_DPAD_CENTER, "BACK", KeyEvent.KEYCODE_BACK,
            "MENU", KeyEvent.KEYCODE_MENU, "INFO", KeyEvent.KEYCODE_INFO, "DEL", KeyEvent.KEYCODE_DEL);

    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
    private final int port = Integer.getInteger("middleware.port", 8180);
    private ActivityController<TvActivity> tv;
    private ActivityController<ArchivePlayerActivity> archive;
    private View focusedRoot;   // the window that has window focus

    /** The device: its ANDROID_ID and the middleware stand-in's address in TvActivity's
     *  preferences. TvActivity starts with start(). */
    public TvSet(String androidId) {
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        preferences().edit().putString("apiIp", Middleware.HOST + ":" + port).commit();
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);  // a TV has no touch
    }

    /** TvActivity's preferences (the file Activity.getPreferences uses). */
    public SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("TvActivity", Context.MODE_PRIVATE);
    }

    /** Starts TvActivity and runs it until it is settled. */
    public TvActivity start() throws InterruptedException {
        tv = Robolectric.buildActivity(TvActivity.class).setup();
        keyWindow();
        settle(2000);
        return tv.get();
    }

    public TvActivity tv() {
        return tv.get();
    }

    /** Presses the named keys one after the other, each followed by a settle. */
    public void press(String... keys) throws Exception {
        for (String key : keys) {
            command(key, "");
        }
    }

    /** Runs one command; true when the screen is to be printed after it. */
    public boolean command(String command, String rest) throws Exception {
        Integer key = KEYS.get(command.toUpperCase(Locale.ROOT));
        if (key != null) {
            pressKey(key);
            settle(1000);   // animations take ~300 ms
        } else if (command.equals("type")) {
            View focus = keyWindow().findFocus();
            if (focus instanceof EditText) {
                ((EditText) focus).append(rest);
            } else {
                System.out.println("no text field has focus");
            }
            settle(300);
        } else if (command.equals("wait")) {
            settle(Math.round(Double.parseDouble(rest) * 1000));
        } else if (command.equals("remote")) {
            String[] parts = rest.split("\\s+");
            System.out.println("remote: " + remote(parts[0], parts.length > 1 ? parts[1] : ""));
            settle(1000);
        } else if (command.equals("shot")) {
            shot(rest);
            return false;
        } else {
            System.out.println("commands: UP DOWN LEFT RIGHT CENTER BACK MENU INFO DEL, type TEXT,"
                    + " wait SECONDS, remote FUNCTION [CHANNEL], shot FILE.png, quit");
            return false;
        }
        return true;
    }

    public Activity foreground() {
        return archive != null ? archive.get() : tv.get();
    }

    /** The latest dialog if it shows, else the last shown one that still shows, else null. */
    public Dialog showingDialog() {
        Dialog latest = ShadowDialog.getLatestDialog();
        if (latest != null && latest.isShowing()) {
            return latest;
        }
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The window that receives keys: a showing dialog's, else the foreground activity's. */
    private View keyWindow() {
        Dialog dialog = showingDialog();
        View root = (dialog != null ? dialog.getWindow() : foreground().getWindow()).getDecorView();
        if (root != focusedRoot) {    // the window manager moves window focus to it
            if (focusedRoot != null && focusedRoot.getViewRootImpl() != null) {
                ((ShadowViewRootImpl) Shadow.extract(focusedRoot.getViewRootImpl())).callWindowFocusChanged(false);
            }
            ((ShadowViewRootImpl) Shadow.extract(root.getViewRootImpl())).callWindowFocusChanged(true);
            focusedRoot = root;
            looper.idle();
        }
        return root;
    }

    /** A remote's key press: down and up through the window's ViewRootImpl, so its input
     *  stages run (key listeners, the activity's onKeyDown, then D-pad focus navigation). */
    private void pressKey(int keyCode) throws InterruptedException {
        ViewRootImpl root = keyWindow().getViewRootImpl();
        int source = keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU
                || keyCode == KeyEvent.KEYCODE_INFO || keyCode == KeyEvent.KEYCODE_DEL ? InputDevice.SOURCE_KEYBOARD : InputDevice.SOURCE_DPAD;
        long down = SystemClock.uptimeMillis();
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            root.dispatchInputEvent(new KeyEvent(down, SystemClock.uptimeMillis(), action, keyCode, 0, 0,
                    KeyCharacterMap.VIRTUAL_KEYBOARD, 0, KeyEvent.FLAG_FROM_SYSTEM, source));
            runDue();
            looper.idleFor(Duration.ofMillis(50));
        }
    }

    /** Runs the main looper's due messages one at a time, waiting while background work is
     *  under way: Robolectric moves app time a frame (15 ms) on each time a frame is asked
     *  for, so a plain looper.idle() runs a whole animation to its end (and the app's
     *  onAnimationEnd) while a request the same key started is still in flight. */
    private void runDue() throws InterruptedException {
        while (true) {
            if (backgroundBusy()) {
                Thread.sleep(10);
            } else if (looper.isIdle()) {
                return;
            } else {
                looper.runOneTask();
            }
        }
    }

    /** Asks the middleware to push a remote command; returns its answer. This goes through its
     *  GET /remote (which calls Middleware.remote): the session runs in Robolectric's class
     *  loader, where the Middleware that main() started is another class's instance. */
    private String remote(String function, String channel) throws Exception {
        URL url = new URL("http://" + Middleware.HOST + ":" + port + "/remote?function="
                + URLEncoder.encode(function, "UTF-8") + "&channel=" + URLEncoder.encode(channel, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        int code = connection.getResponseCode();
        InputStream body = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        String answer = body == null ? "" : new String(body.readAllBytes(), StandardCharsets.UTF_8).trim();
        connection.disconnect();
        return "HTTP " + code + " " + answer;
    }

    /** Runs the app until background work is done, nothing new arrives on the main looper for
     *  a few rounds and at least minAppMs of app time went by. While a request is under way
     *  the app's clock stands still, as if the network were instant. */
    public void settle(long minAppMs) throws InterruptedException {
        long advanced = 0;
        int quiet = 0;
        long deadline = System.currentTimeMillis() + 30000 + 2 * minAppMs;
        while (System.currentTimeMillis() < deadline) {
            if (!looper.isIdle() || backgroundBusy()) {
                runDue();
                quiet = 0;
                Thread.sleep(10);
                continue;
            }
            Thread.sleep(advanced < minAppMs ? 5 : 30);
            if (!looper.isIdle() || backgroundBusy()) {
                continue;
            }
            if (quiet >= 3 && advanced >= minAppMs) {
                break;
            }
            looper.idleFor(Duration.ofMillis(100));
            advanced += 100;
            quiet++;
            if (handleActivities()) {
                quiet = 0;
            }
        }
    }

    /** True while a thread of the app's background work (AsyncTask, image loader, player)
     *  is running rather than waiting for work, or an AsyncTask is queued or under way (its
     *  thread may be between states or not yet started). */
    private static boolean backgroundBusy() {
        if (asyncTaskActive()) {
            return true;
        }
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            String name = thread.getName();
            if ((name.startsWith("AsyncTask #") || name.startsWith("uil-pool")
                    || name.startsWith("ExoPlayer")) && thread.getState() == Thread.State.RUNNABLE) {
                return true;
            }
        }
        return false;
    }

    /** AsyncTask's serial executor holds a task from execute() until the task has run. */
    private static boolean asyncTaskActive() {
        Object serial = AsyncTask.SERIAL_EXECUTOR;
        try {
            Field active = serial.getClass().getDeclaredField("mActive");
            active.setAccessible(true);
            synchronized (serial) {
                return active.get(serial) != null;
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Launches ArchivePlayerActivity when the app starts it, returns to TvActivity when it
     *  finishes, prints any other intent. */
    private boolean handleActivities() {
        boolean changed = false;
        Intent intent;
        while ((intent = nextStartedActivity()) != null) {
            if (intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(ArchivePlayerActivity.class.getName())
                    && archive == null) {
                System.out.println("start ArchivePlayerActivity");
                tv.pause();
                archive = Robolectric.buildActivity(ArchivePlayerActivity.class, intent).setup();
                tv.stop();
                changed = true;
            } else {
                System.out.println("intent: " + intent + " " + intent.getExtras());
            }
        }
        if (archive != null && archive.get().isFinishing()) {
            System.out.println("ArchivePlayerActivity finished");
            archive.pause().stop().destroy();
            archive = null;
            tv.restart().start().resume();
            changed = true;
        }
        if (changed) {
            keyWindow();
        }
        return changed;
    }

    private Intent nextStartedActivity() {
        Intent intent = archive == null ? null : shadowOf(archive.get()).getNextStartedActivity();
        return intent != null ? intent : shadowOf(tv.get()).getNextStartedActivity();
    }

    /** The screen as the start command prints it: the foreground activity, the focused view and
     *  every shown text, then a showing dialog's. */
    public String screen() {
        Activity activity = foreground();
        View root = activity.getWindow().getDecorView();
        StringBuilder screen = new StringBuilder("== " + activity.getClass().getSimpleName() + " focus=" + focusName(root) + "\n");
        printViews(root, "", screen);
        Dialog dialog = showingDialog();
        if (dialog != null) {
            View dialogRoot = dialog.getWindow().getDecorView();
            screen.append("dialog focus=").append(focusName(dialogRoot)).append('\n');
            printViews(dialogRoot, "dialog ", screen);
        }
        return screen.toString();
    }

    private void printViews(View view, String prefix, StringBuilder screen) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                screen.append(prefix).append(name(view)).append(": ").append(text.toString().replace("\n", " / ")).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printViews(group.getChildAt(i), prefix, screen);
            }
        }
    }

    private static String name(View view) {
        if (view == null) {
            return "none";
        }
        if (view.getId() != View.NO_ID) {
            try {
                return view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                // an id without a resource name
            }
        }
        return view.getClass().getSimpleName();
    }

    /** The focused view's name; for a list, with its selected row: channel_listView[2]. */
    private static String focusName(View root) {
        View focus = root.findFocus();
        return focus instanceof AdapterView
                ? name(focus) + "[" + ((AdapterView<?>) focus).getSelectedItemPosition() + "]" : name(focus);
    }

    /** The foreground window, with a showing dialog's window on top, as a PNG. */
    public void shot(String file) throws Exception {
        View root = foreground().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = showingDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            View dialogRoot = window.getDecorView();
            if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb(Math.round(255 * window.getAttributes().dimAmount), 0, 0, 0));
            }
            int[] location = new int[2];
            dialogRoot.getLocationOnScreen(location);
            if (location[0] == 0 && location[1] == 0) {     // centre it as the window manager would
                location[0] = (root.getWidth() - dialogRoot.getWidth()) / 2;
                location[1] = (root.getHeight() - dialogRoot.getHeight()) / 2;
            }
            canvas.save();
            canvas.translate(location[0], location[1]);
            dialogRoot.draw(canvas);
            canvas.restore();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("shot " + file + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }
}

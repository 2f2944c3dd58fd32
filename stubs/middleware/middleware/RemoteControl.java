// Stands in for the TV set and its remote control. Not a test (its name matches no surefire
// pattern): the README's start command runs it,
//   mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=middleware.RemoteControl
// It starts the middleware stand-in in-process, then runs the app's TvActivity in Robolectric
// (the Session class below, through JUnitCore) and reads commands from stdin, one a line:
//   UP DOWN LEFT RIGHT CENTER BACK MENU INFO   a key press (down and up) on the remote
//   DEL                                        the delete key (erases before the cursor)
//   type TEXT                                  TEXT typed into the focused text field
//   wait SECONDS                               app time goes on by SECONDS
//   remote FUNCTION [CHANNEL]                  the middleware pushes a remote command
//   shot FILE.png                              the screen as a PNG
//   quit
// After each command it runs the app until it is settled and prints the screen: the foreground
// activity, the focused view and every shown TextView. android.util.Log goes to stdout too.
// With -Dmiddleware.stopped=true the stand-in is not started: the app finds no server.
package middleware;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class RemoteControl {

    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Middleware middleware = Boolean.getBoolean("middleware.stopped") ? null : Middleware.start();
        Result result;
        try {
            result = new JUnitCore().run(Session.class);
        } finally {
            if (middleware != null) {
                middleware.stop();
            }
        }
        for (Failure failure : result.getFailures()) {
            System.out.println("FAILED: " + failure.getTestHeader());
            System.out.println(failure.getTrace());
        }
        System.out.flush();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The interactive session: the app on the TV set, driven by commands from stdin. */
    @RunWith(RobolectricTestRunner.class)
    @Config(sdk = 35, qualifiers = "w960dp-h540dp-land-television-xhdpi")  // a 1920x1080 TV set
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Session {

        @Test
        public void session() throws Exception {
            ShadowLog.stream = System.out;
            TvSet set = new TvSet("rc0000000000001");
            set.start();
            System.out.print(set.screen());

            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
                if (line.isBlank() || line.trim().startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line.trim());
                String[] words = line.trim().split("\\s+", 2);
                try {
                    if (set.command(words[0], words.length > 1 ? words[1] : "")) {
                        if (set.tv().isFinishing()) {
                            System.out.println("== TvActivity finished");
                            break;
                        }
                        System.out.print(set.screen());
                    }
                } catch (IOException | IllegalArgumentException e) {
                    System.out.println("command failed: " + e);
                }
            }
        }
    }
}

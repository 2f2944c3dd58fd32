package quavebex.sk.rtshstb;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import middleware.Middleware;

/**
 * The middleware stand-in, started for each test class that extends this; the tests drive the
 * app against it through middleware.TvSet.
 */
public abstract class WithMiddleware {

    protected static Middleware middleware;

    @BeforeClass
    public static void startMiddleware() throws Exception {
        middleware = Middleware.start();
    }

    @AfterClass
    public static void stopMiddleware() {
        middleware.stop();
    }
}

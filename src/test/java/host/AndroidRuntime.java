package host;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * As Android's runtime does for every app process, the host gives the test JVM a default handler for uncaught
 * exceptions before anything starts: it prints them as FATAL EXCEPTION and the run goes on. (The app's crash handler
 * hands on to it; without one it would end the JVM.) Surefire starts it as a listener.
 */
public class AndroidRuntime extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
                System.out.println("FATAL EXCEPTION: " + t.getName() + " " + e);
            });
        }
    }
}

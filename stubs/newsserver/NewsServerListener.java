/*
 * Starts the news server stand-in (NewsServer) before the first test of a run; surefire names it
 * as its JUnit listener, so the test command and the start command both have the server.
 */
package newsserver;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class NewsServerListener extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        NewsServer.start();
    }
}

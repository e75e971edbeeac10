package id.go.garledor.berkasku;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: launches the app under Robolectric against the server stand-in and
 * prints the texts of the screen that it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppDriver.startServer();
        System.out.println("BerkasKu shows: " + AppDriver.texts(AppDriver.start()));
    }
}

package id.go.garledor.berkasku;

import org.junit.Test;

/**
 * The README's start command: launches the app under Robolectric against the server stand-in and
 * prints the texts of the screen that it reaches.
 */
public class StartApp extends AppDriver {

    @Test
    public void printTheScreen() {
        System.out.println("BerkasKu shows: " + texts());
    }
}

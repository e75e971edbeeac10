/*
 * Checks under Robolectric that the splash activity shows its version label, and that the screen
 * AppDriver.follow reaches from it offers both Petugas and Pegawai.
 */
package id.go.garledor.berkasku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import id.go.garledor.berkasku.activity.Flashscreen;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashShowsTheVersionThenPraLoginWithItsTwoButtons() {
        Flashscreen splash = Robolectric.buildActivity(Flashscreen.class).setup().get();
        assertEquals("Mobile App v.1.2 - Build 15", ((TextView) splash.findViewById(R.id.lbVersion)).getText().toString());

        List<String> texts = AppDriver.texts(AppDriver.follow(splash));
        // containsAll ignores order and extra texts; the list itself is the failure message, so a
        // failing run prints what the screen showed.
        assertTrue(texts.toString(), texts.containsAll(List.of("Petugas", "Pegawai")));
    }
}

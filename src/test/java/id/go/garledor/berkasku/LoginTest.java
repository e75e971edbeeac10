/*
 * Logs in through the form with each kind of account and checks where the app lands: the officer
 * and employee dashboards, a refused login that stays on the form, the form's own rules, and a
 * stored user who skips the form on the next start. Each test begins on the login screen that
 * AppDriver's startApp opens.
 */
package id.go.garledor.berkasku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import id.go.garledor.berkasku.activity.Main;

import java.util.Collections;
import java.util.List;

public class LoginTest extends AppDriver {

    @Test
    public void officerLoginOpensTheOfficerDashboard() {
        login(PETUGAS, "pemeriksa123");
        waitFor(() -> find(R.id.btnTabDokMasuk) != null);
        assertTrue(texts().containsAll(List.of("Budi Santoso", "Petugas Pemeriksa", "Diterima", "Dok. Masuk")));
        // Checks that the login reply was stored as the current user, with group_id 2 under
        // user_info for this account.
        assertEquals(2, App.storage.getCurrentUser().get("user_info").getInt("group_id"));
    }

    @Test
    public void employeeLoginOpensTheEmployeeDashboard() {
        login(PEGAWAI, "pegawai123");
        waitFor(() -> find(R.id.lbFullname) != null);
        assertTrue(texts().containsAll(List.of("Dewi Lestari", "Pegawai")));
        assertNotNull(find(R.id.fab));
        assertNull(find(R.id.btnTabDokMasuk));
    }

    @Test
    public void refusedLoginShowsTheServersMessageAndStaysOnTheForm() {
        login(PETUGAS, "salah");
        // The login request stays queued until waitFor runs it, so at this point the button is
        // still busy and refuses a second click.
        assertFalse("busy until the reply", find(R.id.btnLogin).performClick());
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Username atau password salah", ShadowToast.getTextOfLatestToast());
        assertTrue(find(R.id.btnLogin).isEnabled());
        assertNull(App.storage.getCurrentUser());
    }

    @Test
    public void formNeedsBothFieldsShowsThePasswordAndGoesBack() {
        click(R.id.btnPetugas);
        assertFalse(find(R.id.btnLogin).isEnabled());
        type(R.id.inputUsername, "pemeriksa");
        // A password of only spaces counts as empty, so the button stays disabled.
        type(R.id.inputPassword, "   ");
        assertFalse(find(R.id.btnLogin).isEnabled());
        type(R.id.inputPassword, "x");
        assertTrue(find(R.id.btnLogin).isEnabled());

        EditText password = find(R.id.inputPassword);
        click(R.id.btnShowPassword);
        assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType());
        click(R.id.btnShowPassword);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());

        toolbarBack();
        assertNull(find(R.id.btnLogin));
        assertNotNull(find(R.id.btnPegawai));
    }

    @Test
    public void aStoredUserOpensTheDashboardOnTheNextStart() {
        login(PEGAWAI, "pegawai123");
        waitFor(() -> find(R.id.lbFullname) != null);

        // start relaunches Flashscreen with the same stored data, so the saved user goes straight
        // to the dashboard.
        main = start();
        assertNotNull(find(R.id.lbFullname));
        assertNull(find(R.id.btnPetugas));

        // Turned with the find sheet open: one dashboard stays, and the sheet goes with the old one.
        click(R.id.fab);
        // recreate rebuilds the activity the way a rotation does; the single fragment and the
        // single name prove that the dashboard was not added a second time.
        controller.recreate();
        main = (Main) controller.get();
        idle();
        assertEquals(1, main.getSupportFragmentManager().getFragments().size());
        assertEquals(1, Collections.frequency(texts(), "Dewi Lestari"));
        assertNull(find(R.id.inputNomorSPTJM));
    }
}

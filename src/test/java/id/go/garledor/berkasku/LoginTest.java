package id.go.garledor.berkasku;

import static id.go.garledor.berkasku.AppDriver.click;
import static id.go.garledor.berkasku.AppDriver.find;
import static id.go.garledor.berkasku.AppDriver.login;
import static id.go.garledor.berkasku.AppDriver.texts;
import static id.go.garledor.berkasku.AppDriver.type;
import static id.go.garledor.berkasku.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import id.go.garledor.berkasku.activity.Main;
import stubserver.StubServer;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private StubServer server;
    private Main main;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        main = AppDriver.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void officerLoginOpensTheOfficerDashboard() {
        login(main, AppDriver.PETUGAS, "pemeriksa123");
        waitFor(() -> find(main, R.id.btnTabDokMasuk) != null);
        assertTrue(texts(main).containsAll(List.of("Budi Santoso", "Petugas Pemeriksa", "Diterima", "Dok. Masuk")));
        assertEquals(2, App.storage.getCurrentUser().get("user_info").getInt("group_id"));
    }

    @Test
    public void employeeLoginOpensTheEmployeeDashboard() {
        login(main, AppDriver.PEGAWAI, "pegawai123");
        waitFor(() -> find(main, R.id.lbFullname) != null);
        assertTrue(texts(main).containsAll(List.of("Dewi Lestari", "Pegawai")));
        assertNotNull(find(main, R.id.fab));
        assertNull(find(main, R.id.btnTabDokMasuk));
    }

    @Test
    public void refusedLoginShowsTheServersMessageAndStaysOnTheForm() {
        login(main, AppDriver.PETUGAS, "salah");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Username atau password salah", ShadowToast.getTextOfLatestToast());
        assertTrue(find(main, R.id.btnLogin).isEnabled());
        assertNull(App.storage.getCurrentUser());
    }

    @Test
    public void formNeedsBothFieldsShowsThePasswordAndGoesBack() {
        click(main, R.id.btnPetugas);
        assertFalse(find(main, R.id.btnLogin).isEnabled());
        type(main, R.id.inputUsername, "pemeriksa");
        type(main, R.id.inputPassword, "   ");
        assertFalse(find(main, R.id.btnLogin).isEnabled());
        type(main, R.id.inputPassword, "x");
        assertTrue(find(main, R.id.btnLogin).isEnabled());

        EditText password = find(main, R.id.inputPassword);
        click(main, R.id.btnShowPassword);
        assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType());
        click(main, R.id.btnShowPassword);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());

        AppDriver.toolbarBack(main);
        assertNull(find(main, R.id.btnLogin));
        assertNotNull(find(main, R.id.btnPegawai));
    }

    @Test
    public void aStoredUserOpensTheDashboardOnTheNextStart() {
        login(main, AppDriver.PEGAWAI, "pegawai123");
        waitFor(() -> find(main, R.id.lbFullname) != null);

        Main next = AppDriver.start();
        assertNotNull(find(next, R.id.lbFullname));
        assertNull(find(next, R.id.btnPetugas));
    }
}

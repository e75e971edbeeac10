package id.go.garledor.berkasku;

import static id.go.garledor.berkasku.AppDriver.click;
import static id.go.garledor.berkasku.AppDriver.find;
import static id.go.garledor.berkasku.AppDriver.texts;
import static id.go.garledor.berkasku.AppDriver.type;
import static id.go.garledor.berkasku.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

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
public class PegawaiTest {
    private StubServer server;
    private Main main;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        main = AppDriver.start();
        AppDriver.login(main, AppDriver.PEGAWAI, "pegawai123");
        waitFor(() -> find(main, R.id.fab) != null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String text(int id) {
        return ((TextView) find(main, id)).getText().toString();
    }

    @Test
    public void foundNumberOpensItsInfoWithThePositionTheServerComputed() throws Exception {
        assertEquals(200, AppDriver.post("terima_berkas", "{\"pj_id\":\"1\"}"));
        click(main, R.id.fab);
        assertFalse(find(main, R.id.btnFind).isEnabled());
        type(main, R.id.inputNomorSPTJM, "SPTJM/001/XII/2026");
        assertTrue(find(main, R.id.btnFind).isEnabled());
        click(main, R.id.btnFind);
        waitFor(() -> find(main, R.id.lbLastStatusBerkas) != null);

        assertNull(find(main, R.id.inputNomorSPTJM));
        assertEquals("5.1.02.01.01[01]", text(R.id.lbKodeAnggaran));
        assertEquals("2500000", text(R.id.lbNominal));
        assertEquals("Diterima petugas", text(R.id.lbLastStatusBerkas));
        assertEquals("0 menit", text(R.id.lbLastDurasi));

        AppDriver.toolbarBack(main);
        assertNotNull(find(main, R.id.fab));
    }

    @Test
    public void unknownNumberKeepsTheSheetWithTheServersMessage() {
        click(main, R.id.fab);
        type(main, R.id.inputNomorSPTJM, "SPTJM/999");
        click(main, R.id.btnFind);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Nomor SPTJM tidak ditemukan", ShadowToast.getTextOfLatestToast());
        assertNotNull(find(main, R.id.inputNomorSPTJM));
        assertTrue(find(main, R.id.btnFind).isEnabled());
    }

    @Test
    public void dashboardGreetsAndLogoutReturnsToTheLogin() {
        assertTrue(text(R.id.lbGreating).startsWith("Hai, Selamat "));
        assertTrue(texts(main).containsAll(List.of("Dewi Lestari", "Pegawai")));

        click(main, R.id.btnLogout);
        AppDriver.confirm();
        assertNull(App.storage.getCurrentUser());
        Main restarted = (Main) AppDriver.follow(AppDriver.follow(main));
        assertNotNull(find(restarted, R.id.btnPegawai));
    }
}

/*
 * Logs in as the employee account before each test, then checks the dashboard's document lookup
 * for a known and an unknown number, the greeting, and logout back to the login screen.
 */
package id.go.garledor.berkasku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import id.go.garledor.berkasku.activity.Main;

import java.util.List;

public class PegawaiTest extends AppDriver {

    @Before
    public void loginAsEmployee() {
        login(PEGAWAI, "pegawai123");
        waitFor(() -> find(R.id.fab) != null);
    }

    @Test
    public void foundNumberOpensItsInfoWithThePositionTheServerComputed() throws Exception {
        // Posting first gives the document a status for the info screen to show.
        assertEquals(200, post("terima_berkas", "{\"pj_id\":\"1\"}"));
        click(R.id.fab);
        assertFalse(find(R.id.btnFind).isEnabled());
        type(R.id.inputNomorSPTJM, "SPTJM/001/XII/2026");
        assertTrue(find(R.id.btnFind).isEnabled());
        click(R.id.btnFind);
        waitFor(() -> find(R.id.lbLastStatusBerkas) != null);

        assertNull(find(R.id.inputNomorSPTJM));
        assertEquals("5.1.02.01.01[01]", text(R.id.lbKodeAnggaran));
        assertEquals("2500000", text(R.id.lbNominal));
        assertEquals("Diterima petugas", text(R.id.lbLastStatusBerkas));
        // The duration is zero because the status change was posted just before the lookup.
        assertEquals("0 menit", text(R.id.lbLastDurasi));

        toolbarBack();
        assertNotNull(find(R.id.fab));
    }

    @Test
    public void unknownNumberKeepsTheSheetWithTheServersMessage() {
        click(R.id.fab);
        type(R.id.inputNomorSPTJM, "SPTJM/999");
        click(R.id.btnFind);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Nomor SPTJM tidak ditemukan", ShadowToast.getTextOfLatestToast());
        // A failed lookup leaves the sheet open and the button enabled for another try.
        assertNotNull(find(R.id.inputNomorSPTJM));
        assertTrue(find(R.id.btnFind).isEnabled());
    }

    @Test
    public void dashboardGreetsAndLogoutReturnsToTheLogin() {
        // Only the prefix is checked, because the rest depends on the hour.
        assertTrue(text(R.id.lbGreating).startsWith("Hai, Selamat "));
        assertTrue(texts().containsAll(List.of("Dewi Lestari", "Pegawai")));

        click(R.id.btnLogout);
        confirm();
        assertNull(App.storage.getCurrentUser());
        // Logout opens Flashscreen, which in turn opens Main, so follow runs twice to reach the
        // login screen.
        main = (Main) follow(follow(main));
        assertNotNull(find(R.id.btnPegawai));
    }
}

/*
 * Drives the officer side of the app for the three officer accounts. It covers the dashboard's two
 * tabs and cached rows, opening a document from the list or from a scanned QR code, and the
 * accept, check, process, reject and stop actions that move a document between lists. It also
 * covers the greeting by hour, the camera permission, back and logout, an empty list, an offline
 * start and server errors.
 */
package id.go.garledor.berkasku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import id.go.garledor.berkasku.activity.Main;
import id.go.garledor.berkasku.main.BaseContainerFragment;
import id.go.garledor.berkasku.main.adapter.SPTJMAdapter;
import id.go.garledor.berkasku.main.adapter.cacheData;
import id.go.garledor.berkasku.main.dashboard.PetugasTolakBerkas;

import java.time.Duration;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class PetugasTest extends AppDriver {
    /**
     * MASUK starts in the incoming list and DITERIMA in the received list; scanning 0001 or 0003
     * opens them.
     */
    private static final String MASUK = "SPTJM/001/XII/2026", DITERIMA = "SPTJM/003/XII/2026";

    private void loginAs(String login) {
        // The password is the login plus 123, e.g. pemeriksa123; the wait holds until a received
        // row shows.
        login(login, login + "123");
        waitFor(() -> texts().contains(DITERIMA));
    }

    private void openScanner() {
        // Granting the camera before the click lets the fab open the scanner at once instead of
        // asking for the permission.
        shadowOf(main).grantPermissions(Manifest.permission.CAMERA);
        click(R.id.fab);
        waitFor(() -> find(R.id.scanner_view) != null);
    }

    private int shown(String text) {
        // Counts exact matches only, and counts each time a text appears.
        return Collections.frequency(texts(), text);
    }

    @Test
    public void dashboardListsReceivedAndIncomingDocumentsAndSwitchesTabs() {
        loginAs(PETUGAS);
        assertTrue(text(R.id.lbGreating).startsWith("Hai, Selamat "));
        assertTrue(texts().containsAll(List.of("Budi Santoso", "Petugas Pemeriksa", "Diterima", "Dok. Masuk", MASUK, "5.1.02.01.01", "Pengadaan ATK triwulan IV")));
        // Rows are cached under a prefix plus the document id: received ones under topen_,
        // incoming ones under tprepre_; document 1 has not been received yet.
        assertNotNull(App.storage.getData("topen_3"));
        assertNotNull(App.storage.getData("tprepre_1"));
        assertNull(App.storage.getData("topen_1"));

        click(R.id.btnTabDokMasuk);
        assertEquals(1, ((ViewPager) find(R.id.viewPager)).getCurrentItem());
        click(R.id.btnTabDiterima);
        assertEquals(0, ((ViewPager) find(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void processingOfficerGetsDiprosesAndAnEmptyPerjadinPage() {
        loginAs(PEMPROSES);
        assertEquals("Diproses", text(R.id.btnTabDiterima));
        assertEquals("Perjadin", text(R.id.btnTabDokMasuk));
        // This account's second page is empty, so the incoming document shows nowhere.
        assertEquals(0, shown(MASUK));

        clickText(DITERIMA);
        waitFor(() -> find(R.id.btnPeriksa) != null);
        assertNull(find(R.id.btnStop));
    }

    @Test
    public void greetingFollowsTheHour() {
        loginAs(PETUGAS);
        TimeZone zone = TimeZone.getDefault();
        try {
            for (String[] hour : new String[][]{{"11:59", "Pagi"}, {"12:00", "Siang"}, {"15:00", "Sore"}, {"19:00", "Malam"}}) {
                // This offset from UTC makes local time equal hour[0] plus 30 seconds, e.g. at
                // 08:00 UTC the target 12:00 gives four hours and 30 seconds. The extra 30 seconds
                // put the time mid-minute, so 11:59 cannot roll over into 12:00 during the check.
                int offset = (int) Duration.between(LocalTime.now(ZoneOffset.UTC), LocalTime.parse(hour[0]).plusSeconds(30)).toMillis();
                TimeZone.setDefault(new SimpleTimeZone(offset, hour[0]));
                main = start();
                assertEquals("Hai, Selamat " + hour[1], text(R.id.lbGreating));
            }
        } finally {
            // Restores the zone so that later tests in the same JVM see the usual time.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void listRowReportsItsPositionAndTheLoaderRowGoesAgain() {
        loginAs(PETUGAS);
        int[] clicked = {-1};
        ((SPTJMAdapter) ((RecyclerView) find(R.id.listContent)).getAdapter()).setOnItemClickListener((row, position) -> clicked[0] = position);
        clickText("SPTJM/004/XII/2026");
        // The second row of the received list reports position 1.
        assertEquals(1, clicked[0]);

        ArrayList<cacheData> rows = new ArrayList<>();
        SPTJMAdapter adapter = new SPTJMAdapter(rows, new RecyclerView(main));
        // With no rows, turning loading on and then off must add the loader row and remove it
        // again, leaving the list empty.
        adapter.isLoading(true);
        adapter.isLoading(false);
        assertTrue(rows.isEmpty());
    }

    @Test
    public void incomingRowOpensItsInfoWithTheScanPromptOnly() {
        loginAs(VERIFIKATOR);
        clickText(MASUK);
        waitFor(() -> find(R.id.lbKategori) != null);
        assertEquals("5.1.02.01.01[01]", text(R.id.lbKodeAnggaran));
        assertEquals("Belanja Alat Tulis Kantor", text(R.id.lbAkun));
        // An incoming document opened by this account shows only the scan prompt, without the
        // check or stop buttons.
        assertNotNull(find(R.id.viewPerintahScane));
        assertNull(find(R.id.btnPeriksa));
        assertNull(find(R.id.btnStop));
    }

    @Test
    public void receivedDocumentIsCheckedAndSentOn() {
        loginAs(PETUGAS);
        clickText(DITERIMA);
        waitFor(() -> find(R.id.btnPeriksa) != null);
        assertNull(find(R.id.viewPerintahScane));
        assertNull(find(R.id.btnStop));

        click(R.id.btnPeriksa);
        waitFor(() -> find(R.id.btnSelesai) != null);
        assertNull(find(R.id.btnTerima));
        // The finish button stays disabled until every box of the check sheet is ticked.
        assertFalse(find(R.id.btnSelesai).isEnabled());
        tickAll();
        click(R.id.btnSelesai);
        confirm();
        // After the confirm, the info screen closes and the document leaves both the received list
        // and its topen_3 cache entry.
        waitFor(() -> find(R.id.lbKategori) == null && shown(DITERIMA) == 0);
        assertNull(App.storage.getData("topen_3"));
    }

    @Test
    public void scannedIncomingDocumentIsAcceptedAndMovesToDiterima() throws Exception {
        loginAs(PETUGAS);
        openScanner();
        scan("0001");
        waitFor(() -> find(R.id.btnTerima) != null);
        assertNull(find(R.id.btnSelesai));
        assertFalse(find(R.id.btnTerima).isEnabled());
        tickAll();
        assertTrue(find(R.id.btnTerima).isEnabled());

        click(R.id.btnTerima);
        confirm();
        // First the scanner closes and topen_1 is stored; then the tprepre_1 entry goes and the
        // number shows once, in the received list.
        waitFor(() -> find(R.id.scanner_view) == null && App.storage.getData("topen_1") != null);
        waitFor(() -> App.storage.getData("tprepre_1") == null && shown(MASUK) == 1);
    }

    @Test
    public void scannedReceivedDocumentOpensItsInfo() throws Exception {
        loginAs(PETUGAS);
        openScanner();
        scan("0003");
        waitFor(() -> find(R.id.btnPeriksa) != null);
        assertEquals(DITERIMA, text(R.id.lbNomorSptjm));
        assertNull(find(R.id.scanner_view));
    }

    @Test
    public void cameraIsAskedForAndADenialShowsTheToast() {
        loginAs(PETUGAS);
        click(R.id.fab);
        // Without the camera grant, the fab asks for that one permission and opens nothing yet.
        assertEquals(List.of(Manifest.permission.CAMERA), List.of(shadowOf(main).getLastRequestedPermission().requestedPermissions));

        // Calls the result handler directly, as the system would after a denial.
        main.onRequestPermissionsResult(Const.CAMERA_PERMISSION_REQUEST, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals("Aplikasi mememerlukan akses Camera", ShadowToast.getTextOfLatestToast());
        assertNull(find(R.id.scanner_view));

        shadowOf(main).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(Const.CAMERA_PERMISSION_REQUEST, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertNotNull(find(R.id.scanner_view));
    }

    @Test
    public void rejectedDocumentIsStoppedWithANoteAndLeavesTheList() throws Exception {
        loginAs(PETUGAS);
        openScanner();
        scan("1");
        waitFor(() -> find(R.id.btnTolak) != null);
        click(R.id.btnTolak);
        waitFor(() -> find(R.id.inputCatatan) != null);
        type(R.id.inputCatatan, "Kuitansi belum ada");
        click(R.id.btnSubmit);
        waitFor(() -> find(R.id.inputCatatan) == null);

        // After the note is sent, refreshing the incoming tab must drop the rejected document.
        click(R.id.btnTabDokMasuk);
        pullToRefresh();
        waitFor(() -> shown(MASUK) == 0);
    }

    @Test
    public void processingOfficerProcessesAScannedDocument() throws Exception {
        loginAs(PEMPROSES);
        openScanner();
        scan("1");
        // For this account, scanning 1 opens the same document as MASUK.
        waitFor(() -> find(R.id.btnProses) != null && text(R.id.lbNomorSptjm).equals(MASUK));
        assertEquals("2026-11-28", text(R.id.lbTanggalKegiatan));
        click(R.id.btnProses);
        waitFor(() -> find(R.id.btnProses) == null && shown(MASUK) == 1);
    }

    @Test
    public void verifierStopsAReceivedDocumentFromItsInfo() throws Exception {
        loginAs(VERIFIKATOR);
        clickText(DITERIMA);
        waitFor(() -> find(R.id.btnStop) != null);
        click(R.id.btnStop);
        waitFor(() -> find(R.id.inputCatatan) != null);
        type(R.id.inputCatatan, "Salah kode beban");
        click(R.id.btnSubmit);
        // After the first note is submitted, toolbar back returns to a screen that still has the
        // stop button; on the second round the note sheet and the info screen both close.
        toolbarBack();
        waitFor(() -> find(R.id.btnStop) != null);

        click(R.id.btnStop);
        waitFor(() -> find(R.id.inputCatatan) != null);
        type(R.id.inputCatatan, "Salah kode beban");
        click(R.id.btnSubmit);
        waitFor(() -> find(R.id.inputCatatan) == null && find(R.id.lbKategori) == null);

        pullToRefresh();
        waitFor(() -> shown(DITERIMA) == 0);
    }

    @Test
    public void tolakScreenPopsWithItsToolbar() {
        loginAs(PETUGAS);
        ((BaseContainerFragment) main.getSupportFragmentManager().findFragmentByTag("fg_parent_dashboard"))
                .replaceFragment(new PetugasTolakBerkas(), true);
        idle();
        // The pushed screen covers the dashboard tabs until its toolbar back brings them back.
        assertNull(find(R.id.btnTabDiterima));
        toolbarBack();
        assertNotNull(find(R.id.btnTabDiterima));
    }

    @Test
    public void backPopsTheTopScreenThenAsksBeforeClosing() {
        loginAs(PETUGAS);
        clickText(DITERIMA);
        waitFor(() -> find(R.id.lbKategori) != null);
        // The first back pops the info screen, the second asks for another press, and only the
        // third finishes the activity.
        main.onBackPressed();
        idle();
        assertNull(find(R.id.lbKategori));

        main.onBackPressed();
        assertEquals("Tekan sekali lagi untuk keluar", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void logoutClearsTheStoredDataAndRestartsAtTheLogin() {
        loginAs(PETUGAS);
        click(R.id.btnLogout);
        confirm();
        assertNull(App.storage.getCurrentUser());
        // With true, getDataAll returns null only when no key starts with topen, which proves the
        // cached rows were cleared along with the user.
        assertNull(App.storage.getDataAll("topen", true));
        main = (Main) follow(follow(main));
        assertTrue(texts().containsAll(List.of("Petugas", "Pegawai")));
    }

    @Test
    public void emptyListShowsThePlaceholder() throws Exception {
        // Sending documents 3 and 4 on before login empties the received list, so it shows the
        // placeholder while the incoming list still shows MASUK.
        assertEquals(200, post("kirim_berkas", "{\"pj_id\":\"3\"}"));
        assertEquals(200, post("kirim_berkas", "{\"pj_id\":\"4\"}"));
        login(PETUGAS, "pemeriksa123");
        waitFor(() -> shown(MASUK) == 1 && find(R.id.placeholder) != null);
    }

    @Test
    public void offlineStartShowsTheCachedRowsAndAFailedRequestShowsCodeAndMessage() throws Exception {
        loginAs(PETUGAS);
        server.stop();
        ConnectivityManager connectivity = (ConnectivityManager) App.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network and the server stopped, start must show the cached rows and raise
        // no error toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main = start();
        // A condition that is always true makes waitFor run the main thread and the queued
        // requests exactly once.
        waitFor(() -> true);
        assertEquals(1, shown(DITERIMA));
        assertNull(ShadowToast.getTextOfLatestToast());

        // The network is back but the server is still stopped, so the refresh fails with code 0;
        // the toast shows the code, a dash and the exception text, and the cached row stays.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        pullToRefresh();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("0 - java.net.ConnectException"));
        assertEquals(1, shown(DITERIMA));
    }

    @Test
    public void unknownCodeShowsTheServersMessageInTheSheet() throws Exception {
        loginAs(PETUGAS);
        openScanner();
        // An unknown code shows the server's message in the sheet instead of the document info.
        scan("999");
        waitFor(() -> find(R.id.lbTextMessage) != null);
        assertEquals("Berkas 999 tidak ditemukan", text(R.id.lbTextMessage));
        assertNull(find(R.id.viewInfoSPTJM));
    }
}

package id.go.garledor.berkasku;

import static id.go.garledor.berkasku.AppDriver.click;
import static id.go.garledor.berkasku.AppDriver.clickText;
import static id.go.garledor.berkasku.AppDriver.confirm;
import static id.go.garledor.berkasku.AppDriver.find;
import static id.go.garledor.berkasku.AppDriver.login;
import static id.go.garledor.berkasku.AppDriver.pullToRefresh;
import static id.go.garledor.berkasku.AppDriver.scan;
import static id.go.garledor.berkasku.AppDriver.texts;
import static id.go.garledor.berkasku.AppDriver.tickAll;
import static id.go.garledor.berkasku.AppDriver.waitFor;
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
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import id.go.garledor.berkasku.activity.Main;
import id.go.garledor.berkasku.main.BaseContainerFragment;
import id.go.garledor.berkasku.main.dashboard.PetugasTolakBerkas;
import stubserver.StubServer;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PetugasTest {
    private static final String MASUK = "SPTJM/001/XII/2026", DITERIMA = "SPTJM/003/XII/2026";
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

    private void loginAs(String login) {
        login(main, login, login + "123");
        waitFor(() -> texts(main).contains(DITERIMA));
    }

    private void openScanner() {
        shadowOf(main).grantPermissions(Manifest.permission.CAMERA);
        click(main, R.id.fab);
        waitFor(() -> find(main, R.id.scanner_view) != null);
    }

    private String text(int id) {
        return ((TextView) find(main, id)).getText().toString();
    }

    private int shown(String text) {
        return Collections.frequency(texts(main), text);
    }

    @Test
    public void dashboardListsReceivedAndIncomingDocumentsAndSwitchesTabs() {
        loginAs(AppDriver.PETUGAS);
        assertTrue(text(R.id.lbGreating).startsWith("Hai, Selamat "));
        assertTrue(texts(main).containsAll(List.of("Budi Santoso", "Petugas Pemeriksa", "Diterima", "Dok. Masuk", MASUK, "5.1.02.01.01", "Pengadaan ATK triwulan IV")));
        assertNotNull(App.storage.getData("topen_3"));
        assertNotNull(App.storage.getData("tprepre_1"));
        assertNull(App.storage.getData("topen_1"));

        click(main, R.id.btnTabDokMasuk);
        assertEquals(1, ((ViewPager) find(main, R.id.viewPager)).getCurrentItem());
        click(main, R.id.btnTabDiterima);
        assertEquals(0, ((ViewPager) find(main, R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void processingOfficerGetsDiprosesAndAnEmptyPerjadinPage() {
        loginAs(AppDriver.PEMPROSES);
        assertEquals("Diproses", text(R.id.btnTabDiterima));
        assertEquals("Perjadin", text(R.id.btnTabDokMasuk));
        assertEquals(0, shown(MASUK));
    }

    @Test
    public void incomingRowOpensItsInfoWithTheScanPromptOnly() {
        loginAs(AppDriver.VERIFIKATOR);
        clickText(main, MASUK);
        waitFor(() -> find(main, R.id.lbKategori) != null);
        assertEquals("5.1.02.01.01[01]", text(R.id.lbKodeAnggaran));
        assertEquals("Belanja Alat Tulis Kantor", text(R.id.lbAkun));
        assertNotNull(find(main, R.id.viewPerintahScane));
        assertNull(find(main, R.id.btnPeriksa));
        assertNull(find(main, R.id.btnStop));
    }

    @Test
    public void receivedDocumentIsCheckedAndSentOn() {
        loginAs(AppDriver.PETUGAS);
        clickText(main, DITERIMA);
        waitFor(() -> find(main, R.id.btnPeriksa) != null);
        assertNull(find(main, R.id.viewPerintahScane));
        assertNull(find(main, R.id.btnStop));

        click(main, R.id.btnPeriksa);
        waitFor(() -> find(main, R.id.btnSelesai) != null);
        assertNull(find(main, R.id.btnTerima));
        assertFalse(find(main, R.id.btnSelesai).isEnabled());
        tickAll(main);
        click(main, R.id.btnSelesai);
        confirm();
        waitFor(() -> find(main, R.id.lbKategori) == null && shown(DITERIMA) == 0);
        assertNull(App.storage.getData("topen_3"));
    }

    @Test
    public void scannedIncomingDocumentIsAcceptedAndMovesToDiterima() throws Exception {
        loginAs(AppDriver.PETUGAS);
        openScanner();
        scan(main, "0001");
        waitFor(() -> find(main, R.id.btnTerima) != null);
        assertNull(find(main, R.id.btnSelesai));
        assertFalse(find(main, R.id.btnTerima).isEnabled());
        tickAll(main);
        assertTrue(find(main, R.id.btnTerima).isEnabled());

        click(main, R.id.btnTerima);
        confirm();
        waitFor(() -> find(main, R.id.scanner_view) == null && App.storage.getData("topen_1") != null);
        waitFor(() -> App.storage.getData("tprepre_1") == null && shown(MASUK) == 1);
    }

    @Test
    public void scannedReceivedDocumentOpensItsInfo() throws Exception {
        loginAs(AppDriver.PETUGAS);
        openScanner();
        scan(main, "0003");
        waitFor(() -> find(main, R.id.btnPeriksa) != null);
        assertEquals(DITERIMA, text(R.id.lbNomorSptjm));
        assertNull(find(main, R.id.scanner_view));
    }

    @Test
    public void cameraIsAskedForAndADenialShowsTheToast() {
        loginAs(AppDriver.PETUGAS);
        click(main, R.id.fab);
        assertEquals(List.of(Manifest.permission.CAMERA), List.of(shadowOf(main).getLastRequestedPermission().requestedPermissions));

        main.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        AppDriver.idle();
        assertEquals("Aplikasi mememerlukan akses Camera", ShadowToast.getTextOfLatestToast());
        assertNull(find(main, R.id.scanner_view));

        shadowOf(main).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        AppDriver.idle();
        assertNotNull(find(main, R.id.scanner_view));
    }

    @Test
    public void rejectedDocumentIsStoppedWithANoteAndLeavesTheList() throws Exception {
        loginAs(AppDriver.PETUGAS);
        openScanner();
        scan(main, "1");
        waitFor(() -> find(main, R.id.btnTolak) != null);
        click(main, R.id.btnTolak);
        waitFor(() -> find(main, R.id.inputCatatan) != null);
        AppDriver.type(main, R.id.inputCatatan, "Kuitansi belum ada");
        click(main, R.id.btnSubmit);
        waitFor(() -> find(main, R.id.inputCatatan) == null);

        click(main, R.id.btnTabDokMasuk);
        pullToRefresh(main);
        waitFor(() -> shown(MASUK) == 0);
    }

    @Test
    public void processingOfficerProcessesAScannedDocument() throws Exception {
        loginAs(AppDriver.PEMPROSES);
        openScanner();
        scan(main, "1");
        waitFor(() -> find(main, R.id.btnProses) != null && text(R.id.lbNomorSptjm).equals(MASUK));
        assertEquals("2026-11-28", text(R.id.lbTanggalKegiatan));
        click(main, R.id.btnProses);
        waitFor(() -> find(main, R.id.btnProses) == null && shown(MASUK) == 1);
    }

    @Test
    public void verifierStopsAReceivedDocumentFromItsInfo() throws Exception {
        loginAs(AppDriver.VERIFIKATOR);
        clickText(main, DITERIMA);
        waitFor(() -> find(main, R.id.btnStop) != null);
        click(main, R.id.btnStop);
        waitFor(() -> find(main, R.id.inputCatatan) != null);
        AppDriver.type(main, R.id.inputCatatan, "Salah kode beban");
        click(main, R.id.btnSubmit);
        waitFor(() -> find(main, R.id.inputCatatan) == null && find(main, R.id.lbKategori) == null);

        pullToRefresh(main);
        waitFor(() -> shown(DITERIMA) == 0);
    }

    @Test
    public void tolakScreenPopsWithItsToolbar() {
        loginAs(AppDriver.PETUGAS);
        ((BaseContainerFragment) main.getSupportFragmentManager().findFragmentByTag("fg_parent_dashboard"))
                .replaceFragment(new PetugasTolakBerkas(), true);
        AppDriver.idle();
        assertNull(find(main, R.id.btnTabDiterima));
        AppDriver.toolbarBack(main);
        assertNotNull(find(main, R.id.btnTabDiterima));
    }

    @Test
    public void backPopsTheTopScreenThenAsksBeforeClosing() {
        loginAs(AppDriver.PETUGAS);
        clickText(main, DITERIMA);
        waitFor(() -> find(main, R.id.lbKategori) != null);
        main.onBackPressed();
        AppDriver.idle();
        assertNull(find(main, R.id.lbKategori));

        main.onBackPressed();
        assertEquals("Tekan sekali lagi untuk keluar", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void logoutClearsTheStoredDataAndRestartsAtTheLogin() {
        loginAs(AppDriver.PETUGAS);
        click(main, R.id.btnLogout);
        confirm();
        assertNull(App.storage.getCurrentUser());
        assertNull(App.storage.getDataAll("topen", true));
        Main restarted = (Main) AppDriver.follow(AppDriver.follow(main));
        assertTrue(texts(restarted).containsAll(List.of("Petugas", "Pegawai")));
    }

    @Test
    public void emptyListShowsThePlaceholder() throws Exception {
        assertEquals(200, AppDriver.post("kirim_berkas", "{\"pj_id\":\"3\"}"));
        assertEquals(200, AppDriver.post("kirim_berkas", "{\"pj_id\":\"4\"}"));
        login(main, AppDriver.PETUGAS, "pemeriksa123");
        waitFor(() -> shown(MASUK) == 1 && find(main, R.id.placeholder) != null);
    }

    @Test
    public void offlineKeepsTheCachedRowsAndAFailedRequestShowsCodeAndMessage() throws Exception {
        loginAs(AppDriver.PETUGAS);
        server.stop();
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        pullToRefresh(main);
        waitFor(() -> true);
        assertNull(ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        pullToRefresh(main);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("0 - java.net.ConnectException"));
        assertEquals(1, shown(DITERIMA));
    }

    @Test
    public void unknownCodeShowsTheServersMessageInTheSheet() throws Exception {
        loginAs(AppDriver.PETUGAS);
        openScanner();
        scan(main, "999");
        waitFor(() -> find(main, R.id.lbTextMessage) != null);
        assertEquals("Berkas 999 tidak ditemukan", text(R.id.lbTextMessage));
        assertNull(find(main, R.id.viewInfoSPTJM));
    }
}

/*
 * A detail screen for one SPTJM and its latest tracking status. It reads the two JSON strings
 * "sptjm" and "tracking" from its arguments, as PegawaiDashboard packs them, parses them, and
 * fills the labels when the view is first created. The toolbar's back arrow asks the parent
 * BaseContainerFragment to pop this screen.
 */
package id.go.garledor.berkasku.main.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import id.go.garledor.berkasku.R;
import id.go.garledor.berkasku.main.BaseContainerFragment;
import id.go.garledor.berkasku.main.BaseFragment;
import id.go.garledor.berkasku.utils.ContentJson;
import id.go.garledor.berkasku.utils.General;

import java.util.ArrayList;

public class PegawaiInfoBerkas extends BaseFragment {

    View fragment;
    ContentJson sptjm, tracking;
    PetugasPeriksaBerkasDialog bottomSheetFragment;
    private BaseFragment currentFragment=null;
    ArrayList<BaseFragment> listFragment = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view is built and filled only once. Later view creations reuse it, and the arguments
        // are not read again.
        if( fragment==null ){
            /* inflate layout view */
            fragment = inflater.inflate(R.layout.fragment_pegawai_infoberkas, null);

            //elevation toolbar
            General.appBarShowHideShadow(fragment.findViewById(R.id.appbarContent), false);
            
            Toolbar toolbar = fragment.findViewById(R.id.toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_24);
            // Needs the parent fragment to be a BaseContainerFragment, because the cast is
            // unconditional.
            toolbar.setNavigationOnClickListener(view -> ((BaseContainerFragment)getParentFragment()).popFragment());

            // The arguments are required and must hold both keys, since they are read without a
            // check.
            sptjm = new ContentJson( this.getArguments().getString("sptjm") );
            // The budget-code label joins two fields, so "pengkodean" A.1 and "kode_beban" 52 show
            // as A.1[52]. The last two labels come from the tracking object and the rest from the
            // SPTJM object.
            tracking = new ContentJson( getArguments().getString("tracking") );

            ((TextView)fragment.findViewById(R.id.lbNomorSptjm)).setText( sptjm.getString("nomor_sptjm") );
            ((TextView)fragment.findViewById(R.id.lbKategori)).setText( sptjm.getString("kategori_sptjm") );
            ((TextView)fragment.findViewById(R.id.lbKodeAnggaran)).setText( sptjm.getString("pengkodean")+"["+ sptjm.getString("kode_beban") +"]" );
            ((TextView)fragment.findViewById(R.id.lbAkun)).setText( sptjm.getString("nama_akun") );
            ((TextView)fragment.findViewById(R.id.lbInfoKegiatan)).setText( sptjm.getString("keterangan") );
            ((TextView)fragment.findViewById(R.id.lbNominal)).setText( sptjm.getString("nominal") );
            ((TextView)fragment.findViewById(R.id.lbTanggalKegiatan)).setText( sptjm.getString("tanggal_sptjm") );
            ((TextView)fragment.findViewById(R.id.lbLastStatusBerkas)).setText( tracking.getString("posisi_berkas") );
            ((TextView)fragment.findViewById(R.id.lbLastDurasi)).setText( tracking.getString("durasi_berkas") );

        }

        return fragment;
    }

}

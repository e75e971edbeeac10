/*
 * Holds the page PetugasDashboard shows for group id 3 next to the Diproses list. It inflates the
 * shared dashboard scroll layout once and keeps it for later onCreateView calls, and a swipe just
 * clears the refresh spinner.
 */
package id.go.garledor.berkasku.main.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import id.go.garledor.berkasku.R;
import id.go.garledor.berkasku.main.BaseFragment;
import id.go.garledor.berkasku.main.adapter.cacheData;
import id.go.garledor.berkasku.utils.HttpConnection;

import java.util.ArrayList;

public class PetugasDashboardPerjadin extends BaseFragment{

    View fragment;
    SwipeRefreshLayout vSwipeRefresh;

    RecyclerView recyclerView;
    ArrayList<cacheData> items = new ArrayList<>();

    HttpConnection.Task jobTaskContent = null;
    private BaseFragment currentFragment=null;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built only on the first call; later calls return the stored view.
        if (fragment == null) {
            fragment = inflater.inflate(R.layout.fragment_petugas_dashboard_scroll, null);
            recyclerView = fragment.findViewById(R.id.listContent);
            vSwipeRefresh=fragment.findViewById(R.id.swipe_refresh);
            // The swipe gesture is acknowledged by hiding the spinner right away.
            vSwipeRefresh.setOnRefreshListener(() -> {
                vSwipeRefresh.setRefreshing(false);
            });
        }
        return fragment;
    }
}

/*
 * Shows another list page of the officer dashboard, using the same cache-then-fetch pattern as
 * PetugasDashboardDiterima. Rows come from App.storage entries whose keys start with tprepre,
 * refreshed from dok_masuk. Tapping a row opens PetugasInfoBerkas with is_open false and no change
 * callback, so nothing done there triggers updateAllDataList from this page.
 */
package id.go.garledor.berkasku.main.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import id.go.garledor.berkasku.App;
import id.go.garledor.berkasku.R;
import id.go.garledor.berkasku.main.BaseContainerFragment;
import id.go.garledor.berkasku.main.BaseFragment;
import id.go.garledor.berkasku.main.adapter.SPTJMAdapter;
import id.go.garledor.berkasku.main.adapter.cacheData;
import id.go.garledor.berkasku.utils.Connectivity;
import id.go.garledor.berkasku.utils.ContentJson;
import id.go.garledor.berkasku.utils.HttpConnection;

import java.util.ArrayList;

public class PetugasDashboardMasuk extends BaseFragment{
    View fragment;
    SwipeRefreshLayout vSwipeRefresh;

    RecyclerView recyclerView;
    private SPTJMAdapter adapter;
    /**
     * The adapter holds this exact list, so it must be cleared and refilled in place, never
     * reassigned.
     */
    ArrayList<cacheData> items = new ArrayList<>();
    View placeholderView;

    /**
     * Holds the current fetch, or null when none is running; a new fetch cancels the old one
     * first.
     */
    HttpConnection.Task jobTaskContent = null;
    private BaseFragment currentFragment=null;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (fragment == null) {
            fragment = inflater.inflate(R.layout.fragment_petugas_dashboard_scroll, null);
            recyclerView = fragment.findViewById(R.id.listContent);
            placeholderView=fragment.findViewById(R.id.placeholder);
            vSwipeRefresh=fragment.findViewById(R.id.swipe_refresh);
            vSwipeRefresh.setOnRefreshListener(() -> {
                // A swipe is ignored while the adapter is loading. The spinner is hidden right
                // away in both cases.
                if(!adapter.onLoading())
                    refreshData();
                vSwipeRefresh.setRefreshing(false);
            });

            setupRecyclerView();
        }
        return fragment;
    }

    ///////////////////////////////////////////////////////////////////////
    //recyclerview

    private void setupRecyclerView(){
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SPTJMAdapter(items,recyclerView);
        adapter.setOnItemClickListener(value->{
            // The detail view gets the row as a JSON string and is_open false. It is pushed onto
            // the grandparent container: this page, then PetugasDashboard, then the
            // BaseContainerFragment.
            BaseFragment detail = new PetugasInfoBerkas();
            Bundle bundle = new Bundle();
            bundle.putString("data", value.toString());
            bundle.putBoolean("is_open",false);
            detail.setArguments(bundle);

            ((BaseContainerFragment)getParentFragment().getParentFragment()).replaceFragment(detail,true);

        });
        recyclerView.setAdapter(adapter);
        // The cache is read only once the adapter exists, because every path from here updates it.
        getCacheData();
    }
    ////////////////////////////////////////////
    private void updateScreenContent(){
        // Rebuilt from storage on every call, so the rows match the cached tprepre entries. An
        // empty result shows the placeholder.
        items.clear();

        ArrayList<ContentJson> dataAll=App.storage.getDataAll("tprepre");
        for (ContentJson content:dataAll) {
            items.add(new cacheData().setData(content));
        }
        adapter.notifyDataSetChanged();

        if(dataAll.size()>0)
            placeholderView.setVisibility(View.GONE);
        else
            placeholderView.setVisibility(View.VISIBLE);
    }



    ////////////////////////////////////////
    //untuk get data
    private void refreshData(){
        fetchContent(true);
    }

    private void reloadData(){
        fetchContent(false);
    }

    private void getCacheData(){

        // Cached data gives instant rows plus a quiet refresh. Without a cache, the placeholder
        // shows and the fetch runs with the indicator.
        if(App.storage.getDataAll("tprepre",true)!=null){
            updateScreenContent();
            reloadData();
        }else {
            placeholderView.setVisibility(View.VISIBLE);
            refreshData();
        }

    }

    private void fetchContent(boolean showIndikator) {
        fetchContent(showIndikator, false);
    }

    private void fetchContent(boolean showIndikator, boolean nextData) {
        if (jobTaskContent != null) {
            jobTaskContent.cancel(true);
        }
        // Offline: no request is made and whatever rows are on screen stay there.
        if (!Connectivity.isConnected(App.context)) {
            return;
        }
        jobTaskContent = new HttpConnection.Task(HttpConnection.METHOD_GET, "dok_masuk", new HttpConnection.OnTaskFinishListener() {
            @Override
            public void onStart() {
                if (showIndikator)
                    adapter.showPlaceHolder(true);
                if(nextData)
                    adapter.isLoading(true);
                placeholderView.setVisibility(View.GONE);
            }

            @Override
            public void onFinished(String result, HttpConnection.Error errorResultCode) {
                if (errorResultCode == null) {
                    //load data
                    ContentJson data = new ContentJson(result);
                    // The whole tprepre prefix is cleared before saving, so the cache matches the
                    // latest reply exactly. An item with id 7 is stored as tprepre_7.
                    App.storage.removeDataStartWith("tprepre");

                    ArrayList<ContentJson> dataAll = data.getList("array");
                    for (ContentJson content : dataAll) {
                        App.storage.setData(content.toString(),"tprepre_"+content.getString("id"));
                    }

                    updateScreenContent();
                }else {
                    // The cache is kept as it was; only a toast with the error code and message
                    // appears.
                    Toast.makeText(getActivity(), errorResultCode.errorCode + " - " + errorResultCode.errorMessage, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onComplete() {
                // Resets the task reference and both adapter loading flags.
                jobTaskContent = null;
                adapter.isLoading(false);
                adapter.showPlaceHolder(false);
            }

            @Override
            public void onCanceled() {

            }
        });

        jobTaskContent.execute();
    }

    /**
     * Cancels a fetch still in flight, so that its reply does not act on a page that is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (jobTaskContent != null)
            jobTaskContent.cancel(true);
    }

    @Override
    public boolean refocusFragment() {
        // Reached through PetugasDashboard.updateAllDataList; always refetches with the indicator
        // and returns true.
        refreshData();
        return true;
    }
}

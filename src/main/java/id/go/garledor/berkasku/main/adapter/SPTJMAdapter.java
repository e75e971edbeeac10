/*
 * Shows a list of SPTJM entries, each a cacheData wrapping a ContentJson, and mixes in two kinds
 * of synthetic rows: one loader row appended at the end and five placeholder rows put at the top.
 * Each entry's style picks the row kind. 2 is the loader, 3 is a placeholder, and any other value
 * is a data row. The adapter keeps the caller's list object itself and adds or removes the
 * synthetic rows in it, so the caller sees those changes. When the RecyclerView already has a
 * LinearLayoutManager, a scroll listener reports each move onto or off the top through
 * OnScrollingListener. A tap on a data row's button goes to whichever click listeners are set.
 */
package id.go.garledor.berkasku.main.adapter;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wang.avi.AVLoadingIndicatorView;

import id.go.garledor.berkasku.R;
import id.go.garledor.berkasku.utils.ContentJson;
import id.go.garledor.berkasku.utils.General;

import java.util.ArrayList;

public class SPTJMAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes stored in cacheData.style. Data rows keep cacheData's default style of 0.
     */
    public static int STYLE_LOADER=2;
    public static int STYLE_PLACEHOLDER=3;
    private OnScrollingListener mOnScrollingListener;
    private OnItemClickListener mOnItemClickListener;
    private OnItemWithPositionClickListener mOnItemWithPositionClickListener;
    private RecyclerView recyclerView;
    private ArrayList<cacheData> mValues;
    /**
     * Set by both isLoading and showPlaceHolder and read back through onLoading.
     */
    private boolean loading = false;
    private int visibleThreshold = 5;
    private int lastVisibleItem,totalItemCount;
    /**
     * ontop starts true, so the first scroll that leaves the top reports false once. After that,
     * only changes between top and not-top are reported.
     */
    private boolean eof=false, ontop=true;
    private int item_loader_position=-1;

    /**
     * The scroll listener is attached only if the layout manager is already set and is linear when
     * the adapter is built. Without that, no top notifications are sent.
     */
    public SPTJMAdapter(ArrayList<cacheData> mValues, final RecyclerView recyclerView) {
        this.mValues = mValues;
        this.recyclerView = recyclerView;
        if (this.recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) this.recyclerView.getLayoutManager();

            this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                    if (mOnScrollingListener != null) {
                        // At the top means row 0 is both the first visible row and fully visible.
                        // A first row that is partly scrolled off counts as away from the top.
                        if(linearLayoutManager.findFirstVisibleItemPosition() == 0 &&  linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                            // Fires only on a change. Scrolling from row 3 back to row 0 sends
                            // true once, and later scroll events at the top send nothing.
                            if(!ontop) mOnScrollingListener.onScrollingToTop(true);
                            ontop= true;
                        }else if(mValues.size()>0){
                            if(ontop) mOnScrollingListener.onScrollingToTop(false);
                            ontop=false;
                        }
                    }
                }
            });
        }
    }

    /**
     * Reflects the last call to isLoading or showPlaceHolder, whichever came last.
     */
    public boolean onLoading(){ return loading; }

    /**
     * Turning loading on appends one loader row at the end and remembers its index. Turning it off
     * removes the row at that index, so no rows may be inserted ahead of the loader while it is
     * shown. -1 means no loader row.
     */
    public void isLoading(boolean loading){
        this.loading=loading;
        if(this.loading){
            item_loader_position = mValues.size();
            mValues.add( new cacheData().setStyle(STYLE_LOADER) );
            notifyDataSetChanged();
        }else{
            if(item_loader_position>=0){
                mValues.remove(item_loader_position);
                notifyItemRemoved(item_loader_position);
                item_loader_position=-1;
            }
        }
    }

    /**
     * Turning it on starts the fade pulse and puts five placeholder rows at index 0, which moves
     * every existing row down by five. Turning it off removes leading placeholders and stops the
     * pulse.
     */
    public void showPlaceHolder(boolean loading){
        this.loading = loading;
        if(loading){
            animateMe();
            for(int idx=0; idx<5; idx++){
                mValues.add( 0, new cacheData().setData(null).setStyle(STYLE_PLACEHOLDER) );
            }
            notifyDataSetChanged();
        }else {
            // Each pass removes index 0 only while it is still a placeholder. If only three
            // placeholders lead the list, three are removed and the last two passes see a data row
            // and remove nothing.
            for(int idx=0; idx<5; idx++){
                if(mValues.size()==0) break;
                if(mValues.get(0).getStyle()==STYLE_PLACEHOLDER){
                    mValues.remove(0);
                    notifyItemRemoved(0);
                }
            }
            recyclerView.clearAnimation();
        }
    }

    /**
     * Applies the same top test as the scroll listener. It needs a LinearLayoutManager, because
     * the cast is unconditional.
     */
    public boolean isFirstListPostion(){
        LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
        return llm.findFirstVisibleItemPosition() == 0 &&  llm.findFirstCompletelyVisibleItemPosition() == 0;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry reports type 0, the data-row type.
        return mValues.get(position) != null ? mValues.get(position).getStyle() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The loader row is built in code rather than inflated: a centered RelativeLayout with a
        // 36dp pulsing indicator and 48dp of bottom padding.
        if(viewType==STYLE_LOADER){
            AVLoadingIndicatorView progressView = new AVLoadingIndicatorView(parent.getContext());
            RelativeLayout loader = new RelativeLayout(parent.getContext());
            loader.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            loader.setPadding( General.dpToPx(12), General.dpToPx(4), General.dpToPx(4), General.dpToPx(48));
            loader.setGravity(Gravity.CENTER);
            progressView.setLayoutParams(new LinearLayout.LayoutParams(General.dpToPx(36), General.dpToPx(36)));
            progressView.setIndicatorColor(ContextCompat.getColor(parent.getContext(), R.color.gray_300));
            progressView.setIndicator("BallPulseSyncIndicator");
            loader.addView(progressView);
            return new DataLoader(loader);
        }else if(viewType==STYLE_PLACEHOLDER){
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_sptjm_placeholder, parent, false);
            return new DataPlaceholder(view);
        }else{
            // Only data rows get a click handler, and it is attached here once per created holder
            // rather than on every bind.
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_sptjm, parent, false);
            final DataItem holder = new DataItem(view);
            setupClickableViews(holder);
            return holder;
        }
    }

    /**
     * The listener is attached once per holder. The position is read at click time, so it follows
     * rows that have since moved; a row that is being removed has none and ignores the click.
     */
    private void setupClickableViews(RecyclerView.ViewHolder holder) {
        if (holder instanceof DataItem) {
            final DataItem item = (DataItem) holder;
            item.btnButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = item.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    if (mOnItemClickListener != null)
                        mOnItemClickListener.onClick( mValues.get(position).getData() );
                    if (mOnItemWithPositionClickListener != null)
                        mOnItemWithPositionClickListener.onClick( mValues.get(position).getData(), position );
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof DataItem) {
            // Each text is read with an empty-string default, so a missing key shows a blank
            // label.
            ContentJson data = mValues.get(position).getData();
            DataItem item = (DataItem) holder;

            item.lbNomorSptjm.setText( data.getString("nomor_sptjm", "") );
            item.lbKodeAnggaran.setText( data.getString("pengkodean", "") );
            item.lbKegiatan.setText( data.getString("keterangan", "") );

            // The regex "" matches only an empty string. An empty duration hides the label but
            // keeps its space (INVISIBLE). Both branches set the visibility because a recycled
            // holder still carries the state from its last row.
            if(data.getString("durasi", "").matches("")){
                item.lbDurasi.setVisibility(View.INVISIBLE);
            }else {
                item.lbDurasi.setText( data.getString("durasi", "") );
                item.lbDurasi.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) { }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * The two overloads fill separate fields, so both listeners can be set. On a tap the plain one
     * is called first, then the one with the position.
     */
    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public void setOnItemClickListener(final OnItemWithPositionClickListener mItemClickListener) {
        this.mOnItemWithPositionClickListener = mItemClickListener;
    }

    public void setOnScrollingListener(OnScrollingListener mOnScrollingListener) {
        this.mOnScrollingListener = mOnScrollingListener;
    }

    /**
     * Fades alpha from 0.3 to 1.0 over 1000 ms and back, forever, so one pulse takes 2 s. It runs
     * on the whole RecyclerView, not just the placeholder rows, until showPlaceHolder(false)
     * clears it.
     */
    private void animateMe(){
        recyclerView.clearAnimation();
        AlphaAnimation fadeInOut = new AlphaAnimation(0.3f, 1.0f);
        fadeInOut.setDuration(1000);
        fadeInOut.setRepeatCount(Animation.INFINITE);
        fadeInOut.setRepeatMode(Animation.REVERSE);
        recyclerView.setAnimation(fadeInOut);
    }

    public class DataLoader extends RecyclerView.ViewHolder{
        public DataLoader(View itemView) {
            super(itemView);
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    /**
     * Looks up its views once per holder so that binding does no findViewById calls.
     */
    public class DataItem extends RecyclerView.ViewHolder {
        TextView lbNomorSptjm, lbKodeAnggaran, lbKegiatan, lbDurasi;
        View btnButton;

        public DataItem(View itemView) {
            super(itemView);

            btnButton = itemView.findViewById(R.id.btnButton);
            lbNomorSptjm = itemView.findViewById(R.id.lbNomorSptjm);
            lbKodeAnggaran = itemView.findViewById(R.id.lbKodeAnggaran);
            lbKegiatan = itemView.findViewById(R.id.lbKegiatan);
            lbDurasi = itemView.findViewById(R.id.lbDurasi);
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    public class DataPlaceholder extends RecyclerView.ViewHolder {
        public DataPlaceholder(View itemView) {
            super(itemView);
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    public interface OnItemClickListener {
        void onClick(ContentJson result);
    }

    public interface OnItemWithPositionClickListener {
        void onClick(ContentJson result, int position);
    }

    /**
     * Receives true on reaching the top and false on leaving it.
     */
    public interface OnScrollingListener {
        void onScrollingToTop(boolean top);
    }

}

/*
 * Shows a list of filter previews. Each item inflates item_frame and may be forced to a width
 * derived from displayX. It then loads a drawable named "filter_" plus the data element, and on
 * tap reports that element to the listener set through setFilterInterface. Data elements must be
 * Integers, or the cast in the click handler fails.
 */
package com.selvinex.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import lgbt.love.pics.R;

public class FilterAdapter extends AdapterWithNative {

    public FilterAdapter(Activity activity, int displayX, ArrayList<Object> data) {
        super(activity, data);
        // When displayX is not positive, params stays null and holders keep the layout from
        // item_frame; for displayX 720 the width is (int)(720 * 1.503) = 1082.
        if (displayX > 0) {
            int width = (int) (displayX * 1.503F);
            params = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * May stay null, in which case taps on previews are ignored.
     */
    private FilterAdapterInterface mFilterAdapterInterface;

    public void setFilterInterface(FilterAdapterInterface faInterface) {
        mFilterAdapterInterface = faInterface;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View baseView = inflater.inflate(R.layout.item_frame, parent, false);
        return new ViewHolder(baseView);
    }

    @Override
    public void bind(RecyclerView.ViewHolder vh, int position) {
        ((BasicHolder) vh).setData(position);
    }

    /**
     * One params object is shared by every holder this adapter creates and is applied in the
     * ViewHolder constructor.
     */
    FrameLayout.LayoutParams params;

    public class ViewHolder extends BasicHolder {
        private ImageView imagePreview;

        ViewHolder(View itemView) {
            super(itemView);
            imagePreview = itemView.findViewById(R.id.imagePreview);
            if (params != null) {
                itemView.setLayoutParams(params);
            }
        }

        @Override
        public boolean setData(final int pos) {
            // At a position at or beyond the data size, nothing is set, so a recycled view keeps
            // its previous image and click listener. For element 3 the lookup name is filter_3.
            if (pos < mData.size()) {
                int drawableId = mActivity.getResources().getIdentifier("filter_" + mData.get(pos), "drawable", mActivity.getPackageName());
                imagePreview.setImageResource(drawableId);
                imagePreview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mFilterAdapterInterface != null) {
                            mFilterAdapterInterface.onClickFilter((Integer) mData.get(pos));
                        }
                    }
                });
            }
            return true;
        }
    }

    public interface FilterAdapterInterface {
        void onClickFilter(int position);
    }
}

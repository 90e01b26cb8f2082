/*
 * Shows a list of frame thumbnails. Each item inflates item_frame and may be forced to a width
 * derived from displayX. It shows the element's frameSmallRes image, and on tap passes "big_" plus
 * its frameName to the listener set through setFrameAdapterInterface. Every data element must be a
 * BasicConst.MyFrame, since setData casts it.
 */
package com.selvinex.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvinex.helpers.BasicConst;

import java.util.ArrayList;

import lgbt.love.pics.R;

public class FrameAdapter extends AdapterWithNative {

    public FrameAdapter(Activity activity, int displayX, ArrayList<Object> data) {
        super(activity, data);
        // A non-positive displayX leaves params null, so item_frame's own layout applies; displayX
        // 1000 gives width (int)(1000 * 1.503) = 1503.
        if (displayX > 0) {
            int width = (int) (displayX * 1.503F);
            params = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * May stay null, in which case taps on thumbnails are ignored.
     */
    private FrameAdapterInterface mFrameAdapterInterface;

    public void setFrameAdapterInterface(FrameAdapterInterface faInterface) {
        mFrameAdapterInterface = faInterface;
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
     * Shared by every holder this adapter creates and applied once, in the ViewHolder constructor.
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
            // myFrame is final, so the click listener captures this frame; a frameName of heart
            // would be reported as big_heart.
            final BasicConst.MyFrame myFrame = (BasicConst.MyFrame) mData.get(pos);
            imagePreview.setImageResource(myFrame.frameSmallRes);
            imagePreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mFrameAdapterInterface != null) {
                        mFrameAdapterInterface.onClick("big_" + myFrame.frameName);
                    }
                }
            });
            return true;
        }
    }

    public interface FrameAdapterInterface {
        void onClick(String frameName);
    }
}

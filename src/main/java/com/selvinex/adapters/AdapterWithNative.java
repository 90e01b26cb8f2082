/*
 * Routes RecyclerView's create and bind calls to two abstract methods and takes the item count
 * from mData. Subclasses make holders in createViewHolder, which receives an inflater for the
 * activity, and fill them in bind.
 */
package com.selvinex.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Base of the editor's lists: one item per entry of mData, made by createViewHolder and filled
 * by bind.
 */
public abstract class AdapterWithNative extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Activity mActivity;
    /**
     * This is the caller's list itself, not a copy, and the item count follows it, so changes made
     * to it need a notify call before they show.
     */
    protected ArrayList<Object> mData;

    public AdapterWithNative(Activity activity, ArrayList<Object> data) {
        mActivity = activity;
        mData = data;
    }

    public abstract RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType);

    public abstract void bind(RecyclerView.ViewHolder vh, int position);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder(LayoutInflater.from(mActivity), parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bind(holder, position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}

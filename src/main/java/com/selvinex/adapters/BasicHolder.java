/*
 * Base view holder whose two-argument setData ignores the activity and forwards to setData(pos);
 * both return true unless overridden.
 */
package com.selvinex.adapters;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BasicHolder extends RecyclerView.ViewHolder {

    BasicHolder(View itemView) {
        super(itemView);
    }

    public boolean setData(Activity activity, int pos) {
        setData(pos);
        return true;
    }

    public boolean setData(int pos) {
        return true;
    }
}

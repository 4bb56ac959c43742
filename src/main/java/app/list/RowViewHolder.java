package app.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of one row of a report list.
 */
public abstract class RowViewHolder extends RecyclerView.ViewHolder {

    /**
     * RecyclerView.ViewHolder rejects a null itemView with an exception.
     */
    public RowViewHolder(View itemView) {
        super(itemView);
    }
}

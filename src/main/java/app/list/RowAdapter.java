package app.list;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter of a report list; every row has the same view type.
 */
public abstract class RowAdapter extends RecyclerView.Adapter<RowViewHolder> {

    public abstract RowViewHolder onCreateViewHolder(ViewGroup parent);

    /**
     * viewType is ignored because all rows share one type. Subclasses implement the one-argument
     * form.
     */
    @Override
    public final RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateViewHolder(parent);
    }
}

package recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

// Stand-in for the item holder the bundled item animator moves.
public abstract class ItemHolder extends RecyclerView.ViewHolder {
    public ItemHolder(View itemView) {
        super(itemView);
    }
}

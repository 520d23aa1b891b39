/*
 * Feeds a RecyclerView with one ImageView cell per StatusItem and loads each path through Glide. A
 * tap turns into an ImageViewerActivity intent that carries the path, the item's type and the
 * adapter's action type as string extras. Subclasses only choose the action type, through the
 * package-private constructor; the public constructor fixes it to "0".
 */
package app.statussaver.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.veldenix.status.R;
import com.veldenix.status.activities.ImageViewerActivity;

import app.statussaver.model.StatusItem;

import java.util.ArrayList;

/**
 * Grid of status pictures and videos; a tap opens the item in ImageViewerActivity. The saved-status
 * grids use it as it is, so their viewer deletes ("atype" 0).
 */
public class StatusAdapter extends RecyclerView.Adapter<StatusAdapter.StatusViewHolder> {
    private final Context context;
    /**
     * Held by reference, not copied, so getItemCount always follows the caller's list, and cell
     * positions index straight into it.
     */
    private final ArrayList<StatusItem> items;
    private final String actionType;

    public StatusAdapter(Context context, ArrayList<StatusItem> items) {
        this(context, items, "0");
    }

    /** actionType is the viewer's "atype": "0" deletes the status, "1" saves a copy of it. */
    StatusAdapter(Context context, ArrayList<StatusItem> items, String actionType) {
        this.context = context;
        this.items = items;
        this.actionType = actionType;
    }

    @Override
    public StatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflated root must itself be an ImageView, because the holder casts itemView to one.
        return new StatusViewHolder(LayoutInflater.from(context).inflate(R.layout.item_status, parent, false));
    }

    @Override
    public void onBindViewHolder(StatusViewHolder holder, int position) {
        final StatusItem item = items.get(position);
        Glide.with(context).load(item.getPath()).into(holder.imageView);
        // Set again on every bind, since a recycled holder would otherwise open the item it showed
        // before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ImageViewerActivity.class);
                intent.putExtra("image", item.getPath());
                // Sent as a string, so type 2 goes out as "2"; the tests read it back with
                // getStringExtra.
                intent.putExtra("type", String.valueOf(item.getType()));
                intent.putExtra("atype", actionType);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class StatusViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        StatusViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView;
        }
    }
}

/*
 * Lists the .jpg, .mp4 and gif-suffixed files in one fixed folder on a background thread, turns
 * each into a StatusItem, and shows them in a two-column grid or shows an empty-state message
 * instead. A load starts when the view is created, on each resume, and 1200 ms after a
 * swipe-to-refresh, which hides the grid until then. The view fields are set in onCreateView and
 * read by every later load, so onCreateView must run before loadStatuses.
 */
package app.statussaver;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veldenix.status.R;
import app.statussaver.adapter.StatusAdapter;
import app.statussaver.model.StatusItem;

import java.io.File;
import java.util.ArrayList;

//fetches and shows the saved statuses
public class StatusFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Bound in onCreateView; loadStatuses and the refresh runnable dereference these views, so
     * they must not be used before that.
     */
    RecyclerView recyclerView;
    /**
     * Replaced with a fresh list at the start of each load, so it always refers to the newest
     * load's list.
     */
    ArrayList <StatusItem>statusItems;
    TextView emptyText;
    SwipeRefreshLayout swipeRefresh;

    //Retriever Function
    private void loadStatuses(){
        statusItems = new ArrayList<>();
        // The task below fills and shows this load's own list, so overlapping loads do not mix.
        final ArrayList<StatusItem> loaded = statusItems;

        //Folder Location of the saved statuses
        File statusFile = new File("/storage/emulated/0/Status saver/Media/WhatsApp/");
        if (statusFile.exists()) {
            // listFiles gives null when the folder cannot be read; the background task checks for
            // that before looping.
            final File[] allfiles = statusFile.listFiles();

            // One-element array so the anonymous task can assign it, since captured locals must be
            // effectively final.
            final String[] Wstatus = {""};
            ///gets the images, gifs and videos from folder
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {

                    //folder could not be read, nothing to list
                    if (allfiles == null) {
                        return null;
                    }
                    // Walks from the last entry to the first, so items appear in the reverse of
                    // listFiles order.
                    for (int i = allfiles.length - 1; i >= 0; i--) {
                        File status = allfiles[i];
                        if ( status.getName().endsWith(".jpg") || status.getName().endsWith("gif") ||
                                status.getName().endsWith(".mp4")){
                            Wstatus[0] = "/storage/emulated/0/Status saver/Media/WhatsApp/"+status.getName();
                            // The title drops the last four characters, so "clip.mp4" becomes
                            // "clip" and "a.jpg" becomes "a".
                            StatusItem item = new StatusItem(Wstatus[0], status.getName().substring(0, status.getName().length()-4),0);
                            loaded.add(item);
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    //shows a msg when no status exists
                    if(loaded.toArray().length <= 0)
                    {
                        emptyText.setVisibility(View.VISIBLE);
                        emptyText.setText("No Status Available \n Check Out some Status & come back again...");
                    }
                    else
                    {
                        emptyText.setVisibility(View.GONE);
                    }
                    // Each load builds a new adapter over its own list and swaps it into the grid.
                    RecyclerView.Adapter<StatusAdapter.StatusViewHolder> adapter = new StatusAdapter(getContext(),loaded);
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),2);
                    recyclerView.setLayoutManager(gridLayoutManager);
                }
            }.execute();
        }
        else
        {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText("No Status Available \n Check Out some Status & come back again...");
        }
        // Runs right after the task is started rather than when it finishes, so the refresh
        // spinner stops before the list appears.
        finishLoading();
    }

    @Override
    public void onResume() {
        // On first display this follows the load started in onCreateView, so two loads begin; each
        // shows its own list.
        loadStatuses();
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_save_pictures,container,false);
        recyclerView  = view.findViewById(R.id.rv_status);
        //initializing swiperefresh because we are using swipe refresh
        swipeRefresh = view.findViewById(R.id.contentView);
        swipeRefresh.setOnRefreshListener(this);
        emptyText = view.findViewById(R.id.textView);
        recyclerView.setHasFixedSize(true);

        loadStatuses();
        return view;
    }

    @Override
    public void onRefresh() {
        // The grid stays hidden for the 1200 ms delay and is shown again inside the runnable.
        recyclerView.setVisibility(View.GONE);
        // A Handler with no argument uses the current thread's looper, here the main thread, so
        // the runnable runs on the UI thread.
        Handler handler = new Handler();

        Runnable refreshing = new Runnable() {
            @Override
            public void run() {
                // Nothing to reload once the fragment has left its activity during the delay.
                if (!isAdded()) {
                    return;
                }
                loadStatuses();
                recyclerView.setVisibility(View.VISIBLE);
                Toast.makeText(getContext(), "Refreshed",Toast.LENGTH_SHORT).show();
            }
        };
        handler.postDelayed(refreshing, 1200);
    }

    public void stopRefreshing(){
        swipeRefresh.setRefreshing(false);
    }
    public void finishLoading()
    {
        stopRefreshing();
    }
}

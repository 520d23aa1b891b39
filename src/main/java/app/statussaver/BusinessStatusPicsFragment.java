/*
 * Lists the JPG and GIF files in the WhatsApp Business status folder and shows them in a
 * two-column grid that can be pulled to refresh. onCreateView binds the views and starts the first
 * load. onRefresh hides the grid, waits 1.2 seconds and loads again. loadStatuses lists the folder
 * on the calling thread and filters the names in a background AsyncTask, then sets a new adapter
 * in onPostExecute. When the folder is missing, it shows the empty message and a Snackbar instead.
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

import com.google.android.material.snackbar.Snackbar;
import com.veldenix.status.R;

import app.statussaver.adapter.StatusPicsAdapter;
import app.statussaver.model.StatusItem;

import java.io.File;
import java.util.ArrayList;

public class BusinessStatusPicsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    RecyclerView recyclerView;
    TextView emptyText;
    /**
     * Replaced by a fresh list on every loadStatuses call; the running task keeps its own
     * reference, so this field only points at the latest load.
     */
    ArrayList<StatusItem> items;
    SwipeRefreshLayout swipeRefresh;


     @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_status_pics ,container,false);


        recyclerView= rootView.findViewById(R.id.rv_status);

        swipeRefresh =  rootView.findViewById(R.id.contentView);
        swipeRefresh.setOnRefreshListener(this);

        emptyText= rootView.findViewById(R.id.textView);


        // use this setting to improve performance if you know that changes

        // in content do not change the layout size of the RecyclerView

        recyclerView.setHasFixedSize(true);



        loadStatuses();

        return rootView;


    }

    @Override

    public void onRefresh() {

        recyclerView.setVisibility(View.GONE);

        // The Handler is created on the thread running onRefresh, so the Runnable runs on that
        // same thread 1200 ms later and may touch the views.
        new Handler().postDelayed(new Runnable() {

            @Override

            public void run() {

                // Nothing to reload once the fragment has left its activity during the delay.
                if (!isAdded()) {
                    return;
                }
                loadStatuses();
                recyclerView.setVisibility(View.VISIBLE);
                Toast.makeText(getContext(), "Refreshed", Toast.LENGTH_SHORT).show();

            }

        }, 1200);

    }

    /**
     * Builds the picture list from the status folder and shows it once the background filter
     * finishes. Both branches end by stopping the refresh spinner.
     */
    public void loadStatuses(){
        items=new ArrayList<StatusItem>();
        // The task below fills and shows this load's own list, so overlapping loads do not mix.
        final ArrayList<StatusItem> loaded = items;

        String path ="/storage/emulated/0/WhatsApp Business/Media/.Statuses/";
        File dir= new File(path);

        if (dir.exists()){
            // Listed here, on the calling thread; the result can be null, and the task checks for
            // that.
            File[] statusFiles = dir.listFiles();
            // A one-element array lets the anonymous task write the path while the reference
            // itself stays final.
            final String[] TargetPath = {""};
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // The folder could not be read, so there is nothing to list.
                    if (statusFiles == null) {
                        return null;
                    }
                    // Walks from the last entry to the first, so the grid shows files in the
                    // reverse of the order listFiles returned.
                    for(int i=statusFiles.length-1; i>=0; i--) {

                        // Only .jpg and names ending in gif are kept; the .mp4 files in this same
                        // folder are listed by BusinessStatusVideosFragment.
                        if (statusFiles[i].getName().endsWith(".jpg") || statusFiles[i].getName().endsWith("gif")){
                            TargetPath[0]  = path + statusFiles[i].getName();
                            // The title drops the last four characters, so "a1b2.jpg" becomes
                            // "a1b2".
                            StatusItem item = new StatusItem(TargetPath[0], statusFiles[i].getName().substring(0, statusFiles[i].getName().length()-4), 2);

                            loaded.add(item);
                        }
                    }


                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    // You can update Your UI Here

                    // Set up the Status count Text saying no status available in case of empty frame
                    if (loaded.toArray().length<=0){
                        emptyText.setVisibility(View.VISIBLE);
                        emptyText.setText("No Status Available \n Check Out some Status & come back again...");
                    } else {
                        emptyText.setVisibility(View.GONE);
                    }

                    // Each completed load gets a new adapter instead of updating the old one.
                    StatusPicsAdapter adapter = new StatusPicsAdapter(getActivity(), loaded);

                    recyclerView.setAdapter(adapter);

                    GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
                    recyclerView.setLayoutManager(layoutManager);


                }
            }.execute();

        } else{
            // Set the Status count Text accordingly
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText("No Status Available \n Check Out some Status & come back again...");

            // The Snackbar attaches to the activity's content view, so getActivity must return an
            // activity here.
            Snackbar.make(getActivity().findViewById(android.R.id.content), "WhatsApp Business Not Installed", Snackbar.LENGTH_SHORT).show();

        }

        // Runs right after the task is started, so the spinner stops before the background
        // filtering ends.
        onLoadComplete();

    }

    public void stopRefreshing() {
        swipeRefresh.setRefreshing(false);
    }

    public void onLoadComplete() {

        stopRefreshing();

    }

}

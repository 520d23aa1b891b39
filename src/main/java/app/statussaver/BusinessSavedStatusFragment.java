/*
 * Lists the image, GIF and MP4 files in a fixed saved-media folder and shows them in a two-column
 * grid that can be pulled to refresh. onCreateView binds the views and starts the first load.
 * onRefresh hides the grid, waits 1.2 seconds and loads again. loadStatuses reads the folder
 * listing on the calling thread and filters the names in a background AsyncTask. In onPostExecute
 * it builds a new adapter and layout manager on the main thread. The refresh spinner is stopped as
 * soon as the task is started, not when it finishes.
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

public class BusinessSavedStatusFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    RecyclerView recyclerView;
    /**
     * Replaced by a fresh list on every loadStatuses call; the running task keeps its own
     * reference, so this field only points at the latest load.
     */
    ArrayList<StatusItem> items;
    TextView emptyText;
    SwipeRefreshLayout swipeRefresh;


    /**
     * Adds nothing to the base behaviour; the list is loaded only from onCreateView and onRefresh.
     */
    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView =
                inflater.inflate(R.layout.fragment_save_pictures, container, false);

        recyclerView= rootView.findViewById(R.id.rv_status);

        swipeRefresh = rootView.findViewById(R.id.contentView);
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
     * Builds the list for the saved folder and shows it once the background filter finishes; with
     * no folder it shows the empty message at once. Both paths end by stopping the refresh
     * spinner.
     */
    public void loadStatuses(){
        items=new ArrayList<StatusItem>();
        // The task below fills and shows this load's own list, so overlapping loads do not mix.
        final ArrayList<StatusItem> loaded = items;

        String path ="/storage/emulated/0/Status saver/Media/WhatsApp Business/";
        File dir= new File(path);

        if (dir.exists()){
            // Listed here, on the calling thread, before the task starts; the result can be null,
            // and the task checks for that.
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
                    for(int i=0; i<statusFiles.length; i++) {

                        // Keeps only names ending in .jpg, gif (no dot required) or .mp4, in the
                        // order listFiles returned them.
                        if (statusFiles[i].getName().endsWith(".jpg") || statusFiles[i].getName().endsWith("gif") || statusFiles[i].getName().endsWith(".mp4")){
                            TargetPath[0]  = path + statusFiles[i].getName();
                            // The title drops the last four characters, so "clip.mp4" becomes
                            // "clip" and "pic.gif" becomes "pic".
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
                    StatusAdapter adapter = new StatusAdapter(getActivity(), loaded);

                    recyclerView.setAdapter(adapter);

                    // Two columns per row.
                    GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
                    recyclerView.setLayoutManager(layoutManager);


                }
            }.execute();

        } else{
            // Set the Status count Text accordingly
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText("No Status Available \n Check Out some Status & come back again...");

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

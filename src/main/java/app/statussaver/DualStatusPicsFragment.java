/*
 * Lists the JPG and GIF files in a dual-app WhatsApp status folder and shows them in a two-column
 * grid that can be pulled to refresh. The folder is picked on each load from the device
 * manufacturer. onCreateView starts the first load, and onRefresh reloads after 1.2 seconds.
 * loadStatuses lists the folder on the calling thread and filters and logs the names in a
 * background AsyncTask. It then sets a new adapter in onPostExecute, or shows an empty message and
 * a Snackbar when the folder is missing.
 */
package app.statussaver;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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

public class DualStatusPicsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    RecyclerView recyclerView;
    TextView emptyText;
    /**
     * Replaced by a fresh list on every loadStatuses call; each running task keeps its own
     * reference, so this field only points at the latest load.
     */
    ArrayList<StatusItem> items;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Set at the start of every load and read later by the background task; Build.MANUFACTURER is
     * fixed, so each load writes the same value.
     */
    String statusPath = "";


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

    public void loadStatuses(){
        items=new ArrayList<StatusItem>();
        // The task below fills and shows this load's own list, so overlapping loads do not mix.
        final ArrayList<StatusItem> loaded = items;

        // The comparison is exact and case-sensitive: only "samsung" selects the DualApp folder
        // under user 0, and every other value selects the user-999 storage path.
        if(Build.MANUFACTURER.equals("samsung"))
            statusPath = "/storage/emulated/0/DualApp/WhatsApp/Media/.Statuses/";
        else
            statusPath = "/storage/emulated/999/WhatsApp/Media/.Statuses/";
        File dir= new File(statusPath);

        if (dir.exists()){
            // Listed here, on the calling thread; the result can be null.
            File[] statusFiles = dir.listFiles();
            // Logs 0 when the listing is null.
            Log.d("Files", "Size: "+ (statusFiles == null ? 0 : statusFiles.length));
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

                        Log.d("Files", "FileName:" + statusFiles[i].getName());
                        // Logs the title form for every entry, before the filter, so substring
                        // needs each name to have at least four characters.
                        Log.d("Files", "FileName:" + statusFiles[i].getName().substring(0, statusFiles[i].getName().length()-4));
                        // Keeps .jpg and names ending in gif; the .mp4 files in the same folder
                        // are listed by DualStatusVideosFragment.
                        if (statusFiles[i].getName().endsWith(".jpg") || statusFiles[i].getName().endsWith("gif")) {
                            TargetPath[0]  = statusPath + statusFiles[i].getName();
                            // The title drops the last four characters, so "s01.jpg" becomes
                            // "s01".
                            StatusItem item = new StatusItem(TargetPath[0], statusFiles[i].getName().substring(0, statusFiles[i].getName().length()-4), 1);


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
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText("No Status Available \n Check Out some Status & come back again...");

            // The Snackbar attaches to the activity's content view, so getActivity must return an
            // activity here.
            Snackbar.make(getActivity().findViewById(android.R.id.content), "Dual Space WhatsApp Not Installed", Snackbar.LENGTH_SHORT).show();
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

/*
 * Lists the image, GIF and MP4 files in a fixed saved-media folder for the dual app and shows them
 * in a two-column grid that can be pulled to refresh. Loads start from onCreateView, from every
 * onResume, and from onRefresh after a 1.2-second delay. So when the fragment first appears, two
 * loads run back to back, and the one that finishes last sets the adapter. loadStatuses lists the
 * folder on the calling thread and filters and logs the names in a background AsyncTask. The grid
 * is then filled in onPostExecute.
 */
package app.statussaver;

import android.os.AsyncTask;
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

import com.veldenix.status.R;

import app.statussaver.adapter.StatusAdapter;
import app.statussaver.model.StatusItem;

import java.io.File;
import java.util.ArrayList;

public class DualSavedStatusFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    RecyclerView recyclerView;
    /**
     * Replaced by a fresh list on every loadStatuses call; each running task keeps its own
     * reference, so this field only points at the latest load.
     */
    ArrayList<StatusItem> items;
    TextView emptyText;
    SwipeRefreshLayout swipeRefresh;



    @Override
    public void onResume() {

        // Reloads on every resume, so files saved while the fragment was hidden appear on return.
        loadStatuses();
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
     * Builds the list from the saved folder; with no folder it shows the empty message at once.
     * Both paths end by stopping the refresh spinner.
     */
    public void loadStatuses(){
        items=new ArrayList<StatusItem>();
        // The task below fills and shows this load's own list, so overlapping loads do not mix.
        final ArrayList<StatusItem> loaded = items;

        String saveMediaPath = "/storage/emulated/0/Status saver/Media/Dual WhatsApp/";
        File saveMediaPathDir = new File(saveMediaPath);

        if (saveMediaPathDir.exists()){
            // Listed here, on the calling thread; the result can be null.
            File[] statusFiles = saveMediaPathDir.listFiles();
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
                    for(int i=0; i<statusFiles.length; i++) {

                        Log.d("Files", "FileName:" + statusFiles[i].getName());
                        // Logs the title form for every entry, before the filter, so substring
                        // needs each name to have at least four characters.
                        Log.d("Files", "FileName:" + statusFiles[i].getName().substring(0, statusFiles[i].getName().length()-4));
                        // Keeps only names ending in .jpg, gif (no dot required) or .mp4, in
                        // listing order.
                        if (statusFiles[i].getName().endsWith(".jpg") || statusFiles[i].getName().endsWith("gif") || statusFiles[i].getName().endsWith(".mp4")){
                            TargetPath[0]  = saveMediaPath + statusFiles[i].getName();
                            // The title drops the last four characters, so "img.jpg" becomes
                            // "img".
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
                    StatusAdapter adapter = new StatusAdapter(getActivity(), loaded);

                    recyclerView.setAdapter(adapter);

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

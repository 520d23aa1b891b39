/*
 * Sets StatusAdapter up for live status pictures by fixing the viewer's action type to "1";
 * binding and taps are inherited.
 */
package app.statussaver.adapter;

import android.content.Context;

import app.statussaver.model.StatusItem;

import java.util.ArrayList;

/** Grid of live status pictures: the viewer offers to save a copy ("atype" 1). */
public class StatusPicsAdapter extends StatusAdapter {
    public StatusPicsAdapter(Context context, ArrayList<StatusItem> items) {
        super(context, items, "1");
    }
}

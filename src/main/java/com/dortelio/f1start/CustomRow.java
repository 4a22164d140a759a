/*
 * Builds one leaderboard row by inflating custom_table_row into this RelativeLayout and keeping
 * its three text views, so callers can set the rank, name and time text and one shared text color.
 */
package com.dortelio.f1start;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Custom row implementation. The three item to show at least are the rank (in the leader board), the name and the time.
 */

public class CustomRow extends RelativeLayout {

    View rootView;
    TextView rowRank;
    TextView rowName;
    TextView rowTime;

    public CustomRow(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // Passing this as root attaches the inflated layout to the row, so the lookups below find
        // the row's own children; every setter depends on init having run.
        rootView = inflate(context, R.layout.custom_table_row, this);
        rowRank = rootView.findViewById(R.id.textShow1);
        rowName = rootView.findViewById(R.id.textShow2);
        rowTime = rootView.findViewById(R.id.textShow3);
    }

    public void setrank(String placeNow) {
        // String.valueOf turns a null argument into the text null rather than clearing the view,
        // and setname and settime do the same.
        rowRank.setText(String.valueOf(placeNow));
    }

    public void setname(String nameObject) {
        rowName.setText(String.valueOf(nameObject));
    }

    public void settime(String timeObject) {
        rowTime.setText(String.valueOf(timeObject));
    }

    public void setColor(int color) {
        rowRank.setTextColor(color);
        rowName.setTextColor(color);
        rowTime.setTextColor(color);
    }
}

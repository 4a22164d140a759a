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
    TextView rowItem1;
    TextView rowItem2;
    TextView rowItem3;

    public CustomRow(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        rootView = inflate(context, R.layout.custom_table_row, this);
        rowItem1 = (TextView) rootView.findViewById(R.id.textShow1);
        rowItem2 = (TextView) rootView.findViewById(R.id.textShow2);
        rowItem3 = (TextView) rootView.findViewById(R.id.textShow3);
    }

    public void setrank(String placeNow) {
        rowItem1.setText(String.valueOf(placeNow));
    }

    public void setname(String nameObject) {
        rowItem2.setText(String.valueOf(nameObject));
    }

    public void settime(String timeObject) {
        rowItem3.setText(String.valueOf(timeObject));
    }

    public void setColor(int color) {
        rowItem1.setTextColor(color);
        rowItem2.setTextColor(color);
        rowItem3.setTextColor(color);
    }
}

/*
 * Builds a horizontal bar with a drawable background that holds one square button showing the list
 * image.
 */
package com.ixvito.mth.webviewconnectwithappdemo;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixvito.mth.R;

public class MBDriftView extends LinearLayout {

    public MBDriftView(Context context) {
        super(context);

        setBackgroundResource(R.drawable.drift_background);
        setOrientation(LinearLayout.HORIZONTAL);
        Button list = new Button(context);
        list.setBackgroundResource(R.drawable.list);
        // Width and height are raw pixels, not dp, so the button looks smaller on denser screens.
        LayoutParams params = new LayoutParams(80, 80);

        addView(list, params);
    }
}

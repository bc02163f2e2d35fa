package com.dorrono.naoentreaki.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * What a list shows: lays a RecyclerView out on a tall screen, as a scroll through it would, and
 * reads one text of each row.
 */
public final class Rows {

    private Rows() {
    }

    public static List<String> texts(RecyclerView list, int textId) {
        List<String> out = new ArrayList<>();
        if (list == null) return out;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            if (text != null) out.add(text.getText().toString());
        }
        return out;
    }
}

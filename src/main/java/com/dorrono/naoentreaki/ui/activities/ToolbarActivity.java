package com.dorrono.naoentreaki.ui.activities;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.dorrono.naoentreaki.R;

/**
 * Base of the screens whose layout holds a Toolbar with the id toolbar: it becomes the support
 * action bar as soon as the content view is set, so getSupportActionBar() works from onCreate on.
 */
public class ToolbarActivity extends AppCompatActivity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }
}

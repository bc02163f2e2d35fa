/*
 * Login screen whose Facebook and Google buttons each start their own authentication activity.
 * onResume closes it once the application reports a session, and otherwise restarts Google
 * authentication once after the Google button was used. Back closes the whole task rather than
 * returning to an earlier screen.
 */
package com.dorrono.naoentreaki.ui.activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.dorrono.naoentreaki.NaoEntreAkiApplication;
import com.dorrono.naoentreaki.R;
import com.dorrono.naoentreaki.util.GoogleTrackerUtil;

public class LoginActivity extends AppCompatActivity {

    /**
     * Set when the Google button is pressed, so the first resume without a session starts
     * GoogleAuthenticationActivity once more. It is cleared then, so the user can stay here.
     */
    private boolean loggingWithGoogle = false;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.activity_login);
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        if (getSupportActionBar() != null) {
            // Colors the action bar with the primary color and shows the logo with an empty title
            // in place of text.
            ColorDrawable colorDrawable = new ColorDrawable(this.getResources().getColor(R.color.primary));
            getSupportActionBar().setBackgroundDrawable(colorDrawable);
            getSupportActionBar().setLogo(R.drawable.ab_logo);
            getSupportActionBar().setTitle("");
        }

        Button facebookButton = findViewById(R.id.facebook_button);
        Button googlePlusButton = findViewById(R.id.google_plus_button);

        facebookButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, FacebookAuthenticationActivity.class));
            }
        });

        googlePlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loggingWithGoogle = true;
                // Both the flag and the start are needed: returning here without a session
                // triggers exactly one more Google attempt in onResume.
                startActivity(new Intent(LoginActivity.this, GoogleAuthenticationActivity.class));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // A session created by either authentication screen ends this one as soon as it resumes,
        // and the flag is cleared.
        if(NaoEntreAkiApplication.isLogged()){
            loggingWithGoogle = false;
            finish();
        } else if(loggingWithGoogle){
            loggingWithGoogle = false;
            // The flag is cleared before the restart, so a second return without a session stays
            // on this screen.
            startActivity(new Intent(this,GoogleAuthenticationActivity.class));
        }

        // Tracked on every resume, including one that finishes the screen.
        GoogleTrackerUtil.trackEvent(this,
                "resume,",
                "login");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // finishAffinity closes this activity and those below it in the task. On older
            // versions finish is followed by System.exit(0), which ends the whole process.
            finishAffinity();
        } else {
            finish();
            System.exit(0);
        }
    }
}

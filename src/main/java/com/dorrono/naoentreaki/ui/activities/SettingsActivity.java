/*
 * Shows the app settings: a version label, a link to the terms screen, and a notification switch
 * tied to the signed-in user. Flipping the switch changes the user and sends the whole user to the
 * server through UserBusiness.create. The user is stored locally once the server accepts it.
 */
package com.dorrono.naoentreaki.ui.activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorrono.naoentreaki.NaoEntreAkiApplication;
import com.dorrono.naoentreaki.R;
import com.dorrono.naoentreaki.businesses.UserBusiness;
import com.dorrono.naoentreaki.model.User;
import com.dorrono.naoentreaki.util.GoogleTrackerUtil;
import com.dorrono.naoentreaki.util.ResponseUtil;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SettingsActivity extends AppCompatActivity {

	@BindView( R.id.notifications_enabled ) SwitchCompat enableNotifications;
	@BindView( R.id.version ) TextView version;
	@BindView( R.id.terms ) TextView terms;
	private User mUser;

	@Override
	public void onCreate( Bundle savedInstance ) {
		super.onCreate( savedInstance );
		setContentView( R.layout.activity_settings );

		Toolbar mToolbar = findViewById( R.id.toolbar );
		setSupportActionBar( mToolbar );

		if ( getSupportActionBar() != null ) {
			getSupportActionBar().setDisplayHomeAsUpEnabled( true );
			getSupportActionBar().setBackgroundDrawable( new ColorDrawable( getResources().getColor( R.color.primary ) ) );
		}

		// Without a valid session mUser is null, and the switch is disabled below, so its listener
		// only runs when a user exists.
		mUser = NaoEntreAkiApplication.userIsValid() ? NaoEntreAkiApplication.getAuthorized().getUser() : null;

		ButterKnife.bind( this );

		// The label string's "$1" placeholder is replaced with the version text.
		version.setText( getString( R.string.version_label_rep ).replace( "$1", "1.3.8" ) );

		terms.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				startActivity( new Intent( SettingsActivity.this, UseTermsActivity.class ) );
			}
		} );

		// The initial state is set before the listener is attached, so opening the screen does not
		// trigger a save.
		enableNotifications.setChecked( mUser != null && mUser.isNotificationsEnabled() );

		enableNotifications.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged( CompoundButton compoundButton, boolean checked ) {
				mUser.setNotificationsEnabled( checked );
				saveUser();
				GoogleTrackerUtil.trackEvent( SettingsActivity.this, "notification", String.valueOf( checked ) );
			}
		} );

		enableNotifications.setEnabled( mUser != null );
	}

	private void saveUser() {
		// The session's auth is read at call time. On success the application's stored user is
		// replaced with mUser. On failure a toast is shown, and the switch keeps its new position.
		UserBusiness.getInstance().create( mUser, NaoEntreAkiApplication.getAuthorized().getAuth(), new Callback<Object>() {
			@Override
			public void success( Object o, Response response ) {
				GoogleTrackerUtil.trackEvent( SettingsActivity.this, "register", "success", mUser.getNick() );
				NaoEntreAkiApplication.updateUser( mUser );
			}

			@Override
			public void failure( RetrofitError error ) {
				GoogleTrackerUtil.trackEvent( SettingsActivity.this, "register", "failure", ResponseUtil.getErrorLog( error ) );
				Toast.makeText( SettingsActivity.this, getString( R.string.registration_error ), Toast.LENGTH_SHORT ).show();
			}
		} );
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		// Handle item selection
		switch ( item.getItemId() ) {
			case android.R.id.home:
				// Up behaves exactly like Back here.
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected( item );
		}
	}
}

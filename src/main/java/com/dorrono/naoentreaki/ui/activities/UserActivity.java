/*
 * Completes or edits the registration of the signed-in user, who may arrive straight from an OAuth
 * sign-in. Form edits are written into currentUser as they happen. Save checks the terms switch
 * and the user's validity, then sends the user through UserBusiness.create. On success it stores
 * the user, keeps the OAuth provider and token, and broadcasts the result. Cancel, or leaving by
 * Back or Up while still unregistered, clears the session, so a half-finished registration does
 * not stay signed in.
 */
package com.dorrono.naoentreaki.ui.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorrono.naoentreaki.NaoEntreAkiApplication;
import com.dorrono.naoentreaki.R;
import com.dorrono.naoentreaki.businesses.UserBusiness;
import com.dorrono.naoentreaki.model.Authorized;
import com.dorrono.naoentreaki.model.User;
import com.dorrono.naoentreaki.util.GoogleTrackerUtil;
import com.dorrono.naoentreaki.util.ResponseUtil;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserActivity extends AppCompatActivity {
	public static final String EXTRA_OAUTH_TOKEN = "OAUTH_TOKEN";
	public static final String EXTRA_OAUTH_PROVIDER = "OAUTH_PROVIDER";
	public static final String EXTRA_FROM_OAUTH = "FROM_OAUTH";

	@BindView( R.id.profile_avatar ) SimpleDraweeView avatar;
	@BindView( R.id.username )TextView username;
	@BindView( R.id.nickname )EditText nickname;
	@BindView( R.id.accept_terms )
	SwitchCompat acceptTerms;
	@BindView( R.id.public_avatar )
	SwitchCompat publicAvatar;
	@BindView( R.id.terms )
	TextView terms;
	@BindView( R.id.cancel )
	Button cancel;
	@BindView( R.id.save )
	Button save;

	protected ProgressDialog mDialog;

	/**
	 * The token and provider are read only when EXTRA_FROM_OAUTH is true. They are saved to the
	 * application only after the server accepts the registration.
	 */
	private boolean mFromOauth;
	private String mOauthToken;
	private String mOauthProvider;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView(R.layout.activity_user);

		mFromOauth = getIntent().getBooleanExtra( EXTRA_FROM_OAUTH, false );

		if ( mFromOauth ) {
			mOauthToken = getIntent().getStringExtra( EXTRA_OAUTH_TOKEN );
			mOauthProvider = getIntent().getStringExtra( EXTRA_OAUTH_PROVIDER );
		}

		Toolbar mToolbar = findViewById( R.id.toolbar );
		setSupportActionBar( mToolbar );

		if ( getSupportActionBar() != null ) {
			getSupportActionBar().setDisplayHomeAsUpEnabled( true );
			getSupportActionBar().setBackgroundDrawable( new ColorDrawable( getResources().getColor( R.color.primary ) ) );

			if ( mFromOauth )
				getSupportActionBar().setTitle( getString( R.string.finalize_registration ) );
		}

		// With no session there is no user to edit, so the login screen opens instead. This check
		// comes before ButterKnife.bind, which this path skips.
		if ( NaoEntreAkiApplication.getAuthorized() == null ) {
			Intent intent = new Intent( this, LoginActivity.class );
			startActivity( intent );
			finish();
			return;
		}

		final User currentUser = NaoEntreAkiApplication.getAuthorized().getUser();

		ButterKnife.bind(this);

		avatar.setImageURI( Uri.parse( currentUser.getAvatar() ) );
		// The displayed name falls back to the nickname when no name is set.
		username.setText( TextUtils.isEmpty( currentUser.getName() ) ? currentUser.getNick() : currentUser.getName() );
		// An empty nickname is first filled from the name with spaces removed, so "Foo Bar"
		// becomes "FooBar". setNick returns the user, so the chained getNick reads the new value.
		nickname.setText( TextUtils.isEmpty( currentUser.getNick() ) ? currentUser.setNick( currentUser.getName().replaceAll( " ", "" ) ).getNick() : currentUser.getNick() );
		nickname.addTextChangedListener( new TextWatcher() {
			@Override
			public void beforeTextChanged( CharSequence charSequence, int start, int count, int after ) {

			}

			@Override
			public void onTextChanged( CharSequence charSequence, int start, int before, int count ) {

			}

			@Override
			public void afterTextChanged( Editable editable ) {
				// Every keystroke goes straight into currentUser, so Save sends whatever the box
				// holds at that moment.
				currentUser.setNick( editable.toString() );
			}
		} );

		// Once the user is registered, the terms switch stays on and locked.
		acceptTerms.setChecked( currentUser.isRegistered() );
		acceptTerms.setEnabled( !currentUser.isRegistered() );

		publicAvatar.setChecked( currentUser.isPublicAvatar() );

		publicAvatar.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged( CompoundButton compoundButton, boolean checked ) {
				currentUser.setPublicAvatar( checked );
			}
		} );

		cancel.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View view ) {
				// Clearing the session before leaving signs the user out.
				NaoEntreAkiApplication.setAuthorized( null );
				GoogleTrackerUtil.trackEvent( UserActivity.this, "register", "quit" );
				finish();
			}
		} );

		terms.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				startActivity( new Intent( UserActivity.this, UseTermsActivity.class ) );
			}
		} );

		save.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View view ) {
				// There are three outcomes: unaccepted terms show a toast, a valid user is sent,
				// and an invalid user with an empty nickname box gets a field error.
				if ( !acceptTerms.isChecked() ) {
					Toast.makeText( getBaseContext(), R.string.accept_terms_message, Toast.LENGTH_LONG ).show();
				} else if ( currentUser.isValid() ) {
					// A user with only a nickname is sent with that nickname as the name too.
					if ( TextUtils.isEmpty( currentUser.getName() ) )
						currentUser.setName( currentUser.getNick() );

					showSendingDialog();

					final Authorized authorized = NaoEntreAkiApplication.getAuthorized();
					UserBusiness.getInstance().create( currentUser, authorized.getAuth(), new Callback<Object>() {
						@Override
						public void success( Object o, Response response ) {
							if ( mFromOauth ) {
								NaoEntreAkiApplication.setProvider( mOauthProvider );
								NaoEntreAkiApplication.setToken( mOauthToken );
							}

							// The server has registered the user, so the stored copy says so too.
							currentUser.setRegistered( true );
							NaoEntreAkiApplication.updateUser( currentUser );

							GoogleTrackerUtil.trackEvent( UserActivity.this, "register", "registered", currentUser.getNick() );

							// Broadcasts the saved user to any receiver of this action, keyed by
							// the User class's canonical name.
							Intent intent = new Intent( "com.dorrono.naoentreaki.ACTION_USER_INFO" );
							intent.putExtra( User.class.getCanonicalName(), currentUser );
							sendBroadcast( intent );

							hideSendingDialog();
							finish();
						}

						@Override
						public void failure( RetrofitError error ) {
							GoogleTrackerUtil.trackEvent( UserActivity.this, "register", "failure", ResponseUtil.getErrorLog( error ) );
							Toast.makeText( UserActivity.this, ResponseUtil.getErrorString( error ), Toast.LENGTH_SHORT ).show();
							// The dialog closes but the form stays open, so the user can correct
							// the entry and press Save again.
							hideSendingDialog();
						}
					} );
				} else if ( TextUtils.isEmpty( nickname.getText() ) ) {
					nickname.setError( getString( R.string.nickname_error ) );
				}
			}
		} );
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// super.onBackPressed has already finished the activity; a session whose user never
		// completed registration is then cleared, as Cancel does.
		if ( NaoEntreAkiApplication.getAuthorized() != null && !NaoEntreAkiApplication.getAuthorized().getUser().isRegistered() ) {
			NaoEntreAkiApplication.setAuthorized( null );
		}
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate( R.menu.menu_user, menu );
		return true;
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		// Handle item selection
		switch ( item.getItemId() ) {
			case android.R.id.home:
				// Up leaves like Back, which also signs out an incomplete registration.
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected( item );
		}
	}

	protected void showSendingDialog() {
		// The dialog is indeterminate and is kept in mDialog so the callbacks can dismiss it
		// later.
		mDialog = ProgressDialog.show( UserActivity.this, getString( R.string.registering ), getString( R.string.registering_user ), true );
	}

	protected void hideSendingDialog() {
		// Any exception from dismissing is ignored, so the success callback still reaches
		// finish().
		try {
			if ( mDialog != null && mDialog.isShowing() ) {
				mDialog.dismiss();
			}
		} catch ( Exception ignored ) {
		}
	}
}

/*
 * Receives a link, either as a URL_PARAM extra or as the intent's data, and routes it to the terms
 * screen, a post detail screen or the post list. The activity then finishes itself. Query strings
 * are cut only from data links, so ".../abc.html?x=1" becomes ".../abc.html".
 */
package com.dorrono.naoentreaki.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.dorrono.naoentreaki.model.Post;

public class UrlIntentActivity extends Activity {

	public static final String URL_PARAM = "URL_PARAM";
	private String mUrl;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setup();
	}

	private void setup() {
		try {
			Bundle extras = getIntent().getExtras();
			Uri mUri = null;
			Intent intent;

			if ( extras != null && extras.containsKey( URL_PARAM ) ) {
				mUrl = extras.getString( URL_PARAM );
				mUri = Uri.parse( mUrl );
			} else if ( getIntent().getData() != null ) {
				mUri = getIntent().getData();
				mUrl = mUri.toString();
				if ( mUrl != null && mUrl.contains( "?" ) ) {
					mUrl = mUrl.substring( 0, mUrl.indexOf( "?" ) );
				}
			}

			// Neither source supplied a link, so there is nothing to open.
			if ( mUri == null || mUrl == null ) {
				finish();
				return;
			}

			if ( mUrl.contains( "termos-de-uso" ) ) {
				intent = new Intent( this, UseTermsActivity.class );
			} else if ( mUrl.matches( "(http|https)://(www\\.)?naoentreaki\\.com\\.br/(geral/)?([^/]+)\\.(html|htm)" ) ) {
				mUrl = mUrl.replaceAll( "(http|https)://(www\\.)?naoentreaki\\.com\\.br", "" );
				intent = PostDetailsActivity.newInstanceIntent( this, new Post( mUrl ) );
			} else {
				// Any other link restarts the post list as a fresh task.
				intent = new Intent( this, PostsActivity.class );
				intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TASK );
				intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			}

			startActivity( intent );

		} catch ( Exception e ) {
			String TAG = getClass().getSimpleName();
			Log.e( TAG, e.getMessage() );
		} finally {
			// Runs after the early return above and after a caught exception as well.
			finish();
		}
	}
}

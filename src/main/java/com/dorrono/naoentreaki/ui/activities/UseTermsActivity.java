/*
 * Shows the terms of use page in a WebView under a toolbar that has the logo, no title, and an Up
 * arrow that closes the screen.
 */
package com.dorrono.naoentreaki.ui.activities;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;

import com.dorrono.naoentreaki.R;

public class UseTermsActivity extends ToolbarActivity {

	@Override
	protected void onCreate( @Nullable Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_use_terms );

		Toolbar toolbar = findViewById( R.id.toolbar );
		setSupportActionBar( toolbar );

		if ( getSupportActionBar() != null ) {
			getSupportActionBar().setLogo( R.drawable.ab_logo );
			getSupportActionBar().setTitle( "" );
			getSupportActionBar().setDisplayHomeAsUpEnabled( true );
			getSupportActionBar().setBackgroundDrawable( new ColorDrawable( getResources().getColor( R.color.primary ) ) );
		}

		// The page is fetched from the web each time the screen is created, rather than read from
		// app resources.
		WebView webView = findViewById( R.id.webView );
		webView.loadUrl( "http://www.naoentreaki.com.br/policy/PolicyDescription/" );
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		// Handle item selection
		switch ( item.getItemId() ) {
			case android.R.id.home:
				// Up finishes this screen and returns to whichever screen opened it, such as
				// settings or registration.
				finish();
				return true;
			default:
				return super.onOptionsItemSelected( item );
		}
	}
}

/*
 * Hosts the search screen: a toolbar search field above one fragment container that holds a topic
 * list, a search result fragment, or an offline fragment layered on top. A query of at least three
 * characters, or a tapped topic, creates a new SearchFragment on the back stack. Clearing the
 * query or pressing Back pops back toward the topics. Network state is checked before the first
 * topics load and before each typed search. When offline, the search inputs stay disabled until
 * retryConnection removes the offline fragment.
 */
package com.dorrono.naoentreaki.ui.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrono.naoentreaki.R;
import com.dorrono.naoentreaki.interfaces.Retryable;
import com.dorrono.naoentreaki.interfaces.TopicInterface;
import com.dorrono.naoentreaki.ui.fragments.OfflineFragment;
import com.dorrono.naoentreaki.ui.fragments.SearchFragment;
import com.dorrono.naoentreaki.ui.fragments.TopicsFragment;
import com.dorrono.naoentreaki.util.GoogleTrackerUtil;
import com.dorrono.naoentreaki.util.NetworkUtils;

import java.lang.reflect.Field;

public class SearchActivity extends AppCompatActivity implements TopicInterface, Retryable {

	private SearchView mSearchView;
	private TopicsFragment mTopicsFragment;
	private SearchFragment mSearchFragment;
	/**
	 * mSearchMenuItem and mEditText stay null until the options menu is created after onCreate, so
	 * every method that toggles them checks for null first.
	 */
	private MenuItem mSearchMenuItem;
	private EditText mEditText;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		setContentView( R.layout.activity_search );
		final Toolbar toolbar = findViewById( R.id.toolbar );
		setSupportActionBar( toolbar );

		if ( getSupportActionBar() != null ) {
			getSupportActionBar().setDisplayHomeAsUpEnabled( true );
			getSupportActionBar().setBackgroundDrawable( new ColorDrawable( getResources().getColor( R.color.primary ) ) );
			getSupportActionBar().setTitle( "" );
		}

		// When offline, checkNetworkAvailable has already added the offline fragment, and the
		// topics wait for retryConnection.
		if ( checkNetworkAvailable() ) {
			showTopicsFragment();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		GoogleTrackerUtil.trackEvent( this, "resume", "search" );
	}

	/**
	 * Returns true only when online. Otherwise it disables the search inputs and adds the offline
	 * fragment, found by its "offline" tag so that repeated checks add it once. It is added rather
	 * than replaced, so the fragment beneath stays in the container.
	 */
	private boolean checkNetworkAvailable() {
		boolean available = NetworkUtils.isOnline( this );

		if ( !available ) {
			if ( mEditText != null )
				mEditText.setEnabled( false );

			if ( mSearchMenuItem != null )
				mSearchMenuItem.setEnabled( false );

			Fragment fragment = getSupportFragmentManager().findFragmentByTag( "offline" );
			if ( fragment == null ) {
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.add( R.id.fragments_container, new OfflineFragment(), "offline" );
				transaction.commit();
			}
		} else {
			return true;
		}

		return false;
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate( R.menu.menu_search, menu );

		mSearchMenuItem = ( menu.findItem( R.id.search_bar ) );
		mSearchMenuItem.expandActionView();

		mSearchView = (SearchView) MenuItemCompat.getActionView( mSearchMenuItem );
		mSearchView.setIconifiedByDefault( false );
		mSearchView.setQueryHint( getString( R.string.search_hint ) );
		mSearchView.setOnQueryTextListener( new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit( String s ) {
				// Shorter queries return false and leave the submit to the SearchView; "ab" is
				// refused, while "abc" starts a search. When offline the submit still counts as
				// handled, but only the offline fragment appears.
				if ( s != null && s.length() >= 3 ) {
					if ( checkNetworkAvailable() )
						setupSearchFragment( s, null );
					return true;
				}
				return false;
			}

			@Override
			public boolean onQueryTextChange( String s ) {
				// Clearing the text returns to the topics only once a search has been made;
				// showTopicsFragment then pops the latest search entry.
				if ( TextUtils.isEmpty( s ) ) {
					if ( mSearchFragment != null ) {
						mSearchFragment.hideEmptyLayout();
						showTopicsFragment();
					}
				}
				return true;
			}
		} );

		EditText searchEditText = mSearchView.findViewById( R.id.search_src_text );
		searchEditText.setHintTextColor( this.getResources().getColor( R.color.accent ) );

		setCursorDrawable( mSearchView );

		return super.onCreateOptionsMenu( menu );
	}

	@Override
	public void onBackPressed() {
		// Each search is its own back stack entry, so Back steps through earlier searches before
		// the activity finishes.
		if ( getSupportFragmentManager().getBackStackEntryCount() >= 1 ) {
			getSupportFragmentManager().popBackStack();
		} else {
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		// Handle item selection
		switch ( item.getItemId() ) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected( item );
		}
	}

	private void showTopicsFragment() {
		if ( mEditText != null )
			mEditText.setEnabled( true );

		if ( mSearchMenuItem != null )
			mSearchMenuItem.setEnabled( true );

		// The first call installs the topics with no back stack entry, making them the base. Later
		// calls pop the top entry, which undoes the most recent search and shows the topics again.
		if ( mTopicsFragment == null ) {
			mTopicsFragment = new TopicsFragment();
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace( R.id.fragments_container, mTopicsFragment );
			transaction.commit();
		} else {
			getSupportFragmentManager().popBackStack();
		}
	}

	/**
	 * Set a white cursor for search bar
	 *
	 * @param searchView - the SearchView to set cursor
	 */
	private void setCursorDrawable( SearchView searchView ) {
		try {
			// Caching the field here lets checkNetworkAvailable and showTopicsFragment enable or
			// disable typing.
			if ( mEditText == null )
				mEditText = searchView.findViewById( R.id.search_src_text );

			mEditText.setTextColor( Color.WHITE );

			// The cursor drawable is a private TextView field set through reflection; if that
			// fails, the exception is printed and the default cursor stays.
			Field mCursorDrawableRes = TextView.class.getDeclaredField( "mCursorDrawableRes" );
			mCursorDrawableRes.setAccessible( true );
			mCursorDrawableRes.set( mEditText, R.drawable.white_cursor );
		} catch ( Exception ex ) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onTopicClicked( View view, String topic ) {
		// Passing false fills the field without submitting, so onQueryTextSubmit and its length
		// check are bypassed and the topic goes straight to the search fragment.
		mSearchView.setQuery( topic, false );
		setupSearchFragment( null, topic );
	}

	private void setupSearchFragment( String query, String topic ) {
		Bundle bundle = new Bundle();
		if ( query != null )
			bundle.putString( "q", query );

		if ( topic != null )
			bundle.putString( "topic", topic );

		mSearchFragment = new SearchFragment();
		mSearchFragment.setArguments( bundle );

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// This entry lets Back or showTopicsFragment undo the replace below.
		transaction.addToBackStack( "search" );
		transaction.replace( R.id.fragments_container, mSearchFragment );
		transaction.commit();

		mSearchView.clearFocus();
	}

	@Override
	public void retryConnection() {
		// An offline fragment added over the topics or a search is on no back stack entry, so
		// popping would leave it shown.
		Fragment offline = getSupportFragmentManager().findFragmentByTag( "offline" );
		if ( offline != null )
			getSupportFragmentManager().beginTransaction().remove( offline ).commit();
		// If the activity started offline, no topics exist yet and this creates them; otherwise it
		// pops the latest search.
		showTopicsFragment();
	}
}

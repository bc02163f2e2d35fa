/*
 * Shows the device's images in a three-column grid once permission to read storage is granted. On
 * the send action it starts the screen chosen by the factory method that built the intent, passing
 * the selected sources. The target class travels as a serializable extra, so the intent must come
 * from createPhotoGalleryIntent or createMemeGalleryIntent. Without the permission the grid is
 * never filled and the adapter stays null, so send does nothing.
 */
package com.dorrono.naoentreaki.ui.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.dorrono.naoentreaki.R;
import com.dorrono.naoentreaki.ui.adapters.GalleryAdapter;

import java.util.ArrayList;

/**
 * Picks one of the device's images and hands it, under the IMAGE_SOURCES extra, to the screen
 * the intent names: a new photo post or the meme generator.
 */
public class GalleryActivity extends ToolbarActivity {

    private static final String EXTRA_TARGET = "com.dorrono.naoentreaki.EXTRA_GALLERY_TARGET";
    /**
     * Request code checked in onRequestPermissionsResult to tell this request apart from any
     * other.
     */
    private static final int REQUEST_READ_STORAGE = 235;
    private static final int COLUMNS = 3;

    private GalleryAdapter mAdapter;

    public static Intent createPhotoGalleryIntent(Context context) {
        return new Intent(context, GalleryActivity.class).putExtra(EXTRA_TARGET, NewPhotoActivity.class);
    }

    public static Intent createMemeGalleryIntent(Context context) {
        return new Intent(context, GalleryActivity.class).putExtra(EXTRA_TARGET, MemeGeneratorActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // If permission is already granted the images are listed at once; otherwise listing waits
        // for onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            showImages();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only one permission is requested, so grantResults[0] is its answer; an empty array means
        // the request was interrupted and counts as a denial.
        if (requestCode == REQUEST_READ_STORAGE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showImages();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Lists the images of the media store, newest first.
     */
    private void showImages() {
        ArrayList<String> images = new ArrayList<>();
        // Only the DATA column is projected, so index 0 in the loop below reads each image's file
        // path.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the list empty, and an empty grid is still set up.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                images.add(cursor.getString(0));
            }
            cursor.close();
        }

        mAdapter = new GalleryAdapter(images, 1);
        RecyclerView grid = findViewById(R.id.gallery_grid);
        grid.setLayoutManager(new GridLayoutManager(this, COLUMNS));
        grid.setAdapter(mAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_new_post, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_send:
                // With nothing selected the tap is consumed and the screen stays open.
                if (mAdapter != null && !mAdapter.getSourcesSelected().isEmpty()) {
                    // The class stored by the factory method is read back and cast to choose which
                    // screen to start.
                    startActivity(new Intent(this, (Class<?>) getIntent().getSerializableExtra(EXTRA_TARGET))
                            .putExtra("IMAGE_SOURCES", mAdapter.getSourcesSelected()));
                    finish();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}

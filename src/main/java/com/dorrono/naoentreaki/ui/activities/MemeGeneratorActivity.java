/*
 * Lets a logged-in user put an upper and a lower caption, drawn in an Impact typeface, over an
 * image passed in the launching intent, and then save the composed view or pass it on for posting.
 * onCreate loads the image with Fresco and sizes the background to screen width at the image's
 * aspect ratio. It also copies each EditText into its decorated TextView and wires four buttons
 * that step each caption's size by 2 between fixed limits. The options menu, inflated only when
 * online, runs an AsyncTask that renders the meme_holder view through ImageUtil.saveBitMap behind
 * a progress dialog and then finishes. The send action also opens NewPhotoActivity with the saved
 * path.
 */
package com.dorrono.naoentreaki.ui.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.dorrono.naoentreaki.NaoEntreAkiApplication;
import com.dorrono.naoentreaki.R;
import com.dorrono.naoentreaki.util.DisplayUtils;
import com.dorrono.naoentreaki.util.GoogleTrackerUtil;
import com.dorrono.naoentreaki.util.ImageUtil;
import com.dorrono.naoentreaki.util.NetworkUtils;
import com.dorrono.naoentreaki.util.interfaces.IGoogleTracker;

import java.util.ArrayList;

/**
 * An {@link Activity} to create new memes
 */
public class MemeGeneratorActivity extends ToolbarActivity implements IGoogleTracker {

    public static final int REQUEST_IMAGE_GALLERY = 2;
    public static final String EXTRA_IMAGE_PATH = "MemeGeneratorActivity.EXTRA_IMAGE_PATH";
    /**
     * The decorated TextViews are the captions drawn over the image; their text size is what the
     * add and remove buttons change.
     */
    @BindView(R.id.upper_text_decorated)
    TextView upDecor;
    @BindView(R.id.lower_text_decorated)
    TextView lwDecor;
    @BindView(R.id.upper_text)
    EditText upText;
    @BindView(R.id.lower_text)
    EditText lwText;
    @BindView(R.id.upper_add)
    ImageButton upAdd;
    @BindView(R.id.lower_add)
    ImageButton lwAdd;
    @BindView(R.id.upper_remove)
    ImageButton upRemove;
    @BindView(R.id.lower_remove)
    ImageButton lwRemove;
    @BindView(R.id.meme_background)
    SimpleDraweeView memeBackground;
    /**
     * Set only by showSavingDialog, so hideSavingDialog must follow a call to it.
     */
    private ProgressDialog mDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_meme);
        setTitle(R.string.title_activity_new_meme);

        // Users who are not logged in get a toast and are sent to PostsActivity, and finish()
        // takes this screen off the back stack.
        if(!NaoEntreAkiApplication.isLogged()) {
            Toast.makeText(this, R.string.login_to_post, Toast.LENGTH_LONG).show();
            startActivity(new Intent(this, PostsActivity.class));
            finish();
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ButterKnife.bind(this);

        // getTextSize returns pixels, so dividing by density gives the value that the size buttons
        // compare against 60 and 24 and pass back to setTextSize as sp.
        final float DENSITY = getResources().getDisplayMetrics().density;

        final Typeface mFace = Typeface.createFromAsset(getAssets(), "fonts/impact.ttf");

        Object extra = getIntent().getExtras().get("IMAGE_SOURCES");

        if(extra != null) {
            String image = extra.toString().replace("[","").replace("]","");

            if(!image.contains("content:") && !image.contains("file:///")) {
                image = "file:///"+image;
            }

            // Passing the old controller lets Fresco reuse it, and the listener resizes the view
            // once the final image is known.
            PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                    .setControllerListener(new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {

                            // For example, a 1200x800 image gives an aspect of 1.5.
                            float aspect = ((float) imageInfo.getWidth() / (float) imageInfo.getHeight());

                            // A rotated bitmap swaps width and height
                            if (imageInfo instanceof CloseableStaticBitmap) {
                                CloseableStaticBitmap bitmap = (CloseableStaticBitmap) imageInfo;
                                int rotationAngle = bitmap.getRotationAngle();
                                if (rotationAngle == 90 || rotationAngle == 270) {
                                    aspect = ((float) imageInfo.getHeight() / (float)imageInfo.getWidth());
                                }
                            }

                            // The height in pixels for a full-width view: with a 1080 px screen
                            // and an aspect of 1.5 it is 720. A 1200x800 bitmap rotated 90 degrees
                            // has an aspect of about 0.667, which gives about 1620.
                            double ratio = DisplayUtils.SCREEN_WIDTH / aspect;

                            memeBackground.getLayoutParams().width = DisplayUtils.SCREEN_WIDTH;
                            memeBackground.getLayoutParams().height = (int) ratio;

                            // This keeps the drawee's height tied to its width at the image's
                            // proportions.
                            memeBackground.setAspectRatio(aspect);
                        }
                    })
                    .setOldController(memeBackground.getController())
                    .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(image))
                            .build())
                    .build();

            memeBackground.setController(controller);
        }

        // Both captions use the Impact font loaded from assets.
        upDecor.setTypeface(mFace);

        lwDecor.setTypeface(mFace);

        upText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The binding's unbind sets this field to null, so the guard skips the update once
                // the binding has been cleared.
                if (upDecor != null) {
                    upDecor.setText(editable.toString());
                }
            }
        });

        lwText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (lwDecor != null) {
                    lwDecor.setText(editable.toString());
                }
            }
        });

        upAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Grows the upper caption by 2 while it is below 60 and turns the remove button
                // red. At 60 the add button is only greyed and stays clickable, so 58 becomes 60,
                // and the next click just greys it.
                if (upDecor.getTextSize() / DENSITY < 60)
                {
                    upDecor.setTextSize(TypedValue.COMPLEX_UNIT_SP, (upDecor.getTextSize() / DENSITY)+2);
                    upRemove.setBackgroundResource(R.drawable.button_circular_background_red);
                }
                else
                {
                    upAdd.setBackgroundResource(R.drawable.button_circular_background_grey);
                }
            }

        });

        upRemove.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shrinks the upper caption by 2 while it is above 24, so 26 becomes 24, and the
                // next click greys the remove button. Shrinking also turns the add button red
                // again.
                if (upDecor.getTextSize() / DENSITY >24)
                {
                    upDecor.setTextSize(TypedValue.COMPLEX_UNIT_SP, (upDecor.getTextSize() / DENSITY)-2);
                    upAdd.setBackgroundResource(R.drawable.button_circular_background_red);
                }
                else
                {
                    upRemove.setBackgroundResource(R.drawable.button_circular_background_grey);
                }
            }

        });

        lwAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same 60 limit and 2-step growth as the upper add button, applied to the lower
                // caption.
                if (lwDecor.getTextSize() / DENSITY < 60 ) {
                    lwDecor.setTextSize(TypedValue.COMPLEX_UNIT_SP, (lwDecor.getTextSize() / DENSITY)+2);
                    lwRemove.setBackgroundResource(R.drawable.button_circular_background_red);
                }
                else
                {
                    lwAdd.setBackgroundResource(R.drawable.button_circular_background_grey);
                }
            }

        });

        lwRemove.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same 24 limit and 2-step shrink as the upper remove button, applied to the lower
                // caption.
                if (lwDecor.getTextSize() / DENSITY >24) {
                    lwDecor.setTextSize(TypedValue.COMPLEX_UNIT_SP, (lwDecor.getTextSize() / DENSITY)-2);
                    lwAdd.setBackgroundResource(R.drawable.button_circular_background_red);
                }
                else
                {
                    lwRemove.setBackgroundResource(R.drawable.button_circular_background_grey);
                }
            }

        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // When offline, no save or send items are inflated, but true is still returned.
        if(NetworkUtils.isOnline(this)) {
            getMenuInflater().inflate(R.menu.menu_new_meme, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_save:

                // onPreExecute and onPostExecute run on the UI thread around the background
                // render. The dialog is therefore shown before the work starts and is dismissed
                // just before the screen finishes.
                new AsyncTask<View, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        showSavingDialog();
                    }

                    @Override
                    protected Void doInBackground(View... view) {
                        // The path returned by saveBitMap is not needed for a plain save.
                        ImageUtil.saveBitMap(view[0]);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void v){
                        hideSavingDialog();
                        finish();
                    }
                }.execute((View) findViewById(R.id.meme_holder));



                return true;

            case R.id.action_send:

                // Sending needs at least one non-empty caption; otherwise a toast is shown and the
                // event goes to the superclass.
                if (upDecor.getText().length() > 0 || lwDecor.getText().length() > 0) {

                    new AsyncTask<View, Void, Void>() {
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            showSavingDialog();
                        }

                        @Override
                        protected Void doInBackground(View... view) {
                            ArrayList<String> mImagePaths = new ArrayList<>();
                            mImagePaths.add(ImageUtil.saveBitMap(view[0]));

                            // NewPhotoActivity receives a one-element list under the same
                            // IMAGE_SOURCES key that this screen reads in onCreate.
                            startActivity(new Intent(MemeGeneratorActivity.this, NewPhotoActivity.class).putExtra("IMAGE_SOURCES", mImagePaths));

                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void v){
                            hideSavingDialog();
                            finish();
                        }
                    }.execute((View) findViewById(R.id.meme_holder));

                } else {
                    Toast.makeText(this, R.string.meme_no_text, Toast.LENGTH_LONG).show();
                    return super.onOptionsItemSelected(item);
                }

                return true;

            // The up arrow closes this screen and still lets the superclass handle the item.
            case android.R.id.home:
                finish();
                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Reports a "resume" view to the tracker; the view name comes from getTrackViewName.
        GoogleTrackerUtil.trackView(this, "resume");
    }

    protected void showSavingDialog(){
        // The last argument makes the progress indeterminate.
        mDialog = ProgressDialog.show(this,
                getString(R.string.meme_creating),
                getString(R.string.meme_hold),
                true);
    }

    /**
     * Shows the "created" toast before closing the dialog opened by showSavingDialog.
     */
    protected void hideSavingDialog(){
        Toast.makeText(this, R.string.meme_created, Toast.LENGTH_SHORT).show();
        mDialog.dismiss();
    }

    @Override
    public String getTrackViewName() {
        // Yields "MemeGeneratorActivity", so the tracked name follows the runtime class.
        return getClass().getSimpleName();
    }
}

/*
 * Shows local image files as a grid of thumbnails and lets the user tick up to a limit of them.
 * Each row loads its file through Fresco at a reduced size. A tap toggles the row's position in a
 * shared set of checked positions, or shows a toast when the set is already full. After each
 * toggle every row is rebound so its check mark matches the set, and getSourcesSelected maps the
 * checked positions back to paths.
 */
package com.dorrono.naoentreaki.ui.adapters;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.dorrono.naoentreaki.NaoEntreAkiApplication;
import com.dorrono.naoentreaki.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

    private final List<String> mImages;
    /**
     * Holds positions into mImages, not paths, so they only match while that list keeps its order.
     */
    private final HashSet<Integer> mCheckedItems;
    private int mLimit = 1;

    public GalleryAdapter(List<String> images, int limit) {
        mImages = images;
        mCheckedItems = new HashSet<>();
        mLimit = limit;
    }

    /**
     * The order follows the set's iteration, not the order of taps; an empty set gives an empty
     * list.
     */
    public ArrayList<String> getSourcesSelected() {
    	ArrayList<String> selectedImagesPath = new ArrayList<>();
    	for (int item : mCheckedItems)
    		selectedImagesPath.add(mImages.get(item));
    	
    	return selectedImagesPath;
    }
    
    @Override
    public GalleryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_photo_thumb, parent, false);
        return new ViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {        
		// ResizeOptions has Fresco decode near 120x120 instead of at the image's full size.
		ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + mImages.get(position)))
			.setResizeOptions(new ResizeOptions(120, 120))
			.build();

		DraweeController controller = Fresco.newDraweeControllerBuilder()
		        .setOldController(viewHolder.imgView.getController())
		        .setImageRequest(imageRequest)
		        .build();
		
		viewHolder.imgView.setController(controller);

			
		// The listener captures this bind's position and is replaced on every bind, so a recycled
		// row acts on its current position.
		viewHolder.relativeImageThumb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String message = NaoEntreAkiApplication.getContext().getResources().getString(R.string.gallery_max_label_one);
				
				// The resource's XX placeholder is filled with the limit; with a limit of zero or
				// less the text is left unchanged.
				if (mLimit > 0)
					message = message.replace("XX", Integer.toString(mLimit));
				
				// With a limit of 3 and 3 checked, tapping an unchecked row shows the toast, while
				// tapping a checked row unchecks it.
				if((mCheckedItems.size() == mLimit) && !mCheckedItems.contains(position))
					Toast.makeText(NaoEntreAkiApplication.getContext(), message, Toast.LENGTH_SHORT).show();
				else
					setMultiplosChecked(position);
			}
		});
	
        viewHolder.imageCheck.setVisibility( mCheckedItems.contains(position) ? View.VISIBLE:View.GONE );
    }

    private void setChecked(int position, boolean checked){
        // The int is boxed, so remove deletes the stored value rather than acting as an index.
        if(checked)
            mCheckedItems.add(position);
        else
            mCheckedItems.remove(position);
    }

    private void setMultiplosChecked(int position) {
    	setChecked(position, !mCheckedItems.contains(position));
    	// Rebinding every row is what updates the check icons, because onBindViewHolder reads them
    	// from the set.
    	notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mImages.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final SimpleDraweeView imgView;
        public final ImageView imageCheck;
        public final RelativeLayout relativeImageThumb;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            this.imgView = itemLayoutView.findViewById(R.id.image);
            this.imageCheck = itemLayoutView.findViewById(R.id.image_check);
            this.relativeImageThumb = itemLayoutView.findViewById(R.id.relativeImageThumb);
        }
    }
}

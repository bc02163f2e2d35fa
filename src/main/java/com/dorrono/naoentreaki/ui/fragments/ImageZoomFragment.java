/*
 * Displays one image with pinch zoom. newInstance keeps the image's width and height in fields and
 * its URL in the arguments bundle, which onCreate reads back. Each view creation calls setup,
 * which caps the size to DisplayUtils.MAX_TEXTURE_SIZE while keeping the aspect ratio. setup then
 * loads the image with Picasso and attaches a PhotoViewAttacher once it is drawn. onPause cancels
 * the load and records whether the view was still empty, and onResume reloads only in that case.
 */
package com.dorrono.naoentreaki.ui.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorrono.naoentreaki.R;
import com.dorrono.naoentreaki.model.Image;
import com.dorrono.naoentreaki.util.DisplayUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Fragmento que exibe uma imagem com controles de zoom
 */
public class ImageZoomFragment extends Fragment {

    private ImageView imgZoom;
    private String mUrlImage;
    /**
     * Width and height live only in fields, not in the arguments, and setup may overwrite them
     * with the capped size.
     */
    private double width;
    private double height;
    /**
     * True when onPause found no drawable in the view, meaning the image had not arrived yet.
     */
    private boolean mLoadCancelled;
    private static final String ARG_IMAGEURL = "-1";

    public static ImageZoomFragment newInstance(Image img) {
        ImageZoomFragment fragment = new ImageZoomFragment();
        fragment.width = img.getWidth();
        fragment.height = img.getHeight();
        Bundle args = new Bundle();
        args.putString(ARG_IMAGEURL, img.getUrl());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The URL comes back from the bundle written by newInstance.
        mUrlImage = getArguments().getString(ARG_IMAGEURL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_image_zoom, container, false);

        findViews(rootView);
        setup();

        return rootView;
    }

    private void findViews(View root) {
        imgZoom = root.findViewById(R.id.imgZoom);
    }

    private void setup() {
        //não permite carregar tamhão maior que o máximo suportado na textura
        if(width > height){
            if(DisplayUtils.MAX_TEXTURE_SIZE < width){
                double rate = height/width;
                width = DisplayUtils.MAX_TEXTURE_SIZE;
                height = width * rate;
            }
        }else{
            if(DisplayUtils.MAX_TEXTURE_SIZE < height){
                double rate = width/height;
                height = DisplayUtils.MAX_TEXTURE_SIZE;
                width = height * rate;
            }
        }
        // A zero or negative dimension skips the resize, so Picasso decodes at the source size.
        // Both loads decode as RGB_565, two bytes per pixel with no alpha, and bypass Picasso's
        // memory cache.
        Log.i(getClass().getSimpleName(), "WIDTH["+width+"] HEIGHT["+height+"]");
        //Caso não seja passado o tamanho, carrega sem resize
        if (width<=0 || height<=0) {
            //carrega a image sem resize
            Picasso.with(getActivity())
                    .load(mUrlImage)
                    .config(Bitmap.Config.RGB_565)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(imgZoom, new Callback()
                    {

                        @Override
                        public void onError() {
                            Log.e(getClass().getSimpleName(), "Erro carregando imagem na galeria ["+ mUrlImage+"]");
                        }

                        // The attacher is created only after a successful load, when the ImageView
                        // already holds the bitmap, so zoom works on the real drawable.
                        @Override
                        public void onSuccess() {
                            //seta a foto no topo do Zoom
                            new PhotoViewAttacher(imgZoom);
                        }
                    });
        }
        else {
            //Chama a imagem com resize setado.
            Picasso.with(getActivity())
                    .load(mUrlImage)
                    .resize((int)width, (int)height)
                    .config(Bitmap.Config.RGB_565)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(imgZoom, new Callback()
                    {

                        @Override
                        public void onError() {
                            Log.e(getClass().getSimpleName(), "Erro carregando imagem na galeria ["+ mUrlImage+"]");
                        }

                        @Override
                        public void onSuccess() {
                            //seta a foto no topo do Zoom
                            new PhotoViewAttacher(imgZoom);
                        }
                    });
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // A load that onPause cancelled before the image arrived starts again.
        if (mLoadCancelled) setup();
    }

    @Override
    public void onPause(){
        // Cancelling on pause stops a late load from landing in the view of a paused fragment;
        // onResume starts it again.
        mLoadCancelled = imgZoom.getDrawable() == null;
        Picasso.with(getActivity())
                .cancelRequest(imgZoom);
        super.onPause();
    }

}

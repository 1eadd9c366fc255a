/*
 * Base class for adapters that load images asynchronously through the shared ImageLoader instance.
 * The constructor prepares two sets of display options for subclasses to pass with their load
 * calls, along with a shared loading listener.
 */
package com.dalmerex.zongliao.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

/**
 * 给图片异步加载类方便而设计的基类
 *
 */
public abstract class ImgBaseAdapter extends BaseAdapter {
    
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected DisplayImageOptions options;
    protected DisplayImageOptions directOptions;
    /**
     * Shared listener built with a duration of 500.
     */
    protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener(500);

    /**
     * initData runs from this constructor, so an override in a subclass executes before that
     * subclass's own field initializers.
     */
    public ImgBaseAdapter(){
        initData();
    }
    
    public void initData(){
        // Images are cached in memory and on disc, stretched to fill the target view exactly, and
        // decoded as RGB_565 (two bytes per pixel, no alpha) to reduce memory use.
        options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
        
     
        // Caching only, leaving scaling and bitmap format at the loader defaults.
        directOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .build();
    }
    
    /**
     * Listener that keeps the duration passed in; on completion it leaves the view as the loader
     * set it.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        private int _time = 1000;

        
        public AnimateFirstDisplayListener(int millsec){
            _time = millsec;
        }
        
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        }
    }
}

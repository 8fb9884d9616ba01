/*
 * Worker thread that makes sure a place thumbnail holds a 256x256 bitmap and writes it back into
 * the shared thumbnail object, so later sends can reuse it. It downloads the image with Picasso
 * when no bitmap is cached and rescales a cached one of another width. With any index other than
 * -1 it then passes the bitmap to WikiWearListener.sendBitmap for that watch slot.
 */
package com.quavator.advwikiwhere.feed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.squareup.picasso.Picasso;

import java.io.IOException;

public class ThumbnailLoader extends Thread{

    WikiJson.WikiThumbnail thumbnail;
    Context context;
    int index;

    ThumbnailLoader(int index, WikiJson.WikiThumbnail thumbnail, Context context){
        configure(index, thumbnail, context);
    }
    /**
     * Index -1 means load and cache only: run() never sends anything to the watch.
     */
    public ThumbnailLoader( WikiJson.WikiThumbnail thumbnail, Context context) {
       configure(-1, thumbnail, context);
    }

    void configure(int i, WikiJson.WikiThumbnail wikiThumbnail, Context c){
        thumbnail = wikiThumbnail;
        context = c;
        index = i;
        Log.d(WikiWearListener.TAG, "bitmap call " + index);
    }

    @Override
    public void run() {
        super.run();
        try {
            if (thumbnail.bitmap == null) {
                // Picasso's get() blocks until the download finishes, which is why this work runs
                // on its own thread.
                thumbnail.bitmap = Picasso.with(context).load(thumbnail.source).resize(256, 256).get();
            } else if (thumbnail.bitmap.getWidth() != 256) {
                thumbnail.bitmap = Bitmap.createScaledBitmap(thumbnail.bitmap, 256, 256, false);
            }
            if(index != -1)
                WikiWearListener.sendBitmap(thumbnail.bitmap, index);
            //clear out references to avoid leaks
            context = null;
        } catch (IOException e) {
            // On a failed download nothing is sent for this index.
            Log.e(WikiWearListener.TAG, "Picasso download fail: " + e.getMessage());
        }
    }
}

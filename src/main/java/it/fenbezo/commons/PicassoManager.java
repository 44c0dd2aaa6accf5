/*
 * Provides a process-wide singleton holding one Picasso instance, built on the first getPicasso
 * call. The instance downloads images through the OkHttp client from RetrofitClient and keeps them
 * in an LruCache that Picasso sizes from the application context.
 */
package it.fenbezo.commons;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import it.fenbezo.ApplicationController;
import it.fenbezo.services.RetrofitClient;

import okhttp3.OkHttpClient;

public class PicassoManager {

    private static PicassoManager INSTANCE;

    public static PicassoManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PicassoManager();
        }
        return INSTANCE;
    }

    private Picasso picasso;

    // uno solo, con la sua memoria delle immagini, per tutte le liste
    public Picasso getPicasso() {
        // Built only on the first call; later calls return the same instance and share its memory
        // cache.
        if (picasso == null) {
            OkHttpClient client = RetrofitClient.getUnsafeOkHttpClient();
            Picasso.Builder mBuilder = new Picasso.Builder(ApplicationController.getInstance().getContext());
            mBuilder.downloader(new OkHttp3Downloader(client));
            mBuilder.memoryCache(new LruCache(ApplicationController.getInstance().getContext()));
            picasso = mBuilder.build();
        }
        return picasso;
    }

}

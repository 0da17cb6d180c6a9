/*
 * Maps image names to remote URLs persisted in LocalDataStore under one key, and fills image views
 * from that map, with a drawable of the same name as the fallback. A single instance is created on
 * first use.
 */
package net.telmeria.rockettv.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import java.util.HashMap;

import net.telmeria.rockettv.RocketTVApplication;
import net.telmeria.rockettv.api.LocalDataStore;

public class ImageRegistry {

    private static ImageRegistry instance;

    private final LocalDataStore storage;
    private HashMap<String, String> urls;

    public static ImageRegistry getInstance() {
        if (instance == null) {
            instance = new ImageRegistry();
        }
        return instance;
    }

    private ImageRegistry() {
        storage = LocalDataStore.getInstance();

        // Attempt to get images from the local storage
        urls = (HashMap<String, String>) storage.get("APP_IMAGES_KEY");

        // If no images are available, add new set
        if (urls == null) {
            // When nothing is stored, an empty map is saved at once, so later puts and gets share
            // this same map.
            urls = new HashMap<>();
            storage.put("APP_IMAGES_KEY", urls);
        }
    }

    public void replaceUrls(HashMap<String, String> images) {
        if (images == null)
            return;
        // Replaces the whole map rather than merging, so names missing from the new map lose their
        // URL; null input keeps the old map.
        urls = images;
        storage.put("APP_IMAGES_KEY", images);
    }

    public String getUrl(String name) {
        return urls.get(name);
    }

    public void loadInto(String name, ImageView imageView) {
        String url = getUrl(name);
        // The name doubles as a drawable resource name; getIdentifier returns 0 when no such
        // drawable exists.
        int defaultImage = getDrawableResourceId(name);
        if (!TextUtils.isEmpty(url))
            ImageLoader.loadImage(imageView, url, defaultImage);
        else
            imageView.setImageResource(defaultImage);
    }

    private static int getDrawableResourceId(String name) {
        Context context = RocketTVApplication.getAppContext();
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }


}

package net.telmeria.rockettv.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.Locale;

import net.telmeria.rockettv.RocketTVApplication;
import net.telmeria.rockettv.api.log.Logger;
import net.telmeria.rockettv.session.ConfigManager;
import net.telmeria.rockettv.model.Picture;

/**
 * Helper class to assist download images using image cache.
 *
 */
public class ImageLoader {

    /**
     * Cancels any pending load bound to this view.
     */
    public static void cancelRequest(ImageView target) {
        Picasso picasso = Picasso.with(target.getContext());
        picasso.cancelRequest(target);
    }

    public static void loadImage(ImageView target, String url, int defaultImageId) {
        Picasso picasso = Picasso.with(target.getContext());
        // The default image also shows while loading, so the view has a drawable at once.
        picasso.load(url).placeholder(defaultImageId).error(defaultImageId).into(target);
    }

    /**
     * Defaults use -1 to mean unset for width, error and placeholder resources; the cache is on.
     */
    public static ImageRequestBuilder builder() {
        return new ImageRequestBuilder();
    }

    /**
     * A Builder class for loading images with many parameters
     */
    public static class ImageRequestBuilder {
        private RequestParams params;

        private ImageRequestBuilder() {
            this.params = new RequestParams();
            this.params.cacheEnabled = true;
            this.params.resizeWidth = -1;
            this.params.errorRes = -1;
            this.params.placeholderRes = -1;
        }

        /**
         * Sets an image Model to be loaded
         *
         * @param item the picture to load
         *
         * @return this builder
         */
        public ImageRequestBuilder withItem(Picture item) {
            this.params.item = item;
            return this;
        }

        /**
         * Sets the image view to be loaded with image
         *
         * @param target the image view to be loaded
         *
         * @return this builder
         */
        public ImageRequestBuilder into(ImageView target) {
            this.params.target = target;
            return this;
        }

        /**
         * Sets the placeholder view associated say, an associated progress indicator
         *
         * @param placeholderView view to be hidden while image is loading
         *
         * @return this builder
         */
        public ImageRequestBuilder withPlaceholderView(View placeholderView) {
            this.params.placeholderView = placeholderView;
            return this;
        }

        /**
         * Sets a resource id that is passed to the image transformation
         *
         * @param placeholderId resource id used by the transformation
         *
         * @return this builder
         */
        public ImageRequestBuilder withPlaceholder(int placeholderId) {
            this.params.placeholderRes = placeholderId;
            return this;
        }

        /**
         * Resizes the given image to fit within the given width. For images that are smaller than then target, we load them with the original size.
         *
         * @param width image width
         *
         * @return this builder
         */
        public ImageRequestBuilder withResizeWidth(int width) {
            this.params.resizeWidth = width;
            return this;
        }

        /**
         * Disables image cache for this request
         *
         * @return this builder
         */
        public ImageRequestBuilder disableCache() {
            this.params.cacheEnabled = false;
            return this;
        }

        /**
         * Loads the image into the associated view
         */
        public void load() {
            if (params.placeholderView != null) {
                params.placeholderView.setVisibility(View.VISIBLE);
            }

            // If no image available, display failure
            if (params.item == null) {
                onLoadFailed(null);
                return;
            }

            String url = params.item.getUrl();
            int width = params.resizeWidth;
            int targetWidth = params.item.getWidth();
            // The width is passed only when requested and the image is unknown (-1) or at least
            // that wide; otherwise 0 means no resize. For example, asking 300 of a 200-wide image
            // gives 0.
            int resizeWidth = width != -1 && (targetWidth == -1 || targetWidth >= width) ? width : 0;
            int resizeHeight = 0;

            // Append resizing parameters to the URL
            final String finalUrl = String.format(Locale.ENGLISH,
                    ConfigManager.getInstance().getImageUrlTemplate(), resizeWidth, resizeHeight, url);

            final Context context = RocketTVApplication.getAppContext();
            // First stop any other request for the same image view
            ImageLoader.cancelRequest(params.target);

            Logger.logInfo("AppImageLoader", "loading Image: " + finalUrl);

            // Create a new request builder
            RequestCreator builder = Picasso.with(context).load(finalUrl);

            if (params.placeholderRes != -1) {
                builder.transform(new MaskTransformation(context, params.placeholderRes));
            }
            if (params.errorRes != -1) {
                builder.error(params.errorRes);
            }
            if (!params.cacheEnabled) {
                // Do not store the loaded image in the cache
                builder.memoryPolicy(MemoryPolicy.NO_STORE);
            }
            if (AppUtils.isProductionBuild()) {
            }
            // Initiate request
            builder.into(params.target, new Callback() {
                @Override
                public void onSuccess() { // Image loaded
                    if (params.placeholderView != null) {
                        params.placeholderView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError() { // Failure
                    onLoadFailed(finalUrl);
                }
            });
        }

        /**
         * Hides the placeholder and clears the view. The target must be set, or this throws.
         */
        private void onLoadFailed(String url) {
            Logger.logWarning("AppImageLoader", "Loading Image Failed: " + url);

            if (params.placeholderView != null) {
                params.placeholderView.setVisibility(View.GONE);
            }

            // Sets to empty background
            params.target.setImageDrawable(null);
        }
    }

    private static class RequestParams {
        private Picture item;
        private ImageView target;
        private View placeholderView;
        private int placeholderRes;
        private int resizeWidth;
        private int errorRes;
        private boolean cacheEnabled;
    }
}

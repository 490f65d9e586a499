/*
 * Wraps Glide for avatar images: one-shot circular loads, bulk preloading into the cache, and a
 * configurable load whose options are collected by the fluent AvatarRequest and passed to
 * loadWithOptions. UrlWithCacheKey, used as a request signature, lets a caller choose the cache
 * identity for a URL, so loads given the same URL and key resolve to the same cache entry. preload
 * also keeps its last URL and key lists in shared static lists. Failures are printed rather than
 * thrown, and the configurable path then returns a NullFuture.
 */
package app.support;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import app.floatball.ImageDefaults;
import app.support.device.DensityUtil;
import app.image.circle.CircleCrop;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.model.GlideUrl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public abstract class AvatarLoader {
    /**
     * Replaced on every preload call, except that preloadKeys keeps its previous contents when
     * that call passes a null key list.
     */
    public static List<String> preloadKeys = new ArrayList();
    public static List<String> urls = new ArrayList();

    // Returned when loading fails; never completes and yields null
    public static class NullFuture<T> implements Future<T> {
        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public T get() {
            return null;
        }

        @Override
        public T get(long timeout, TimeUnit unit) {
            return null;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return false;
        }

        public NullFuture() {
        }
    }

    /**
     * A null context or view makes this a no-op; any exception Glide throws while starting the
     * request is printed and swallowed.
     */
    public static void loadAvatar(Context context, String url, ImageView imageView, int placeholderResource) {
        if (context == null || imageView == null) {
            return;
        }
        try {
            Glide.with(context).load(url).circleCrop().placeholder(placeholderResource).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Uses the given key for caching instead of the URL when one is set
    public static class UrlWithCacheKey extends GlideUrl {
        public final String cacheKey;

        public UrlWithCacheKey(String url, String cacheKey) {
            super(url);
            this.cacheKey = cacheKey;
        }

        @Override
        public String getCacheKey() {
            // An empty or null key falls back to GlideUrl's own key, which is derived from the
            // URL.
            return !TextUtils.isEmpty(this.cacheKey) ? this.cacheKey : super.getCacheKey();
        }
    }

    /**
     * Records the lists, then starts one cache-only preload per URL; the key at the same index, if
     * present and non-empty, becomes that request's signature.
     */
    public static void preload(Context context, List<String> urlList, List<String> keyList) {
        urls.clear();
        urls.addAll(urlList);
        if (keyList != null) {
            preloadKeys.clear();
            preloadKeys.addAll(keyList);
        }
        // The application context keeps the preloads from being tied to the calling screen's
        // lifecycle.
        RequestManager requestManager = Glide.with(context.getApplicationContext());
        for (int i = 0; i < urlList.size(); i++) {
            String url = urlList.get(i);
            RequestBuilder<Drawable> request = requestManager.load(url);
            // The key list may be shorter than the URL list; for example, with three URLs and one
            // key, only the first URL gets a signature.
            if (keyList != null && keyList.size() > i) {
                String cacheKey = keyList.get(i);
                if (cacheKey != null && !cacheKey.isEmpty()) {
                    request = request.signature(new UrlWithCacheKey(url, cacheKey));
                }
            }
            Log.e("preloadAvatarKeys", "url:" + url);
            request.preload();
        }
    }

    public static AvatarRequest request(String url) {
        return new AvatarRequest().setUrl(url);
    }

    /**
     * Builds a main request and a second "thumbnail" request shown until the main one finishes,
     * applies the same crop and transform to both, then starts the display load and a second
     * submitted load whose Future it returns.
     */
    public static Future<Drawable> loadWithOptions(String url, ImageView imageView, Boolean circleCrop, Integer placeholderRes, Float transformRadius, Integer transformMargin, String cacheKey, String cacheKeyAlt) {
        try {
            // Binding to the view ties the request to the lifecycle of the screen that hosts it.
            RequestManager requestManager = Glide.with(imageView);
            if (placeholderRes == null) {
                placeholderRes = ImageDefaults.defaultPlaceholderRes;
            }
            RequestBuilder<Drawable> requestPlaceholder = requestManager.load(placeholderRes);

            RequestBuilder<Drawable> request = requestManager.load(url);

            // With an alt key, the thumbnail becomes the same URL cached under that key instead of
            // the placeholder resource, so a previously cached version can show while the main key
            // loads.
            if (cacheKeyAlt != null && !cacheKeyAlt.isEmpty()) {
                requestPlaceholder = requestManager.load(url).signature(new UrlWithCacheKey(url, cacheKeyAlt));
            }

            if (cacheKey != null && !cacheKey.isEmpty()) {
                request = request.signature(new UrlWithCacheKey(url, cacheKey));
            }

            // Both requests are cropped so the thumbnail and the final image have the same shape.
            if (circleCrop != null && circleCrop) {
                requestPlaceholder = requestPlaceholder.circleCrop();
                request = request.circleCrop();
            }

            // Both values must be non-null; the CircleCrop receives 1 dp converted to pixels
            // together with the margin.
            if (transformRadius != null && transformMargin != null) {
                CircleCrop circleCrop1 = new CircleCrop(DensityUtil.dpToPx(imageView.getContext(), 1.0f), transformMargin);
                requestPlaceholder = requestPlaceholder.optionalTransform(circleCrop1);
                request = request.optionalTransform(circleCrop1);
            }

            RequestBuilder<Drawable> requestResult = request.thumbnail(requestPlaceholder);
            requestResult.into(imageView);
            // submit() starts a separate load of the same request, independent of the one shown in
            // the view; waiting on the returned Future blocks the calling thread.
            return requestResult.submit();
        } catch (Exception e) {
            e.printStackTrace();
            // Lets callers always get a Future; its get() returns null at once.
            return new NullFuture<>();
        }
    }

    /**
     * Fields left null fall back to loadWithOptions' defaults: no crop, the default placeholder,
     * no transform and no signature.
     */
    public static class AvatarRequest {
        public Boolean circleCrop;
        public String cacheKey;
        public String cacheKeyAlt;
        public Integer placeholderRes;
        public Float transformRadius;
        public Integer transformMargin;

        public String url;

        public AvatarRequest setTransform(Float transformRadius, Integer transformMargin) {
            this.transformMargin = transformMargin;
            this.transformRadius = transformRadius;
            return this;
        }

        public AvatarRequest enableCircleCrop() {
            this.circleCrop = true;
            return this;
        }

        public AvatarRequest setCacheKeys(String cacheKey, String cacheKeyAlt) {
            this.cacheKey = cacheKey;
            this.cacheKeyAlt = cacheKeyAlt;
            return this;
        }

        public Future<Drawable> into(ImageView imageView) {
            return loadWithOptions(this.url, imageView, this.circleCrop, this.placeholderRes, this.transformRadius, this.transformMargin, this.cacheKey, this.cacheKeyAlt);
        }

        public AvatarRequest setUrl(String url) {
            this.url = url;
            return this;
        }
    }
}

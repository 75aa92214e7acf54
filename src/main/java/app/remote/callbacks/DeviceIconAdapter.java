/*
 * Supplies square image views for an app icon grid, one per entry in the shared
 * MainActivity.appIds list, and draws each icon according to the kind of TV that
 * MainActivity.connectedDevice is. Icons given as URLs are loaded through Glide, whose URL loader
 * the constructor swaps for an OkHttp client built by the nested module. Bitmaps held in
 * MainActivity.appIcons, or Base64 text in MainActivity.appImages, are redrawn with rounded
 * corners on a canvas. Positions above 2 are grayed out unless MainActivity.isPro is set. The
 * adapter keeps no list of its own, so getCount and getView read the static MainActivity
 * collections on every call and rely on them being filled in position order.
 */
package app.remote.callbacks;

import static android.graphics.Shader.TileMode.CLAMP;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import de.zallarex.roku.tv.remote.control.MainActivity;

import helpers.DeviceNameMatcher;
import okhttp3.OkHttpClient;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import java.io.InputStream;
import java.security.SecureRandom;
import java.util.Objects;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class DeviceIconAdapter extends BaseAdapter {
    /**
     * Returned as the count when there are no app ids, and used as the start offset when decoding
     * Base64 icon bytes.
     */
    public static final int ZERO = 0;
    /**
     * Corner radius in pixels passed to each Glide rounded-corner transformation; it is set to 30
     * in the constructor.
     */
    public int cornerRadius;
    public Context context;

    public DeviceIconAdapter(final Context context) {
        cornerRadius = 30;
        this.context = context;

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        /* Local IP */
        final String rokuIp = sharedPreferences.getString("rokuIp", "");

        /* Register the OkHttp loader that checks each server's certificate */
        final Glide glide = Glide.get(this.context);
        // Each new adapter registers the module again, replacing the GlideUrl loader in the
        // registry of the shared Glide instance before getView issues any load; the change applies
        // to all Glide loads, not only this adapter's.
        Objects.requireNonNull(glide);
        new OkHttpGlideModule().registerComponents(this.context, glide, glide.getRegistry());
    }

    @Override
    public int getCount() {
        // A non-empty appIds list gives its size; an empty one gives ZERO, so the grid shows no
        // cells.
        int result = ZERO;
        if(!MainActivity.appIds.isEmpty()) {
            result = MainActivity.appIds.size();
        }
        return result;
    }

    @Override
    public Object getItem(int arg0) {
        // Items are not exposed; getView reads the static lists by position itself.
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        // Every item reports id 0, so ids cannot tell cells apart.
        return 0;
    }

    /* Create a new ImageView for each item referenced by the Adapter */
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        /* A ImageView object is used to hold each item */
        ImageView imageView;
        // Only a newly created view gets its size, scale type and padding here; a recycled view
        // keeps them, and only its image, color filter and alpha are changed further down.
        if (convertView == null) {
            /* If it's not recycled, initialise some attributes */
            imageView = new ImageView(context);
            // 90 dp converted to pixels for the screen density. Example: at density 2.0 this gives
            // 180 px, and on a tablet 180 × 1.5 gives 270 px.
            int px = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    90,
                    context.getResources().getDisplayMetrics()
            );
            /* Scale up icons */
            if (MainActivity.isTablet) {
                px = (int) (px * 1.5);
            }

            // Square cell, with the same px value for width and height.
            imageView.setLayoutParams(new AbsListView.LayoutParams(px, px));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setPadding(8, 8, 8, 8);
        } else {
            imageView = (ImageView) convertView;
        }

        /* ==========  Download and set image ========== */
        /* Skip if not yet loaded */
        if (MainActivity.appIds.size() <= position) {
            // A position past the end of appIds returns the view as it is, so a recycled view
            // keeps its earlier image until the list grows.
            return imageView;
        }
        /* Skip back button */
        else if (MainActivity.appIds.get(position) == "back" || MainActivity.appIds.get(position) == "58621" || MainActivity.appIds.get(position) == "274144") {
            /* Decode bitmap and match drawing style */
            Bitmap bitmap = MainActivity.appIcons.get(position);
            // The stored bitmap is painted through a clamped shader onto a new bitmap of the same
            // size and config, filling only a rounded rectangle with a 100 px corner radius; the
            // corners of the output are left unpainted.
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), bitmap.getConfig());
            Canvas canvas = new Canvas(output);
            final Paint paint = DeviceNameMatcher.createPaint(true);
            paint.setShader(new BitmapShader(bitmap, CLAMP, CLAMP));
            RectF rectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            canvas.drawRoundRect(rectF, 100, 100, paint);
            imageView.setImageBitmap(output);

            /* Mark as non-pro icon */
            if (!MainActivity.isPro && position > 2) {
                // Positions 0 to 2 always stay in full color; from position 3 on, non-pro users
                // get the gray version.
                MainActivity.grayscaleView(imageView);
            } else {
                // The reset is needed because a recycled view may still carry the filter and alpha
                // of a gray cell.
                imageView.setColorFilter(null);
                imageView.setImageAlpha(255);
            }
        }
        /* ========== Host specific rendering icons ========== */
        else if (MainActivity.isRokuDevice(MainActivity.connectedDevice)) {
            try {
                /* Load image with glide */
                final String url = "http://" + MainActivity.deviceIp + ":8060/query/icon/" + MainActivity.appIds.get(position);
                Glide.with(context)
                        .load(url)
                        .centerCrop()
                        .transform(new RoundedCornersTransformation(cornerRadius, 0))
                        .into(imageView);

                /* Mark as non-pro icon */
                if (!MainActivity.isPro && position > 2) {
                    MainActivity.grayscaleView(imageView);
                } else {
                    imageView.setColorFilter(null);
                    imageView.setImageAlpha(255);
                }
            } catch (IndexOutOfBoundsException ignored) {
            }
        } else if (MainActivity.isAmazonDevice(MainActivity.connectedDevice)) {
            // Here appImages holds one URL string per position. If that list is shorter than
            // appIds, the empty catch leaves the old image in place.
            try {
                /* Load image with glide */
				final String url = MainActivity.appImages.get(position);
                Glide.with(context)
						.load(url)
						.centerCrop()
						.transform(new RoundedCornersTransformation(cornerRadius, 0))
						.into(imageView);

                /* Mark as non-pro icon */
                if (!MainActivity.isPro && position > 2) {
                    MainActivity.grayscaleView(imageView);
                } else {
                    imageView.setColorFilter(null);
                    imageView.setImageAlpha(255);
                }
            } catch (IndexOutOfBoundsException ignored) {
            }
        } else if (MainActivity.isSamsungDevice(MainActivity.connectedDevice)) {

            /* 2014 to 2019 series */
            if (2013 < MainActivity.modelYear && MainActivity.modelYear < 2020) {
                // For model years 2014 to 2019, appImages holds Base64 text that is decoded into a
                // bitmap. Malformed Base64 throws IllegalArgumentException, and bytes that cannot
                // be decoded give a null bitmap, so getWidth throws NullPointerException. Both are
                // runtime exceptions, and the catch clears the image.
                try {
                    /* Samsung style image rounding */
                    byte[] decodedString = Base64.decode(MainActivity.appImages.get(position),
                            Base64.DEFAULT);
                    Bitmap bitmap = BitmapFactory
                            .decodeByteArray(decodedString, ZERO, decodedString.length);
                    Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                            bitmap.getHeight(), bitmap.getConfig());
                    Canvas canvas = new Canvas(output);
                    // Same rounding as the other branches, but with a plain anti-aliased Paint
                    // instead of DeviceNameMatcher.createPaint.
                    final Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setShader(new BitmapShader(bitmap, CLAMP, CLAMP));
                    RectF rectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    canvas.drawRoundRect(rectF, 100, 100, paint);

                    imageView.setImageBitmap(output);
                    Log.d("AndroidRemoteApp", "Image added to gridview");
                    /* Mark as non-pro icon */
                    if (!MainActivity.isPro && position > 2) {
                        MainActivity.grayscaleView(imageView);
                    } else {
                        imageView.setColorFilter(null);
                        imageView.setImageAlpha(255);
                    }
                } catch (RuntimeException ignored) {
                    imageView.setImageDrawable(null);
                }
            }
            /* 2020 and newer series */
            else if (2019 < MainActivity.modelYear) {
                /* Samsung style image rounding */
                Bitmap bitmap = MainActivity.appIcons.get(position);
                // Model years from 2020 use prebuilt bitmaps from appIcons. Model years up to 2013
                // match neither branch, so the view is returned untouched.
                Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                        bitmap.getHeight(), bitmap.getConfig());
                Canvas canvas = new Canvas(output);
                final Paint paint = DeviceNameMatcher.createPaint(true);
                paint.setShader(new BitmapShader(bitmap, CLAMP, CLAMP));
                RectF rectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                canvas.drawRoundRect(rectF, 100, 100, paint);

                imageView.setImageBitmap(output);
                /* Mark as non-pro icon */
                if (!MainActivity.isPro && position > 2) {
                    MainActivity.grayscaleView(imageView);
                } else {
                    imageView.setColorFilter(null);
                    imageView.setImageAlpha(255);
                }
            }
        } else if (MainActivity.isWebOsTv(MainActivity.connectedDevice)) {
            try {
                // Here appImages holds whatever Glide should load for each position.
                Glide.with(context)
                        .load(MainActivity.appImages.get(position))
                        .centerCrop()
                        .transform(new RoundedCornersTransformation(cornerRadius, 0))
                        .into(imageView);
                /* Mark as non-pro icon */
                if (!MainActivity.isPro && position > 2) {
                    MainActivity.grayscaleView(imageView);
                } else {
                    imageView.setColorFilter(null);
                    imageView.setImageAlpha(255);
                }
            } catch (Exception ignored) {
                // On any exception, Glide's pending request for this view is cleared and the color
                // filter is dropped, so a recycled cell keeps neither a previous load nor a gray
                // tint.
                Glide.with(context).clear(imageView);
                imageView.setColorFilter(null);
            }
        } else if (MainActivity.isNetcastTv(MainActivity.connectedDevice)) {
            /* Decode bitmap and match drawing style */
            Bitmap bitmap = MainActivity.appIcons.get(position);
            // Netcast devices get the same canvas rounding of stored appIcons bitmaps as the first
            // branch.
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), bitmap.getConfig());
            Canvas canvas = new Canvas(output);

            /* Create drawer to fill the canvas with the bitmap */
            final Paint paint = DeviceNameMatcher.createPaint(true);
            paint.setShader(new BitmapShader(bitmap, CLAMP, CLAMP));

            /* Rounded rectangle definition */
            RectF rectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            canvas.drawRoundRect(rectF, 100, 100, paint);

            /* Display */
            imageView.setImageBitmap(output);

            /* Mark as non-pro icon */
            if (!MainActivity.isPro && position > 2) {
                MainActivity.grayscaleView(imageView);
            } else {
                imageView.setColorFilter(null);
                imageView.setImageAlpha(255);
            }
        } else if (MainActivity.isPort6466Device(MainActivity.connectedDevice)) {
            /* Decode bitmap and match drawing style */
            Bitmap bitmap = MainActivity.appIcons.get(position);
            // Port 6466 devices use the same rounding of stored appIcons bitmaps.
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), bitmap.getConfig());
            Canvas canvas = new Canvas(output);

            /* Create drawer to fill the canvas with the bitmap */
            final Paint paint = DeviceNameMatcher.createPaint(true);
            paint.setShader(new BitmapShader(bitmap, CLAMP, CLAMP));

            /* Rounded rectangle definition */
            RectF rectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            canvas.drawRoundRect(rectF, 100, 100, paint);

            /* Display */
            imageView.setImageBitmap(output);

            /* Mark as non-pro icon */
            if (!MainActivity.isPro && position > 2) {
                MainActivity.grayscaleView(imageView);
            } else {
                imageView.setColorFilter(null);
                imageView.setImageAlpha(255);
            }
        }

        // A connected device that matches none of the checks gets its view back with no image
        // change.
        return imageView;
    }

    /*
     * Using Okhttp to load data over checked TLS connections using Glide
     */
    public static class OkHttpGlideModule extends AppGlideModule {
        @Override
        public void registerComponents(final Context context, final Glide glide, final Registry registry) {
            // Builds an OkHttp client whose socket factory and hostname verifier come from
            // CheckingTrustManager and CheckingHostnameVerifier, then routes every GlideUrl fetch
            // through it.
            OkHttpClient client;

            // Create an SSLContext that checks certificates
            try {
                TrustManager[] trustManagers = new TrustManager[]{new CheckingTrustManager()};
                SSLContext sslContext = SSLContext.getInstance("SSL");
                // No key managers are passed, so the client offers no certificate of its own. The
                // same trust manager instance is then cast to X509TrustManager for OkHttp.
                sslContext.init(null, trustManagers, new SecureRandom());
                SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                client = new OkHttpClient.Builder()
                        .sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManagers[0])
                        .hostnameVerifier(new CheckingHostnameVerifier())
                        .build();
            } catch (Exception e) {
                // Any setup failure, including an unknown protocol name or a failed cast, is
                // rethrown unchecked, which also aborts the adapter constructor.
                throw new RuntimeException(e);
            }

            // replace drops the existing GlideUrl-to-InputStream loaders, so the OkHttp loader
            // becomes the only one for that pair.
            registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(client));
        }
    }
}

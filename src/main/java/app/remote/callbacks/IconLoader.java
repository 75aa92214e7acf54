/*
 * Refreshes the remote screen of a MainActivity when run. It resets the button images and hint
 * text, colours or greys a fixed group of views by MainActivity.isPro, calls
 * MainActivity.reconnect, then gives up to three shortcut views rounded-corner icons. Each icon
 * comes from a static MainActivity value and id key: Base64 image data for model years 2014 to
 * 2019, a drawable name for later years, or a fixed drawable for two special ids. All inputs are
 * static or public fields of MainActivity, so they must be set before run. Android only allows
 * these view updates on the main thread.
 */
package app.remote.callbacks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.Base64;
import android.view.WindowManager;

import de.zallarex.roku.tv.remote.control.MainActivity;
import de.zallarex.roku.tv.remote.control.R;

public class IconLoader implements Runnable
{
    /**
     * Activity whose public view fields run updates; the shortcut views and
     * MainActivity.appContext are read from static fields instead, so they must be assigned
     * independently of this reference.
     */
    public final MainActivity activity;

    /**
     * Only stores the activity; no view is read until run, so every view field only needs to be
     * assigned by the time run executes.
     */
    public IconLoader(MainActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Runs its steps in a fixed order; a WindowManager.BadTokenException anywhere silently stops
     * the remaining steps, while any other exception leaves run and reaches whoever invoked it.
     */
    @Override
    public void run() {
        try {
            // Resets eight image views to their default drawables, decoding a fresh bitmap from
            // MainActivity.appContext resources on every run; appContext must be non-null or this
            // line throws NullPointerException.
            this.activity.crossButton.setImageBitmap(BitmapFactory.decodeResource(MainActivity.appContext.getResources(), R.drawable.kreuz_default));
            this.activity.okButtonImage.setImageBitmap(BitmapFactory.decodeResource(MainActivity.appContext.getResources(), R.drawable.ok_button_default));
            this.activity.arrowUpIcon.setImageBitmap(BitmapFactory.decodeResource(MainActivity.appContext.getResources(), R.drawable.arrow_up_default));
            this.activity.arrowDownIcon.setImageBitmap(BitmapFactory.decodeResource(MainActivity.appContext.getResources(), R.drawable.arrow_down_default));
            this.activity.arrowLeftIcon.setImageBitmap(BitmapFactory.decodeResource(MainActivity.appContext.getResources(), R.drawable.arrow_left_default));
            this.activity.arrowRightIcon.setImageBitmap(BitmapFactory.decodeResource(MainActivity.appContext.getResources(), R.drawable.arrow_right_default));
            this.activity.backIcon3.setImageBitmap(BitmapFactory.decodeResource(MainActivity.appContext.getResources(), R.drawable.nav_icon_back_2x));
            this.activity.castIcon.setImageBitmap(BitmapFactory.decodeResource(MainActivity.appContext.getResources(), R.drawable.cast));
            // The hint text is reset to the power button title string on every run, whatever it
            // showed before.
            this.activity.hintText.setText(R.string.power_button_title);
            // Both branches treat the same fourteen views in the same order, so a view added to
            // one list needs adding to the other; isPro only decides whether they are restored to
            // colour or greyed.
            if (MainActivity.isPro) {
                MainActivity.restoreColorView(this.activity.muteIcon);
                MainActivity.restoreColorView(this.activity.castIcon);
                MainActivity.restoreColorView(this.activity.bottomPanelIcon);
                MainActivity.restoreColorView(this.activity.channelUpButton);
                MainActivity.restoreColorView(this.activity.channelDownButton);
                MainActivity.restoreColorView(this.activity.homeButton);
                MainActivity.restoreColorView(this.activity.backImage);
                MainActivity.restoreColorView(this.activity.channelDownIcon);
                MainActivity.restoreColorView(this.activity.muteButton);
                MainActivity.restoreColorView(this.activity.dpadRightIcon);
                MainActivity.restoreColorView(this.activity.dpadOkIcon);
                // These three views are static fields of MainActivity rather than of the activity
                // instance; they are also the views whose bitmaps the three shortcut blocks below
                // may replace.
                MainActivity.restoreColorView(MainActivity.appShortcut1View);
                MainActivity.restoreColorView(MainActivity.amazonLogo);
                MainActivity.restoreColorView(MainActivity.appShortcut3View);
            } else {
                MainActivity.grayscaleView(this.activity.muteIcon);
                MainActivity.grayscaleView(this.activity.castIcon);
                MainActivity.grayscaleView(this.activity.bottomPanelIcon);
                MainActivity.grayscaleView(this.activity.channelUpButton);
                MainActivity.grayscaleView(this.activity.channelDownButton);
                MainActivity.grayscaleView(this.activity.homeButton);
                MainActivity.grayscaleView(this.activity.backImage);
                MainActivity.grayscaleView(this.activity.channelDownIcon);
                MainActivity.grayscaleView(this.activity.muteButton);
                MainActivity.grayscaleView(this.activity.dpadRightIcon);
                MainActivity.grayscaleView(this.activity.dpadOkIcon);
                MainActivity.grayscaleView(MainActivity.appShortcut1View);
                MainActivity.grayscaleView(MainActivity.amazonLogo);
                MainActivity.grayscaleView(MainActivity.appShortcut3View);
            }
            // Reconnect is called after the colouring and before any shortcut icon is built; an
            // exception from it other than BadTokenException skips all three icon blocks.
            MainActivity.reconnect(this.activity);
            // First shortcut block: a null fourthMatchValue leaves appShortcut1View with whatever
            // bitmap it had. When the value is non-null, appIdKey1 must also be non-null, since
            // equals is called on it.
            if (MainActivity.fourthMatchValue != null) {
                // x ^ true is the negation of x, so this branch runs when the key is not "58621";
                // that key instead gets the tv_cast drawable in the else branch.
                if (MainActivity.appIdKey1.equals("58621") ^ true) {
                    // Keys other than "274144" reach the model-year test; "274144" gets the
                    // screen_mirroring_app drawable, and for both special keys the content of
                    // fourthMatchValue is never read.
                    if (MainActivity.appIdKey1.equals("274144") ^ true) {
                        // Year test, traced: 2016 passes both bounds and takes the Base64 path;
                        // 2020 fails the upper bound and takes the drawable-name path; 2013 or
                        // lower matches neither, so the view keeps its current bitmap.
                        if ((MainActivity.modelYear > 2013) && (MainActivity.modelYear < 2020)) {
                            // fourthMatchValue is treated as Base64 text with the default flags;
                            // Base64.decode throws IllegalArgumentException on malformed input,
                            // which the catch does not cover.
                            byte[] base64Bytes = Base64.decode(MainActivity.fourthMatchValue, 0);
                            // decodeByteArray returns null when the bytes are not a supported
                            // image format.
                            Bitmap bitmap = BitmapFactory.decodeByteArray(base64Bytes, 0, base64Bytes.length);
                            // A blank bitmap of the same size and config is the drawing target;
                            // its pixels start at zero, so areas the rounded rectangle does not
                            // cover stay transparent when the config has alpha.
                            Bitmap outputBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                            Canvas canvas = new Canvas(outputBitmap);
                            Paint paint = new Paint();
                            paint.setAntiAlias(true);
                            // The shader fills whatever shape is drawn with the source image's own
                            // pixels; CLAMP only matters outside the image bounds, which this
                            // rectangle never reaches.
                            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                            // Corner radii are 100 pixels in both directions over the full image:
                            // a 200x200 icon becomes a circle, a 400x200 icon a pill with
                            // semicircular ends, and a 1000x1000 icon a square with small rounded
                            // corners.
                            canvas.drawRoundRect(new RectF(0.0f, 0.0f, (float) bitmap.getWidth(), (float) bitmap.getHeight()), (float) 100, (float) 100, paint);
                            // The rounded copy, not the decoded original, is what the shortcut
                            // shows.
                            MainActivity.appShortcut1View.setImageBitmap(outputBitmap);
                        } else if (MainActivity.modelYear > 2019) {
                            // For later years fourthMatchValue is a drawable resource name in this
                            // package; getIdentifier returns 0 when no drawable has that name.
                            int resourceId = activity.getResources().getIdentifier(MainActivity.fourthMatchValue, "drawable", activity.getPackageName());
                            Bitmap bitmap2 = BitmapFactory.decodeResource(MainActivity.appContext.getResources(), resourceId);
                            Bitmap outputBitmap2 = Bitmap.createBitmap(bitmap2.getWidth(), bitmap2.getHeight(), bitmap2.getConfig());
                            Canvas canvas2 = new Canvas(outputBitmap2);
                            Paint paint2 = new Paint();
                            paint2.setAntiAlias(true);
                            paint2.setShader(new BitmapShader(bitmap2, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                            canvas2.drawRoundRect(new RectF(0.0f, 0.0f, (float) bitmap2.getWidth(), (float) bitmap2.getHeight()), (float) 100, (float) 100, paint2);
                            MainActivity.appShortcut1View.setImageBitmap(outputBitmap2);
                        }
                    } else {
                        // Fixed icon for the "274144" key, rounded with the same 100-pixel radii
                        // as the decoded images.
                        Bitmap bitmap3 = BitmapFactory.decodeResource(MainActivity.appContext.getResources(), R.drawable.screen_mirroring_app);
                        Bitmap outputBitmap3 = Bitmap.createBitmap(bitmap3.getWidth(), bitmap3.getHeight(), bitmap3.getConfig());
                        Canvas canvas3 = new Canvas(outputBitmap3);
                        Paint paint3 = new Paint();
                        paint3.setAntiAlias(true);
                        paint3.setShader(new BitmapShader(bitmap3, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                        canvas3.drawRoundRect(new RectF(0.0f, 0.0f, (float) bitmap3.getWidth(), (float) bitmap3.getHeight()), (float) 100, (float) 100, paint3);
                        MainActivity.appShortcut1View.setImageBitmap(outputBitmap3);
                    }
                } else {
                    // Fixed tv_cast icon for the "58621" key, rounded the same way, whatever the
                    // model year.
                    Bitmap bitmap4 = BitmapFactory.decodeResource(MainActivity.appContext.getResources(), R.drawable.tv_cast);
                    Bitmap outputBitmap4 = Bitmap.createBitmap(bitmap4.getWidth(), bitmap4.getHeight(), bitmap4.getConfig());
                    Canvas canvas4 = new Canvas(outputBitmap4);
                    Paint paint4 = new Paint();
                    paint4.setAntiAlias(true);
                    paint4.setShader(new BitmapShader(bitmap4, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                    canvas4.drawRoundRect(new RectF(0.0f, 0.0f, (float) bitmap4.getWidth(), (float) bitmap4.getHeight()), (float) 100, (float) 100, paint4);
                    MainActivity.appShortcut1View.setImageBitmap(outputBitmap4);
                }
            }
            // Second block repeats the first decision tree with amazonImageUrl as the value,
            // amazonModelId as the key and amazonLogo as the target; a null amazonImageUrl leaves
            // amazonLogo unchanged.
            if (MainActivity.amazonImageUrl != null) {
                if (MainActivity.amazonModelId.equals("58621") ^ true) {
                    if (MainActivity.amazonModelId.equals("274144") ^ true) {
                        if ((MainActivity.modelYear > 2013) && (MainActivity.modelYear < 2020)) {
                            // amazonImageUrl is decoded as Base64 image data here, not fetched as
                            // an address.
                            byte[] base64Bytes = Base64.decode(MainActivity.amazonImageUrl, 0);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(base64Bytes, 0, base64Bytes.length);
                            Bitmap outputBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                            Canvas canvas = new Canvas(outputBitmap);
                            Paint paint = new Paint();
                            paint.setAntiAlias(true);
                            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                            canvas.drawRoundRect(new RectF(0.0f, 0.0f, (float) bitmap.getWidth(), (float) bitmap.getHeight()), (float) 100, (float) 100, paint);
                            MainActivity.amazonLogo.setImageBitmap(outputBitmap);
                        } else if (MainActivity.modelYear > 2019) {
                            // In this branch amazonImageUrl is looked up as a drawable name in
                            // this package, as in the first block.
                            int resourceId = activity.getResources().getIdentifier(MainActivity.amazonImageUrl, "drawable", activity.getPackageName());
                            Bitmap bitmap2 = BitmapFactory.decodeResource(MainActivity.appContext.getResources(), resourceId);
                            Bitmap outputBitmap2 = Bitmap.createBitmap(bitmap2.getWidth(), bitmap2.getHeight(), bitmap2.getConfig());
                            Canvas canvas2 = new Canvas(outputBitmap2);
                            Paint paint2 = new Paint();
                            paint2.setAntiAlias(true);
                            paint2.setShader(new BitmapShader(bitmap2, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                            canvas2.drawRoundRect(new RectF(0.0f, 0.0f, (float) bitmap2.getWidth(), (float) bitmap2.getHeight()), (float) 100, (float) 100, paint2);
                            MainActivity.amazonLogo.setImageBitmap(outputBitmap2);
                        }
                    } else {
                        Bitmap bitmap3 = BitmapFactory.decodeResource(MainActivity.appContext.getResources(), R.drawable.screen_mirroring_app);
                        Bitmap outputBitmap3 = Bitmap.createBitmap(bitmap3.getWidth(), bitmap3.getHeight(), bitmap3.getConfig());
                        Canvas canvas3 = new Canvas(outputBitmap3);
                        Paint paint3 = new Paint();
                        paint3.setAntiAlias(true);
                        paint3.setShader(new BitmapShader(bitmap3, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                        canvas3.drawRoundRect(new RectF(0.0f, 0.0f, (float) bitmap3.getWidth(), (float) bitmap3.getHeight()), (float) 100, (float) 100, paint3);
                        MainActivity.amazonLogo.setImageBitmap(outputBitmap3);
                    }
                } else {
                    Bitmap bitmap4 = BitmapFactory.decodeResource(MainActivity.appContext.getResources(), R.drawable.tv_cast);
                    Bitmap outputBitmap4 = Bitmap.createBitmap(bitmap4.getWidth(), bitmap4.getHeight(), bitmap4.getConfig());
                    Canvas canvas4 = new Canvas(outputBitmap4);
                    Paint paint4 = new Paint();
                    paint4.setAntiAlias(true);
                    paint4.setShader(new BitmapShader(bitmap4, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                    canvas4.drawRoundRect(new RectF(0.0f, 0.0f, (float) bitmap4.getWidth(), (float) bitmap4.getHeight()), (float) 100, (float) 100, paint4);
                    MainActivity.amazonLogo.setImageBitmap(outputBitmap4);
                }
            }
            // Third block: the same tree again with fifthMatchValue, appIdKey3 and
            // appShortcut3View; each block decides on its own, so one shortcut may update while
            // another keeps its bitmap.
            if (MainActivity.fifthMatchValue != null) {
                if (MainActivity.appIdKey3.equals("58621") ^ true) {
                    if (MainActivity.appIdKey3.equals("274144") ^ true) {
                        if ((MainActivity.modelYear > 2013) && (MainActivity.modelYear < 2020)) {
                            // A malformed fifthMatchValue throws here and leaves run after the
                            // first two shortcuts have already been updated.
                            byte[] base64Bytes = Base64.decode(MainActivity.fifthMatchValue, 0);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(base64Bytes, 0, base64Bytes.length);
                            Bitmap outputBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                            Canvas canvas = new Canvas(outputBitmap);
                            Paint paint = new Paint();
                            paint.setAntiAlias(true);
                            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                            canvas.drawRoundRect(new RectF(0.0f, 0.0f, (float) bitmap.getWidth(), (float) bitmap.getHeight()), (float) 100, (float) 100, paint);
                            MainActivity.appShortcut3View.setImageBitmap(outputBitmap);
                        } else if (MainActivity.modelYear > 2019) {
                            int resourceId = activity.getResources().getIdentifier(MainActivity.fifthMatchValue, "drawable", activity.getPackageName());
                            Bitmap bitmap2 = BitmapFactory.decodeResource(MainActivity.appContext.getResources(), resourceId);
                            Bitmap outputBitmap2 = Bitmap.createBitmap(bitmap2.getWidth(), bitmap2.getHeight(), bitmap2.getConfig());
                            Canvas canvas2 = new Canvas(outputBitmap2);
                            Paint paint2 = new Paint();
                            paint2.setAntiAlias(true);
                            paint2.setShader(new BitmapShader(bitmap2, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                            canvas2.drawRoundRect(new RectF(0.0f, 0.0f, (float) bitmap2.getWidth(), (float) bitmap2.getHeight()), (float) 100, (float) 100, paint2);
                            MainActivity.appShortcut3View.setImageBitmap(outputBitmap2);
                        }
                    } else {
                        Bitmap bitmap3 = BitmapFactory.decodeResource(MainActivity.appContext.getResources(), R.drawable.screen_mirroring_app);
                        Bitmap outputBitmap3 = Bitmap.createBitmap(bitmap3.getWidth(), bitmap3.getHeight(), bitmap3.getConfig());
                        Canvas canvas3 = new Canvas(outputBitmap3);
                        Paint paint3 = new Paint();
                        paint3.setAntiAlias(true);
                        paint3.setShader(new BitmapShader(bitmap3, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                        canvas3.drawRoundRect(new RectF(0.0f, 0.0f, (float) bitmap3.getWidth(), (float) bitmap3.getHeight()), (float) 100, (float) 100, paint3);
                        MainActivity.appShortcut3View.setImageBitmap(outputBitmap3);
                    }
                } else {
                    Bitmap bitmap4 = BitmapFactory.decodeResource(MainActivity.appContext.getResources(), R.drawable.tv_cast);
                    Bitmap outputBitmap4 = Bitmap.createBitmap(bitmap4.getWidth(), bitmap4.getHeight(), bitmap4.getConfig());
                    Canvas canvas4 = new Canvas(outputBitmap4);
                    Paint paint4 = new Paint();
                    paint4.setAntiAlias(true);
                    paint4.setShader(new BitmapShader(bitmap4, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                    canvas4.drawRoundRect(new RectF(0.0f, 0.0f, (float) bitmap4.getWidth(), (float) bitmap4.getHeight()), (float) 100, (float) 100, paint4);
                    MainActivity.appShortcut3View.setImageBitmap(outputBitmap4);
                }
            }
        } catch (WindowManager.BadTokenException exception) {}
    }
}

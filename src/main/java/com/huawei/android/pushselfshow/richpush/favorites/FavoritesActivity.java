/*
 * Shows a favorites dialog for a host Activity and loads asset images as drawables. onCreate
 * builds a FavoritesDialog on the stored activity, sizes it from the intent's source bounds, makes
 * its window background transparent and shows it. It then attaches a dismiss listener that is
 * handed this delegate. onDestroy later dismisses that same dialog.
 */
package com.huawei.android.pushselfshow.richpush.favorites;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.huawei.android.pushselfshow.richpush.tools.ActivityBuilder;

import java.io.IOException;
import java.io.InputStream;

/**
 * Not an Activity subclass: a plain delegate whose lifecycle methods are called by a host
 * Activity, so setActivity must run before onCreate or getNormalDrawable.
 */
public class FavoritesActivity
{
    private final static String TAG = "PushSelfShowLog";
    Activity activity;

    /**
     * Shared by every instance; it is built from whichever activity first calls
     * getActivityBuilder.
     */
    private static ActivityBuilder activityBuilder = null;

    FavoritesDialog dialog;

    /**
     * Lazily creates the builder once; on later calls the activity argument is ignored and the
     * first builder is returned.
     */
    public static ActivityBuilder getActivityBuilder(Activity activity)
    {
        if (activityBuilder == null)
        {
            activityBuilder = new ActivityBuilder(activity);
        }
        return activityBuilder;
    }

    public Drawable getNormalDrawable(String assetName)
        throws IOException
    {
        // Throws IOException if the asset cannot be opened; the stream is closed once decoded.
        try (InputStream stream = this.activity.getAssets().open(assetName)) {
            // decodeStream yields null for undecodable data, and that null goes into the drawable
            // unchanged.
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            Resources resources = this.activity.getResources();
            return new BitmapDrawable(resources, bitmap);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode,
        Intent data)
    {
    }

    public void onCreate(Intent intent)
    {
        this.dialog = new FavoritesDialog(this.activity);
        //需要给dialog传递Activity
        this.dialog.init(this.activity, intent.getSourceBounds());
        // ColorDrawable(0) is ARGB 0x00000000, fully transparent, so only the dialog's own content
        // is visible.
        this.dialog.getWindow().setBackgroundDrawable(
            new ColorDrawable(0));
        this.dialog.show();
        this.dialog.setOnDismissListener(new FavoritesDismissListener(this));
    }

    protected void onDestroy()
    {
        // Requires onCreate to have run first, since dialog is only assigned there.
        this.dialog.dismiss();
    }

    protected void onPause()
    {
    }

    protected void onRestart()
    {
    }

    protected void onResume()
    {
    }

    protected void onStart()
    {
    }

    protected void onStop()
    {
    }

    public void setActivity(Activity activity)
    {
        this.activity = activity;
    }

}

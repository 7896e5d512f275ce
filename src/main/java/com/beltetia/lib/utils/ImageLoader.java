/*
 * Starts an asynchronous Picasso load of the URL into the target, using Picasso's shared instance
 * for the context; Picasso holds a Target only weakly, so callers keep a reference until a
 * callback arrives.
 */
package com.beltetia.lib.utils;

import android.content.Context;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Chargement des images distantes par Picasso.
 */
public class ImageLoader {

    public void loadUrlIntoTarget(Context context, String url, Target target) {
        Picasso.with(context).load(url).into(target);
    }
}

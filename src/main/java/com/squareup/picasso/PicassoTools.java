package com.squareup.picasso;

/**
 * The project's own helper, not a part of the Picasso library: it sits in Picasso's package
 * because Picasso 2.5.2 keeps its memory cache in a package-private field.
 */
public class PicassoTools {

    /**
     * Forgets every image held in memory, so that a file rewritten under the same path (the
     * profile picture) is read again on its next load.
     */
    public static void clearCache(Picasso picasso) {
        picasso.cache.clear();
    }
}

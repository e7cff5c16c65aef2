/*
 * Extends AppGlideModule without overriding anything, so it adds no Glide components or options of
 * its own.
 */
package tr.ixvoza.app.helpers;

public class DoraGlideModule extends com.bumptech.glide.module.AppGlideModule {
}

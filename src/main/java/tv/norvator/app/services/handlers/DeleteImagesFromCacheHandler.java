/*
 * Deletes every file in the app's private files directory, listing the names once and then
 * removing each through Context.deleteFile.
 */
package tv.norvator.app.services.handlers;

import android.content.Context;

public class DeleteImagesFromCacheHandler extends DataDownloaderHandler {


    public DeleteImagesFromCacheHandler(Context ctx) {
        super(ctx);
    }

    @Override
    public void execute() {
        deleteImagesFromCache();
    }

    private void deleteImagesFromCache() {
        String[] images = mCtx.getFilesDir().list();
        for (int i=0; i<images.length; i++) {
            mCtx.deleteFile(images[i]);
        }

    }
}

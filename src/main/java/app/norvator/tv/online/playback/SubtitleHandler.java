/*
 * Loads subtitle text for a movie in two steps: SubtitlesTransaction yields a response whose
 * string form is used as the address of a GET made through ServerRequestHelper, and the returned
 * text goes to onSubsLoaded. A missing movie, a request error or a null body each go to
 * onSubsError, while a null transaction response returns with no callback at all.
 */
package app.norvator.tv.online.playback;

import android.content.Context;

import app.norvator.tv.online.ds.listeners.VodAQueryOnCompleteListener;
import app.norvator.tv.online.ds.models.VODMovie;
import app.norvator.tv.online.ds.network.server.ServerRequestHelper;
import app.norvator.tv.online.ds.transactions.SubtitlesTransaction;

import java.util.List;

public class SubtitleHandler {

    public  interface SubtitleCallback {

        void onSubsLoaded(String contents);
        void onSubsError(String exception);
        public long getCurrentPosition();
    }

    private SubtitleCallback mCallback;
    private VODMovie mMovie;

    public SubtitleHandler(VODMovie movie,SubtitleCallback callback) {

        mCallback = callback;
        mMovie = movie;
    }

    public void getSubtitles(final Context ctx) {

        // With no movie, the error is reported synchronously and no request is made.
        if(mMovie == null) {

            mCallback.onSubsError("No movie to download subtitles for.");
            return;
        }

        // Only the single-object onCompleted variant is acted on; the list variants do nothing.
        SubtitlesTransaction.getSubtitles(ctx, mMovie.getId(), mMovie.getSubtitlesString(), new VodAQueryOnCompleteListener<String, String>() {

            @Override
            public void onCompleted(List<String> results) {
            }

            @Override
            public void onCompleted(List<String> results, List<String> results2) {
            }

            @Override
            public void onCompleted(Object response) {

                if(response == null) {
                    return;
                }

                ServerRequestHelper.ListenerResponseError responseErrorListener = new ServerRequestHelper.ListenerResponseError() {

                    @Override
                    public void onErrorResponse(ServerRequestHelper.ResponseError error) {
                        mCallback.onSubsError(error.getException().getMessage());
                    }
                };

                ServerRequestHelper.ListenerResponseSuccess<String> responseSuccessListener = new ServerRequestHelper.ListenerResponseSuccess<String>() {

                    @Override
                    public void onResponse(String object) {
                        // A successful request with a null body is still reported as an error.
                        if (object == null) {
                            mCallback.onSubsError("Error downloading subtitles.");
                        } else {
                            mCallback.onSubsLoaded(object);
                        }
                    }
                };

                // The transaction response's toString value is used as the request address.
                ServerRequestHelper.requestGetForString(ctx, response.toString(), true, responseSuccessListener, responseErrorListener);
            }
        });
    }
}

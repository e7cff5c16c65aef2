/*
 * Drives the rent and subscription prompts for on-demand movies: confirmation dialogs built on
 * ThemedAlertDialog, a GET request to the rent endpoint, and follow-up toasts or error dialogs.
 * showTVODRentalDialog asks the user, then calls rentMovie with the movie's first deal. On success
 * it marks the movie watchable and shows the expiry time; on a request error it opens
 * showRentErrorDialog. Each dialog routes its exit paths to an onExitDialog Runnable, and the
 * overloads without one pass a no-op.
 */
package app.norvator.tv.online.vod;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import app.norvator.tv.online.R;
import app.norvator.tv.online.data.UniversalDataCalls;
import app.norvator.tv.online.ds.listeners.AQueryOnCompleteListener;
import app.norvator.tv.online.ds.models.Deal;
import app.norvator.tv.online.ds.models.VODMovie;
import app.norvator.tv.online.ds.network.UrlRequestBuilder;
import app.norvator.tv.online.ds.network.server.ServerRequestHelper;
import app.norvator.tv.online.listeners.OnErrorListener;
import app.norvator.tv.online.views.ThemedAlertDialog;

import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RentController {


    /**
     * @param ctx             Current context
     * @param movieId         Movie to rent
     * @param dealName        Deal of the movie
     * @param listener        The callback with the response
     * @param onErrorListener The callback with the error if any
     */
    public static void rentMovie(final Context ctx, final String movieId, final String dealName, final AQueryOnCompleteListener<Long> listener, final OnErrorListener onErrorListener) {

        // Targets capi.aspx with the fixed values z=rent and v=4, plus the deal name and the movie
        // id.
        UrlRequestBuilder urlBuilder = new UrlRequestBuilder(ctx);
        urlBuilder.method("capi.aspx")
                .addParameter("z", "rent")
                .addParameter("v", "4")
                .addParameter("dn", dealName)
                .addParameter("id", movieId);
        String url = urlBuilder.build();

        ServerRequestHelper.ListenerResponseError errlistener = new ServerRequestHelper.ListenerResponseError() {
            @Override
            public void onErrorResponse(ServerRequestHelper.ResponseError error) {
                // Only the error's string form is passed on, and onErrorListener must be non-null
                // here.
                onErrorListener.onError(error.toString());
            }
        };

        ServerRequestHelper.ListenerResponseSuccess<JSONObject> sucListener = new ServerRequestHelper.ListenerResponseSuccess<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    // A null body, or a body without a numeric validUntil, reaches neither
                    // listener nor onErrorListener, so the caller gets no callback.
                    if (response != null) {
                        // The value is passed as a Long, which selects the onCompleted(Object)
                        // overload of the listener.
                        Long retVal = response.getLong("validUntil");
                        listener.onCompleted(retVal);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };

        ServerRequestHelper.requestGetForJsonObject(ctx, url, true, sucListener, errlistener);
    }

    /**
     * Shows the same dialog with an exit action that does nothing.
     */
    public static void showTVODRentalDialog(final Context ctx, final VODMovie movie) {
        showTVODRentalDialog(ctx, movie, new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public static void showTVODRentalDialog(final Context ctx, final VODMovie movie, final Runnable onExitDialog) {
        ThemedAlertDialog dialog = new ThemedAlertDialog(ctx);
        dialog.setMessage(ctx.getString(R.string.vod_rent_dialog_text, movie.getTitle(), VodUtils.getPriceString(ctx, movie.getPrice(), movie.isFree())));
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Rents the first entry of getDeals(), so the movie needs at least one deal when
                // OK is pressed.
                rentMovie(ctx,
                        movie.getId(),
                        movie.getDeals().get(0).getName(),
                        new AQueryOnCompleteListener<Long>() {
                            @Override
                            public void onCompleted(Object results) {
                                Long response = ((Long) results);

                                // A validUntil of 0 skips the toast and setCanWatch but still runs
                                // onExitDialog. Any other value is formatted as epoch
                                // milliseconds; for example, 86400000 prints as 1970-01-02 00:00
                                // in a UTC time zone.
                                if (response != 0) {
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                    String mess = ctx.getString(R.string.vod_rent_toast_success, sdf.format(response));
                                    movie.setCanWatch(true);
                                    Toast.makeText(ctx, mess, Toast.LENGTH_SHORT).show();
                                }
                                onExitDialog.run();
                            }


                            // rentMovie never calls this overload, because it always passes a
                            // single Long.
                            @Override
                            public void onCompleted(List<Long> results) {
                            }
                        }, new OnErrorListener() {
                            @Override
                            public void onError(String error) {
                                // The error dialog takes over onExitDialog and runs it when the
                                // dialog closes.
                                showRentErrorDialog(ctx, movie.getTitle(), onExitDialog);
                            }
                        }
                );
            }
        });
        // Pressing either button also dismisses the dialog, so this listener runs alongside the
        // rent or cancel path. A later rent result then runs onExitDialog again.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onExitDialog.run();
            }
        });
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // cancel() fires the cancel listener below and then dismisses, so onExitDialog
                // runs from both listeners.
                dialog.cancel();
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onExitDialog.run();
            }
        });

        // A tap outside the dialog counts as a cancel.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * With a null ctx, no dialog is shown and onExitDialog is not run.
     */
    public static void showRentErrorDialog(final Context ctx, final String movie, final Runnable onExitDialog) {
        if (ctx != null) {
            String mess = ctx.getString(R.string.vod_rent_dialog_error_else_mess, movie);
            ThemedAlertDialog dialog = new ThemedAlertDialog(ctx);
            dialog.setMessage(mess);
            dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    onExitDialog.run();
                }
            });

            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onExitDialog.run();
                }
            });
            dialog.show();
        }
    }

    /**
     * What OK does is left to onClickListener. OK, Cancel and outside taps all end by closing the
     * dialog, which runs the dismiss listener.
     */
    public static void showInAppSubscribtionDialog(final Context ctx, final VODMovie movie, final DialogInterface.OnClickListener onClickListener, final Runnable onExitDialog) {
        ThemedAlertDialog dialog = new ThemedAlertDialog(ctx);
        dialog.setMessage(ctx.getString(R.string.vod_show_subscribtion_dialog, ctx.getString(R.string.brand_name)));
        dialog.setPositiveButton(R.string.ok, onClickListener);
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onExitDialog.run();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onExitDialog.run();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public static void showSubscriptionDialog(final Context ctx, final VODMovie mMovie) {
        showSubscriptionDialog(ctx, mMovie, new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * OK calls UniversalDataCalls.goToLcm and then runs onExitDialog. The dismiss that follows the
     * click runs onExitDialog again through the dialog's own listener.
     */
    public static void showSubscriptionDialog(final Context ctx, final VODMovie mMovie, final Runnable onExitDialog) {
        RentController.showInAppSubscribtionDialog(ctx, mMovie, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UniversalDataCalls.goToLcm(ctx);
                onExitDialog.run();

            }
        }, onExitDialog);
    }

    public static void showMovieNotRentedDialog(final Context ctx, final String title, final int movieOffers, final boolean catchup) {

        // With no offers (movieOffers is 0), a dialog with a title, a message and only a Cancel
        // button is shown. Any other count is handed to VodUtils.checkProductsWithUserOffers
        // instead.
        if (movieOffers == 0) {
            ThemedAlertDialog dialog = new ThemedAlertDialog(ctx);
            dialog.setTitle(ctx.getString(R.string.app_name));
            dialog.setMessage(ctx.getString(R.string.alertdialog_not_in_offer_title, ctx.getString(R.string.brand_name)));
            // This call has an effect only on API levels above 10, where the themed layout is
            // used.
            dialog.setMessageTextColor(ctx.getResources().getColor(R.color.primary_text));
            ctx.getString(R.string.brand_name);
            dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        } else {

            VodUtils.checkProductsWithUserOffers(ctx, movieOffers);
        }

    }

}

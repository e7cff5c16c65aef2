/*
 * Builds request URLs for the EPG, reminder, favourite and recommendation endpoints, sends them
 * through ServerRequestHelper, and parses the JSON replies into Channel, Program and Reminder
 * models passed to listener callbacks. Every method is static and asynchronous, so results arrive
 * only inside success listeners. Channel-list and program-chunk replies carry a channel generation
 * number; when it differs from the one stored in the "kSharedPref" preferences, the request cache
 * is cleared and the new number is saved. Reminder and favourite changes report completion through
 * local broadcasts, which receivers can register for with the two IntentFilter factories.
 * Higher-level lookups chain a channel-list fetch into a program fetch.
 */
package app.norvator.tv.online.ds.providers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;

import app.norvator.tv.online.ds.listeners.AQueryOnCompleteListener;
import app.norvator.tv.online.ds.listeners.VodAQueryOnCompleteListener;
import app.norvator.tv.online.ds.managers.ReminderManager;
import app.norvator.tv.online.ds.managers.SharedPreferencesHelper;
import app.norvator.tv.online.ds.misc.RequestsHelper;
import app.norvator.tv.online.ds.misc.Utils;
import app.norvator.tv.online.ds.models.Channel;
import app.norvator.tv.online.ds.models.Program;
import app.norvator.tv.online.ds.models.Reminder;
import app.norvator.tv.online.ds.network.UrlRequestBuilder;
import app.norvator.tv.online.ds.network.server.ServerRequestHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EpgAqDataAccess {
    /**
     * Log tag, used here for the channel-generation change message.
     */
    public final static String TAG = "EpgAqDataAccess";
    /**
     * Broadcast action sent after a POST to remind.aspx succeeds, from both modifyReminder and
     * deleteReminder.
     */
    public final static String REMINDER_FILTER = "app.norvator.tv.online.Reminder";
    /**
     * Broadcast action sent after updateFavorites finishes a change request, or a fetch made
     * without a callback.
     */
    public final static String FAV_CHANNEL_FILTER = "app.norvator.tv.online.favChannel";

    /**
     * Returns a new filter on each call that matches only REMINDER_FILTER, so a receiver can
     * register it with LocalBroadcastManager.
     */
    public static IntentFilter getReminderFilter() {
        IntentFilter loadingFilter = new IntentFilter();
        loadingFilter.addAction(REMINDER_FILTER);
        return loadingFilter;
    }

    /**
     * Returns a new filter on each call that matches only FAV_CHANNEL_FILTER.
     */
    public static IntentFilter getFavChannelFilter() {
        IntentFilter loadingFilter = new IntentFilter();
        loadingFilter.addAction(FAV_CHANNEL_FILTER);
        return loadingFilter;
    }

    /**
     * GETs reminders.aspx and expects a JSON object with one nested object per key. Each entry
     * becomes a Reminder built from its "date", "channelName" and "lookupId" fields, with the key
     * itself as the last constructor argument. The optional callback gets the list first, and then
     * ReminderManager receives the same list.
     */
    public static void getReminders(@Nullable final Context ctx, @Nullable final AQueryOnCompleteListener<Reminder> callback) {
        if (ctx == null) {
            return;
        }

        UrlRequestBuilder urlBuilder = new UrlRequestBuilder(ctx);
        urlBuilder .method("reminders.aspx");
        String url = urlBuilder.build();

        // No error listener is passed, so the callback can only be reached from the success path.
        ServerRequestHelper.ListenerResponseError responseError = null;

        ServerRequestHelper.ListenerResponseSuccess<JSONObject> responseSuccess = new ServerRequestHelper.ListenerResponseSuccess<JSONObject>() {
            @Override
            public void onResponse(JSONObject objects) {
                ArrayList<Reminder> reminders = new ArrayList<>();
                try {
                    Iterator<String> iter = objects.keys();
                    while (iter.hasNext()) {
                        String name = iter.next();
                        JSONObject reminder = objects.getJSONObject(name);
                        // getLong and getString throw on a missing field, and the catch sits
                        // outside the loop. The first malformed entry therefore ends parsing, and
                        // the reminders collected before it are still delivered.
                        reminders.add(new Reminder(reminder.getLong("date"), reminder.getString("channelName"), reminder.getString("lookupId"), name));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (callback != null) {
                    callback.onCompleted(reminders);
                }

                // Runs after the callback on every successful reply, even when the list is empty.
                ReminderManager.updateReminders(ctx, reminders);
            }
        };

        ServerRequestHelper.requestGetForJsonObject(ctx,url,false, responseSuccess, responseError);
    }

    /**
     * Fetches program details for reminders that have no Program yet and attaches each one to its
     * matching Reminder in place. The callback receives the same list instance. The list must be
     * non-null, and an empty list returns without sending a request.
     */
    public static void getProgram(@Nullable final Context ctx, final List<Reminder> model, final AQueryOnCompleteListener<Reminder> callback) {
        if (ctx == null) return;

        if (model.size() == 0) return;

        // Joins the loc ids of reminders that lack a program. For example, ids "a" and "b" give
        // "a,b," and the trailing comma is then removed, giving "a,b". If every reminder already
        // has a program, the string stays empty and the request is still sent with an empty lids
        // value.
        StringBuilder sb = new StringBuilder();
        for (Reminder r : model) {
            if (r.getProgram() == null) {
                sb.append(r.getProgramLocId() + ",");
            }
        }
        if (sb.length() > 0) sb.deleteCharAt(sb.length() - 1);

        UrlRequestBuilder urlBuilder = new UrlRequestBuilder(ctx);
        urlBuilder .method("epg.aspx").addParameter("v",  "3")
                .addParameter("d", RequestsHelper.getDevType(ctx, false)).addParameter("f_format", "ei").addParameter("lng", getProfferedLangs(ctx)).addParameter("cs", "1219").addParameter("lids", ""+sb.toString());
        String url =urlBuilder.build();

        ServerRequestHelper.ListenerResponseError responseError = new ServerRequestHelper.ListenerResponseError() {
            @Override
            public void onErrorResponse(ServerRequestHelper.ResponseError error) {
                Log.d("EpgAqDataAccess", "error: "+error.getException().getMessage());
            }
        };
        ServerRequestHelper.ListenerResponseSuccess<JSONArray> responseSuccess = new ServerRequestHelper.ListenerResponseSuccess<JSONArray>() {
            @Override
            public void onResponse(JSONArray objects) {
                try {
                    // Fields are read with opt methods, so a missing field becomes an empty string
                    // or 0 rather than an error. getJSONObject still throws if an entry is not an
                    // object, which skips the callback.
                    for (int i = 0; i < objects.length(); i++) {
                        Program p = new Program();
                        JSONObject object = objects.getJSONObject(i);
                        p.setLocId(object.optString("locId"));
                        p.setStartTime(object.optLong("start"));
                        p.setEndTime(object.optLong("end"));
                        p.setTitle(object.optString("title"));
                        p.setCover(object.optString("cover"));

                        // Only the first reminder whose loc id matches receives the program.
                        // Returned programs with no matching reminder are dropped.
                        Reminder r = getReminderForProgram(model, p.getLocId());
                        if (r != null) {
                            model.get(model.indexOf(r)).setProgram(p);
                        }
                    }
                    callback.onCompleted(model);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        ServerRequestHelper.requestGetForJsonArray(ctx,url,true, responseSuccess, responseError);
    }

    /**
     * Linear search that returns the first reminder whose program loc id equals locId, or null
     * when none matches.
     */
    private static Reminder getReminderForProgram(List<Reminder> model, String locId) {
        for (Reminder reminder : model) {
            if (reminder.getProgramLocId().equals(locId)) {
                return reminder;
            }
        }
        return null;
    }

    /**
     * Sends one reminder change to remind.aspx. Nothing is sent when the reminder or its program
     * is null. Errors are ignored, and success broadcasts REMINDER_FILTER.
     */
    public static void modifyReminder(@Nullable final Context ctx, Reminder r) {
        if (ctx == null) {
            return;
        }

        JSONObject jBody = new JSONObject();
        if (r != null && r.getProgram() != null) {
            try {
                // A reminder without a lookup id is sent as a new reminder built from its
                // program's channel, title, start time and loc id. One with a lookup id is sent as
                // a removal by that id.
                if (r.getLookupId() == null) {
                    jBody.put("channelName", r.getProgram().getChannelName());
                    jBody.put("programName", r.getProgram().getTitle());
                    jBody.put("date", r.getProgram().getStartTime());
                    jBody.put("locId", r.getProgram().getLocId());
                } else {
                    jBody.put("removeId", r.getLookupId());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            UrlRequestBuilder urlBuilder = new UrlRequestBuilder(ctx);
            urlBuilder .method("remind.aspx");
            String url = urlBuilder.build();

            ServerRequestHelper.ListenerResponseError responseError = new ServerRequestHelper.ListenerResponseError() {
                @Override
                public void onErrorResponse(ServerRequestHelper.ResponseError error) {

                }
            };

            ServerRequestHelper.ListenerResponseSuccess<String> responseSuccess = new ServerRequestHelper.ListenerResponseSuccess<String>() {
                @Override
                public void onResponse(String response) {
                    Intent intent = new Intent();
                    intent.setAction(REMINDER_FILTER);
                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
                }
            };

            // The JSON body is posted as a string, and the reply text itself is not examined.
            ServerRequestHelper.requestPostForString(ctx, url, jBody.toString(), false, responseSuccess, responseError);
        }
    }

    /**
     * Posts a removal by lookup id to the same endpoint as modifyReminder, without needing a
     * Reminder or Program. Success broadcasts REMINDER_FILTER, and errors are ignored.
     */
    public static void deleteReminder(@Nullable final Context ctx, String mLookUpId) {
        if (ctx == null) {
            return;
        }

        JSONObject jBody = new JSONObject();

        try {
            jBody.put("removeId", mLookUpId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        UrlRequestBuilder urlBuilder = new UrlRequestBuilder(ctx);
        urlBuilder .method("remind.aspx");
        String url = urlBuilder.build();

        ServerRequestHelper.ListenerResponseError responseError = new ServerRequestHelper.ListenerResponseError() {
            @Override
            public void onErrorResponse(ServerRequestHelper.ResponseError error) {

            }
        };

        ServerRequestHelper.ListenerResponseSuccess<String> responseSuccess = new ServerRequestHelper.ListenerResponseSuccess<String>() {
            @Override
            public void onResponse(String response) {
                Intent intent = new Intent();
                intent.setAction(REMINDER_FILTER);
                LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
            }
        };

        ServerRequestHelper.requestPostForString(ctx, url, jBody.toString(), false, responseSuccess, responseError);
    }

    public static void updateFavorites(@Nullable final Context ctx, String channelName, final boolean favored, final VodAQueryOnCompleteListener<String, String> callback) {
        if (ctx == null) {
            return;
        }

        // Without a channel name only the current favourites are fetched
        boolean onlyGet = channelName == null || channelName.isEmpty();

        UrlRequestBuilder urlBuilder = new UrlRequestBuilder(ctx);
        urlBuilder .method("favourites.aspx");
        if (!onlyGet) {
            // t carries the channel name, and o is "1" to add the favourite or "0" to remove it.
            urlBuilder.addParameter("t", channelName).addParameter("o", favored ? "1" : "0");
        }
        String url = urlBuilder.build();

        // No error listener, so a failed request produces neither a callback nor a broadcast.
        ServerRequestHelper.ListenerResponseError responseError = null;
        ServerRequestHelper.ListenerResponseSuccess<JSONObject> responseSuccess = new ServerRequestHelper.ListenerResponseSuccess<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
               // Only a fetch with a callback returns the reply's keys as channel names. A change
               // request, or a fetch without a callback, falls to the broadcast branch instead.
               if (onlyGet && callback != null) {
                    Iterator<String> keys = jsonObject.keys();
                   List<String> list = new ArrayList<>();
                    while (keys.hasNext()) {
                        String chanelName = keys.next();
                        list.add(chanelName);
                    }
                    callback.onCompleted(list);
                } else {
                    Intent intent = new Intent();
                    intent.setAction(FAV_CHANNEL_FILTER);
                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
                }
            }
        };

        ServerRequestHelper.requestGetForJsonObject(ctx,url,false, responseSuccess, responseError);
    }

    /**
     * Requests a program selection for "now" or "prime" time from capi.aspx. The reply is an array
     * of pairs: index 0 of each pair is parsed as a Channel, and index 1 as a Program appended to
     * that channel's program list.
     */
    public static void getProgramSelectionList(final Context ctx, boolean isNow, final AQueryOnCompleteListener<Channel> callback) {
        if (ctx == null) {
            return;
        }

        UrlRequestBuilder urlBuilder = new UrlRequestBuilder(ctx);
        urlBuilder .method("capi.aspx").addParameter("z", "progselection").addParameter("type", isNow ? "now": "prime" ).addParameter("v", "4")
                .addParameter("lng", getProfferedLangs(ctx)).addParameter("d", RequestsHelper.getDevType(ctx, false)).addParameter("csc", "111").addParameter("cse", "1819");
        String url = urlBuilder.build();

        ServerRequestHelper.ListenerResponseError responseError = null;

        ServerRequestHelper.ListenerResponseSuccess<JSONArray> responseSuccess = new ServerRequestHelper.ListenerResponseSuccess<JSONArray>() {
            @Override
            public void onResponse(JSONArray jsonObject) {
                Log.d("TAGGG", jsonObject.toString());
                List<Channel> channels = new ArrayList<>();
                try {
                    for (int i = 0; i < jsonObject.length(); i++) {
                        // A JSONException from a malformed pair ends the loop. The channels parsed
                        // so far are still delivered below.
                        JSONArray inner = (JSONArray)jsonObject.get(i);

                        Channel ch = new Channel((JSONObject) inner.get(0));
                        ch.getPrograms().add(new Program((JSONObject) inner.get(1)));
                        channels.add(ch);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The callback is called even after a parse error, with whatever was collected.
                callback.onCompleted(channels);
            }
        };

        ServerRequestHelper.requestGetForJsonArray(ctx,url,true, responseSuccess, responseError);
    }


    /**
     * Delegates to getChannelsList. The preferred language is stored as a side effect only when
     * that reply shows a changed channel generation.
     */
    public static void initPreferredLang(Context ctx, AQueryOnCompleteListener<Channel> callback) {
        getChannelsList(ctx, callback);
    }


    /**
     * Fetches the full channel list. The reply array holds a header object and the channel array
     * at element 0, playable bit words at 1, a language string at 2, and offer bit arrays at 3.
     */
    public static void getChannelsList(@Nullable final Context ctx, @Nullable final AQueryOnCompleteListener<Channel> callback) {
        if (ctx == null) {
            return;
        }

        UrlRequestBuilder urlBuilder = new UrlRequestBuilder(ctx);
        urlBuilder .method("epg.aspx").addParameter("f_format", "clx").addParameter("v","4")
                .addParameter("streams", "3").addParameter("lng", getProfferedLangs(ctx)).addParameter("d", RequestsHelper.getDevType(ctx, false)).addParameter("cs", "111");
        String url = urlBuilder.build();

        ServerRequestHelper.ListenerResponseError responseError = new ServerRequestHelper.ListenerResponseError() {
            @Override
            public void onErrorResponse(ServerRequestHelper.ResponseError error) {
                Log.d("EpgAqDataAccess", "error: "+error.getException().getMessage());
            }
        };

        ServerRequestHelper.ListenerResponseSuccess<JSONArray> responseSuccess = new ServerRequestHelper.ListenerResponseSuccess<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d("EpgAqDataAccess", "getChannelsList -> " + response);
                // The header at element 0, index 0 supplies the generation number and also stores
                // the "di" value.
                long downloadedChanGen = getChanGenSaveDiUrl(response.optJSONArray(0).optJSONObject(0), ctx);

                // For example, with nothing stored (default -1) and a reply generation of 5, the
                // cache is cleared and 5 is saved together with the language from element 2.
                // optString yields "" when element 2 is absent, and that empty string is stored as
                // is.
                if (isChanGenChanged(downloadedChanGen, ctx)) {
                    ServerRequestHelper.clearCache(ctx);
                    saveChanGenAndLang(downloadedChanGen,response.optString(2), ctx);
                }

                if (callback != null) {
                    // The callback is optional; without one the request still updates the
                    // generation and language.
                    callback.onCompleted(parseChannels(response));
                }

            }
        };

        ServerRequestHelper.requestGetForJsonArray(ctx,url,true, responseSuccess, responseError);
    }

    /**
     * Turns the channel-list reply into Channel objects, decoding per-channel bits from the
     * playable and offer arrays by the channel's index in the list.
     */
    private static List<Channel> parseChannels(JSONArray response) {
        JSONArray jsonChannels = response.optJSONArray(0).optJSONArray(1);
        JSONArray playableChannels = response.optJSONArray(1);
        JSONArray offersItems = response.optJSONArray(3);
        List<Channel> channels = new ArrayList<>();
        for (int i = 0; i < jsonChannels.length(); i++) {
            Channel channel = new Channel(jsonChannels.optJSONObject(i));
            // Per-channel flags are packed as bits, 32 channels per array element
            long playable = playableChannels.optLong(i >> 5);
            // Worked example: channel index 37 reads word 37>>5 = 1 and bit 37&31 = 5, so the mask
            // is 1<<5 = 32.
            long whichInArray = (i & 0x1f);
            long hasStream = playable & (1 << (int) whichInArray);

            // Channels are added only inside this branch, so a reply without element 3 yields an
            // empty list.
            if (offersItems != null) {
                long subscribeLive = parseFlags(offersItems.optJSONArray(0), i, whichInArray);
                // Playable is set to 2 when the stream bit is set, and to 0 otherwise.
                channel.setPlayable(hasStream > 0 ? 2 : 0);
                channel.setSubscribeLive(subscribeLive);
                channel.setSubscribeReplay(parseFlags(offersItems.optJSONArray(1), i, whichInArray));
                channel.setNpvrOffer(parseFlags(offersItems.optJSONArray(2), i, whichInArray));

                // Channels whose own flags have bit 0x80 or bit 0x10 set are left out of the
                // result.
                if ((channel.getFlags() & 0x80L) == 0 && (channel.getFlags() & 0x10L) == 0 ) {
                    channels.add(channel);
                }
            }
        }
        return channels;
    }

    /**
     * Returns the channel's bit from the given array as a mask, not as 1. For example, position 37
     * with word 1 equal to 32 gives 32. A null or empty array gives 0.
     */
    private static long parseFlags(JSONArray elem, int position, long whichInArray) {
        return elem != null && (elem.length() > 0)? ((1 << (int) (whichInArray)) & (elem.length() > 0 ? elem.optLong(position >> 5) : 1)) : 0;
    }

    /**
     * Reads "chanGen" and saves "di" as the dynamic URL. A missing "chanGen" throws before "di" is
     * read, and 0 is returned. optString returns "" for a missing "di", and that value is saved.
     */
    private static long getChanGenSaveDiUrl(JSONObject ob, @Nullable final Context ctx) {
        long downloadedChanGen = 0;
        try {
            downloadedChanGen = ob.getLong("chanGen");
            String dynUrl = ob.optString("di");
            if (dynUrl != null && ctx != null) {
                SharedPreferencesHelper.setDiUrl(ctx, dynUrl);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return downloadedChanGen;
    }

    /**
     * Compares against the stored generation, which defaults to -1. A first run therefore counts
     * as changed unless the server sends -1. A null Context always gives false.
     */
    public static boolean isChanGenChanged(long newChanGen,  @Nullable final Context ctx) {
        boolean changed = false;
        if (ctx != null) {
            long lastChanGen = ctx.getSharedPreferences("kSharedPref", 0).getLong("chanGen", -1);
            if (lastChanGen != newChanGen) {
                changed = true;
                Log.d(TAG, "ChanGen changed from " + lastChanGen + " to " + newChanGen);
            }
        }
        return changed;
    }

    /**
     * Returns the stored language string, or the current locale from RequestsHelper when none has
     * been saved. Used as the lng parameter of most requests.
     */
    public static String getProfferedLangs(Context ctx) {
        return ctx.getSharedPreferences("kSharedPref", 0).getString("epgPrefferedLangs", RequestsHelper.getCurrentLocaleAsString());
    }

    /**
     * Stores the generation and, when lang is non-null, the language. commit writes synchronously,
     * so the next isChanGenChanged call sees the new value.
     */
    private static void saveChanGenAndLang(long downloadedChanGen, String lang, Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences("kSharedPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("chanGen", downloadedChanGen);
        if (lang != null) {
            editor.putString("epgPrefferedLangs",lang);
        }
        editor.commit();
    }



    /**
     * Same as the overload below with limit -1, so no "n" parameter is sent.
     */
    public static void getProgramsForChannels(final Context ctx, List<Channel> channels, long startTime, long endTime, final AQueryOnCompleteListener<Channel> callback) {
        getProgramsForChannels(ctx, channels, startTime, endTime, -1, callback);
    }

    /**
     * Splits the channels into sublists and issues one request per sublist, so the callback runs
     * once per chunk with only that chunk's channels. For example, 150 channels give ranges 0–70,
     * 70–140 and 140–150, which is three requests. An empty list sends nothing, and the callback
     * never runs. Each chunk is a copied list, but it holds the caller's Channel objects, which
     * are updated in place.
     */
    public static void getProgramsForChannels(final Context ctx, List<Channel> channels, long startTime, long endTime, int limit, final AQueryOnCompleteListener<Channel> callback) {
        if (ctx == null) {
            return;
        }
        // Channels are requested in chunks of 70
        int endIndex;
        int startIndex;
        int i = 0;
        for (endIndex = 0; endIndex < channels.size(); i++) {
            startIndex = i * 70;
            endIndex = (i + 1) * 70;
            if (channels.size() < endIndex) {
                endIndex = channels.size();
            }
            getProgramsForChannelsForChunk(ctx, new ArrayList<>(channels.subList(startIndex, endIndex)), startTime, endTime, limit, callback);
        }

    }

    /**
     * Requests programs for one chunk of channels between startTime and endTime, where -1 selects
     * a default for either bound.
     */
    protected static void getProgramsForChannelsForChunk(final Context ctx, final List<Channel> channels, long startTime, long endTime, int limit, final AQueryOnCompleteListener<Channel> callback) {
        if (ctx == null) {
            return;
        }

        if (startTime == -1) {
            // The default start comes from Utils for the current time, and the default end is that
            // start plus 3,600,000 ms (one hour).
            startTime = Utils.getStartTimeForProgramList(new Date().getTime(), ctx);
        }

        if (endTime == -1) {
            endTime = startTime + 60 * 60 * 1000;
        }

        // Channels with a null or empty name are left out of the name list. If none has a name,
        // the method returns without a request, and the callback is not called.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < channels.size(); i ++) {
            String s = channels.get(i).getName();
            if (s != null && s.length() > 0) {
                sb.append(channels.get(i).getName());
                if (i < channels.size() - 1) {
                    sb.append(",");
                }
            }
        }

        if (sb.toString().length() == 0) {
            return;
        }

        UrlRequestBuilder urlRequestBuilder = new UrlRequestBuilder(ctx).method("epg.aspx").addParameter("f_format", "pgn").addParameter("v", "4")
                .addParameter("s", sb.toString()).addParameter("f", Long.toString(startTime)).addParameter("t", Long.toString(endTime)).addParameter("lng", getProfferedLangs(ctx)).addParameter("d", RequestsHelper.getDevType(ctx, false))
                .addParameter("cs", "1819");
        // n is sent only for a real limit. getProgramNowNext passes 2.
        if (limit != -1) {
            urlRequestBuilder.addParameter("n", ""+limit);
        }
        String url = urlRequestBuilder.build();

        ServerRequestHelper.ListenerResponseError responseError = new ServerRequestHelper.ListenerResponseError() {
            @Override
            public void onErrorResponse(ServerRequestHelper.ResponseError error) {
                Log.d("EpgAqDataAccess", "error: "+error.getException().getMessage());
            }
        };

        ServerRequestHelper.ListenerResponseSuccess<JSONArray> responseSuccess = new ServerRequestHelper.ListenerResponseSuccess<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d("EpgAqDataAccess", "getProgramsForChannelsForChunk -> " + response);
                // Here the header object sits directly at element 0, and the stored language is
                // left unchanged because null is passed.
                long downloadedChanGen = getChanGenSaveDiUrl(response.optJSONObject(0), ctx);

                if (isChanGenChanged(downloadedChanGen, ctx)) {
                    ServerRequestHelper.clearCache(ctx);

                    saveChanGenAndLang(downloadedChanGen, null, ctx);
                }

                // Element 1 maps channel names to program arrays. Each channel's program list is
                // cleared first, so a channel missing from the reply ends with an empty list
                // rather than old programs.
                JSONObject obj = response.optJSONObject(1);
                for (int j = 0; j < channels.size(); j++) {
                    JSONArray array = obj.optJSONArray(channels.get(j).getName());
                    channels.get(j).getPrograms().clear();
                    if (array != null) {
                        for (int i = 0, numElements = array.length(); i < numElements; i++) {
                            Program p = new Program(array.optJSONObject(i));
                            // Each program receives its channel's flags, cast from long to int.
                            p.setChannelsFlag((int) (channels.get(j).getFlags()));
                            channels.get(j).getPrograms().add(p);
                        }
                    }
                }
                callback.onCompleted(channels);
            }
        };

        ServerRequestHelper.requestGetForJsonArray(ctx,url,true, responseSuccess, responseError);
    }




    /**
     * Fetches a single program by loc id and passes the first element of the reply array to the
     * callback. A parse error skips the callback, and a failed request only logs.
     */
    public static void getProgram(@Nullable final Context ctx, String locId, final AQueryOnCompleteListener<Program> callback) {
        if (ctx == null) {
            return;
        }

        String url = new UrlRequestBuilder(ctx).method("epg.aspx").addParameter("v", "4").addParameter("d", RequestsHelper.getDevType(ctx, false))
                .addParameter("f_format", "ei")
                .addParameter("b", "1").addParameter("lng", getProfferedLangs(ctx)).addParameter("cs", "67355").addParameter("lids", locId).build();

        ServerRequestHelper.ListenerResponseError responseError = new ServerRequestHelper.ListenerResponseError() {
            @Override
            public void onErrorResponse(ServerRequestHelper.ResponseError error) {
                Log.d("EpgAqDataAccess", "error: "+error.getException().getMessage());
            }
        };

        ServerRequestHelper.ListenerResponseSuccess<JSONArray> responseSuccess = new ServerRequestHelper.ListenerResponseSuccess<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    Program p = new Program(response.getJSONObject(0));
                    callback.onCompleted(p);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        ServerRequestHelper.requestGetForJsonArray(ctx,url,true, responseSuccess, responseError);
    }

    /**
     * Loads the full channel list, takes the first channel whose name equals channelName, and
     * requests its programs from startTime, with the end defaulting to one hour later. The
     * callback receives that single channel. If no channel matches, the callback is never called.
     */
    public static void getProgram(@Nullable final Context ctx, final String channelName, final long startTime, final AQueryOnCompleteListener<Channel> callback) {
        if (ctx == null) {
            return;
        }

        getChannelsList(ctx, new AQueryOnCompleteListener<Channel>() {
            @Override
            public void onCompleted(List<Channel> results) {
                for (Channel ch : results) {
                    if (ch.getName().equals(channelName)) {
                        List<Channel> channels = new ArrayList<>(1);
                        channels.add(ch);
                        // startTime is passed through unchanged, so -1 here also selects the
                        // default start time.
                        getProgramsForChannels(ctx, channels, startTime, -1, new AQueryOnCompleteListener<Channel>() {
                            @Override
                            public void onCompleted(List<Channel> results) {
                                callback.onCompleted(results.get(0));
                            }

                            @Override
                            public void onCompleted(Object results) {

                            }
                        });
                        break;
                    }
                }
            }

            @Override
            public void onCompleted(Object result) {

            }
        });
    }

    /**
     * Finds the channel by station id and requests at most two programs from now until 86,400,000
     * ms (24 hours) later. The callback receives that channel with its programs. If no channel
     * matches, the callback is never called.
     */
    public static void getProgramNowNext(@Nullable final Context ctx, final long stationId, final AQueryOnCompleteListener<Channel> callback) {
        if (ctx == null) {
            return;
        }

        getChannelsList(ctx, new AQueryOnCompleteListener<Channel>() {
            @Override
            public void onCompleted(List<Channel> results) {
                for (Channel ch : results) {
                    if (ch.getStationId() == stationId) {
                        List<Channel> channels = new ArrayList<>(1);
                        channels.add(ch);
                        getProgramsForChannels(ctx, channels, System.currentTimeMillis(), System.currentTimeMillis() + (1000l * 60 * 60 * 24), 2, new AQueryOnCompleteListener<Channel>() {
                            @Override
                            public void onCompleted(List<Channel> results) {
                                callback.onCompleted(results.get(0));
                            }

                            @Override
                            public void onCompleted(Object results) {

                            }
                        });
                        break;
                    }
                }
            }

            @Override
            public void onCompleted(Object result) {

            }
        });
    }


    /**
     * Requests programs similar to the given loc id from capi.aspx. Errors are ignored, so the
     * listener runs only on success.
     */
    public static void getRecommendations(@Nullable final Context ctx, String locId, final AQueryOnCompleteListener<Program> listener) {
        if (ctx == null) {
            return;
        }
        UrlRequestBuilder urlBuilder = new UrlRequestBuilder(ctx);
        urlBuilder .method("capi.aspx").addParameter("z", "morelike").addParameter("im", "p").addParameter("om", "p")
                .addParameter("i", ""+locId).addParameter("l", "1").addParameter("v", "4").addParameter("lng", getProfferedLangs(ctx)).addParameter("cse", "1819").addParameter("csl", "7");

        urlBuilder.addParameter("p", "true");

        String url = urlBuilder.build();

        ServerRequestHelper.ListenerResponseError responseError = new ServerRequestHelper.ListenerResponseError() {
            @Override
            public void onErrorResponse(ServerRequestHelper.ResponseError error) {

            }
        };

        ServerRequestHelper.ListenerResponseSuccess<JSONArray>  responseSuccess = new ServerRequestHelper.ListenerResponseSuccess<JSONArray>() {
            @Override
            public void onResponse(JSONArray object) {

                if (object != null) {
                    // The array is turned back into a string and parsed again by
                    // parseRecommendations. A null reply gives an empty list instead.
                    listener.onCompleted(parseRecommendations(object.toString()));
                } else {
                    listener.onCompleted(new LinkedList<Program>());
                }
            }
        };

        ServerRequestHelper.requestGetForJsonArray(ctx,url,true, responseSuccess, responseError);
    }

    /**
     * Each element is a pair: a program object, then an array of airings. Genres are joined with
     * ", ", so ["Drama","Comedy"] becomes "Drama, Comedy". A missing cover gives null. An item is
     * kept only when a first airing supplies locId, start and end. Any JSONException stops
     * parsing, and the items collected so far are returned.
     */
    public static List<Program> parseRecommendations(String response) {
        List<Program> elements = new LinkedList<>();
        try {
            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++) {
                JSONArray programArray = array.getJSONArray(i);
                JSONObject program = programArray.getJSONObject(0);
                Program item = new Program();
                JSONArray genres = program.getJSONArray("genre");
                StringBuffer sb = new StringBuffer();
                for (int j = 0; j < genres.length(); j++) {
                    sb.append(genres.get(j));
                    if (j < genres.length() - 1) {
                        sb.append(", ");
                    }
                }
                item.setGenre(sb.toString());
                item.setTitle(program.getString("title"));
                item.setDescription(program.optString("description"));
                item.setCover(program.optString("cover", null));
                if (programArray.length() > 1) {
                    JSONArray dataArray = programArray.getJSONArray(1);
                    if (dataArray.length() > 0) {
                        JSONObject ob = dataArray.getJSONObject(0);

                        item.setLocId(ob.getString("locId"));
                        item.setStartTime(ob.getLong("start"));
                        item.setEndTime(ob.getLong("end"));

                        elements.add(item);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return elements;
    }

    /**
     * Like the list overload of getProgram, this requests programs for reminders without one. It
     * leaves the reminders unchanged and returns new Program objects that carry each reminder's
     * lookup id, date and channel name. No lng parameter is sent. The list must be non-null, and
     * an empty list returns without a request.
     */
    public static void getProgramListForReminders(@Nullable final Context ctx, List<Reminder> model, final AQueryOnCompleteListener<Program> callback) {
        if (ctx == null) return;

        if (model.size() == 0) return;

        StringBuilder sb = new StringBuilder();
        for (Reminder r : model) {
            if (r.getProgram() == null) {
                sb.append(r.getProgramLocId() + ",");
            }
        }
        if (sb.length() > 0) sb.deleteCharAt(sb.length() - 1);
        // The list is captured under a final name so the anonymous listener below can read it.
        final List<Reminder> reminders = model;
        final List<Program> programs = new ArrayList<>();

        UrlRequestBuilder urlBuilder = new UrlRequestBuilder(ctx);
        urlBuilder .method("epg.aspx").addParameter("v", "3").addParameter("d", RequestsHelper.getDevType(ctx, false))
                .addParameter("f_format", "ei").addParameter("cs", "1219").addParameter("lids", ""+sb.toString());
        String url =urlBuilder.build();

        ServerRequestHelper.ListenerResponseError responseError = new ServerRequestHelper.ListenerResponseError() {
            @Override
            public void onErrorResponse(ServerRequestHelper.ResponseError error) {
                Log.d("EpgAqDataAccess", "error: "+error.getException().getMessage());
            }
        };

        ServerRequestHelper.ListenerResponseSuccess<JSONArray> responseSuccess = new ServerRequestHelper.ListenerResponseSuccess<JSONArray>() {
            @Override
            public void onResponse(JSONArray objects) {
                try {
                    for (int i = 0; i < objects.length(); i++) {
                        Program p = new Program();
                        JSONObject object = objects.getJSONObject(i);
                        p.setLocId(object.optString("locId"));
                        p.setStartTime(object.optLong("start"));
                        p.setEndTime(object.optLong("end"));
                        p.setTitle(object.optString("title"));
                        p.setCover(object.optString("cover"));

                        Reminder r = getReminderForProgram(reminders, p.getLocId());
                        if (r != null) {
                            p.setReminder(r.getLookupId(), r.getDate());
                            p.setChannelName(r.getChannelName());
                            // Only programs that match a reminder are collected, so returned
                            // programs without a matching reminder are dropped.
                            programs.add(p);
                        }
                    }
                    callback.onCompleted(programs);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        };

        ServerRequestHelper.requestGetForJsonArray(ctx,url,true, responseSuccess, responseError);
    }


}

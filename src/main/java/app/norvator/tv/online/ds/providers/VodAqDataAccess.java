/*
 * Fetches video-on-demand catalogue data (owners, categories, groups, feeds, series, movies,
 * favourites, rentals, recommendations and stop markers) with static calls that share one pattern.
 * Each public call builds a GET URL with UrlRequestBuilder, mostly against capi.aspx with a "z"
 * operation name. It hands the URL to ServerRequestHelper with an anonymous success listener that
 * turns the JSON reply into Owner, Season, VODMovie or VODMovieBase objects and passes them to the
 * caller's callback. The class keeps no mutable state; the only shared values are the bit
 * constants sent as the "cs" parameter and one comparator. updateFavorites is the one chained
 * call: it waits for getOwners before it builds its own request.
 */
package app.norvator.tv.online.ds.providers;

import android.content.Context;

import app.norvator.tv.online.ds.listeners.AQueryOnCompleteListener;
import app.norvator.tv.online.ds.listeners.VodAQueryOnCompleteListener;
import app.norvator.tv.online.ds.misc.RequestsHelper;
import app.norvator.tv.online.ds.misc.VODMovieUtils;
import app.norvator.tv.online.ds.models.Deal;
import app.norvator.tv.online.ds.models.Owner;
import app.norvator.tv.online.ds.models.Season;
import app.norvator.tv.online.ds.models.VODMovie;
import app.norvator.tv.online.ds.models.VODMovieBase;
import app.norvator.tv.online.ds.network.UrlRequestBuilder;
import app.norvator.tv.online.ds.network.server.ServerRequestHelper;
import app.norvator.tv.online.ds.network.server.ServerRequestHelper.ListenerResponseError;
import app.norvator.tv.online.ds.network.server.ServerRequestHelper.ListenerResponseSuccess;
import app.norvator.tv.online.ds.network.server.ServerRequestHelper.ResponseError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static app.norvator.tv.online.ds.network.server.ServerRequestHelper.requestGetForJsonArray;
import static app.norvator.tv.online.ds.network.server.ServerRequestHelper.requestGetForJsonObject;

/**
 * Every member is static and no instance state exists. Every public method returns at once without
 * any callback when ctx is null.
 */
public class VodAqDataAccess {

    /**
     * Each of these public constants has exactly one bit set, and no two share a bit, so several
     * can be OR-ed into one long. A combined value is sent in decimal as the "cs" request
     * parameter.
     */
    public static final long ID = 0x1L;
    public static final long TITLE = 0x2L;
    public static final long POSTER = 0x8L;
    public static final long DURATION = 0x10L;
    public static final long CATEGORIES = 0x40L;
    public static final long DESCRIPTION = 0x80L;
    public static final long RENTAL = 0x200L;
    public static final long MIN_AGE = 0x800L;
    public static final long YEAR = 0x400L;
    public static final long FLAGS = 0x10000L;
    public static final long AIRDATE = 0x1000000L;
    public static final long EXTERNAL_ID = 0x100000000L;
    public static final long EPISODE = 0x200000L;
    public static final long SEASON_ID = 0x80000L;
    public static final long SEASON_NAME = 0x100000L;
    public static final long SERIES_ID = 0x20000L;
    public static final long SERIES_NAME = 0x40000L;
    public static final long OWNER = 0x8000000L;
    public static final long SUBTITLES = 0x800000L;
    public static final long OFFERS = 0x4000000L;
    public static final long DEALS = 0x80000000L;
    /**
     * Sent as "cs" by getVodSeries and as "css" by getVodGroupSeries; "" + 15L gives the string
     * "15".
     */
    private static final long STANDARD_CS = 15L;

    /**
     * Sent as "cs" by getMovieDetails and getStopMarkersWithVOD. It is public, so code outside
     * this class can read the same value.
     */
    public static final long DETAIL_FULL = 6605967067L;
    /**
     * Sent as "cs" by the movie list calls getMoviesForGroup, getMoviesForCategory and
     * getAllMoviesForOwner; the numeric value is written into the URL as decimal text.
     */
    private static final long DETAIL_CS = 2151549019L;
    /**
     * Sent as "cs" by getMoviesForSeries, getNewest, getRecommend, getFavoritesList,
     * updateFavorites, both rental calls and getVodRecommendations.
     */
    private static final long DETAIL_CS2 = 2302609627L;

    /**
     * Delivers the owner list through callback.onCompleted(List). updateFavorites also calls this
     * and builds its owner filter from the result, so changing the filtering here changes which
     * owners the favourites request covers.
     */
    public static void getOwners(final Context ctx, final AQueryOnCompleteListener<Owner> callback) {

        if (ctx != null) {
            final UrlRequestBuilder urlBuilder = new UrlRequestBuilder(ctx);
            // The locale string comes from RequestsHelper at call time, so the language is the one
            // current when the request is built, not when the reply arrives.
            urlBuilder.method("capi.aspx").addParameter("z", "owners").addParameter("v", "4")
                  .addParameter("lng", RequestsHelper.getCurrentLocaleAsString());

            final String url = urlBuilder.build();

            final ServerRequestHelper.ListenerResponseSuccess<JSONArray> responseSuccess =
                  new ServerRequestHelper.ListenerResponseSuccess<JSONArray>() {

                      @Override
                      public void onResponse(final JSONArray response) {

                          try {

                              final List<Owner> values = new ArrayList<Owner>();
                              Owner owner;
                              for (int i = 0; i < response.length(); i++) {
                                  owner = new Owner(response.getJSONObject(i));
                                  // Owners whose flag has the value 4 bit set are left out. For
                                  // example, flag 5 (4 plus 1) is dropped, while flag 3 or 0 is
                                  // kept.
                                  if ((owner.getFlag() & 4L) == 0) {
                                      values.add(owner);
                                  }
                              }
                              // Reached only when every element parses; a JSONException in any
                              // element skips this line, so the callback gets no call for that
                              // reply.
                              callback.onCompleted(values);

                          } catch (JSONException e) {

                              e.printStackTrace();
                          }
                      }
                  };

            // No error listener is given here, so only the success path can reach the callback.
            final ServerRequestHelper.ListenerResponseError responseError = null;

            ServerRequestHelper.requestGetForJsonArray(ctx, url, true, responseSuccess, responseError);
        }
    }

    /**
     * Reports through one boolean pair whether any row of the owner's category counts has a
     * positive value in column 1 or in column 2. The owner id comes back as the second list so the
     * caller can match the answer to its request.
     */
    public static void getCategoriesCount(final Context ctx, final String ownerId,
                                          final VodAQueryOnCompleteListener<boolean[], String> callback) {
        if (ctx != null) {

            final UrlRequestBuilder urlBuilder = new UrlRequestBuilder(ctx);
            urlBuilder.method("capi.aspx").addParameter("z", "catcounts").addParameter("v", "4")
                  .addParameter("os", ownerId).addParameter("lng", RequestsHelper.getCurrentLocaleAsString());

            final String url = urlBuilder.build();

            final ServerRequestHelper.ListenerResponseSuccess<JSONArray> responseSuccess =
                  new ServerRequestHelper.ListenerResponseSuccess<JSONArray>() {
                      @Override
                      public void onResponse(final JSONArray ar) {
                          try {
                              // only the first array is read; tab marks non-zero values in columns 1 and 2
                              final JSONArray array = ar.getJSONArray(0);
                              final List<boolean[]> list = new ArrayList<boolean[]>();
                              // A single shared pair: once a column has been seen positive it
                              // stays true for the rest of the loop. For rows [a,0,3] and [b,2,0]
                              // the result is {true,true}; an empty first array leaves
                              // {false,false}.
                              final boolean[] tab = {false, false};

                              for (int i = 0; i < array.length(); i++) {
                                  final JSONArray obj = array.getJSONArray(i);
                                  int count = obj.getInt(1);
                                  if (count > 0) {
                                      tab[0] = true;
                                  }
                                  count = obj.getInt(2);
                                  if (count > 0) {
                                      tab[1] = true;
                                  }
                              }
                              // The list holds exactly one element, the pair built above, whatever
                              // the number of rows.
                              list.add(tab);
                              final List<String> list2 = new ArrayList<String>();
                              list2.add(ownerId);
                              // The two-list overload is used, with the second list holding only
                              // the requested owner id.
                              callback.onCompleted(list, list2);
                          } catch (JSONException e) {
                              e.printStackTrace();
                          }
                      }
                  };
            final ServerRequestHelper.ListenerResponseError responseError = null;

            ServerRequestHelper.requestGetForJsonArray(ctx, url, true, responseSuccess, responseError);
        }
    }

    /**
     * Delivers one String array per group row. The group type is chosen by comparing the two
     * numeric columns of the row.
     */
    public static void getVodGroups(final Context ctx, final String ownerId,
                                    final VodAQueryOnCompleteListener<String[], String> callback) {

        if (ctx != null) {
            final UrlRequestBuilder urlBuilder = new UrlRequestBuilder(ctx);
            urlBuilder.method("capi.aspx").addParameter("z", "vodgroups").addParameter("v", "4")
                  .addParameter("os", ownerId).addParameter("lng", RequestsHelper.getCurrentLocaleAsString());

            final String url = urlBuilder.build();

            final ServerRequestHelper.ListenerResponseSuccess<JSONArray> responseSuccess =
                  new ServerRequestHelper.ListenerResponseSuccess<JSONArray>() {

                      @Override
                      public void onResponse(final JSONArray response) {

                          try {

                              final LinkedList<String[]> list = new LinkedList<String[]>();

                              for (int i = 0; i < response.length(); i++) {
                                  final JSONArray obj = response.getJSONArray(i);
                                  final String type;
                                  // Column 1 must be strictly greater to give "category"; a tie
                                  // goes to "series". For example [g,5,2] gives "category" and
                                  // [g,3,3] gives "series".
                                  if (obj.getInt(1) > obj.getInt(2)) {
                                      type = "category";
                                  } else {
                                      type = "series";
                                  }
                                  // Slots 0 and 1 both read column 0. optString yields an empty
                                  // string where the value is absent, while getString throws and
                                  // ends the whole parse.
                                  final String[] tab = {obj.optString(0), obj.getString(0), type};
                                  list.add(tab);
                              }

                              callback.onCompleted(list);

                          } catch (JSONException e) {

                              e.printStackTrace();
                          }
                      }
                  };

            final ServerRequestHelper.ListenerResponseError responseError = null;

            ServerRequestHelper.requestGetForJsonArray(ctx, url, true, responseSuccess, responseError);
        }
    }

    /**
     * Delivers category names as String arrays whose slot 0 is null and slot 1 holds the name,
     * sorted with categiresComperator.
     */
    public static void getVodCategories(final Context ctx, final String ownerId,
                                        final VodAQueryOnCompleteListener<String[], String> callback) {

        if (ctx != null) {
            final UrlRequestBuilder urlBuilder = new UrlRequestBuilder(ctx);
            urlBuilder.method("capi.aspx").addParameter("z", "categories").addParameter("v", "4")
                  .addParameter("os", ownerId).addParameter("lng", RequestsHelper.getCurrentLocaleAsString());

            final String url = urlBuilder.build();

            final ServerRequestHelper.ListenerResponseSuccess<JSONArray> responseSuccess =
                  new ServerRequestHelper.ListenerResponseSuccess<JSONArray>() {

                      @Override
                      public void onResponse(final JSONArray response) {
                          try {
                              final LinkedList<String[]> list = new LinkedList<String[]>();
                              for (int i = 0; i < response.length(); i++) {
                                  final JSONArray obj = response.getJSONArray(i);
                                  // Slot 0 is left null; the comparator below reads only slot 1,
                                  // so the null never takes part in sorting.
                                  final String[] tab = {null, obj.getString(0)};
                                  list.add(tab);
                              }
                              // Sorting is skipped for zero or one entry, since there is nothing
                              // to order.
                              if (list.size() > 1) {
                                  Collections.sort(list, categiresComperator);
                              }
                              callback.onCompleted(list);
                          } catch (JSONException e) {
                              e.printStackTrace();
                          }
                      }
                  };

            final ServerRequestHelper.ListenerResponseError responseError = null;

            ServerRequestHelper.requestGetForJsonArray(ctx, url, true, responseSuccess, responseError);
        }
    }

    /**
     * Orders String arrays by slot 1: first without regard to case, then case-sensitively so names
     * that differ only in case still get a fixed order.
     */
    private static Comparator<String[]> categiresComperator = new Comparator<String[]>() {
        @Override
        public int compare(final String[] lhs, final String[] rhs) {
            // Case-insensitive comparison puts "apple" before "Banana", which plain compareTo
            // would reverse because capital letters sort first.
            int res = String.CASE_INSENSITIVE_ORDER.compare(lhs[1], rhs[1]);
            if (res == 0) {
                // Tie-breaker for names equal apart from case: "Action" comes before "action"
                // because 'A' (65) is below 'a' (97).
                res = lhs[1].compareTo(rhs[1]);
            }
            return res;
        }
    };

    /**
     * Delivers one String array per feed row and an empty second list, through the two-list
     * overload of the callback.
     */
    public static void getVodFeeds(final Context ctx, final String ownerId,
                                   final VodAQueryOnCompleteListener<String[], String> callback) {

        if (ctx != null) {
            final UrlRequestBuilder urlBuilder = new UrlRequestBuilder(ctx);
            urlBuilder.method("capi.aspx").addParameter("z", "feeds").addParameter("v", "4")
                  .addParameter("os", ownerId).addParameter("lng", RequestsHelper.getCurrentLocaleAsString());

            final String url = urlBuilder.build();

            final ServerRequestHelper.ListenerResponseSuccess<JSONArray> responseSuccess =
                  new ServerRequestHelper.ListenerResponseSuccess<JSONArray>() {

                      @Override
                      public void onResponse(final JSONArray response) {

                          try {

                              final LinkedList<String[]> list = new LinkedList<>();
                              for (int i = 0; i < response.length(); i++) {
                                  final JSONArray obj = response.getJSONArray(i);
                                  // Column 0 is required and a missing value aborts the parse;
                                  // column 1 is optional and becomes an empty string when absent.
                                  final String[] tab = {obj.getString(0), obj.optString(1)};
                                  list.add(tab);
                              }

                              callback.onCompleted(list, new ArrayList<String>());

                          } catch (JSONException e) {

                              e.printStackTrace();
                          }
                      }
                  };

            final ServerRequestHelper.ListenerResponseError responseError = null;

            ServerRequestHelper.requestGetForJsonArray(ctx, url, true, responseSuccess, responseError);
        }
    }

    /**
     * Builds lightweight VODMovie objects from just id, title and poster; no duration, deals or
     * owner id are set here.
     */
    public static void getVodSeries(final Context ctx, final String ownerId,
                                    final VodAQueryOnCompleteListener<VODMovie, String> callback) {

        if (ctx != null) {
            final UrlRequestBuilder urlBuilder = new UrlRequestBuilder(ctx);
            urlBuilder.method("capi.aspx").addParameter("z", "vodseries").addParameter("v", "4")
                  .addParameter("os", ownerId).addParameter("lng", RequestsHelper.getCurrentLocaleAsString())
                  .addParameter("cs", "" + STANDARD_CS);

            final String url = urlBuilder.build();

            final ServerRequestHelper.ListenerResponseSuccess<JSONArray> responseSuccess =
                  new ServerRequestHelper.ListenerResponseSuccess<JSONArray>() {

                      @Override
                      public void onResponse(final JSONArray response) {
                          try {
                              final LinkedList<VODMovie> list = new LinkedList<VODMovie>();
                              for (int i = 0; i < response.length(); i++) {
                                  final JSONObject obj = response.getJSONObject(i);
                                  // id and title are required; a missing poster becomes an empty
                                  // string through optString.
                                  final VODMovie movie =
                                        new VODMovie(obj.getString("id"), obj.getString("title"), obj.optString("poster"));
                                  list.add(movie);
                              }
                              callback.onCompleted(list);
                          } catch (JSONException e) {
                              e.printStackTrace();
                          }
                      }
                  };

            final ServerRequestHelper.ListenerResponseError responseError = null;

            ServerRequestHelper.requestGetForJsonArray(ctx, url, true, responseSuccess, responseError);
        }
    }

    /**
     * Reads the "series" array of a vodgroupitems reply, where getMoviesForGroup reads the
     * "movies" array of the same operation.
     */
    public static void getVodGroupSeries(final Context ctx, final String ownerId, final String group,
                                         final VodAQueryOnCompleteListener<VODMovie, String> callback) {
        if (ctx != null) {
            final UrlRequestBuilder urlBuilder = new UrlRequestBuilder(ctx);
            urlBuilder.method("capi.aspx").addParameter("z", "vodgroupitems").addParameter("v", "4")
                  .addParameter("os", ownerId).addParameter("lng", RequestsHelper.getCurrentLocaleAsString())
                  .addParameter("g", group).addParameter("css", "" + STANDARD_CS);

            final String url = urlBuilder.build();

            final ServerRequestHelper.ListenerResponseSuccess<JSONObject> responseSuccess =
                  new ServerRequestHelper.ListenerResponseSuccess<JSONObject>() {

                      @Override
                      public void onResponse(final JSONObject movies) {

                          try {

                              // A reply without a "series" key throws here, so the callback gets
                              // no call.
                              final JSONArray array = movies.getJSONArray("series");

                              final LinkedList<VODMovie> list = new LinkedList<>();

                              for (int i = 0; i < array.length(); i++) {
                                  final JSONObject obj = array.getJSONObject(i);
                                  final VODMovie movie =
                                        new VODMovie(obj.getString("id"), obj.getString("title"), obj.optString("poster"));
                                  list.add(movie);
                              }

                              callback.onCompleted(list);

                          } catch (JSONException e) {

                              e.printStackTrace();
                          }
                      }
                  };

            final ServerRequestHelper.ListenerResponseError responseError = null;

            ServerRequestHelper.requestGetForJsonObject(ctx, url, true, responseSuccess, responseError);
        }
    }

    /**
     * Delivers the episodes of one series together with the distinct seasons found among them.
     * This request uses "v" = "3", unlike the other capi.aspx calls here, which send "4".
     */
    public static void getMoviesForSeries(final Context ctx, final String ownerId, final String seriesId,
                                          final VodAQueryOnCompleteListener<VODMovie, Season> callback) {
        if (ctx != null) {
            final UrlRequestBuilder urlBuilder = new UrlRequestBuilder(ctx);
            urlBuilder.method("capi.aspx").addParameter("z", "moviesforseries").addParameter("v", "3")
                  .addParameter("os", ownerId).addParameter("lng", RequestsHelper.getCurrentLocaleAsString())
                  .addParameter("s", seriesId).addParameter("cs", DETAIL_CS2 + "");

            final String url = urlBuilder.build();

            final ListenerResponseSuccess<JSONArray> responseSuccess = new ListenerResponseSuccess<JSONArray>() {
                @Override
                public void onResponse(final JSONArray response) {
                    try {
                        final LinkedList<VODMovie> list = new LinkedList<>();
                        // Keyed by season number so each number yields one Season, however many
                        // episodes share it.
                        final Map<String, Season> seasonsMap = new TreeMap<>();
                        for (int i = 0; i < response.length(); i++) {
                            final JSONObject obj = response.getJSONObject(i);
                            final VODMovie movie =
                                  new VODMovie(obj.getString("id"), obj.getString("title"), obj.optString("poster"));

                            // duration, seasonname, episode and deals use the throwing getters, so
                            // any episode missing one of them ends the whole parse with no
                            // callback.
                            movie.setDuration(obj.getInt("duration"));
                            movie.setSeasonNumber(obj.getString("seasonname"));
                            movie.setEpisode(obj.getString("episode"));
                            // airdate arrives as a string. A value that is not a plain number,
                            // such as an empty one, gives 0, as in getMovieDetails.
                            try {
                                movie.setAirDate(Long.parseLong(obj.getString("airdate")));
                            } catch (NumberFormatException e) {
                                movie.setAirDate(0L);
                            }
                            movie.setOwnerId(ownerId);
                            // The raw deals string is stored on the movie before parseDeals runs
                            // on the same string, so both are available to the caller.
                            final String deals = obj.getString("deals");
                            movie.setDeals(deals);
                            VODMovie.parseDeals(movie, deals, ctx);
                            list.add(movie);

                            // The season number is read back from the movie just set above, so the
                            // map key matches what the episode reports.
                            final Season season = new Season(movie.getSeasonNumber());
                            final String seasonNumber = season.getSeasonNumber();

                            // The first Season created for a number is kept; later episodes of the
                            // same season do not replace it.
                            if (!seasonsMap.containsKey(seasonNumber)) {
                                seasonsMap.put(seasonNumber, season);
                            }
                        }
                        final List<Season> seasons = new ArrayList<>(seasonsMap.values().size());
                        seasons.addAll(seasonsMap.values());
                        // The TreeMap's own key order is thrown away here: seasons come out in the
                        // reverse of Season's natural ordering, which Season must define for
                        // reverseOrder to work.
                        Collections.sort(seasons, Collections.<Season>reverseOrder());
                        callback.onCompleted(list, seasons);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };

            final ListenerResponseError responseError = null;

            requestGetForJsonArray(ctx, url, true, responseSuccess, responseError);
        }
    }

    /**
     * Delivers the movies of one group, sorted by VODMovie.NameComparator, plus the sorted
     * distinct categories seen across those movies.
     */
    public static void getMoviesForGroup(final Context ctx, final String ownerId, final String group,
                                         final VodAQueryOnCompleteListener<VODMovie, String> callback) {
        if (ctx != null) {
            final UrlRequestBuilder urlBuilder = new UrlRequestBuilder(ctx);
            urlBuilder.method("capi.aspx").addParameter("z", "vodgroupitems").addParameter("v", "4")
                  .addParameter("os", ownerId).addParameter("lng", RequestsHelper.getCurrentLocaleAsString())
                  .addParameter("g", group).addParameter("cs", DETAIL_CS + "");

            final String url = urlBuilder.build();

            final ServerRequestHelper.ListenerResponseSuccess<JSONObject> responseSuccess =
                  new ServerRequestHelper.ListenerResponseSuccess<JSONObject>() {

                      @Override
                      public void onResponse(final JSONObject response) {

                          try {

                              // A reply without a "movies" key throws here and the callback gets
                              // no call.
                              final JSONArray array = response.getJSONArray("movies");

                              final LinkedList<VODMovie> list = new LinkedList<>();
                              // Collects each category name once across all movies. The contains
                              // check scans the whole list each time, so cost grows with the
                              // number of distinct names.
                              final LinkedList<String> categories = new LinkedList<>();
                              for (int i = 0; i < array.length(); i++) {

                                  final JSONObject obj = array.getJSONObject(i);
                                  final JSONArray cat = obj.getJSONArray("categories");
                                  String catForObj = "";
                                  for (int j = 0; j < cat.length(); j++) {
                                      // Only the shared list is deduplicated; a movie listing the
                                      // same category twice still shows it twice in its own
                                      // string.
                                      if (!categories.contains(cat.getString(j))) {
                                          categories.add(cat.getString(j));
                                      }
                                      // The separator goes before every name after the first, so
                                      // ["Drama","Comedy"] becomes "Drama, Comedy" and an empty
                                      // array leaves "".
                                      if (j > 0) {
                                          catForObj += ", ";
                                      }
                                      catForObj = catForObj + cat.getString(j);
                                  }

                                  final VODMovie movie =
                                        new VODMovie(obj.getString("id"), obj.getString("title"), obj.optString("poster"));
                                  movie.setDuration(obj.getInt("duration"));
                                  movie.setCategories(catForObj);
                                  movie.setEpisode(obj.getString("episode"));
                                  movie.setExternalId(obj.optString("extid"));

                                  movie.setOwnerId(ownerId);
                                  final String deals = obj.getString("deals");
                                  movie.setDeals(deals);
                                  VODMovie.parseDeals(movie, deals, ctx);
                                  list.add(movie);
                              }

                              // Natural String order is case-sensitive, so "Zombie" sorts before
                              // "action".
                              Collections.sort(categories);

                              Collections.sort(list, VODMovie.NameComparator);

                              // The distinct categories travel as the second list so the caller
                              // can build a filter without scanning the movies again.
                              callback.onCompleted(list, categories);

                          } catch (JSONException e) {

                              e.printStackTrace();
                          }
                      }
                  };

            final ServerRequestHelper.ListenerResponseError responseError = null;

            ServerRequestHelper.requestGetForJsonObject(ctx, url, true, responseSuccess, responseError);
        }
    }

    /**
     * The same id is sent as "c" for both a category and a feed; only "f" = "1" tells the two
     * apart.
     */
    public static void getMoviesForCategory(final Context ctx, final String ownerId, final String feedId,
                                            final boolean isFeed, final VodAQueryOnCompleteListener<VODMovie, String> callback) {
        if (ctx != null) {
            final UrlRequestBuilder urlBuilder = new UrlRequestBuilder(ctx);
            urlBuilder.method("capi.aspx").addParameter("z", "movies4cat").addParameter("v", "4")
                  .addParameter("os", ownerId).addParameter("lng", RequestsHelper.getCurrentLocaleAsString())
                  .addParameter("c", feedId)
                  .addParameter("cs", DETAIL_CS + "");

            // Without the flag no "f" parameter is sent at all, instead of "f" = "0".
            if (isFeed) {
                urlBuilder.addParameter("f", "1");
            }

            final String url = urlBuilder.build();

            final ServerRequestHelper.ListenerResponseSuccess<JSONArray> responseSuccess =
                  new ServerRequestHelper.ListenerResponseSuccess<JSONArray>() {

                      @Override
                      public void onResponse(final JSONArray response) {

                          try {

                              final LinkedList<VODMovie> list = new LinkedList<VODMovie>();

                              for (int i = 0; i < response.length(); i++) {

                                  final JSONObject obj = response.getJSONObject(i);
                                  final JSONArray cat = obj.getJSONArray("categories");
                                  String catForObj = "";
                                  for (int j = 0; j < cat.length(); j++) {
                                      if (j > 0) {
                                          catForObj += ", ";
                                      }
                                      catForObj = catForObj + cat.getString(j);
                                  }

                                  final VODMovie movie =
                                        new VODMovie(obj.getString("id"), obj.getString("title"), obj.optString("poster"));
                                  movie.setDuration(obj.getInt("duration"));
                                  movie.setCategories(catForObj);
                                  movie.setEpisode(obj.getString("episode"));
                                  movie.setExternalId(obj.optString("extid"));

                                  movie.setOwnerId(ownerId);
                                  final String deals = obj.getString("deals");
                                  movie.setDeals(deals);
                                  VODMovie.parseDeals(movie, deals, ctx);
                                  list.add(movie);
                              }

                              // Sorted on the client with NameComparator, unlike
                              // getAllMoviesForOwner, which keeps the reply order.
                              Collections.sort(list, VODMovie.NameComparator);

                              callback.onCompleted(list);

                          } catch (JSONException e) {

                              e.printStackTrace();
                          }
                      }
                  };

            final ServerRequestHelper.ListenerResponseError responseError = null;

            ServerRequestHelper.requestGetForJsonArray(ctx, url, true, responseSuccess, responseError);
        }
    }

    /**
     * Fetches every video of one owner in the order named by orderType and delivers them in the
     * order the reply lists them.
     */
    public static void getAllMoviesForOwner(final Context ctx, final String ownerId, final String orderType,
                                            final VodAQueryOnCompleteListener<VODMovie, String> callback) {
        if (ctx != null) {
            final UrlRequestBuilder urlBuilder = new UrlRequestBuilder(ctx);
            urlBuilder.method("capi.aspx").addParameter("z", "allvideos").addParameter("v", "4")
                  .addParameter("lng", RequestsHelper.getCurrentLocaleAsString())
                  .addParameter("cs", DETAIL_CS + "")
                  .addParameter("os", ownerId)
                  .addParameter("o", orderType);

            // "1".equals(orderType) is false for null, so a null order type adds no "desc" and
            // throws nothing here.
            if ("1".equals(orderType)) {
                urlBuilder.addParameter("desc", "1");
            }

            final String url = urlBuilder.build();

            final ServerRequestHelper.ListenerResponseSuccess<JSONArray> responseSuccess =
                  new ServerRequestHelper.ListenerResponseSuccess<JSONArray>() {

                      @Override
                      public void onResponse(final JSONArray response) {

                          try {

                              // Per-movie parsing matches getMoviesForCategory: a comma-joined
                              // category string, required duration, episode and deals, optional
                              // extid.
                              final LinkedList<VODMovie> list = new LinkedList<VODMovie>();

                              for (int i = 0; i < response.length(); i++) {

                                  final JSONObject obj = response.getJSONObject(i);
                                  final JSONArray cat = obj.getJSONArray("categories");
                                  String catForObj = "";
                                  for (int j = 0; j < cat.length(); j++) {
                                      if (j > 0) {
                                          catForObj += ", ";
                                      }
                                      catForObj = catForObj + cat.getString(j);
                                  }

                                  final VODMovie movie =
                                        new VODMovie(obj.getString("id"), obj.getString("title"), obj.optString("poster"));
                                  movie.setDuration(obj.getInt("duration"));
                                  movie.setCategories(catForObj);
                                  movie.setEpisode(obj.getString("episode"));
                                  movie.setExternalId(obj.optString("extid"));

                                  movie.setOwnerId(ownerId);
                                  final String deals = obj.getString("deals");
                                  movie.setDeals(deals);
                                  VODMovie.parseDeals(movie, deals, ctx);
                                  list.add(movie);
                              }

                              callback.onCompleted(list);

                          } catch (JSONException e) {

                              e.printStackTrace();
                          }
                      }
                  };

            final ServerRequestHelper.ListenerResponseError responseError = null;

            ServerRequestHelper.requestGetForJsonArray(ctx, url, true, responseSuccess, responseError);
        }
    }

    /**
     * Delivers at most a limited number of the newest entries, cut on the client from whatever
     * length the reply has.
     */
    public static void getNewest(final Context ctx, final String ownerId, final int limitNew,
                                 final VodAQueryOnCompleteListener<VODMovie, String> callback) {
        if (ctx != null) {
            final UrlRequestBuilder urlBuilder = new UrlRequestBuilder(ctx);
            urlBuilder.method("capi.aspx").addParameter("z", "moviesByFeedName").addParameter("v", "4")
                  .addParameter("os", ownerId).addParameter("lng", RequestsHelper.getCurrentLocaleAsString())
                  .addParameter("f", "newest").addParameter("cs", DETAIL_CS2 + "");

            final String url = urlBuilder.build();

            final ServerRequestHelper.ListenerResponseSuccess<JSONArray> responseSuccess = new ListenerResponseSuccess<JSONArray>() {
                @Override
                public void onResponse(final JSONArray array) {
                    try {
                        final int limit;
                        // Zero means the default of 10. For example limitNew 0 with 25 entries
                        // gives 10 movies, and limitNew 5 with 3 entries gives 3.
                        if (limitNew == 0) {
                            limit = 10;
                        } else {
                            limit = limitNew;
                        }
                        final LinkedList<VODMovie> list = new LinkedList<>();
                        int levelNewestMax = limit;
                        // Keeps the loop within the array, so a short reply yields all it has
                        // instead of throwing. A negative limit makes the loop run zero times.
                        if (array.length() < limit) {
                            levelNewestMax = array.length();
                        }
                        for (int i = 0; i < levelNewestMax; i++) {
                            final JSONObject obj = array.getJSONObject(i);
                            // Built from the whole JSON object through VODMovie's own constructor,
                            // unlike most calls here, which pass id, title and poster one by one.
                            final VODMovie movie = new VODMovie(obj);
                            final String deals = obj.getString("deals");
                            movie.setDeals(deals);
                            VODMovie.parseDeals(movie, deals, ctx);
                            list.add(movie);
                        }
                        callback.onCompleted(list, new ArrayList<String>());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };

            final ListenerResponseError responseError = null;

            requestGetForJsonArray(ctx, url, true, responseSuccess, responseError);
        }
    }

    /**
     * Delivers recommended movies cut to limitRecom entries. A zero limit gives an empty list
     * here, since there is no default as in getNewest.
     */
    public static void getRecommend(final Context ctx, final String ownerId, final int limitRecom,
                                    final VodAQueryOnCompleteListener<VODMovie, String> callback) {
        if (ctx != null) {
            final UrlRequestBuilder urlBuilder = new UrlRequestBuilder(ctx);
            urlBuilder.method("capi.aspx").addParameter("z", "recommend").addParameter("v", "4")
                  .addParameter("os", ownerId).addParameter("lng", RequestsHelper.getCurrentLocaleAsString())
                  .addParameter("m", "v").addParameter("cs", DETAIL_CS2 + "");

            final String url = urlBuilder.build();

            final ServerRequestHelper.ListenerResponseSuccess<JSONArray> responseSuccess = new ListenerResponseSuccess<JSONArray>() {
                @Override
                public void onResponse(final JSONArray response) {
                    try {
                        final LinkedList<VODMovie> list = new LinkedList<VODMovie>();
                        // Same clamp as getNewest: the smaller of the limit and the reply length.
                        // For example limit 8 with 5 entries gives 5.
                        int levelRecOmMax = limitRecom;
                        if (response.length() < limitRecom) {
                            levelRecOmMax = response.length();
                        }
                        for (int i = 0; i < levelRecOmMax; i++) {
                            final JSONObject obj = response.getJSONObject(i);
                            final String poster = obj.optString("poster");
                            final VODMovie movie;
                            // replace removes every occurrence of the marker, so "a_398_590.jpg"
                            // becomes "a.jpg"; a poster without it is kept as it is.
                            if (poster.contains("_398_590")) {
                                movie = new VODMovie(obj.getString("id"), obj.getString("title"), poster.replace("_398_590", ""));
                            } else {
                                movie = new VODMovie(obj.getString("id"), obj.getString("title"), poster);
                            }
                            movie.setDuration(obj.optInt("duration"));
                            movie.setSeriesName(obj.optString("seriesname"));
                            movie.setEpisode(obj.optString("episode"));

                            // The owner is taken from each entry's "owner" field, not from the
                            // ownerId passed in, so entries may belong to different owners.
                            movie.setOwnerId(obj.getString("owner"));
                            // The categories array is turned into a string by
                            // VODMovie.parseCategories instead of the local joining loop the other
                            // calls use.
                            movie.setCategories(VODMovie.parseCategories(obj.getJSONArray("categories")));

                            final String deals = obj.getString("deals");
                            movie.setDeals(deals);
                            VODMovie.parseDeals(movie, deals, ctx);
                            list.add(movie);
                        }

                        callback.onCompleted(list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };

            final ListenerResponseError responseError = null;

            requestGetForJsonArray(ctx, url, true, responseSuccess, responseError);
        }
    }

    /**
     * Passes the owner id of the movie to the callback, or null on a parse failure.
     */
    public static void getMovieOwnerName(final Context ctx, final String vodId, final AQueryOnCompleteListener<Owner> callback) {

      if (ctx != null) {
          final UrlRequestBuilder urlBuilder = new UrlRequestBuilder(ctx);
          // Asks for only the OWNER bit, so "cs" is "134217728", and the reply is expected to
          // carry an "owner" field.
          urlBuilder.method("capi.aspx").addParameter("z", "moviedetails").addParameter("v", "4")
              .addParameter("lng", RequestsHelper.getCurrentLocaleAsString()).addParameter("m", vodId)
              .addParameter("cs", OWNER + "");

          final String url = urlBuilder.build();

          final ServerRequestHelper.ListenerResponseSuccess<JSONObject> responseSuccess =
                  new ListenerResponseSuccess<JSONObject>() {

                      @Override
                      public void onResponse(final JSONObject response) {
                          try {
                              // The owner value goes to the Object overload as a String, not as an
                              // Owner inside a list.
                              callback.onCompleted(response.getString("owner"));
                          } catch (JSONException e) {
                              e.printStackTrace();
                              // The cast selects the Object overload; a bare null could match more
                              // than one onCompleted overload.
                              callback.onCompleted((Object) null);
                          }

                      }
                  };

          final ListenerResponseError responseError = null;

          requestGetForJsonObject(ctx, url, true, responseSuccess, responseError);
      }
    }

    /**
     * @param ownerId null if we want the common vod details
     */
    public static void getMovieDetails(final Context ctx, final String ownerId, final String vodId,
                                       final VodAQueryOnCompleteListener<VODMovie, String> callback) {
        // Fetches one movie with every detail bit and delivers a single VODMovie through the
        // Object overload, or null when the request or its parsing fails.
        if (ctx != null) {
            final UrlRequestBuilder urlBuilder = new UrlRequestBuilder(ctx);
            urlBuilder.method("capi.aspx").addParameter("z", "moviedetails").addParameter("v", "4")
                  .addParameter("lng", RequestsHelper.getCurrentLocaleAsString()).addParameter("m", vodId)
                  .addParameter("cs", DETAIL_FULL + "");

            // When ownerId is null the "os" parameter is left out entirely instead of being sent
            // empty.
            if (ownerId != null) {
                urlBuilder.addParameter("os", ownerId);
            }

            final String url = urlBuilder.build();

            // Unlike most calls here, a network error is reported: the callback receives null, so
            // the caller can stop waiting.
            final ServerRequestHelper.ListenerResponseError responseError = new ListenerResponseError() {
                @Override
                public void onErrorResponse(final ResponseError error) {
                    callback.onCompleted((Object) null);
                }
            };

            final ServerRequestHelper.ListenerResponseSuccess<JSONObject> responseSuccess =
                  new ListenerResponseSuccess<JSONObject>() {

                      @Override
                      public void onResponse(final JSONObject obj) {
                          try {

                              final VODMovie movie =
                                    new VODMovie(obj.getString("id"), obj.getString("title"), obj.optString("poster"));
                              movie.setDuration(obj.optInt("duration"));
                              movie.setDescription(obj.optString("description"));
                              // The null default keeps "absent" apart from an empty string for
                              // seasonid, seasonname and episode.
                              movie.setSeasonId(obj.optString("seasonid", null));
                              movie.setSeasonNumber(obj.optString("seasonname", null));
                              movie.setEpisode(obj.optString("episode", null));
                              // -1 marks a missing year, as it does for minimumage below, so 0
                              // remains a real value.
                              movie.setYear(obj.optInt("year", -1));
                              // optLong yields 0 when airdate is missing or not a number, matching
                              // the 0 fallback in getMoviesForSeries.
                              movie.setAirDate(obj.optLong("airdate"));
                              movie.setExternalId(obj.optString("extid"));

                              // The "subs" value is read as text and converted by
                              // VODMovieUtils.fromJSONArrayToString; an absent key gives an empty
                              // string to convert.
                              movie.setSubtitles(VODMovieUtils.fromJSONArrayToString(obj.optString("subs")));
                              movie.setMinAge(obj.optInt("minimumage", -1));
                              final JSONArray tab = obj.getJSONArray("categories");
                              String genres = "";
                              for (int j = 0; j < tab.length(); j++) {
                                  genres += tab.getString(j);
                                  // Adds ", " after every name except the last, so ["A","B","C"]
                                  // becomes "A, B, C" and a single name gets no separator.
                                  if (tab.length() > 1 && j < tab.length() - 1) {
                                      genres += ", ";
                                  }
                              }

                              movie.setCategories(genres);
                              final String deals = obj.getString("deals");
                              movie.setDeals(deals);
                              VODMovie.parseDeals(movie, deals, ctx);
                              // The owner comes from the reply, not from the ownerId passed in, so
                              // it is set even when ownerId was null.
                              movie.setOwnerId(obj.getString("owner"));
                              callback.onCompleted(movie);

                          } catch (JSONException e) {

                              e.printStackTrace();
                              callback.onCompleted((Object) null);
                          }
                      }
                  };

            ServerRequestHelper.requestGetForJsonObject(ctx, url, false, responseSuccess, responseError);
        }
    }

    /**
     * Fetches the favourites of one owner with "l" = "1" and delivers them as VODMovie objects
     * whose owner comes from each entry.
     */
    public static void getFavoritesList(final Context ctx, final String ownerId,
                                        final VodAQueryOnCompleteListener<VODMovie, String> callback) {

        if (ctx != null) {
            final UrlRequestBuilder urlBuilder = new UrlRequestBuilder(ctx);
            urlBuilder.method("capi.aspx").addParameter("z", "vodfavourites").addParameter("v", "4")
                  .addParameter("os", ownerId).addParameter("lng", RequestsHelper.getCurrentLocaleAsString())
                  .addParameter("l", "1")
                  .addParameter("cs", DETAIL_CS2 + "");

            final String url = urlBuilder.build();

            final ServerRequestHelper.ListenerResponseSuccess<JSONArray> responseSuccess = new ListenerResponseSuccess<JSONArray>() {
                @Override
                public void onResponse(final JSONArray response) {
                    try {

                        final LinkedList<VODMovie> list = new LinkedList<VODMovie>();
                        for (int i = 0; i < response.length(); i++) {
                            final JSONObject obj = response.getJSONObject(i);
                            final VODMovie movie =
                                  new VODMovie(obj.getString("id"), obj.getString("title"), obj.optString("poster"));
                            movie.setDuration(obj.optInt("duration"));
                            movie.setSeriesName(obj.optString("seriesname"));
                            movie.setEpisode(obj.optString("episode"));
                            movie.setOwnerId(obj.getString("owner"));
                            final String deals = obj.getString("deals");
                            movie.setDeals(deals);
                            VODMovie.parseDeals(movie, deals, ctx);
                            list.add(movie);
                        }
                        callback.onCompleted(list);
                  } catch (JSONException e) {
                      e.printStackTrace();
                  }
                }
          };

            final ListenerResponseError responseError = null;

            requestGetForJsonArray(ctx, url, false, responseSuccess, responseError);
        }
    }

    /**
     * @param vodId may be null in only get is needed (without update)
     * @param addType true if it the add, false if remove (or get)
     */
    public static void updateFavorites(final Context ctx, final String vodId, final boolean addType,
                                       final VodAQueryOnCompleteListener<String, String> callback) {

        if (ctx != null) {

            // A null vodId means only read the list: no "m" parameter is sent below.
            final boolean noUpdateOnlyGet = (vodId == null);

            // The favourites request is built only after the owners arrive, because it sends every
            // owner id in one "os" parameter. If getOwners never calls back, this method never
            // calls back either.
            getOwners(ctx, new AQueryOnCompleteListener<Owner>() {
                @Override
                public void onCompleted(final List<Owner> results) {

                    final StringBuilder sb = new StringBuilder();

                    // Only owners that passed getOwners' flag filter appear in the owner id list.
                    for (Owner owner : results) {

                        sb.append(owner.getId() + ",");
                    }

                    String owners = "";

                    // Drops the trailing comma: owner ids 3 and 7 give "3,7". With no owners the
                    // string stays empty.
                    if (sb.length() > 0) {
                        owners = sb.deleteCharAt(sb.length() - 1).toString();
                    }

                    final UrlRequestBuilder urlBuilder = new UrlRequestBuilder(ctx);
                    urlBuilder.method("capi.aspx").addParameter("z", "vodfavourites").addParameter("v", "4")
                          .addParameter("os", owners).addParameter("lng", RequestsHelper.getCurrentLocaleAsString())
                          .addParameter("cs", DETAIL_CS2 + "").addParameter("l", "1");

                    // When vodId is given, "m" names the movie; with addType true "o" = "1" is
                    // added, and with addType false "m" is sent without "o".
                    if (!noUpdateOnlyGet) {
                        urlBuilder.addParameter("m", vodId);
                    }

                    if (addType) {
                        urlBuilder.addParameter("o", "1");    // for an add
                    }

                    final String url = urlBuilder.build();

                    final ServerRequestHelper.ListenerResponseSuccess<JSONArray> responseSuccess =
                          new ListenerResponseSuccess<JSONArray>() {
                              @Override
                              public void onResponse(final JSONArray response) {

                                  // The list sits outside the try, so a parse failure partway
                                  // still delivers the ids read before it.
                                  final List<String> list = new ArrayList<String>();

                                  try {
                                      for (int i = 0; i < response.length(); i++) {
                                          final JSONObject obj = response.getJSONObject(i);

                                          list.add(obj.getString("id"));
                                      }
                                  } catch (JSONException e) {

                                      e.printStackTrace();
                                  }

                                  // Runs even after a JSONException, unlike the other parsers
                                  // here, so the caller always gets a list once a reply arrives,
                                  // possibly empty or partial.
                                  callback.onCompleted(list);
                              }
                          };

                    final ListenerResponseError responseError = null;

                    requestGetForJsonArray(ctx, url, false, responseSuccess, responseError);
                }

                // Left empty: in the shown code getOwners calls back only through the List
                // overload.
                @Override
                public void onCompleted(final Object results) {

                }
            });
        }
    }

    public static void getRentals(final Context ctx, final VodAQueryOnCompleteListener<VODMovie, String> callback) {

        if (ctx != null) {

            final UrlRequestBuilder urlBuilder = new UrlRequestBuilder(ctx);
            // The current time in milliseconds is sent as "f", so two calls made a millisecond
            // apart build different URLs; getAllRentals sends no "f".
            urlBuilder.method("capi.aspx").addParameter("z", "rentals").addParameter("v", "4")
                  .addParameter("lng", RequestsHelper.getCurrentLocaleAsString())
                  .addParameter("cs", DETAIL_CS2 + "")
                  .addParameter("f", System.currentTimeMillis() + "");

            final String url = urlBuilder.build();

            final ServerRequestHelper.ListenerResponseError responseError = new ListenerResponseError() {
                @Override
                public void onErrorResponse(final ResponseError error) {

                }
            };

            final ServerRequestHelper.ListenerResponseSuccess<JSONArray> responseSuccess = new ListenerResponseSuccess<JSONArray>() {
                @Override
                public void onResponse(final JSONArray response) {

                    try {

                        final List<VODMovie> list = new ArrayList<VODMovie>();

                        for (int i = 0; i < response.length(); i++) {

                            // Each rental row is an array: the movie object at 0, the availability
                            // time at 1 and a deal name at 2.
                            final JSONArray array2 = response.getJSONArray(i);

                            final JSONObject obj = array2.getJSONObject(0);

                            final VODMovie movie =
                                  new VODMovie(obj.getString("id"), obj.getString("title"), obj.optString("poster"));
                            // The long at index 1 is stored as is, without any unit conversion.
                            movie.setAvailableTill(array2.getLong(1));
                            movie.setDuration(obj.optInt("duration"));
                            movie.setSeriesName(obj.optString("seriesname"));
                            movie.setEpisode(obj.optString("episode"));
                            movie.setOwnerId(obj.getString("owner"));
                            final String dealName = array2.getString(2);
                            final Deal deal = new Deal(dealName);
                            final List<Deal> dealList = new ArrayList<>();
                            dealList.add(deal);
                            // The movie first gets a one-element deal list built from the row's
                            // deal name; parseDeals then runs on the movie's own deals string.
                            movie.setDeals(dealList);

                            VODMovie.parseDeals(movie, obj.getString("deals"), ctx);
                            list.add(movie);
                        }

                        callback.onCompleted(list);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            };

            requestGetForJsonArray(ctx, url, false, responseSuccess, responseError);
        }
    }

    /**
     * Same parsing as getRentals, with no "f" parameter, so repeated calls build the same URL.
     * Network errors go to an empty listener and produce no callback.
     */
    public static void getAllRentals(final Context ctx, final VodAQueryOnCompleteListener<VODMovie, String> callback) {

        if (ctx != null) {
            final UrlRequestBuilder urlBuilder = new UrlRequestBuilder(ctx);
            urlBuilder.method("capi.aspx").addParameter("z", "rentals").addParameter("v", "4")
                  .addParameter("lng", RequestsHelper.getCurrentLocaleAsString())
                  .addParameter("cs", DETAIL_CS2 + "");

            final String url = urlBuilder.build();

            final ServerRequestHelper.ListenerResponseError responseError = new ListenerResponseError() {
                @Override
                public void onErrorResponse(final ResponseError error) {

                }
            };

            final ServerRequestHelper.ListenerResponseSuccess<JSONArray> responseSuccess = new ListenerResponseSuccess<JSONArray>() {
                @Override
                public void onResponse(final JSONArray response) {
                    try {
                        final List<VODMovie> list = new ArrayList<VODMovie>();

                        for (int i = 0; i < response.length(); i++) {

                            final JSONArray array2 = response.getJSONArray(i);

                            final JSONObject obj = array2.getJSONObject(0);

                            final VODMovie movie =
                                  new VODMovie(obj.getString("id"), obj.getString("title"), obj.optString("poster"));

                            movie.setAvailableTill(array2.getLong(1));
                            movie.setDuration(obj.optInt("duration"));
                            movie.setSeriesName(obj.optString("seriesname"));
                            movie.setEpisode(obj.optString("episode"));
                            movie.setOwnerId(obj.getString("owner"));
                            final String dealName = array2.getString(2);
                            final Deal deal = new Deal(dealName);
                            final List<Deal> dealList = new ArrayList<>();
                            dealList.add(deal);
                            movie.setDeals(dealList);

                            VODMovie.parseDeals(movie, obj.getString("deals"), ctx);
                            list.add(movie);
                        }

                        callback.onCompleted(list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            };

            requestGetForJsonArray(ctx, url, false, responseSuccess, responseError);
        }
    }

    /**
     * Fetches items similar to movieId from morelike.aspx and delivers them as VODMovieBase
     * objects; no language parameter is sent.
     */
    public static void getVodRecommendations(final Context ctx, final String movieId, final String ownerId,
                                             final VodAQueryOnCompleteListener<VODMovieBase, String> listener) {

        if (ctx != null) {

            final UrlRequestBuilder urlBuilder = new UrlRequestBuilder(ctx);

            // The "im" and "om" parameters are both sent as "v"; "os" is added below only when an
            // owner id is given.
            urlBuilder.method("morelike.aspx").addParameter("im", "v").addParameter("v", "4")
                  .addParameter("om", "v").addParameter("i", movieId)
                  .addParameter("cs", DETAIL_CS2 + "");
            if (ownerId != null) {
                urlBuilder.addParameter("os", ownerId);
            }

            final String url = urlBuilder.build();

            final ServerRequestHelper.ListenerResponseError responseError = null;

            final ServerRequestHelper.ListenerResponseSuccess<JSONArray> responseSuccess =
                  new ServerRequestHelper.ListenerResponseSuccess<JSONArray>() {

                      @Override
                      public void onResponse(final JSONArray response) {

                          if (response != null) {
                              // The array is turned back into text and parsed again in
                              // parseRecommendations, which catches its own JSONException, so this
                              // listener needs no try block.
                              listener.onCompleted(parseRecommendations(response.toString(), ctx));
                          }
                      }
                  };

            ServerRequestHelper.requestGetForJsonArray(ctx, url, true, responseSuccess, responseError);

        }

    }

    /**
     * Builds a VODMovieBase from each object of the JSON text. Parsing stops at the first bad
     * element, and the items built before it are returned.
     */
    private static List<VODMovieBase> parseRecommendations(final String resp, final Context ctx) {

        final List<VODMovieBase> elements = new LinkedList<VODMovieBase>();

        try {

            // Text that is not a JSON array throws at once and leaves the list empty.
            final JSONArray array = new JSONArray(resp);

            for (int i = 0; i < array.length(); i++) {

                final JSONObject object = array.getJSONObject(i);
                final VODMovieBase movieBase = new VODMovieBase(object, ctx);

                elements.add(movieBase);
            }

        } catch (JSONException e) {

            e.printStackTrace();
        }

        return elements;
    }

    /**
     * Fetches stop markers and delivers the ones that carry a video as VODMovie objects with their
     * marker time set. Network errors go to an empty listener, so the callback is not called for
     * them.
     */
    public static void getStopMarkersWithVOD(final Context ctx, final List<Owner> mOwnersList, final AQueryOnCompleteListener<VODMovie> callback) {

        if (ctx != null) {
            final UrlRequestBuilder build = new UrlRequestBuilder(ctx);
            // This request sends no language or owner parameter, only the operation, the full
            // detail bits and the version.
            build.method("capi.aspx").addParameter("z", "markers")
                  .addParameter("cs", "" + DETAIL_FULL)
                  .addParameter("v", "4");
            final String url = build.build();
            final ServerRequestHelper.ListenerResponseSuccess<JSONArray> responseSuccess =
                  new ListenerResponseSuccess<JSONArray>() {
                      @Override
                      public void onResponse(final JSONArray response) {
                          if (response != null) {
                              callback.onCompleted(parseStopmarkersWithVod(response, ctx));
                          }
                      }

                  };

            final ServerRequestHelper.ListenerResponseError responseError =
                  new ListenerResponseError() {
                      @Override
                      public void onErrorResponse(final ResponseError error) {

                      }
                  };

            ServerRequestHelper.requestGetForJsonArray(ctx, url, false, responseSuccess, responseError);

        }
    }

    /**
     * Each marker is parsed inside its own try, so one bad marker is skipped while the others are
     * still returned.
     */
    private static List<VODMovie> parseStopmarkersWithVod(final JSONArray response, final Context ctx) {

        List<VODMovie> vodMovies = new ArrayList<>();

        for (int i = 0; i < response.length(); i++) {

            try {

                final JSONObject stopMarkerObject = response.getJSONObject(i);

                // Markers without a "v" object are skipped silently and add nothing to the list.
                if (stopMarkerObject.has("v")) {

                    final JSONObject object = stopMarkerObject.getJSONObject("v");
                    final VODMovie vodMovie = new VODMovie(object);

                    VODMovie.parseDeals(vodMovie, object.getString("deals"), ctx);
                    // The marker time "t" comes from the outer marker object, not from the video
                    // object, and is set after parseDeals.
                    vodMovie.setmStopMarkerDate(stopMarkerObject.getLong("t"));
                    vodMovies.add(vodMovie);
                }
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }

        return vodMovies;
    }
}

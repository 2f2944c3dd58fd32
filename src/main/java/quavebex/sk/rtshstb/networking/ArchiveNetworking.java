/*
 * Builds JSON requests for the archive browser and the archive player, sends each one through the
 * host TvActivity's request handler on an AsyncTask background thread, and delivers the reply on
 * the UI thread. The genre, main listing, series and season calls each pass their reply to a
 * matching ArchiveFragment callback. The last three of these set the fragment's isDownloadingItems
 * flag before starting and send the channel content ids, a page size and an offset. The
 * content-archive call instead opens ArchivePlayerActivity once a reply arrives. If filling a
 * request throws JSONException, the trace is printed and the partly built request is still sent.
 */
package quavebex.sk.rtshstb.networking;

import android.content.Intent;
import android.os.AsyncTask;

import quavebex.sk.rtshstb.ArchiveFragment;
import quavebex.sk.rtshstb.ArchivePlayerActivity;
import quavebex.sk.rtshstb.NotifyServerFragment;
import quavebex.sk.rtshstb.TvActivity;
import quavebex.sk.rtshstb.logic.Constants;
import quavebex.sk.rtshstb.logic.Device;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArchiveNetworking {

    /**
     * Fetches the genre list with a request that holds only the function name and the device, then
     * hands the reply to archiveFragment.genres() on the UI thread.
     */
    public static void getGenresFromApi(final ArchiveFragment archiveFragment) {
        new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected JSONObject doInBackground(Void... voids) {
                JSONObject jo = new JSONObject();
                try {
                    jo.put("function", "ArchiveBrowserGenres");
                    jo.put("device", Device.getDevice(archiveFragment.getActivity()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The cast requires the fragment's host activity to be a TvActivity, which owns
                // the shared request handler used by every call in this class.
                return ((TvActivity)archiveFragment.getActivity()).getRequestHandler().handleRequest(jo);
            }

            @Override
            protected void onPostExecute(JSONObject jo) {
                archiveFragment.genres(jo);
            }
        }.execute();
    }

    /**
     * Loads one page of the archive's main listing, and category decides the filter: "search"
     * sends searchString as search_fulltext, "popular" sends no filter, and any other value is
     * sent as the genre. For example, category "news" with offset 0 asks for the first
     * ARCHIVE_ITEM_COUNT items of genre "news".
     */
    public static void getArchiveMainFromApi(final ArchiveFragment archiveFragment, final int offset, final String category, final String searchString) {
        // Set on the calling thread before the task is queued, so the fragment already shows a
        // download in progress when this method returns.
        archiveFragment.isDownloadingItems = true;
        // The channel ids are read on the calling thread, and the background loop below works on
        // this captured array.
        final String[] channels = ((TvActivity)archiveFragment.getActivity()).getChannelsContentId();
        new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected JSONObject doInBackground(Void... voids) {
                JSONObject jo = new JSONObject();
                try {
                    jo.put("function", "ArchiveBrowserMain");
                    JSONArray ja = new JSONArray();
                    for (String s : channels) {
                        ja.put(s);
                    }
                    jo.put("channels", ja);
                    // Limit and offset define the page: at most ARCHIVE_ITEM_COUNT items, starting
                    // at offset.
                    jo.put("limit", Constants.ARCHIVE_ITEM_COUNT);
                    jo.put("offset", offset);
                    // "search".equals(category) is written this way round so a null category falls
                    // through without a NullPointerException; a null category is then sent as the
                    // genre.
                    if ("search".equals(category)) {
                        jo.put("search_fulltext", searchString);
                    } else if (!"popular".equals(category)) {
                        jo.put("genre", category);
                    }
                    jo.put("device", Device.getDevice(archiveFragment.getActivity()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return ((TvActivity)archiveFragment.getActivity()).getRequestHandler().handleRequest(jo);
            }

            @Override
            protected void onPostExecute(JSONObject jo) {
                archiveFragment.archiveMain(jo);
            }
        }.execute();
    }

    /**
     * Loads one page of episodes for a series id, restricted to the same channel list as the main
     * listing, and passes the reply to archiveSeries().
     */
    public static void getArchiveSeriesFromApi(final ArchiveFragment archiveFragment, final long series, final int offset) {
        archiveFragment.isDownloadingItems = true;
        final String[] channels = ((TvActivity)archiveFragment.getActivity()).getChannelsContentId();
        new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected JSONObject doInBackground(Void... voids) {
                JSONObject jo = new JSONObject();
                try {
                    jo.put("function", "ArchiveBrowserSeries");
                    jo.put("series", series);
                    jo.put("limit", Constants.ARCHIVE_ITEM_COUNT);
                    jo.put("offset", offset);
                    // The same sort key is used for season requests, so series and season pages
                    // come back in the same episode order.
                    jo.put("sort", "episode_desc");
                    JSONArray ja = new JSONArray();
                    for (String s : channels) {
                        ja.put(s);
                    }
                    jo.put("channels", ja);
                    jo.put("device", Device.getDevice(archiveFragment.getActivity()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return ((TvActivity)archiveFragment.getActivity()).getRequestHandler().handleRequest(jo);
            }

            @Override
            protected void onPostExecute(JSONObject jo) {
                archiveFragment.archiveSeries(jo);
            }
        }.execute();
    }

    /**
     * Same request as the series call plus a season number, with the reply going to
     * archiveSeason(); both calls set isDownloadingItems and snapshot the channels the same way.
     */
    public static void getArchiveSeasonFromApi(final ArchiveFragment archiveFragment, final long series, final int season, final int offset) {
        archiveFragment.isDownloadingItems = true;
        final String[] channels = ((TvActivity)archiveFragment.getActivity()).getChannelsContentId();
        new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected JSONObject doInBackground(Void... voids) {
                JSONObject jo = new JSONObject();
                try {
                    jo.put("function", "ArchiveBrowserSeason");
                    jo.put("series", series);
                    jo.put("season", season);
                    jo.put("limit", Constants.ARCHIVE_ITEM_COUNT);
                    jo.put("offset", offset);
                    jo.put("sort", "episode_desc");
                    JSONArray ja = new JSONArray();
                    for (String s : channels) {
                        ja.put(s);
                    }
                    jo.put("channels", ja);
                    jo.put("device", Device.getDevice(archiveFragment.getActivity()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return ((TvActivity)archiveFragment.getActivity()).getRequestHandler().handleRequest(jo);
            }

            @Override
            protected void onPostExecute(JSONObject jo) {
                archiveFragment.archiveSeason(jo);
            }
        }.execute();
    }

    /**
     * Requests archived content for one channel between startTime and stopTime. On a non-null
     * reply it opens the archive player; title and description are not sent to the server and are
     * only forwarded to the player.
     */
    public static void getContentArchiveFromApi(final TvActivity activity, final String channelId, final String startTime, final String stopTime, final String title, final String description) {
        new AsyncTask<Void, Void, Void>() {
            // The reply is kept in a field because this task's result type is Void, so
            // onPostExecute cannot receive it as its argument.
            JSONObject jo;

            @Override
            protected Void doInBackground(Void... voids) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("function", "GetContentArchive");
                    jsonObject.put("channel_id", channelId);
                    jsonObject.put("from", startTime);
                    jsonObject.put("to", stopTime);
                    jsonObject.put("device", Device.getDevice(activity.getBaseContext()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jo = activity.getRequestHandler().handleRequest(jsonObject);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // A null reply ends the flow silently: the server fragment is not flagged and no
                // player is opened.
                if (jo != null) {
                    // Requires that a NotifyServerFragment has been added under the tag
                    // "NotifyServer"; if findFragmentByTag returns null, the next line throws.
                    NotifyServerFragment nsf = (NotifyServerFragment) activity.getFragmentManager().findFragmentByTag("NotifyServer");
                    nsf.setInArchive(true);
                    Intent intent = new Intent(activity.getBaseContext(), ArchivePlayerActivity.class);
                    // JSONObject cannot be put into an Intent directly, so the reply is passed as
                    // its JSON text for the player to parse again.
                    intent.putExtra("ArchiveContent", jo.toString());
                    intent.putExtra("ArchiveItemTitle", title);
                    intent.putExtra("ArchiveItemDesc", description);
                    activity.startActivity(intent);
                }
            }
        }.execute();
    }

}

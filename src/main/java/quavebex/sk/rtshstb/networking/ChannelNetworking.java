/*
 * Sends channel-list and EPG requests for TvActivity. Each request is built and sent on an
 * AsyncTask background thread through the activity's request handler, with the function name and
 * device always included. Channel list, single-channel EPG and current EPG replies go to
 * TvActivity callbacks on the UI thread, together with the caller's arguments so the activity can
 * match a reply to its request. The multi-channel "Epg" request only writes its reply to the log.
 * A JSONException while building a request is printed, and the request is sent anyway.
 */
package quavebex.sk.rtshstb.networking;

import android.os.AsyncTask;
import android.util.Log;

import quavebex.sk.rtshstb.TvActivity;
import quavebex.sk.rtshstb.logic.Channel;
import quavebex.sk.rtshstb.logic.Constants;
import quavebex.sk.rtshstb.logic.Device;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelNetworking {

    /**
     * Holds the most recently started channel-list task so other code can reach it; each call to
     * getChannelsMaxim replaces it.
     */
    public static AsyncTask<Void, Void, JSONObject> getChannelsTask;

    /**
     * Requests a single page of up to 500 channels of the given type starting at offset 0, so any
     * channels beyond 500 are not fetched. The type is handed back to channelsMaxim with the
     * reply.
     */
    public static void getChannelsMaxim(final TvActivity activity, final String type)
    {
        getChannelsTask = new AsyncTask<Void, Void, JSONObject>()
        {
            @Override
            protected JSONObject doInBackground(Void... voids)
            {
                JSONObject jo = new JSONObject();
                try
                {
                    jo.put("function", "ChannelList");
                    jo.put("limit", 500);
                    jo.put("offset", 0);
                    jo.put("type", type);
                    jo.put("device", Device.getDevice(activity.getBaseContext()));
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                }
                return activity.getRequestHandler().handleRequest(jo);
            }

            @Override
            protected void onPostExecute(JSONObject jo)
            {
                activity.channelsMaxim(jo, type);
            }
        }.execute();
    }

    /**
     * Requests the programme guide of one channel between startTime and stopTime. The start time
     * and the channel's list position go back to epg() so the reply can be placed in the right
     * row.
     */
    public static void getEpg(final TvActivity activity, final String channelId, final String startTime, final String stopTime, final int positionChannelList, final boolean instantLast)
    {
        new AsyncTask<Void, Void, JSONObject>()
        {

            @Override
            protected JSONObject doInBackground(Void... voids)
            {
                JSONObject jo = new JSONObject();
                try
                {
                    jo.put("function", "ChannelEpg");
                    jo.put("channel_id", channelId);
                    jo.put("from", startTime);
                    jo.put("to", stopTime);
                    jo.put("device", Device.getDevice(activity.getBaseContext()));
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                return activity.getRequestHandler().handleRequest(jo);
            }

            @Override
            protected void onPostExecute(JSONObject jo)
            {
                activity.epg(jo, startTime, positionChannelList);
            }
        }.execute();
    }

    /**
     * Requests the guide for every channel in the activity's channel list at once. The reply is
     * expected to be keyed by channel content id, each entry holding a "count" and optionally an
     * "epg" array. Results are only logged, and nothing is returned to the activity.
     */
    public static void getEPG(final TvActivity activity, final String startTime, final String stopTime)
    {
        new AsyncTask<Void, Void, Void>()
        {
            JSONObject jo = null;
            @Override
            protected Void doInBackground(Void... params)
            {
                JSONObject obj = new JSONObject();
                try
                {
                    obj.put("function", "Epg");
                    JSONArray ja = new JSONArray();
                    // The channel list is read from the background thread, so it must not be
                    // changed by the UI while this task runs.
                    for(Channel channel : activity.channelList.channelList)
                    {
                        ja.put(channel.getContentId());
                    }
                    obj.put("channels", ja);
                    obj.put("from", startTime);
                    obj.put("to", stopTime);
                    obj.put("device", Device.getDevice(activity.getBaseContext()));
                    jo = activity.getRequestHandler().handleRequest(obj);
                    // With no reply there is nothing to walk through, so the task ends here.
                    if(jo == null)
                    {
                        return null;
                    }
                    for(Channel channel : activity.channelList.channelList)
                    {
                        if(jo.has(channel.getContentId()))
                        {
                            JSONObject jsonObject = jo.getJSONObject(channel.getContentId());
                            // getInt throws if an entry has no numeric "count"; the catch below
                            // then ends the loop, and later channels are not logged.
                            Log.i("EpgCount", String.valueOf(jsonObject.getInt("count")));
                            if(jsonObject.has("epg"))
                            {
                                Log.i(channel.getContentId(), jsonObject.getJSONArray("epg").toString());
                            }
                        }
                    }
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }

    /**
     * Requests the current programmes for the given channel ids, with Constants.EPG_NEXT upcoming
     * entries and all programme description fields. The reply goes to actualEpg() together with
     * the ids and both flags, which are not sent to the server.
     */
    public static void getActualEpg(final TvActivity activity, final String[] channelIds, final boolean refreshButton, final boolean isFromFragment)
    {
        new AsyncTask<Void, Void, JSONObject>()
        {
            @Override
            protected JSONObject doInBackground(Void... voids)
            {
                JSONObject jo = new JSONObject();
                try
                {
                    jo.put("function", "ActualEpg");
                    JSONArray ja = new JSONArray();
                    for(String s : channelIds)
                    {
                        ja.put(s);
                    }
                    jo.put("channels", ja);
                    jo.put("next", Constants.EPG_NEXT);
                    jo.put("programme_desc", "all");
                    jo.put("device", Device.getDevice(activity.getBaseContext()));
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                return activity.getRequestHandler().handleRequest(jo);
            }

            @Override
            protected void onPostExecute(JSONObject jo)
            {
                activity.actualEpg(jo, channelIds, refreshButton, isFromFragment);
            }
        }.execute();
    }
}

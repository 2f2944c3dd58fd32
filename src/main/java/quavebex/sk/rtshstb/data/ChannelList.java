/*
 * Holds a mutable list of channels and a public channel int, and finds a channel or its index by
 * content id with linear scans.
 */
package quavebex.sk.rtshstb.data;

import quavebex.sk.rtshstb.logic.Channel;

import java.util.ArrayList;

public class ChannelList {

    public int channel;
    public ArrayList<Channel> channelList;

    /**
     * Calling clearChannelList here makes channelList non-null from the start, so count and
     * hasChannels work on a new, empty object.
     */
    public ChannelList(){
        clearChannelList();
    }

    public boolean hasChannels(){
        return channelList.size() > 0;
    }

    /**
     * A new list is assigned rather than the old one cleared, so any reference to the old list
     * obtained earlier keeps its channels.
     */
    public void clearChannelList(){
        channelList = new ArrayList<Channel>();
    }

    public int count(){
        return channelList.size();
    }

    public Channel getChannel(String contentId){
        for (int i = 0; i < count(); i++){
            if (contentId.equals(channelList.get(i).getContentId())){
                return channelList.get(i);
            }
        }
        return null;
    }

    /**
     * Returns the index of the first match, or -1 when no channel has this content id or the list
     * is empty.
     */
    public int getChannelPosition(String contentId){
        for (int i = 0; i < count(); i++){
            if (channelList.get(i).getContentId().equals(contentId)){
                return i;
            }
        }
        return -1;
    }

}

package com.solraren.live;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import com.solraren.model.PlayUrl;

/**
 * Convenience struct representing a channel
 */
public final class Channel
{
    /** stream urls of this channel */
    public List streams = new ArrayList();
    /** index of the stream in use */
    public int  currentStream = 0;

    public boolean enabled = false;

    public List backupUrls = new ArrayList();

    public int position = 0;

    public int id;    // channel id
    public int number; // channel number
    public String title; // channel title
    /** icon url / name */
    public String picture;

    /**
     * backupUrls must hold Strings. They are appended after url, so streams always has at least
     * one entry and index 0 is always url.
     */
    public Channel(String url, int id, String title, String picture, List backupUrls, int position)
    {
        streams.add( new PlayUrl(url) );
        this.id = id;
        // number starts out equal to id.
        this.number = id;
        this.title = title;
        this.picture = picture;
        this.position = position;

        // fill in all other resources in the backupUrls
        if (null != backupUrls)
        {
            for (ListIterator it = backupUrls.listIterator(); it.hasNext();)
            {
                streams.add( new PlayUrl((String)it.next()) );
            }
        }

        // restore the stream index remembered for this channel
        try
        {
            // Restores the index last saved for this id by advanceStream. A stored index at or
            // beyond the current stream count falls back to 0.
            currentStream = ChannelResourceCache.getInstance().getResId(this.id);
            if ((currentStream < 0) || (currentStream >= streams.size()))
            {
                currentStream = 0; // out of range resource id
            }
        }
        catch (Exception ex)
        {
            currentStream = 0;
        }
    }

    public final PlayUrl getCurrentStream()
    {
        // currentStream is public and can be set out of range, so it is checked here.
        if ((currentStream < 0) || (currentStream >= streams.size()))
            return null;

        return (PlayUrl)streams.get(currentStream);
    }

    /** advances to the next stream in a roundrobin fashion; false if there is only one stream */
    public final boolean advanceStream()
    {
        boolean advanced = true;

        // if this stream is the only one then stay there
        if (streams.size() > 1)
        {
            // move to the next stream
            currentStream = (currentStream + 1) % streams.size();
            // With 3 streams the index wraps from 2 to 0. Saving it lets the next Channel built
            // with this id resume on the same stream.
            ChannelResourceCache.getInstance().putResId(this.id, currentStream);
        }
        else
        {
        	 // With a single stream the index is left unchanged and nothing is saved.
        	 advanced=false;
        }
        return advanced;
    }
}

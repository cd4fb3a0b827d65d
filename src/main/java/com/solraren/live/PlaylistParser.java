/*
 * Turns XML text into channel data: parseXml builds a DOM, after which parsePlaylist merges
 * playlist, group, channel and resource elements into a caller's ChannelGroup, while
 * parseChannelList and parseChannelData first check the response status and then fill an output
 * list with one group holding every channel followed by one group per group element. Failures come
 * back as returned strings instead of exceptions: parsePlaylist returns "Success" when it
 * completes, and parseChannelData returns null. Each Channel built here gets its first URL as the
 * primary stream and any further URLs as backups, in document order.
 */
package com.solraren.live;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public final class PlaylistParser
{
    /**
     * Builds a Channel for each channel element, inside a group, inside a playlist, that has at
     * least one resource element, and merges it into group.channels by title. A channel whose
     * title matches an existing one replaces it in place; otherwise it is appended. Returns
     * "Success", "No PlayList", or the text of any exception raised on the way. The group and its
     * channels list must be non-null, which the ChannelGroup constructor ensures.
     */
    public static String parsePlaylist(String list, ChannelGroup group)
    {
        int channel_id = 800; // channel id for ones without it explicitly
        String ret;
        try
        {
            // parseXml returns null for unparseable text, so the next call throws a
            // NullPointerException, and its toString becomes the return value through the outer
            // catch.
            Document doc = parseXml(list);
            Element elements = doc.getDocumentElement();
            if (null == elements)
            {
                return "No PlayList";
            }
            NodeList playlists;
            // When the root element is itself a playlist, the document's child list contains that
            // root, so the outer loop visits it directly. Otherwise every descendant named exactly
            // "playlist" is searched, because getElementsByTagName matches case-sensitively,
            // unlike the equalsIgnoreCase test here.
            if (elements.getNodeName().equalsIgnoreCase("playlist"))
            {
                playlists = doc.getChildNodes();
            }
            else
            {
                playlists = elements.getElementsByTagName("playlist");
            }
            if ((null == playlists) || (0 == playlists.getLength()))
            {
                return "No PlayList";
            }
            // Only group children of a playlist are examined further, so channel elements placed
            // directly under a playlist produce nothing.
            for (int loop = 0; loop < playlists.getLength(); loop++)
            {
                NodeList nodes = playlists.item(loop).getChildNodes();
                for (int j = 0; j < nodes.getLength(); j++)
                {
                    Node node = nodes.item(j);
                    String nodeName = node.getNodeName();
                    nodeName = nodeName.trim();
                    if ("group".equalsIgnoreCase(nodeName))
                    {
                        for (int ii = 0; ii < node.getAttributes().getLength(); ii++)
                        {
                            Node nn = node.getAttributes().item(ii);
                            nodeName = nn.getNodeName();
                            if ("name".equalsIgnoreCase(nodeName))
                            {
                                try
                                {
                                    nn.getNodeValue().trim();
                                }
                                catch (Exception e)
                                {
                                    // sink
                                }
                            }
                            else if ("id".equalsIgnoreCase(nodeName))
                            {
                                try
                                {
                                    nn.getNodeValue().trim();
                                }
                                catch (Exception e)
                                {
                                    // sink
                                }
                            }
                        }
                        NodeList channelNodes = node.getChildNodes();
                        for (int jj = 0; jj < channelNodes.getLength(); jj++)
                        {
                            Node channelNode = channelNodes.item(jj);
                            // Name and id default to "", so a channel without a name attribute
                            // gets an empty title, and one without an id falls into the
                            // auto-assigned range below.
                            if ("channel".equalsIgnoreCase(channelNode.getNodeName().trim()))
                            {
                                String name = "";
                                String idstr = "";
                                for (int ii = 0; ii < channelNode.getAttributes().getLength(); ii++)
                                {
                                    Node nn = channelNode.getAttributes().item(ii);
                                    nodeName = nn.getNodeName();
                                    if ("name".equalsIgnoreCase(nodeName))
                                    {
                                        try
                                        {
                                            name = nn.getNodeValue().trim();
                                        }
                                        catch (Exception e)
                                        {
                                            // sink
                                        }
                                    }
                                    else if ("id".equalsIgnoreCase(nodeName))
                                    {
                                        try
                                        {
                                            idstr = nn.getNodeValue().trim();
                                        }
                                        catch (Exception e)
                                        {
                                            // sink
                                        }
                                    }
                                }
                                // Collects one URL per resource element in document order; a
                                // resource without a url attribute still adds an entry, the empty
                                // string.
                                List resUrls = new ArrayList();
                                NodeList resNodes = channelNode.getChildNodes();
                                for (int ii = 0; ii < resNodes.getLength(); ii++)
                                {
                                    Node resNode = resNodes.item(ii);
                                    if ("resource".equalsIgnoreCase(resNode.getNodeName().trim()))
                                    {
                                        String resourceurl = "";
                                        for (int jjj = 0; jjj < resNode.getAttributes().getLength(); jjj++)
                                        {
                                            Node nnn = resNode.getAttributes().item(jjj);
                                            nodeName = nnn.getNodeName();
                                            if ("site".equalsIgnoreCase(nodeName))
                                            {
                                                try
                                                {
                                                    nnn.getNodeValue().trim();
                                                }
                                                catch (Exception e)
                                                {
                                                    // sink
                                                }
                                            }
                                            else if ("url".equalsIgnoreCase(nodeName))
                                            {
                                                try
                                                {
                                                    resourceurl = nnn.getNodeValue().trim();
                                                }
                                                catch (Exception e)
                                                {
                                                    // sink
                                                }
                                            }
                                        }
                                        resUrls.add(resourceurl);
                                    }
                                }
                                // Channel elements with no resource child are skipped entirely and
                                // do not consume an auto-assigned id.
                                if (resUrls.size() > 0)
                                {
                                    int id = 0;
                                    try
                                    {
                                        // A missing or non-numeric id fails to parse and becomes
                                        // 0, which is below 800. Example: three channels with ids
                                        // "", "5" and "900" end up as 800, 801 and 900. The
                                        // counter starts at 800 on every call and runs across all
                                        // playlists and groups in that call.
                                        id = Integer.parseInt(idstr);
                                    }
                                    catch (Exception e)
                                    {
                                        id = 0;
                                    }
                                    // ids below 800 are replaced by consecutive auto-assigned ones
                                    if (id < 800)
                                    {
                                        id = channel_id++;
                                    }
                                    // Removing index 0 leaves only the backups, still in order,
                                    // which the Channel constructor appends after the primary
                                    // stream. The constructor also restores the remembered stream
                                    // index for the id.
                                    String url = (String)resUrls.get(0);
                                    resUrls.remove(0);
                                    Channel channel = new Channel(url, id, name, null, resUrls, 0);

                                    // if channel is already there replace it, else add it
                                    int ii = 0;
                                    // A linear search stops at the first channel with the same
                                    // title. Within one document, a later channel with a repeated
                                    // title therefore overwrites the earlier one, and only the
                                    // last survives.
                                    for (; ii < group.channels.size(); ii++)
                                    {
                                        Channel ch = (Channel)group.channels.get(ii);
                                        if (ch.title.equals(name))
                                        {
                                            group.channels.set(ii, channel);
                                            break;
                                        }
                                    }
                                    // The index reaches the list size only when the loop ran to
                                    // the end without a match.
                                    if (ii >= group.channels.size())
                                    {
                                        group.channels.add(channel);
                                    }

                                }
                            }
                        }
                    }
                }
            }
            return "Success";
        }
        catch (Exception e)
        {
            // Any exception, including one thrown partway through, ends the parse. Channels merged
            // before that point stay in the group.
            ret = e.toString();
        }
        return ret;
    }

    /**
     * Returns whatever parseChannelData returns, null meaning success, or "" if an exception
     * escapes. Unparseable text gives a null document, which getResponseMessage turns into "XML
     * Format Error!".
     */
    public static String parseChannelList(String resStr, List result_out)
    {
        String ret = "";
        try
        {
            Document doc = parseXml(resStr);
            ret = parseChannelData(doc, result_out);
        }
        catch (Exception e)
        {
            // ignore
        }
        return ret;
    }

    /**
     * Returns the text of the last version child found under any response element. The result is
     * "" when there is no response element, when a version element is empty, or on any exception.
     * It is null when response elements exist but none has a version child. Example:
     * <response><version>2</version></response> yields "2".
     */
    public static String getResponseVersion(Document doc)
    {
        String ret = null;
        try
        {
            Element elements = doc.getDocumentElement();
            NodeList response = elements.getElementsByTagName("response");
            if ((null == response) || (0 == response.getLength()))
            {
                return "";
            }
            for (int i = 0; i < response.getLength(); i++)
            {
                NodeList nodes = response.item(i).getChildNodes();
                for (int j = 0; j < nodes.getLength(); j++)
                {
                    Node node = nodes.item(j);
                    String nodeName = node.getNodeName();
                    if (nodeName.equalsIgnoreCase("version"))
                    {
                        ret = node.getFirstChild() != null ? node.getFirstChild().getNodeValue() : "";
                    }
                }
            }

        }
        catch (Exception e)
        {
            return "";
        }

        return ret;
    }

    /**
     * Checks the response status first; a non-null message means an error, and result_out is then
     * left untouched. On success, result_out receives one group holding every channel (title
     * "Unknown Group", id -2), followed by one ChannelGroup per group element, each carrying only
     * item ids.
     */
    public static String parseChannelData(Document doc, List result_out)
    {
        String ret = getResponseMessage(doc);
        if (null != ret)
        {
            return ret;
        }
        try
        {
            Element elements = doc.getDocumentElement();
            NodeList attr = elements.getElementsByTagName("channels");
            if ((null == attr) || (0 == attr.getLength()))
            {
                // With no channels element the method returns a fixed error message and adds
                // nothing to result_out.
                return "数据为空";
            }
            ChannelGroup channels = new ChannelGroup(null);
            for (int i = 0; i < attr.getLength(); i++)
            {
                NodeList nodes = attr.item(i).getChildNodes();
                for (int j = 0; j < nodes.getLength(); j++)
                {
                    Node node = nodes.item(j);
                    String nodeName = node.getNodeName();
                    // Item elements with no child node at all are skipped.
                    if ((node.getFirstChild() != null) && "item".equalsIgnoreCase(nodeName))
                    {
                        NodeList cchildnodes = node.getChildNodes();
                        String id = null;
                        String title = null;
                        String picture = null;
                        String dataurl = null;
                        List resList = new ArrayList();
                        for (int k = 0; k < cchildnodes.getLength(); k++)
                        {
                            Node cchild = cchildnodes.item(k);
                            String cname = cchild.getNodeName();
                            // Empty child elements are ignored, and a repeated child name
                            // overwrites the earlier value, so the last id, title or data_link
                            // wins.
                            if (null != cchild.getFirstChild())
                            {
                                if ("id".equalsIgnoreCase(cname))
                                {
                                    id = cchild.getFirstChild().getNodeValue().trim();
                                }
                                else if ("title".equalsIgnoreCase(cname))
                                {
                                    title = cchild.getFirstChild().getNodeValue().trim();
                                }
                                else if ("picture".equalsIgnoreCase(cname))
                                {
                                    picture = cchild.getFirstChild().getNodeValue().trim();
                                }
                                else if ("data_link".equalsIgnoreCase(cname))
                                {
                                    String str = cchild.getFirstChild().getNodeValue().trim();
                                    dataurl = str;
                                }
                                else if ("other_res".equalsIgnoreCase(cname))
                                {
                                    NodeList ccchildNodes = cchild.getChildNodes();
                                    for (int m = 0; m < ccchildNodes.getLength(); m++)
                                    {
                                        Node ccchildNode = ccchildNodes.item(m);
                                        if ("reslink".equalsIgnoreCase(ccchildNode.getNodeName()))
                                        {
                                            resList.add(ccchildNode.getAttributes().getNamedItem("url")
                                                    .getNodeValue().trim());
                                        }
                                    }
                                }
                            }
                        }
                        // id, title and data_link are required, and picture and other_res are
                        // optional; items missing a required field are dropped silently.
                        if ((id == null) || (title == null) || (dataurl == null))
                        {
                            continue;
                        }
                        Channel ci = null;
                        try
                        {
                            // The position is the count of channels already kept, so positions run
                            // 0, 1, 2 in order. A non-numeric id throws inside this try, which
                            // skips only that item and consumes no position.
                            ci = new Channel(
                                            dataurl, Integer.parseInt(id), title, picture, resList, channels.channels.size());
                            channels.channels.add(ci);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // The all-channels group is added before groups are read, so it is present even when
            // no groups element exists.
            result_out.add(channels);

            attr = elements.getElementsByTagName("groups");
            if ((null == attr) || (0 == attr.getLength()))
            {
                // A missing groups element is not an error; null still signals success.
                return null;
            }
            for (int i = 0; i < attr.getLength(); i++)
            {
                NodeList nodes = attr.item(i).getChildNodes();
                for (int j = 0; j < nodes.getLength(); j++)
                {
                    Node node = nodes.item(j);
                    String nodeName = node.getNodeName();
                    // Each non-empty group element becomes a new ChannelGroup, which keeps the
                    // "Unknown Group" title and id -2 unless the matching children override them.
                    if ((node.getFirstChild() != null) && nodeName.equalsIgnoreCase("group"))
                    {
                        ChannelGroup group = new ChannelGroup(null);
                        NodeList cchildnodes = node.getChildNodes();
                        for (int k = 0; k < cchildnodes.getLength(); k++)
                        {
                            Node cchild = cchildnodes.item(k);
                            String cname = cchild.getNodeName();
                            if (null != cchild.getFirstChild())
                            {
                                if ("title".equalsIgnoreCase(cname))
                                {
                                    group.title = cchild.getFirstChild().getNodeValue().trim();
                                }
                                if ("id".equalsIgnoreCase(cname))
                                {
                                    try
                                    {
                                        // A non-numeric group id falls back to -2, the same value
                                        // used when no id child exists.
                                        group.id = Integer.parseInt(cchild.getFirstChild().getNodeValue().trim());
                                    }
                                    catch (Exception e)
                                    {
                                        group.id = -2;
                                    }
                                }
                                else if ("items".equalsIgnoreCase(cname))
                                {
                                    NodeList items = cchild.getChildNodes();
                                    // Each non-empty id child of items is stored as an Integer in
                                    // document order; non-numeric ones are skipped without failing
                                    // the group.
                                    for (int ii=0; ii<items.getLength(); ii++)
                                    {
                                        Node item = items.item(ii);
                                        nodeName = item.getNodeName();
                                        if ((null != item.getFirstChild()) && "id".equalsIgnoreCase(nodeName))
                                        {
                                            try
                                            {
                                                group.itemIds.add(Integer.valueOf(
                                                    Integer.parseInt(item.getFirstChild().getNodeValue().trim())));
                                            }
                                            catch (Exception e)
                                            {
                                                // sink
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // A group is added even when it has no title or items.
                        result_out.add(group);
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any other exception gives a fixed failure message. result_out may already hold the
            // all-channels group and the groups parsed before the failure.
            e.printStackTrace();
            return "数据解析异常";
        }
        return null;
    }

    /**
     * Returns null instead of throwing when the XML cannot be parsed. A null xmlStr throws here.
     * The string is read as characters, so no charset conversion takes place.
     */
    public static Document parseXml(String xmlStr)
    {
        // A new factory is created on every call, so feature settings never carry over between
        // calls.
        InputSource is = new InputSource(new StringReader(xmlStr));
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        try
        {
            // do not resolve external entities from downloaded data
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (Exception e)
        {
            // parser does not support these features
        }
        Document doc = null;
        try
        {
            // Any parse or configuration failure leaves doc null; callers reach their own catch
            // blocks when they dereference it.
            DocumentBuilder db = dbFactory.newDocumentBuilder();
            doc = db.parse(is);
        }
        catch (Exception e)
        {
            // ignore
        }
        return doc;
    }

    /**
     * Returns null when the response reports success and an error text otherwise. An is-success or
     * is_success element with no text counts as "false". Example: is_success "true" gives null
     * whatever the message says; is_success "false" with message "Busy" gives "Busy"; an empty
     * message element gives "Message is empty".
     */
    public static String getResponseMessage(Document doc)
    {
        try
        {
            String ret = null; // null means no error
            String issuccess = null;
            Element elements = doc.getDocumentElement();
            NodeList attr = elements.getElementsByTagName("response");
            if ((null == attr) || (0 == attr.getLength()))
            {
                // Also reached for a null document, since the NullPointerException lands in the
                // catch below with the same text.
                return "XML Format Error!";
            }
            for (int i = 0; i < attr.getLength(); i++)
            {
                // With several response elements, values from later ones overwrite earlier ones.
                NodeList nodes = attr.item(i).getChildNodes();
                for (int j = 0; j < nodes.getLength(); j++)
                {
                    Node node = nodes.item(j);
                    String nodeName = node.getNodeName();
                    if ((nodeName.equalsIgnoreCase("is-success")) ||
                        (nodeName.equalsIgnoreCase("is_success")))
                    {
                        issuccess = node.getFirstChild() != null ? node.getFirstChild().getNodeValue() : "false";
                    }
                    else if (nodeName.equalsIgnoreCase("message"))
                    {
                        ret = node.getFirstChild() != null ? node.getFirstChild().getNodeValue() : "Message is empty";
                    }
                }
            }
            // Success is matched case-insensitively, so "TRUE" also clears the message.
            if (("true".equalsIgnoreCase(issuccess)))
            {
                ret = null; // no error
            }
            return ret;
        }
        catch (Exception e)
        {
            return "XML Format Error!";
        }
    }
}

/*
 * Keeps favorites as two static lists of MediaItem. One is a user list rebuilt from the local
 * service's JSON while logged in; the other is a local list read once from collection.xml in the
 * app files directory and written back by saveToFile. getUserSysCollections and
 * getLocalCollections create the lists, as does hasCollections, which calls both; most other
 * methods return early or false while a list they use is still null. Local edits stay in memory
 * until saveToFile runs, which removeCollections and clearCollections call themselves. Logged-in
 * edits are also forwarded to the local service.
 */
package com.solraren.common;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.Xml;

import com.solraren.cmedia.MediaCategory;
import com.solraren.model.Episode;
import com.solraren.model.MediaItem;
import com.solraren.tv.ActivityHomePage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public final class CollectionManager {

    /**
     * Absolute files-directory path, taken from the first non-null context passed to
     * getLocalCollections or saveToFile and reused after that.
     */
    private static String filesDirPath = null;
    
    /**
     * Null until getLocalCollections manages to resolve the directory; the newest entries sit at
     * index 0.
     */
    private static List localCollections = null;
    
    /**
     * Created once by getUserSysCollections; its contents are replaced in place on each logged-in
     * call, so references already held see the new data.
     */
    private static List userSysCollections = null;
    private static List emptyList = new ArrayList();
    /**
     * Last flag passed to broadcastChange, read back by isSyncing.
     */
    private static boolean syncing = false;

    public static String getCollectRecordId(String mediaId) {
        // Linear search by item id. Returns the record id of the first match, or null for a null
        // or empty id, an absent or empty list, or no match.
        String recordId = null;
        if (mediaId == null || mediaId.equals("")) {
            return recordId;
        }
        if (userSysCollections != null && userSysCollections.size() > 0) {
            for (int i = 0; i < userSysCollections.size(); i++) {
                if (((MediaItem) userSysCollections.get(i)).getId().equals(mediaId)) {
                    Log.e("XCollectionManager", (new StringBuilder("getCollectRecordId---> mediaId: ")).append(((MediaItem) userSysCollections.get(i)).getId()).toString());
                    recordId = ((MediaItem) userSysCollections.get(i)).info.getRecordId();
                    break;
                }
            }

        }
        return recordId;
    }

    public static void removeCollections(Context context, String mediaIds, String userMediaIds) {
        // userMediaIds goes to delFavor unchanged, while mediaIds is a comma-separated list; for
        // example "a,b" becomes two lookups.
        if (mediaIds == null && userMediaIds == null) {
            return;
        }
        delFavor(userMediaIds);
        String mediaIdArr[] = (mediaIds == null) ? new String[0] : mediaIds.split(",");
        for (int j = 0; j < mediaIdArr.length; j++) {
            String mediaId = mediaIdArr[j];
            if (localCollections != null && mediaId != null) {
                for (int i = 0; i < localCollections.size(); i++) {
                    // Local entries are matched by the id of their first episode, not by the item
                    // id, so each entry needs at least one episode; only the first match per id is
                    // removed.
                    String mediaIdTmp = ((Episode) ((MediaItem) localCollections.get(i)).subItems.get(0)).getId();
                    if (mediaIdTmp != null && mediaIdTmp.equals(mediaId)) {
                        localCollections.remove(i);
                        break;
                    }
                }

            }
        }

        // The file is rewritten even when nothing matched.
        saveToFile(context);
    }

    public static void broadcastChange(Context context, boolean flag) {
        // The flag is stored in both cases; only true sends the broadcast, and a failing
        // sendBroadcast is printed rather than rethrown.
        syncing = flag;

        if (flag) {
            // nothing is ever added to this list
            for (Object listener : emptyList) {
            }
            try {
                context.sendBroadcast(new Intent("XCOLLECTTION_BROADCAST_MESSAGE"));
                
            } catch (Exception e) {
                e.printStackTrace();
            }
            
        }
        return;
    }

    public static void addFavor(MediaItem mediaInfo) {
        
        // The call is ignored until getUserSysCollections has created the list.
        if(userSysCollections == null ||mediaInfo == null ) {
            Log.e("XCollectionManager", "addFavorToUserSys---> params error");
            return;
        }
        
        // When logged out, nothing else happens. When logged in, the service is told first, then
        // the item goes to the front of the list without a duplicate check.
        if (AppUtils.isUserLoggedIn()) {
            //the user has been login
            String mediaListId = mediaInfo.getId();
            ActivityHomePage.localService.addCollection(mediaListId);
            userSysCollections.add(0, mediaInfo);
            Log.e("XCollectionManager", (new StringBuilder("addFavorToUserSys---> name: ")).append(mediaInfo.getTitle()).append("first name: ").append(((MediaItem) userSysCollections.get(0)).getTitle()).toString());
        }
        
    }

    public static boolean isSyncing() {
        return syncing;
    }


    public static boolean hasCollections(Context context) {
        // Calling this re-parses the user JSON while logged in and loads the local list as well
        // (| not ||), which clearCollections and isCollected need. The local part is non-null once
        // the files dir is known, so this is usually true even with both lists empty.
        return (getUserSysCollections() != null) | (getLocalCollections(context) != null);
    }

    private static boolean parseUserSysCollections(String collInfos, List collList) {
        boolean parsed = false;
        
        if(collInfos == null || collInfos.length() < 0 ||collList == null) {
            Log.e("XCollectionManager", "parseUserSysCellectionInfo----> params error");
            return parsed;
        }
        
        // The list is cleared before parsing, so an empty string yields an empty list and true. A
        // JSON error leaves the items parsed so far in the list and returns false.
        collList.clear();
        if(collInfos.length() == 0) {
            return true;
        }
        
        try {
            // A missing field in any element raises JSONException and ends the parse.
            JSONArray jsonArr = new JSONArray(collInfos);
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject jsonTmp = jsonArr.getJSONObject(i);
                MediaItem mediaInfo = new MediaItem();
                mediaInfo.setValue("id", jsonTmp.getString("id"));
                mediaInfo.setValue("media_id", jsonTmp.getString("mediaId"));
                mediaInfo.setValue("title", jsonTmp.getString("mediaTitle"));
                mediaInfo.setValue("picture", jsonTmp.getString("picUrl"));
                // mediaTypeId picks both the category name and the detail template: "4" or "5"
                // choose the variety template, and any other number chooses the media template.
                int typeId = Integer.parseInt(jsonTmp.getString("mediaTypeId"));
                mediaInfo.setValue("media_type", MediaCategory.toCategoryName(typeId));
                if (typeId == 4 || typeId == 5) {//zhong yi
                    mediaInfo.setValue("template", "com.uniview.variety.detail");
                } else {
                    mediaInfo.setValue("template", "com.uniview.media.detail");
                }
                mediaInfo.setValue("area", jsonTmp.getString("areaId"));
                // The data link carries the media id as its mid parameter.
                String dataLink = AppUtils.setUrlParam("http://v2.videoportal.example:8080/uvs/mikan/media_detail", "mid", jsonTmp.getString("mediaId"));
                mediaInfo.setValue("data_link", dataLink);
                Episode episode = new Episode();
                episode.setValue("title", jsonTmp.getString("episodeTitle"));
                episode.setValue("play_url", jsonTmp.getString("playUrl"));
                episode.setValue("id",jsonTmp.getString("episodeId"));
                
                String resourceId = jsonTmp.getString("resourceId");
                // An empty resourceId is looked up as 0.
                int resourceIdInt = (resourceId.equals("")) ? 0 : Integer.parseInt(resourceId);
                String resourceName = AppUtils.getResourceName(resourceIdInt);
                episode.setValue("resource", resourceName);
                mediaInfo.subItems.add(episode);
                // The record id stored in info is the same JSON id used as the item id, which lets
                // delFavor compare record ids against getId.
                mediaInfo.info.setValue("record_id", jsonTmp.getString("id"));
                mediaInfo.info.setValue("create_data", jsonTmp.getString("createDate"));
                collList.add(mediaInfo);
            } 
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        
        //if all the action is successed, return true.
        return true;
    }

    /**
     * Expects a root element whose item children, matched case-insensitively, hold one element per
     * field plus episode_node elements, which is the shape writeXmlFile produces.
     */
    private static boolean readXmlFile(List destList, InputStream xmlStream) {
        DocumentBuilderFactory builderFactory = null;
        DocumentBuilder builder = null;
        boolean parsed = false;
        builderFactory = DocumentBuilderFactory.newInstance();
        try {
            Document document = null;
            NodeList items = null;
            builder = builderFactory.newDocumentBuilder();
            document = builder.parse(xmlStream);
            items = document.getDocumentElement().getChildNodes();
            if (items != null) {
                for (int i = 0; i < items.getLength(); i++) {
                    Node curItem = items.item(i);
                    if (curItem != null && curItem.getNodeName() != null && curItem.getNodeName().equalsIgnoreCase("item")) {
                        NodeList properties = curItem.getChildNodes();
                        if (properties != null) {
                            MediaItem mediaInfo = new MediaItem();
                            for (int j = 0; j < properties.getLength(); j++) {
                                Node curProp = properties.item(j);
                                String keyName = curProp.getNodeName();
                                // Only names that MediaItem.hasKey accepts are copied, using the
                                // trimmed value of the first child node; an empty element has no
                                // child and is skipped.
                                if (mediaInfo.hasKey(keyName) && curProp.getFirstChild() != null) {
                                    mediaInfo.setValue(keyName, curProp.getFirstChild().getNodeValue().trim());
                                }
                                // Each episode_node becomes one Episode appended to subItems,
                                // filled by the same hasKey rule.
                                if (keyName.equalsIgnoreCase("episode_node")) {
                                    Episode selItem = new Episode();
                                    NodeList episodeInfoArr = curProp.getChildNodes();
                                    if (episodeInfoArr != null) {
                                        for (int k = 0; k < episodeInfoArr.getLength(); k++) {
                                            Node selItemNode = episodeInfoArr.item(k);
                                            String selItemKey = selItemNode.getNodeName();
                                            if (selItem.hasKey(selItemKey) && selItemNode.getFirstChild() != null) {
                                                selItem.setValue(selItemKey, selItemNode.getFirstChild().getNodeValue().trim());
                                            }
                                        }

                                        mediaInfo.subItems.add(selItem);
                                    }
                                }
                            }

                            destList.add(mediaInfo);
                        }
                    }
                }

                // Set to true once the root's children have been walked. On a parse error the
                // method returns false, but items already added stay in destList.
                parsed = true;
            }
        } catch (Exception e) {
            Log.e("XCollectionManager", (new StringBuilder("Parse XML File Error : ")).append(e.getMessage()).toString());
        }
        return parsed;
    }

    private static boolean writeXmlFile(List srcList, OutputStreamWriter fileWriter) {
        boolean written = false;
        XmlSerializer fileSerializer = null;
        // A null or empty list writes nothing and returns false. Saving an empty list therefore
        // leaves a zero-length file, which readXmlFile later fails to parse, giving an empty list
        // again.
        if (srcList == null || srcList.size() <= 0) return written;
        Log.e("XCollectionManager", "writeToXmlFile---> step 1");
        fileSerializer = Xml.newSerializer();
        try {
            fileSerializer.setOutput(fileWriter);
            fileSerializer.startDocument("UTF-8", Boolean.valueOf(true));
            fileSerializer.startTag("", "items");

            for (int i = 0; i < srcList.size(); i++) {
                Log.e("XCollectionManager", (new StringBuilder("writeToXmlFile---> collect list position:  ")).append(i).toString());
                fileSerializer.startTag("", "item");
                // Null fields are written as empty text; data_link, media_type and all episode
                // fields go out as CDATA, and the rest as escaped text.
                fileSerializer.startTag("", "media_id");
                if (((MediaItem) srcList.get(i)).getId() != null)
                    fileSerializer.text(((MediaItem) srcList.get(i)).getId());
                else
                    fileSerializer.text("");
                fileSerializer.endTag("", "media_id");
                fileSerializer.startTag("", "title");
                if (((MediaItem) srcList.get(i)).getTitle() != null)
                    fileSerializer.text(((MediaItem) srcList.get(i)).getTitle());
                else
                    fileSerializer.text("");
                fileSerializer.endTag("", "title");
                fileSerializer.startTag("", "picture");
                if (((MediaItem) srcList.get(i)).getPicture() != null)
                    fileSerializer.text(((MediaItem) srcList.get(i)).getPicture());
                else
                    fileSerializer.text("");
                fileSerializer.endTag("", "picture");
                fileSerializer.startTag("", "template");
                if (((MediaItem) srcList.get(i)).getTemplate() != null)
                    fileSerializer.text(((MediaItem) srcList.get(i)).getTemplate());
                else
                    fileSerializer.text("");
                fileSerializer.endTag("", "template");
                fileSerializer.startTag("", "data_link");
                if (((MediaItem) srcList.get(i)).getDataLink() != null)
                    fileSerializer.cdsect(((MediaItem) srcList.get(i)).getDataLink());
                else
                    fileSerializer.text("");
                fileSerializer.endTag("", "data_link");
                fileSerializer.startTag("", "media_type");
                if (((MediaItem) srcList.get(i)).getMediaType() != null)
                    fileSerializer.cdsect(((MediaItem) srcList.get(i)).getMediaType());
                else
                    fileSerializer.text("");
                fileSerializer.endTag("", "media_type");
                Log.e("XCollectionManager", "writeToXmlFile---> step 2");
                // Only the first episode of each item is written, so every item needs at least one
                // episode.
                fileSerializer.startTag("", "episode_node");
                fileSerializer.startTag("", "id");
                if (((Episode) ((MediaItem) srcList.get(i)).subItems.get(0)).getId() != null)
                    fileSerializer.cdsect(((Episode) ((MediaItem) srcList.get(i)).subItems.get(0)).getId());
                else
                    fileSerializer.text("");
                fileSerializer.endTag("", "id");
                fileSerializer.startTag("", "title");
                if (((Episode) ((MediaItem) srcList.get(i)).subItems.get(0)).getTitle() != null)
                    fileSerializer.cdsect(((Episode) ((MediaItem) srcList.get(i)).subItems.get(0)).getTitle());
                else
                    fileSerializer.text("");
                fileSerializer.endTag("", "title");
                fileSerializer.startTag("", "resource");
                if (((Episode) ((MediaItem) srcList.get(i)).subItems.get(0)).getResource() != null)
                    fileSerializer.cdsect(((Episode) ((MediaItem) srcList.get(i)).subItems.get(0)).getResource());
                else
                    fileSerializer.text("");
                fileSerializer.endTag("", "resource");
                fileSerializer.startTag("", "play_url");
                if (((Episode) ((MediaItem) srcList.get(i)).subItems.get(0)).getPlayUrl() != null)
                    fileSerializer.cdsect(((Episode) ((MediaItem) srcList.get(i)).subItems.get(0)).getPlayUrl());
                else
                    fileSerializer.text("");
                fileSerializer.endTag("", "play_url");
                Log.e("XCollectionManager", "writeToXmlFile---> step 3");
                fileSerializer.startTag("", "play_locate");
                if (((Episode) ((MediaItem) srcList.get(i)).subItems.get(0)).getPlayLocate() != null) {
                    Log.e("XCollectionManager", (new StringBuilder("writeToXmlFile--->playLocate:  ")).append(((Episode) ((MediaItem) srcList.get(i)).subItems.get(0)).getPlayLocate()).toString());
                    fileSerializer.cdsect(((Episode) ((MediaItem) srcList.get(i)).subItems.get(0)).getPlayLocate());
                } else {
                    fileSerializer.text("");
                }
                fileSerializer.endTag("", "play_locate");
                Log.e("XCollectionManager", "writeToXmlFile---> step 4");
                fileSerializer.startTag("", "timelong");
                if (((Episode) ((MediaItem) srcList.get(i)).subItems.get(0)).getTimelong() != null) {
                    Log.e("XCollectionManager", (new StringBuilder("writeToXmlFile--->totalPlayTime:  ")).append(((Episode) ((MediaItem) srcList.get(i)).subItems.get(0)).getTimelong()).toString());
                    fileSerializer.cdsect(((Episode) ((MediaItem) srcList.get(i)).subItems.get(0)).getTimelong());
                } else {
                    fileSerializer.text("");
                }
                fileSerializer.endTag("", "timelong");
                fileSerializer.endTag("", "episode_node");
                fileSerializer.endTag("", "item");
            }

            fileSerializer.endTag("", "items");
            fileSerializer.endDocument();
            written = true;
        } catch (Exception e) {
            Log.d("XCollectionManager", (new StringBuilder("save error=")).append(e.getMessage()).toString());
            return false;
        }
        return written;
    }

    public static List getUserSysCollections() {
        // The list object is created once and kept even while logged out, when this method returns
        // null; isCollected, addFavor and delFavor use the field directly.
        if (userSysCollections == null) {
            userSysCollections = new ArrayList();
        }
        if (AppUtils.isUserLoggedIn()) {
            //the user has been login
            parseUserSysCollections(ActivityHomePage.localService.getCollectionsJson(), userSysCollections);
            return userSysCollections;
        } else {
            return null;
        }
    }

    public static List getLocalCollections(Context context) {
        // The file is read only once; later calls return the cached list and ignore context.
        if (localCollections == null) {
            if (filesDirPath == null) {

                // With no known directory and no context, null is returned and the field stays
                // null, so a later call can still load the file.
                if (context == null)
                    return null;

                filesDirPath = context.getApplicationContext().getFilesDir().getAbsolutePath();
            }
            localCollections = new ArrayList();
            String filePath = (new StringBuilder(String.valueOf(filesDirPath))).append("/collection.xml").toString();
            try {
                FileInputStream fileReader = null;
                File xmlFile = new File(filePath);
                fileReader = new FileInputStream(xmlFile);
                readXmlFile(localCollections, fileReader);
                fileReader.close();
            } catch (Exception e) {
                // A missing or unreadable file is not treated as an error here: the empty or
                // partly filled list is returned.
                return localCollections;
            }
            return localCollections;
        } else {
            return localCollections;
        }
    }

    public static void addLocalCollection(MediaItem mediaInfo) {
        
        if(localCollections == null ||mediaInfo == null ) {
            return;
        }
        
        // An entry with the same item id is replaced by the new object and moved to the front, so
        // ids stay unique through this method.
        for (int i = 0; i < localCollections.size(); i++) {
            if (((MediaItem) localCollections.get(i)).getId() == null || !((MediaItem) localCollections.get(i)).getId().equals(mediaInfo.getId())) {
                continue;
            }

            localCollections.remove(i);
            localCollections.add(0, mediaInfo);
            return;
        }

        // Caps the list at 60: with 60 entries, the last and oldest one is dropped before the new
        // one goes to index 0, leaving 60. Nothing is saved to disk here.
        if (localCollections.size() >= 60) {
            localCollections.remove(localCollections.size() - 1);
        }
        localCollections.add(0, mediaInfo);
    }

    public static boolean isCollected(String mediaId) {
        
        // Both lists must exist even though only one is searched: the user list when logged in,
        // otherwise the local list, each compared by item id.
        if(userSysCollections == null ||localCollections == null ||mediaId == null ) {
            return false;
        }
        
        if (AppUtils.isUserLoggedIn()) {
            for (int i = 0; i < userSysCollections.size(); i++) {
                if(((MediaItem) userSysCollections.get(i)).getId() != null &&((MediaItem) userSysCollections.get(i)).getId().equals(mediaId)) {
                    Log.e("XCollectionManager", (new StringBuilder("isCollected---> find the same media ")).append(((MediaItem) userSysCollections.get(i)).getId()).toString());
                    return true;
                }
            }
        } else {
            for (int i = 0; i < localCollections.size(); i++) {
                if (((MediaItem) localCollections.get(i)).getId() != null && ((MediaItem) localCollections.get(i)).getId().equals(mediaId)) {
                    return true;    
                }
            }
            return false;
        }
        
        return false;
        
    }

    public static void clearCollections(Context context) {
        // The remote list is cleared only when logged in, but the local list is always emptied and
        // saved, so localCollections must already be loaded.
        if (AppUtils.isUserLoggedIn()) {
            ActivityHomePage.localService.clearCollections();
        }
        localCollections.clear();
        saveToFile(context);
    }

    public static void delFavor(String recordIds) {
        
        if(userSysCollections == null ||recordIds == null ) {
            return;
        }
        
        Log.e("XCollectionManager", "delFavorFromUserSys--->recordId: " + recordIds);
        
        // Does nothing while logged out. recordIds is a comma-separated string: "12" also removes
        // matching entries from memory by item id, while "12,34" leaves memory unchanged until the
        // next getUserSysCollections re-parse. The whole string goes to the service either way.
        if (AppUtils.isUserLoggedIn()) {//the user has been login

            String recordId = recordIds;
            String[] recIdArr = recordId.split(",");
            
            if (recIdArr.length == 1) {
                for (int i = 0; i < userSysCollections.size(); i++) {
                    String idTmp = ((MediaItem) userSysCollections.get(i)).getId();
                    if (idTmp != null && idTmp.equals(recordId)) {
                        userSysCollections.remove(i);
                    }
                }
            }
            Log.e("XCollectionManager", "delFavorFromUserSys--->recordId[1]: " + recordId);
            
            //delete the media list from remote.
            ActivityHomePage.localService.deleteCollections(recordId);
        }
    }

    public static boolean saveToFile(Context context) {
        boolean saved = false;
        // Resolves the directory the same way as getLocalCollections. Fails when neither a cached
        // path nor a context exists, or when the local list was never loaded.
        if (filesDirPath == null) {
            if (context == null)
                return false;

            filesDirPath = context.getApplicationContext().getFilesDir().getAbsolutePath();
        }

        String filePath = filesDirPath + "/collection.xml";
        if (localCollections == null) {
            return false;
        }
        
        try {
            File outputFile = new File(filePath);
            FileOutputStream outputStream = null;
            OutputStreamWriter outputStreamWriter = null;

            // Opening the stream truncates any old file before writing. The result of writeXmlFile
            // is ignored, so an empty list still returns true.
            outputFile.createNewFile();
            outputStream = new FileOutputStream(outputFile);
            outputStreamWriter = new OutputStreamWriter(outputStream);
            writeXmlFile(localCollections, outputStreamWriter);
            outputStreamWriter.flush();
            outputStreamWriter.close();
            outputStream.close();
            // Mode 644 gives the owner read and write access and everyone else read access.
            AppUtils.chmod("644", filePath);
            saved = true;
        } catch (Exception e) {
            Log.e("XCollectionManager", (new StringBuilder("========error:,")).append(e.getMessage()).toString());
        }
        // True only when no step threw.
        return saved;
    }

    public static boolean removeLocalCollection(String mediaId) {
        
        // Removes the first entry with this item id from memory only, so the caller must save if
        // needed. Unlike removeCollections, this matches the item id, not the first episode's id.
        if(localCollections == null ||mediaId == null ) {
            return false;
        }
        
        for (int i = 0; i < localCollections.size(); i++) {
            if (((MediaItem) localCollections.get(i)).getId() != null && ((MediaItem) localCollections.get(i)).getId().equals(mediaId)) {
                localCollections.remove(i);
                return true;
            } 
        }
        
        return false;
    }

    public static boolean removeByDataLink(String dataLink) {
        
        // Same in-memory removal, keyed by data link; only the first match is removed.
        if(localCollections == null ||dataLink == null ) {
            return false;
        }
        
        for (int i = 0; i < localCollections.size(); i++) {
            if (((MediaItem) localCollections.get(i)).getDataLink() == null || !((MediaItem) localCollections.get(i)).getDataLink().equals(dataLink))
                continue;
            localCollections.remove(i);
            return true;
            
        }//for

        return false;
    }
}

/*
 * Parses an XML upgrade descriptor into public string fields: app name, version name and code,
 * package, download URL, enforce and description. parseUpgrade sends the text through parseXml,
 * finds the first upgrade_info element below the root, and copies the trimmed text of its known
 * child elements into the given instance. A field whose element is absent keeps whatever value the
 * instance already had, which is null on a new instance.
 */
package com.solraren.model;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public final class UpgradeInfo{
    
    /**
     * Returns null when the text cannot be parsed, since every parse error is swallowed here;
     * callers only see the null document.
     */
    private static Document parseXml(String xml) {
        // Wraps the string in a reader-backed InputSource so the DOM parser reads it straight from
        // memory.
        InputSource source = new InputSource(new StringReader(xml));
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            // refuse DOCTYPE declarations so that no external entity gets resolved
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException pce) {
            // parser does not know this feature
        }
        DocumentBuilder db;
        Document doc = null;
        try {
            db = dbf.newDocumentBuilder();
            doc = db.parse(source);
        } catch (Exception ee) {
        }
        return doc;
    }
    
    /**
     * Returns true once an upgrade_info element exists, even if none of its children match a known
     * name. Returns false for null xml, unparseable text, or no such element. It also returns
     * false when an exception occurs while reading; that exception is printed, and fields set
     * before it stay in place.
     */
    public static boolean parseUpgrade(UpgradeInfo updateInfo, String xml) {
        
        if (null != xml) {
            
            try {
                Document doc = parseXml(xml);
                
                if (null != doc) {
                    Element e = doc.getDocumentElement();
                    // getElementsByTagName searches the root's descendants in document order, so
                    // item(0) below is the first nested upgrade_info.
                    NodeList nList = e.getElementsByTagName("upgrade_info");
                    
                    if (nList.getLength() > 0) {
                        String nodeName;
                        NodeList children = nList.item(0).getChildNodes();
                        
                        for (int i = 0; i < children.getLength(); i++) {
                            Node child = children.item(i);
                            
                            // Skips children that have no nodes of their own, such as whitespace
                            // text between elements or an empty tag like <desc/>, so those fields
                            // keep their prior value.
                            if (child.getChildNodes().getLength() != 0) {
                                nodeName = child.getNodeName();
                                
                                if (null != nodeName) {
                                    
                                    if (nodeName.equals("name")) {
                                        
                                        // Each branch takes the value of the element's first child
                                        // node and trims it; <name> Player </name> stores
                                        // "Player".
                                        updateInfo.appName = child.getFirstChild()
                                                .getNodeValue().trim();
                                    } else if (nodeName.equals("verison_name")) {
                                        
                                        updateInfo.versionName = child.getFirstChild()
                                                .getNodeValue().trim();
                                    } else if (nodeName.equals("version_code")) {
                                        
                                        updateInfo.versionCode = child.getFirstChild()
                                                .getNodeValue().trim();
                                    } else if (nodeName.equals("package_name")) {
                                        
                                        updateInfo.packageName = child.getFirstChild()
                                                .getNodeValue().trim();
                                    } else if (nodeName.equals("download_url")) {
                                        
                                        updateInfo.downloadUrl = child.getFirstChild()
                                                .getNodeValue().trim();
                                    } else if (nodeName.equals("enforce")) {
                                        
                                        updateInfo.enforce = child.getFirstChild()
                                                .getNodeValue().trim();
                                    } else if (nodeName.equals("desc")) {
                                        
                                        updateInfo.desc = child.getFirstChild()
                                                .getNodeValue().trim();
                                    }
                                }
                            }
                        }
                        
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return false;
    }
    
    /**
     * Written only by parseUpgrade; enforce stays raw text and is not turned into a boolean here.
     */
    public String desc;
    public String appName;
    public String packageName;
    public String enforce;
    public String versionName;
    public String versionCode;
    public String downloadUrl;
    
    public UpgradeInfo() {
    
    }
}

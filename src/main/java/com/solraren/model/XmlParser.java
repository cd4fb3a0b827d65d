package com.solraren.model;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.solraren.live.PlaylistParser;

/**
 * Reads the media server's XML replies into the model records. A reply carries its state in a
 * response element (PlaylistParser.getResponseMessage); a record's fields are the attributes or
 * the child elements named as the record's keys. Every parse method returns null on success, or
 * the error text; the hot news ones, which read no response element, return true or false.
 */
public final class XmlParser {

	private static final String PARSE_ERROR = "数据解析异常";

	private XmlParser() {
	}

	/** Returns the error the reply reports, "XML Format Error!" for a reply that is no XML, or null. */
	public static String validateResponse(String xml) {
		return PlaylistParser.getResponseMessage(PlaylistParser.parseXml(xml));
	}

	/** Home page ranking: every item element becomes a BaseRecord. */
	public static String parseItemList(String xml, List list) {
		return parseRecords(xml, "item", BaseRecord.class, list);
	}

	/** Category list: every item element becomes a CategoryItem. */
	public static String parseItems(String xml, List list) {
		return parseRecords(xml, "item", CategoryItem.class, list);
	}

	/** A page of media: the page element's fields, and every media element as a MediaItem. */
	public static String parseMediaList(String xml, MediaPage page) {
		return parse(PlaylistParser.parseXml(xml), new Reader() {
			public String read(Element root) throws Exception {
				NodeList pages = root.getElementsByTagName("page");
				if (pages.getLength() > 0) {
					fill(page, (Element) pages.item(0));
				}
				NodeList media = root.getElementsByTagName("media");
				for (int i = 0; i < media.getLength(); i++) {
					MediaItem item = new MediaItem();
					fill(item, (Element) media.item(i));
					page.addItem(item);
				}
				return null;
			}
		});
	}

	/** The column element's fields, its section children as Sections, their media as MediaItems. */
	public static String parseLabels(Column column, Document doc) {
		return parse(doc, new Reader() {
			public String read(Element root) throws Exception {
				NodeList columns = root.getElementsByTagName("column");
				if (columns.getLength() > 0) {
					Element e = (Element) columns.item(0);
					fill(column, e);
					for (Element s : children(e, "section")) {
						Section section = new Section();
						fill(section, s);
						addChildren(s, "media", MediaItem.class, section.items);
						column.items.add(section);
					}
				}
				return null;
			}
		});
	}

	/** Every selector element as a ProgramInfo2, its option children as its items. */
	public static String parseSelectors(List<ProgramInfo2> list, Document doc) {
		return parse(doc, new Reader() {
			public String read(Element root) throws Exception {
				NodeList selectors = root.getElementsByTagName("selector");
				for (int i = 0; i < selectors.getLength(); i++) {
					Element e = (Element) selectors.item(i);
					ProgramInfo2 selector = new ProgramInfo2();
					fill(selector, e);
					for (Element o : children(e, "option")) {
						BaseRecord option = new BaseRecord("title", "data_link");
						fill(option, o);
						selector.items.add(option);
					}
					list.add(selector);
				}
				return null;
			}
		});
	}

	/**
	 * The detail element's fields; its genre, actor and director elements (name and data_link);
	 * every episode element as an Episode; the media elements under related into relatedItems.
	 */
	public static String parseMediaDetail(String xml, MediaDetail detail, List relatedItems) {
		return parse(PlaylistParser.parseXml(xml), new Reader() {
			public String read(Element root) throws Exception {
				NodeList details = root.getElementsByTagName("detail");
				if (details.getLength() == 0) {
					return "数据为空";
				}
				Element e = (Element) details.item(0);
				fill(detail, e);
				for (Element g : children(e, "genre")) {
					detail.addGenre(g.getTextContent().trim());
				}
				for (Element a : children(e, "actor")) {
					detail.addActor(a.getAttribute("name"), a.getAttribute("data_link"));
				}
				for (Element d : children(e, "director")) {
					detail.addDirector(d.getAttribute("name"), d.getAttribute("data_link"));
				}
				NodeList episodes = root.getElementsByTagName("episode");
				for (int i = 0; i < episodes.getLength(); i++) {
					Episode episode = new Episode();
					fill(episode, (Element) episodes.item(i));
					detail.episodes.add(episode);
				}
				NodeList related = root.getElementsByTagName("related");
				for (int i = 0; i < related.getLength(); i++) {
					addChildren((Element) related.item(i), "media", MediaItem.class, relatedItems);
				}
				return null;
			}
		});
	}

	/** The person element's fields, its type children as PersonTypeRecords, their media as MediaItems. */
	public static String parsePersons(PersonRecord person, Document doc) {
		return parse(doc, new Reader() {
			public String read(Element root) throws Exception {
				NodeList persons = root.getElementsByTagName("person");
				if (persons.getLength() == 0) {
					return "数据为空";
				}
				Element e = (Element) persons.item(0);
				fill(person, e);
				for (Element t : children(e, "type")) {
					PersonTypeRecord type = new PersonTypeRecord();
					fill(type, t);
					addChildren(t, "media", MediaItem.class, type.items);
					person.items.add(type);
				}
				return null;
			}
		});
	}

	/** Hot news categories: every group element as a MainGroup, its media children as MediaRefs. */
	public static boolean parseHotNews(String xml, List<MainGroup> groups) {
		try {
			NodeList list = PlaylistParser.parseXml(xml).getDocumentElement().getElementsByTagName("group");
			for (int i = 0; i < list.getLength(); i++) {
				MainGroup group = new MainGroup();
				fill(group, (Element) list.item(i));
				addChildren((Element) list.item(i), "media", MediaRef.class, group.items);
				groups.add(group);
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** One category's newer hot news: every media element as a MediaRef, put before the items held. */
	public static boolean parseHotNewsItems(String xml, List<MediaRef> items) {
		try {
			NodeList list = PlaylistParser.parseXml(xml).getDocumentElement().getElementsByTagName("media");
			for (int i = 0; i < list.getLength(); i++) {
				MediaRef ref = new MediaRef();
				fill(ref, (Element) list.item(i));
				items.add(i, ref);
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static String parseRecords(String xml, String tag, Class<? extends BaseRecord> type, List list) {
		return parse(PlaylistParser.parseXml(xml), new Reader() {
			public String read(Element root) throws Exception {
				NodeList nodes = root.getElementsByTagName(tag);
				for (int i = 0; i < nodes.getLength(); i++) {
					BaseRecord record = type.newInstance();
					fill(record, (Element) nodes.item(i));
					list.add(record);
				}
				return null;
			}
		});
	}

	/** What a parse method reads from the reply's root element; null, or the error text. */
	private interface Reader {
		String read(Element root) throws Exception;
	}

	/** The error the reply reports, else what the reader returns (PARSE_ERROR if it throws). */
	private static String parse(Document doc, Reader reader) {
		String ret = PlaylistParser.getResponseMessage(doc);
		if (ret != null) {
			return ret;
		}
		try {
			return reader.read(doc.getDocumentElement());
		} catch (Exception e) {
			return PARSE_ERROR;
		}
	}

	/** Every child element of e named tag as a new record of the type, added to list. */
	private static void addChildren(Element e, String tag, Class<? extends BaseRecord> type, List list)
			throws Exception {
		for (Element c : children(e, tag)) {
			BaseRecord record = type.newInstance();
			fill(record, c);
			list.add(record);
		}
	}

	/** Sets the record's keys from the element's attributes and from its text-only child elements. */
	private static void fill(BaseRecord record, Element e) {
		NamedNodeMap attributes = e.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Node a = attributes.item(i);
			if (record.hasKey(a.getNodeName())) {
				record.setValue(a.getNodeName(), a.getNodeValue().trim());
			}
		}
		NodeList nodes = e.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node n = nodes.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE && record.hasKey(n.getNodeName())
					&& ((Element) n).getElementsByTagName("*").getLength() == 0) {
				record.setValue(n.getNodeName(), n.getTextContent().trim());
			}
		}
	}

	private static List<Element> children(Element e, String tag) {
		List<Element> list = new ArrayList<Element>();
		NodeList nodes = e.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE && tag.equals(nodes.item(i).getNodeName())) {
				list.add((Element) nodes.item(i));
			}
		}
		return list;
	}
}

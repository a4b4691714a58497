package com.brimemex.updatemanager;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads name/value pairs from the update XML files. With a table tag and a name, the pairs are the
 * child elements of the table element whose name attribute is that name, e.g. the
 * {@code <table name="local3">} of localinfo.xml; with an empty tag, they are the child elements of
 * the root, as in updateinfo.xml. Returns null when no such table exists.
 */
public class ParseXmlService {
	public HashMap<String, String> parseXml(InputStream inStream, String tableTag, String name) throws Exception {
		Element parent = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inStream)
				.getDocumentElement();
		if (!tableTag.isEmpty()) {
			NodeList tables = parent.getElementsByTagName(tableTag);
			parent = null;
			for (int i = 0; i < tables.getLength() && parent == null; i++) {
				Element table = (Element) tables.item(i);
				if (name.equals(table.getAttribute("name"))) {
					parent = table;
				}
			}
			if (parent == null) {
				return null;
			}
		}
		HashMap<String, String> values = new HashMap<String, String>();
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				values.put(child.getNodeName(), child.getTextContent().trim());
			}
		}
		return values;
	}
}

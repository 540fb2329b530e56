package co.brivalix.vast;

import java.net.MalformedURLException;
import java.net.URL;

import org.w3c.dom.Node;

public class XmlHelper {
	private XmlHelper() {
	}

	/**
	 * Null when the node has no such attribute.
	 */
	public static String getAttribute(Node node, String name) {
		// Text and comment nodes have no attribute map and give null.
		Node attr = node.getAttributes() == null ? null : node.getAttributes().getNamedItem(name);
		return attr == null ? null : attr.getNodeValue();
	}

	/**
	 * 0 when the attribute is absent.
	 */
	public static int getIntAttribute(Node node, String name) {
		String value = getAttribute(node, name);
		// Surrounding whitespace is allowed; any other non-digit throws NumberFormatException.
		return value == null ? 0 : Integer.parseInt(value.trim());
	}

	/**
	 * "HH:MM:SS" or "HH:MM:SS.mmm" to whole seconds; the fraction is dropped.
	 */
	public static int parseDuration(String text) {
		String[] parts = text.trim().split(":");
		int seconds = 0;
		for (String part : parts) {
			// Each field multiplies the running total by 60. Example: "00:01:30.5" goes 0, then 1,
			// then 1*60+30 = 90 seconds.
			seconds = seconds * 60 + (int) Float.parseFloat(part);
		}
		return seconds;
	}

	/**
	 * The node's text as a URL, resolved against the URL of the document it came from, so a VAST
	 * file may name media, pages and trackers relative to itself.
	 */
	public static String getUrl(Node node) {
		String text = node.getTextContent().trim();
		String base = node.getOwnerDocument().getDocumentURI();
		// Without a document URL the text is returned unresolved.
		if (base == null) {
			return text;
		}
		try {
			return new URL(new URL(base), text).toString();
		} catch (MalformedURLException e) {
			// If the base or the text can't be parsed, the trimmed text is returned as it is.
			return text;
		}
	}
}

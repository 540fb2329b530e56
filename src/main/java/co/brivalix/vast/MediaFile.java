package co.brivalix.vast;

import org.w3c.dom.Node;

/**
 * A VAST MediaFile element: its type attribute and its URL.
 */
public class MediaFile {
	public final String mimeType;
	public final String url;

	public MediaFile(Node node) {
		// mimeType is null without a type attribute; url resolves against the document URL.
		mimeType = XmlHelper.getAttribute(node, "type");
		url = XmlHelper.getUrl(node);
	}
}

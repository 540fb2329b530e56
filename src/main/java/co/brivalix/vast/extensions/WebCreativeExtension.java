package co.brivalix.vast.extensions;

import co.brivalix.vast.XmlHelper;
import co.brivalix.vast.extension.CreativeExtension;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Marks a creative as a web creative: its URL child is the page the endcard shows.
 */
public class WebCreativeExtension extends CreativeExtension {
	public static final String TYPE_NAME = "WebCreative";

	public String url;

	public WebCreativeExtension(Node node) {
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i).getNodeName().equals("URL"))
				url = XmlHelper.getUrl(children.item(i));
		}
	}

	@Override
	public String getTypeName() {
		return TYPE_NAME;
	}
}

package co.brivalix.vast.extensions;

import co.brivalix.vast.XmlHelper;
import co.brivalix.vast.extension.CreativeExtension;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The scene an ad is shown in: Name (its cache file is Name + ".isf") and URI.
 */
public class BrivalixSceneMetadata extends CreativeExtension {
	/**
	 * The type attribute value, and also the key that VASTResponse.getSceneMetadata looks up.
	 */
	public static final String TYPE_NAME = "BrivalixScene";

	public String name;
	public String uri;

	public BrivalixSceneMetadata(Node node) {
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			switch (child.getNodeName()) {
			case "Name":
				// Name is plain trimmed text, not resolved the way URI is.
				name = child.getTextContent().trim();
				break;
			case "URI":
				uri = XmlHelper.getUrl(child);
				break;
			}
		}
	}

	@Override
	public String getTypeName() {
		return TYPE_NAME;
	}
}

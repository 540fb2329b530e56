/*
 * Reads the Name, Description, Flag and Thumbnail children of a content-app extension element into
 * public fields, then starts the thumbnail downloads once all children are read. Only direct
 * children are looked at, and a repeated Name or Description keeps the last one.
 */
package co.brivalix.vast.extensions;

import co.brivalix.contentAppSupport.ThumbnailCollection;
import co.brivalix.vast.XmlHelper;
import co.brivalix.vast.extension.CreativeExtension;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The app a content-app ad offers: Name, Description, Flags/Flag and Thumbnails/Thumbnail (URLs,
 * indexed in document order). The thumbnails start downloading when the extension is read.
 */
public class ContentAppMetadata extends CreativeExtension {
	public static final String TYPE_NAME = "ContentAppMetadata";

	public String name;
	public String description;
	public List<String> flags = new ArrayList<>();
	public ThumbnailCollection thumbnails = new ThumbnailCollection();

	public ContentAppMetadata(Node node) {
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			switch (child.getNodeName()) {
			case "Name":
				name = child.getTextContent().trim();
				break;
			case "Description":
				description = child.getTextContent().trim();
				break;
			case "Flags":
				// Only Flag elements directly under Flags count; other nodes are ignored.
				for (Node flag : elements(child, "Flag"))
					flags.add(flag.getTextContent().trim());
				break;
			case "Thumbnails":
				List<Node> thumbs = elements(child, "Thumbnail");
				// The index counts Thumbnail elements only, so the third Thumbnail gets 2 even
				// with other nodes in between.
				for (int t = 0; t < thumbs.size(); t++)
					thumbnails.AddThumbnail(XmlHelper.getUrl(thumbs.get(t)), t);
				break;
			}
		}
		// Called once, after every child has been read.
		thumbnails.DownloadThumbnails();
	}

	/**
	 * Direct children with that node name, in document order.
	 */
	private static List<Node> elements(Node parent, String name) {
		List<Node> result = new ArrayList<>();
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i).getNodeName().equals(name))
				result.add(children.item(i));
		}
		return result;
	}

	@Override
	public String getTypeName() {
		return TYPE_NAME;
	}
}

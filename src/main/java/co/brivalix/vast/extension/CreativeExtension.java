/*
 * Builds the typed extension objects of an ad or creative from XML: parseExtensions dispatches
 * each child on its type attribute to one of six subclasses, and each subclass reads its own
 * children and reports its type through getTypeName. Lookups elsewhere match on that name.
 */
package co.brivalix.vast.extension;

import co.brivalix.vast.XmlHelper;
import co.brivalix.vast.extensions.BrivalixSceneMetadata;
import co.brivalix.vast.extensions.CompletionExtension;
import co.brivalix.vast.extensions.ContentAppMetadata;
import co.brivalix.vast.extensions.SphericalPreCardExtension;
import co.brivalix.vast.extensions.WebCreativeExtension;
import co.brivalix.vast.intent.AdLaunch;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An Extension (ad level) or CreativeExtension (creative level) of a known type.
 */
public abstract class CreativeExtension {
	public abstract String getTypeName();

	/**
	 * Reads the children of an Extensions or CreativeExtensions element by their type attribute;
	 * unknown types are skipped.
	 */
	public static List<CreativeExtension> parseExtensions(Node node) {
		List<CreativeExtension> result = new ArrayList<>();
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			String type = XmlHelper.getAttribute(child, "type");
			// Text and comment nodes have no attributes and so also land here.
			if (type == null)
				continue;
			// Duplicates of one type are all kept, but lookups by type name return the first.
			switch (type) {
			case AdLaunch.TYPE_NAME:
				result.add(new AdLaunch(child));
				break;
			case BrivalixSceneMetadata.TYPE_NAME:
				result.add(new BrivalixSceneMetadata(child));
				break;
			case CompletionExtension.TYPE_NAME:
				// This type reads nothing from its element.
				result.add(new CompletionExtension());
				break;
			case ContentAppMetadata.TYPE_NAME:
				result.add(new ContentAppMetadata(child));
				break;
			case SphericalPreCardExtension.TYPE_NAME:
				result.add(new SphericalPreCardExtension(child));
				break;
			case WebCreativeExtension.TYPE_NAME:
				result.add(new WebCreativeExtension(child));
				break;
			}
		}
		return result;
	}
}

/*
 * Parses a VAST Creative element into a concrete creative and lets callers look up its creative
 * extensions by type name. parse reads the shared attributes and builds a LinearCreative from a
 * Linear child. It then copies those attributes, the context and the extensions onto that object.
 * CompanionAds and NonLinearAds children are recognised but produce nothing.
 */
package co.brivalix.vast.creative;

import co.brivalix.vast.VASTException;
import co.brivalix.vast.VastContext;
import co.brivalix.vast.XmlHelper;
import co.brivalix.vast.extension.CreativeExtension;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class Creative {
	public String creativeId;
	public int sequence;
	public String adId;
	public String apiFramework;
	public VastContext vastContext;
	public List<CreativeExtension> extensions;
	
	public static Creative parse(Node node, VastContext vastContext) throws VASTException {
		String id = XmlHelper.getAttribute(node, "id");
		int sequence = XmlHelper.getIntAttribute(node, "sequence");
		String adId = XmlHelper.getAttribute(node, "AdID");
		String apiFramework = XmlHelper.getAttribute(node, "apiFramework");
		NodeList children = node.getChildNodes();
		Creative creativeChild = null;
		List<CreativeExtension> extensions = null;
	    // Children are scanned in document order, so if several Linear elements appear, the last
	    // one wins. A CreativeExtensions block is still applied when it comes before the Linear
	    // element, because extensions are attached after the loop.
	    for(int i = 0; i < children.getLength(); i++) {
	        Node child = children.item(i);
	        
	        switch(child.getNodeName()) {
	        case "Linear":
	        	// Only linear creatives are supported
	        	creativeChild = new LinearCreative(child, vastContext);
	        	break;
	        case "CompanionAds":
	        	break;
	        case "NonLinearAds":
	        	break;
	        case "CreativeExtensions":
	        	extensions = CreativeExtension.parseExtensions(child);
	        	break;
	        }
	    }
		// Returns null when there is no Linear child, so callers must handle a null creative. The
		// attributes are assigned only after construction, so they are still unset while
		// LinearCreative's constructor runs.
		if(creativeChild != null) {
			creativeChild.creativeId = id;
			creativeChild.sequence = sequence;
			creativeChild.adId = adId;
			creativeChild.apiFramework = apiFramework;
			creativeChild.vastContext = vastContext;
			// An empty list keeps extensions non-null for every creative returned by parse.
			if(extensions == null) {
				creativeChild.extensions = new ArrayList<>();
			} else {
				creativeChild.extensions = extensions;
			}
		}
		
		return creativeChild;
	}
	
	/**
	 * Returns the first extension whose getTypeName equals type exactly, or null if none matches.
	 * For example, an AdLaunch is found with "AppMetaData".
	 */
	public CreativeExtension findExtension(String type) {
		if(extensions != null) {
			for(CreativeExtension ce : extensions) {
				if(ce.getTypeName().equals(type))
					return ce;
			}
		}
		return null;
	}
}

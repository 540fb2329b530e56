package co.brivalix.vast;

import co.brivalix.ads.PlacementContext;
import co.brivalix.ads.states.creatives.AdCreative;
import co.brivalix.ads.states.creatives.InlineCreative;
import co.brivalix.ads.states.creatives.WrapperCreative;
import co.brivalix.vast.ad.TrackedAdElement;
import co.brivalix.vast.assets.Asset;
import co.brivalix.vast.creative.Creative;
import co.brivalix.vast.creative.LinearCreative;
import co.brivalix.vast.extension.CreativeExtension;
import co.brivalix.vast.extensions.CompletionExtension;
import co.brivalix.vast.extensions.WebCreativeExtension;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One VAST Ad: an InLine ad with its creatives and extensions, or a Wrapper ad (extensions and
 * the URI of the VAST it wraps) that is the parent of the ads found there.
 */
public class VastAd extends TrackedAdElement {
	public String adId;
	public PlacementContext trackingInfo;
	String adTagUri;
	private final VastAd parent;
	private List<AdCreative> creatives = new ArrayList<>();
	private List<CreativeExtension> extensions = new ArrayList<>();

	/**
	 * node is the InLine or Wrapper element. Creatives are read for InLine ads only: a linear
	 * creative becomes an InlineCreative, one with a WebCreative extension a WrapperCreative.
	 */
	VastAd(String adId, Node node, VastAd parent, PlacementContext trackingInfo) throws VASTException {
		this.adId = adId;
		this.parent = parent;
		this.trackingInfo = trackingInfo;
		// trackingInfo must not be null. The same PlacementContext is shared by every ad of one
		// request, so afterwards it holds the id of the last ad built.
		trackingInfo.adId = adId;
		// Any other node, Wrapper in practice, is read as a wrapper and its creatives are ignored.
		boolean inline = node.getNodeName().equals("InLine");
		// One context shared by all the creatives of this ad.
		VastContext context = new VastContext(this);
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			switch (child.getNodeName()) {
			case "VASTAdTagURI":
				// A later VASTAdTagURI element replaces an earlier one; likewise a second
				// Extensions element replaces the first list instead of adding to it.
				adTagUri = XmlHelper.getUrl(child);
				break;
			case "Extensions":
				extensions = CreativeExtension.parseExtensions(child);
				break;
			case "Creatives":
				if (inline)
					parseCreatives(child, context);
				break;
			}
		}
	}

	private void parseCreatives(Node parentNode, VastContext context) throws VASTException {
		NodeList children = parentNode.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (!child.getNodeName().equals("Creative"))
				continue;
			// The cast relies on Creative.parse giving only a LinearCreative or null; null results
			// are skipped.
			LinearCreative linear = (LinearCreative) Creative.parse(child, context);
			if (linear == null)
				continue;
			// The trackers of every linear creative are gathered on the ad itself.
			trackingEvents.addAll(linear.trackers);
			WebCreativeExtension web = (WebCreativeExtension) linear.findExtension(WebCreativeExtension.TYPE_NAME);
			// A WebCreative extension on the creative makes it a WrapperCreative around the linear
			// one.
			creatives.add(web == null ? new InlineCreative(this, linear) : new WrapperCreative(this, linear, web));
		}
	}

	/**
	 * The first ad-level extension of that type, or null.
	 */
	public CreativeExtension getExtension(String type) {
		for (CreativeExtension ce : extensions) {
			if (ce.getTypeName().equals(type))
				return ce;
		}
		return null;
	}

	public List<AdCreative> getCreatives() {
		return creatives;
	}

	/**
	 * The media asset of this ad's creative with that creative id, or null.
	 */
	public Asset findAsset(String id) {
		for (AdCreative creative : creatives) {
			// Wrapper creatives are searched through their inner InlineCreative.
			InlineCreative media = creative instanceof WrapperCreative
					? ((WrapperCreative) creative).getInnerCreative()
					: (InlineCreative) creative;
			// id must not be null; a creative without a creativeId never matches.
			if (id.equals(media.linear.creativeId))
				return media.asset;
		}
		return null;
	}

	/**
	 * The Wrapper ad this ad was found through, or null.
	 */
	public VastAd getParent() {
		return parent;
	}

	public CompletionExtension getCompletionExtension() {
		return (CompletionExtension) getExtension(CompletionExtension.TYPE_NAME);
	}
}

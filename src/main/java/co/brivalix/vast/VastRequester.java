/*
 * Fetches a placement's VAST document over HTTP, parses it with DOM and turns each InLine ad into
 * a VastAd collected in one VASTResponse. Wrapper ads become VastAds that are not collected; their
 * tag URI is loaded recursively, and they become the parent of the ads found there. A NoAd answer
 * aborts the whole request with a VastRetryException, and an answer with no InLine ad anywhere
 * fails it too.
 */
package co.brivalix.vast;

import android.text.TextUtils;
import co.brivalix.ads.PlacementContext;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Requests the VAST document of a placement and reads its ads, following Wrapper ads. Cookies go
 * through the process-wide CookieHandler that BrivalixSDK installs.
 */
public class VastRequester {
	/**
	 * Wrapper chains may reach depth 5; fetching a sixth nested wrapper is refused.
	 */
	static final int MAX_WRAPPER_DEPTH = 5;

	/**
	 * The server's answer that it has no ad: {@code <VAST><NoAd reason="303" adId=".."
	 * preferredAdId=".."/></VAST>}.
	 */
	public static class VastRetryException extends VASTException {
		public final int reason;
		public final String adId;
		public final String preferredAdId;

		public VastRetryException(int reason, String adId, String preferredAdId) {
			super("No ad, reason " + reason, null);
			this.reason = reason;
			this.adId = adId;
			this.preferredAdId = preferredAdId;
		}
	}

	private VastRequester() {
	}

	/**
	 * GET baseUrl + "vast/" + placementId + ".xml", with the excluded ad ids as ?exclude=a,b.
	 */
	public static VASTResponse request(String baseUrl, String placementId, List<String> excludedAdIds,
			PlacementContext context) throws VASTException {
		// baseUrl is joined without a separator, so it must end with one.
		String url = baseUrl + "vast/" + placementId + ".xml";
		if (!excludedAdIds.isEmpty())
			url += "?exclude=" + TextUtils.join(",", excludedAdIds);
		VASTResponse response = new VASTResponse();
		// The top-level document is depth 0 and has no parent ad.
		load(url, null, 0, context, response);
		if (response.ads.isEmpty())
			throw new VASTException("No ad in VAST answer from " + url, null);
		return response;
	}

	private static void load(String url, VastAd parent, int depth, PlacementContext context,
			VASTResponse response) throws VASTException {
		// Checked before fetching: wrappers at depths 1 to 5 load, and the wrapper that would lead
		// to depth 6 throws without any request.
		if (depth > MAX_WRAPPER_DEPTH)
			throw new VASTException("More than " + MAX_WRAPPER_DEPTH + " VAST wrappers", null);
		// Keeps the deepest level reached across all branches, e.g. 2 when one wrapper leads to
		// another.
		response.wrapperDepth = Math.max(response.wrapperDepth, depth);
		NodeList children = fetch(url).getDocumentElement().getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			switch (child.getNodeName()) {
			case "NoAd":
				// Thrown mid-walk, so ads already collected are dropped; a missing reason reads as
				// 0.
				throw new VastRetryException(XmlHelper.getIntAttribute(child, "reason"),
						XmlHelper.getAttribute(child, "adId"), XmlHelper.getAttribute(child, "preferredAdId"));
			case "Ad":
				String adId = XmlHelper.getAttribute(child, "id");
				NodeList parts = child.getChildNodes();
				for (int j = 0; j < parts.getLength(); j++) {
					Node part = parts.item(j);
					if (part.getNodeName().equals("InLine")) {
						// Every InLine ad found at any depth lands in the same response, in
						// document order.
						response.ads.add(new VastAd(adId, part, parent, context));
					} else if (part.getNodeName().equals("Wrapper")) {
						// The wrapper's own creatives are not parsed; it only supplies the next
						// URI and acts as parent.
						VastAd wrapper = new VastAd(adId, part, parent, context);
						load(wrapper.adTagUri, wrapper, depth + 1, context, response);
					}
				}
				break;
			}
		}
	}

	/**
	 * The parsed document keeps its URL, against which relative URLs in it are resolved.
	 */
	private static Document fetch(String url) throws VASTException {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			// Any status other than 200 fails the request.
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new VASTException("VAST request " + url + " answered " + c.getResponseCode(), null);
			InputStream in = c.getInputStream();
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			in.close();
			doc.setDocumentURI(url);
			return doc;
		} catch (IOException | SAXException | ParserConfigurationException e) {
			throw new VASTException("VAST request " + url + " failed", e);
		}
	}
}

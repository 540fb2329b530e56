package co.brivalix.vast;

import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

/**
 * The process-wide cookie store that BrivalixSDK installs, so that ad server cookies set on one
 * request (VAST, tracking) go with the next. Kept in memory for the life of the process.
 */
public class CookieStore implements java.net.CookieStore {
	/**
	 * The in-memory store of a fresh CookieManager; every method below forwards to it unchanged,
	 * so its matching and expiry rules apply as they are and nothing is written to disk.
	 */
	private final java.net.CookieStore store = new CookieManager().getCookieStore();

	@Override
	public void add(URI uri, HttpCookie cookie) {
		store.add(uri, cookie);
	}

	@Override
	public List<HttpCookie> get(URI uri) {
		return store.get(uri);
	}

	@Override
	public List<HttpCookie> getCookies() {
		return store.getCookies();
	}

	@Override
	public List<URI> getURIs() {
		return store.getURIs();
	}

	@Override
	public boolean remove(URI uri, HttpCookie cookie) {
		return store.remove(uri, cookie);
	}

	@Override
	public boolean removeAll() {
		return store.removeAll();
	}
}

/*
 * Process-wide registry of QueryProviders keyed by URI, created lazily under synchronization; one
 * provider is current, and query forwards both of its arguments to that provider's query2.
 */
package com.mx.garralia;

import java.util.HashMap;
import java.util.List;

public final class SearchProviderRegistry {

	private static SearchProviderRegistry instance;

	private HashMap providers;
	private QueryProvider currentProvider;

	public static synchronized SearchProviderRegistry getInstance() {
		if (instance == null) {
			instance = new SearchProviderRegistry();
		}
		return instance;
	}

	private SearchProviderRegistry() {
		currentProvider = null;
		providers = new HashMap();
	}

	public final List query(String uri, String constraint) {
		List result = null;
		if (currentProvider != null) {
			result = currentProvider.query2(uri, constraint);
		}
		return result;
	}

	public final void setCurrentProvider(String uri) {
		// An unregistered URI leaves no current provider, after which query returns null.
		currentProvider = (QueryProvider) providers.get(uri);
		String message = "setCurrentProvider: " + uri;
	}

	public final void registerProvider(String uri, QueryProvider provider) {
		// The first registration for a URI wins; later ones are ignored.
		if (providers.containsKey(uri) == false) {
			providers.put(uri, provider);
		}
	}
}

/*
 * An immutable pair of URL string and alias with value equality, so it can serve as a map key;
 * either field may be null.
 */
package com.quasavex.nuke.common.ws.client.http;

/**
 * a url and its alias, the alias selects the {@link URLSetting} and the stream log
 */
public final class URLWrapper {
	private final String urlString;
	private final String alias;

	public URLWrapper(String urlString, String alias) {
		this.urlString = urlString;
		this.alias = alias;
	}

	public String getUrlString() {
		return urlString;
	}

	public String getAlias() {
		return alias;
	}

	@Override
	public int hashCode() {
		// Null fields hash as 0, matching equals, which treats two nulls as equal.
		return 31 * (urlString == null ? 0 : urlString.hashCode()) + (alias == null ? 0 : alias.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof URLWrapper)) {
			return false;
		}
		URLWrapper other = (URLWrapper) obj;
		return (urlString == null ? other.urlString == null : urlString.equals(other.urlString))
				&& (alias == null ? other.alias == null : alias.equals(other.alias));
	}

	@Override
	public String toString() {
		return alias + "@" + urlString;
	}
}

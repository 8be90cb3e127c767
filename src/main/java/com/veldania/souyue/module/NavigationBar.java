/*
 * An immutable holder of one URL; the fixed serialVersionUID lets saved states be read back while
 * the fields stay the same.
 */
package com.veldania.souyue.module;

import java.io.Serializable;

/**
 * Where a page (an SRPFragment) loads from. Fragments keep it in their saved state, hence
 * Serializable.
 */
public class NavigationBar implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String url;

	public NavigationBar(String url) {
		this.url = url;
	}

	public String url() {
		return url;
	}
}

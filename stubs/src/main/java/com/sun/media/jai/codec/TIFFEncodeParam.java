/*
 * Stand-in for Sun JAI's codec class of the same name (served by no registry).
 * It holds the pages that follow the first one in a multi-page TIFF.
 */
package com.sun.media.jai.codec;

import java.util.Iterator;

public class TIFFEncodeParam {

	private Iterator<?> extraImages;

	public void setExtraImages(Iterator<?> extraImages) {
		this.extraImages = extraImages;
	}

	public Iterator<?> getExtraImages() {
		return extraImages;
	}
}

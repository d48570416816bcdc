package com.dravivan.component.img;

/**
 * What a SubsamplingScaleImageView shows: an image file (a path or a file:// uri) or a drawable.
 */
public final class ImageSource {

	private static final String FILE_SCHEME = "file://";

	private final String path;
	private final int resource;

	private ImageSource(String path, int resource) {
		this.path = path;
		this.resource = resource;
	}

	public static ImageSource uri(String uri) {
		if (uri.startsWith(FILE_SCHEME)) {
			uri = uri.substring(FILE_SCHEME.length());
		}
		return new ImageSource(uri, 0);
	}

	public static ImageSource resource(int resId) {
		return new ImageSource(null, resId);
	}

	String getPath() {
		return path;
	}

	int getResource() {
		return resource;
	}
}

/*
 * Describes one texture, and getSize caches width times height times four bytes once that product
 * is nonzero, so later size changes are not reflected.
 */
package com.android.carl.carllib.opengl;

public final class TextureData {
	public int texture_id;
	int cachedSize = 0;
	public int bwd;
	public int bht;
	public boolean in_use;
	public String texture_token;
	public int getSize() {
		if (cachedSize == 0) {
			cachedSize = bwd * bht * 4;// 32 argb8888 bits
			return cachedSize;
		}
		return cachedSize;
	}
}

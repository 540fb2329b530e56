// Stand-in for the Google Cardboard SDK's com.google.vrtoolkit.cardboard.Viewport: an eye's
// rectangle on the screen in pixels.
package com.google.vrtoolkit.cardboard;

public class Viewport {
	public int x;
	public int y;
	public int width;
	public int height;

	public void setViewport(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}

/*
 * Paints a single image stretched to the canvas's current size.
 */
package viewer;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Image;

/**
 * Shows one image.
 */
public class imageCanvas extends Canvas {
	Image img;

	public imageCanvas(Image _img) {
		img = _img;
	}

	public void paint(Graphics g) {
		// The canvas is passed as observer, so it is repainted as the image loads.
		g.drawImage(img, 0, 0, getSize().width, getSize().height, this);
	}
}

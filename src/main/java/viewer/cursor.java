package viewer;

import java.awt.Graphics;
import java.awt.Image;

/**
 * An image centred on a point of the map.
 */
public class cursor {
	float x, y;
	Image img;

	public cursor(float x, float y, Image img) {
		this.x = x;
		this.y = y;
		this.img = img;
	}

	public void draw(mapCanvas cv, Graphics g) {
		if (img != null)
			g.drawImage(img, cv.screenX((int)x) - img.getWidth(cv) / 2, cv.screenY((int)y) - img.getHeight(cv) / 2, cv);
	}
}

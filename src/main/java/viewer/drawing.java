package viewer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

/**
 * A speech bubble on the map: an image and a message at a point, drawn while it has a message.
 */
public class drawing {
	float x, y;
	Image img;
	String msg;

	public void newBubbleIcon(float x, float y, Image img) {
		this.x = x;
		this.y = y;
		this.img = img;
		msg = null;
	}

	public void changeBubbleIcon(float x, float y, String msg) {
		this.x = x;
		this.y = y;
		this.msg = msg;
	}

	public void draw(mapCanvas cv, Graphics g) {
		if (msg == null)
			return;
		int sx = cv.screenX((int)x), sy = cv.screenY((int)y);
		if (img != null)
			g.drawImage(img, sx, sy - img.getHeight(cv), cv);
		g.setColor(Color.black);
		g.drawString(msg, sx + 4, sy - 4);
	}
}

package viewer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Panel;

/**
 * A Panel holding one component, with a preferred (and optionally a minimum) size of its own.
 */
public class sizedPanel extends Panel {
	Dimension preferred, minimum;

	public sizedPanel(Component c, int w, int h) {
		this(c, w, h, w, h);
	}

	public sizedPanel(Component c, int w, int h, int minW, int minH) {
		super(new BorderLayout());
		preferred = new Dimension(w, h);
		minimum = new Dimension(minW, minH);
		add(BorderLayout.CENTER, c);
	}

	public Dimension getPreferredSize() {
		return preferred;
	}

	public Dimension getMinimumSize() {
		return minimum;
	}
}

/*
 * Lays out a container's children as a vertical stack, each at the full inner width and its own
 * preferred height. The preferred and minimum sizes are both the widest child by the summed
 * heights, plus the insets.
 */
package viewer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Stacks the children top to bottom at their preferred heights and the container's width.
 */
public class VStackLayout implements LayoutManager {
	public void addLayoutComponent(String name, Component c) {
	}

	public void removeLayoutComponent(Component c) {
	}

	public Dimension preferredLayoutSize(Container parent) {
		Insets in = parent.getInsets();
		Dimension d = new Dimension(0, in.top + in.bottom);
		for (int i = 0; i < parent.getComponentCount(); i++) {
			Dimension p = parent.getComponent(i).getPreferredSize();
			d.width = Math.max(d.width, p.width);
			d.height += p.height;
		}
		d.width += in.left + in.right;
		return d;
	}

	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}

	public void layoutContainer(Container parent) {
		Insets in = parent.getInsets();
		int y = in.top;
		// Children are not shrunk to fit, so when their heights add up to more than the container,
		// the last ones extend past its bottom edge.
		int w = parent.getSize().width - in.left - in.right;
		for (int i = 0; i < parent.getComponentCount(); i++) {
			Component c = parent.getComponent(i);
			int h = c.getPreferredSize().height;
			c.setBounds(in.left, y, w, h);
			y += h;
		}
	}
}

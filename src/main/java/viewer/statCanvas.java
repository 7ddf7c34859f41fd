package viewer;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;

/**
 * One figure of the status report over the steps 0 .. timeLimit: kind 5 the summary line, 6 the
 * civilians alive, 7 the burned area %, 8 the building damage x unitB, 9 the road damage x unitR.
 * The language (0 English, 1 Japanese) is shared by all.
 */
public class statCanvas extends Canvas {
	static int lang = 0;
	static final String names[][] = {
		{"Step", "ステップ"},
		{"Civilians alive", "生存市民数"},
		{"Burned area (%)", "焼失面積 (%)"},
		{"Building damage", "建物被害"},
		{"Road damage", "道路被害"}};

	logPool lp;
	int kind;
	double unitB, unitR;
	int timeLimit;

	public statCanvas(logPool _lp, int _kind, double _unitB, double _unitR, int _timeLimit, int _lang) {
		lp = _lp;
		kind = _kind;
		unitB = _unitB;
		unitR = _unitR;
		timeLimit = _timeLimit;
		lang = _lang;
		setBackground(Color.white);
	}

	// sets the language of every canvas and redraws their window
	public void setLang(int _lang) {
		lang = _lang;
		Component c = this;
		while (c != null && !(c instanceof Frame))
			c = c.getParent();
		if (c != null)
			c.repaint();
	}

	double value(int kind, int t) {
		if (kind == 6)
			return lp.civilians[t];
		if (kind == 7)
			return lp.burned[t];
		if (kind == 8)
			return lp.buildingDamage[t] * unitB;
		return lp.roadDamage[t] * unitR;
	}

	public void paint(Graphics g) {
		int w = getSize().width, h = getSize().height, t = Math.min(lp.last, timeLimit);
		g.setColor(Color.black);
		if (kind == 5) {
			String s = names[0][lang] + " " + t;
			for (int k = 6; t >= 0 && k <= 9; k++)
				s += "    " + names[k - 5][lang] + " " + Math.round(value(k, t) * 100) / 100.0;
			g.drawString(s, 10, h / 2);
			return;
		}
		int x0 = 40, y0 = h - 20, cw = w - 60, ch = h - 50;
		double max = 1;
		for (int i = 0; i <= t; i++)
			max = Math.max(max, value(kind, i));
		g.drawString(names[kind - 5][lang], x0, 15);
		g.drawLine(x0, y0, x0 + cw, y0);
		g.drawLine(x0, y0, x0, y0 - ch);
		g.drawString("" + Math.round(max * 100) / 100.0, 2, y0 - ch + 5);
		g.drawString("0", x0 - 10, y0 + 15);
		g.drawString("" + timeLimit, x0 + cw - 20, y0 + 15);
		g.setColor(Color.blue);
		for (int i = 1; i <= t; i++)
			g.drawLine(x0 + (i - 1) * cw / timeLimit, y0 - (int)(value(kind, i - 1) * ch / max),
				x0 + i * cw / timeLimit, y0 - (int)(value(kind, i) * ch / max));
	}
}

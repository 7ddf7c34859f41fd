/*
 * Shows a status-report window with a logo and title, four statCanvas charts in a 2x2 grid and a
 * fifth chart beneath them, all fed from the same logPool. paint redraws each chart through an
 * offscreen image, and update calls paint directly. An English/Japanese radio pair writes the
 * static Map.lang. Closing the window notifies the Map before disposing the frame.
 */
package viewer;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;

public class demoFrame extends Frame {
    private logPool lp;
    private Map m;
    /**
     * Map.lang is read once here to choose the checked radio button. A value other than 0 or 1
     * leaves both unchecked.
     */
    public demoFrame(String s,logPool _lp,Map _m) {
        super(s);
	this.lp=_lp;
	this.m=_m;
        addWindowListener(new demoWindowAdapter(this));
        setLayout(new BorderLayout(0,0));
        setBackground(Color.white);
	Panel northPanel=new Panel();
        northPanel.setLayout(new FlowLayout(FlowLayout.LEFT,1,1));
        add(BorderLayout.NORTH, northPanel);
	Component logoCanvas=new imageCanvas(m.logo);
	logoCanvas.resize(70,50);
	northPanel.add(logoCanvas);
        title = new Label("RoboCup-Rescue Status Report",Label.CENTER);
        title.setFont(new Font("Helvetica", Font.BOLD | Font.ITALIC, 18));
        title.setForeground(new Color(0x404040));
        northPanel.add(title);
	Panel centerPanel=new Panel();
	centerPanel.setLayout(new BorderLayout());
	add(BorderLayout.CENTER,centerPanel);
        Panel panel3 = new Panel();
        // GridLayout fills row by row, so canvas1 is top-left, canvas2 top-right, canvas3
        // bottom-left and canvas4 bottom-right.
        panel3.setLayout(new GridLayout(2,2,1,1)); //rows,cols,h,v
	panel3.setBackground(new Color(200,200,200));
        centerPanel.add(BorderLayout.CENTER, panel3);
        // Each canvas gets a different second argument. The unit values, time limit and language
        // come from Map's static fields as they stand at construction.
        canvas1 = new statCanvas(lp,6,Map.unitBuildingValue,Map.unitRoadValue,Map.timeLimit,Map.lang);
        panel3.add(new sizedPanel(canvas1,500,500,200,200));
        canvas2 = new statCanvas(lp,7,Map.unitBuildingValue,Map.unitRoadValue,Map.timeLimit,Map.lang);
        panel3.add(new sizedPanel(canvas2,500,500,200,200));
	canvas3 = new statCanvas(lp,9,Map.unitBuildingValue,Map.unitRoadValue,Map.timeLimit,Map.lang);
        panel3.add(new sizedPanel(canvas3,500,500,200,200));
	canvas4 = new statCanvas(lp,8,Map.unitBuildingValue,Map.unitRoadValue,Map.timeLimit,Map.lang);
        panel3.add(new sizedPanel(canvas4,500,500,200,200));
	canvas5 = new statCanvas(lp,5,Map.unitBuildingValue,Map.unitRoadValue,Map.timeLimit,Map.lang);
        centerPanel.add(BorderLayout.SOUTH, new sizedPanel(canvas5,200,200,200,200));
	Panel panel = new Panel();
        panel.setLayout(new FlowLayout(FlowLayout.LEFT,1,1));
        add(BorderLayout.SOUTH, panel);
	label2 = new Label("Lang",Label.CENTER);
        label2.setFont(new Font("Helvetica", Font.BOLD, 14));
        label2.setForeground(Color.black);
        panel.add(label2);
	lang=new CheckboxGroup();
	english = new Checkbox("English");
        japanese = new Checkbox("Japanese");
	english.setCheckboxGroup(lang);
	japanese.setCheckboxGroup(lang);
	if(Map.lang==0){
	    english.setState(true);
	    japanese.setState(false);
	}else if(Map.lang==1){
	    english.setState(false);
	    japanese.setState(true);
	}
        panel.add(english);
        panel.add(japanese);
	SymItem sItm = new SymItem();
        english.addItemListener(sItm);
	japanese.addItemListener(sItm);
    }

    /**
     * Draws at once through getGraphics instead of queueing a repaint, so it only has an effect
     * while the frame is displayable.
     */
    public void update(){
	paint(getGraphics());
    }
    /**
     * The Graphics passed in is ignored; each canvas paints onto its own surface through
     * paintOffscreen.
     */
    public void paint(Graphics g){
	paintOffscreen(canvas1);
	paintOffscreen(canvas2);
	paintOffscreen(canvas3);
	paintOffscreen(canvas4);
	paintOffscreen(canvas5);
    }
/**
 * The canvas renders into an image of its own size, then one drawImage copies the finished frame
 * to the screen. createImage returns null for a canvas that is not displayable or has zero size,
 * so call this only while the window is shown. Both Graphics objects are disposed after use.
 */
private void paintOffscreen(Canvas cv){
    Image offScreenImage= cv.createImage(cv.getSize().width,cv.getSize().height);
    Graphics og=offScreenImage.getGraphics();
    cv.update(og);
    Graphics cg=cv.getGraphics();
    cg.drawImage(offScreenImage,0,0,cv);
    cg.dispose();
    og.dispose();
}
    Choice displayMode;
    Label label1;
    Label label2;
    Label title;
    CheckboxGroup lang;
    Checkbox japanese;
    Checkbox english;
    statCanvas canvas1;
    statCanvas canvas2;
    statCanvas canvas3;
    statCanvas canvas4;
    statCanvas canvas5;
    class SymItem implements ItemListener {
        public void itemStateChanged(ItemEvent event) {
            Object object = event.getSource();
            // The two checks are separate ifs rather than else-if; since an event has a single
            // source, at most one handler runs.
            if (object == english)
                english_ItemStateChanged(event);
	    if (object == japanese)
                japanese_ItemStateChanged(event);
        }
    }
     /**
      * Only canvas1 gets the new language directly; writing the static Map.lang makes canvases
      * built later start in that language.
      */
     void english_ItemStateChanged(ItemEvent event) {
	 canvas1.setLang(0);
	 Map.lang=0;
    }
    void japanese_ItemStateChanged(ItemEvent event) {
	canvas1.setLang(1);
	Map.lang=1;
    }
    static class demoWindowAdapter extends java.awt.event.WindowAdapter
    {
        demoWindowAdapter(demoFrame adaptee)
        {
	    this.owner = adaptee;
        }
        public void windowClosing(WindowEvent event)
        {
            // The Map is notified first, while this frame is still alive, and only then is the
            // frame disposed.
            owner.m.demoFrameDisposed();
	    owner.dispose();
        }
        private final demoFrame owner;
    }
}

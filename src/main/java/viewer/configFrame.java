/*
 * Builds the settings window for the viewer's user models: a choice listing each model in bm.ums,
 * and checkbox groups for display, sound and event-jump flags. setModel loads one userModel into
 * the boxes, and SymItem writes each toggle back into bm.ums[bm.cumn], then repaints mp.cv.
 * Picking another model moves bm.cumn, reloads the boxes and mirrors the pick on mp.choice1. OK
 * and Cancel only hide the window, while closing it disposes the frame.
 */
package viewer;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

public class configFrame extends Frame {
    /**
     * The constructor calls setModel(bm.ums[bm.cumn]), so bm must hold at least one user model and
     * bm.cumn must index one of them before this frame is built.
     */
    public configFrame(String title,buildingMap _bm, Map _mp) {
        super(title);
	bm=_bm;
	mp=_mp;
        addWindowListener(new configWindowAdapter(this));
        setLayout(new BorderLayout(0,0));
        Panel panel1 = new Panel();
        panel1.setLayout(new FlowLayout(FlowLayout.CENTER,1,1));
        add(BorderLayout.NORTH, panel1);
        label8 = new Label("User Model  ");
        label8.setFont(new Font("Dialog", Font.BOLD | Font.ITALIC, 18));
        panel1.add(label8);
        choice1 = new Choice();
	// set usermodels
	for(int i=0;i<bm.ums.length;i++){
	    // Names are added in array order, so position i in choice1 is always bm.ums[i];
	    // choice1_ItemStateChanged uses the selected index directly as bm.cumn.
	    choice1.addItem(bm.ums[i].name);
	}
	// When bm.cumn is out of range for the list, select throws IllegalArgumentException; it is
	// swallowed here, so the choice keeps its default first entry.
	try{choice1.select(bm.cumn);}catch(IllegalArgumentException e){}
        panel1.add(choice1);
        Panel panel2 = new Panel();
        // Zero rows with two columns lets the grid add rows as needed: panel3 (display control)
        // goes in the left cell and panel7 (sound and event jump) in the right.
        panel2.setLayout(new GridLayout(0,2,10,10));
        add(BorderLayout.CENTER, panel2);
        Panel panel3 = new Panel();
        panel3.setLayout(new VStackLayout());
        panel2.add(panel3);
        label6 = new Label("Display Control");
        label6.setFont(new Font("Dialog", Font.PLAIN, 16));
        label6.setBackground(new Color(-1651508));
        panel3.add(label6);
        Panel panel4 = new Panel();
        panel4.setLayout(new VStackLayout());
        panel4.setBackground(new Color(-6426));
        panel3.add(panel4);
        label2 = new Label("Building Property");
        label2.setFont(new Font("Dialog", Font.PLAIN, 14));
        panel4.add(label2);
        dspyBuildingOutline = new Checkbox("Outline");
        panel4.add(dspyBuildingOutline);
        dspyBuildingBurning = new Checkbox("Burning");
        panel4.add(dspyBuildingBurning);
        dspyBuildingBroken = new Checkbox("Broken");
        panel4.add(dspyBuildingBroken);
	dspyBuildingDetails = new Checkbox("Deatils >=16");
        panel4.add(dspyBuildingDetails);
        Panel panel5 = new Panel();
        panel5.setLayout(new VStackLayout());
        panel5.setBackground(new Color(-3085));
        panel3.add(panel5);
        label3 = new Label("Road Property");
        label3.setFont(new Font("Dialog", Font.PLAIN, 14));
        panel5.add(label3);
        dspyRoadOutline = new Checkbox("Outline");
        panel5.add(dspyRoadOutline);
	dspyRoadBlock = new Checkbox("%Block");
        panel5.add(dspyRoadBlock);
	dspyRoadPathway = new Checkbox("Pathway");
        panel5.add(dspyRoadPathway);
	dspyRoadDetails = new Checkbox("Details >=16");
        panel5.add(dspyRoadDetails);
	Panel panel6 = new Panel();
        panel6.setLayout(new VStackLayout());
        panel6.setBackground(new Color(-6426));
        panel3.add(panel6);
        label4 = new Label("Agent Property");
        label4.setFont(new Font("Dialog", Font.PLAIN, 14));
        panel6.add(label4);
	dspyAgentFB = new Checkbox("Fire Brigade");
        panel6.add(dspyAgentFB);
	dspyAgentRT = new Checkbox("Rescue Team");
        panel6.add(dspyAgentRT);
	dspyAgentPF = new Checkbox("Police");
        panel6.add(dspyAgentPF);
	dspyAgentCV = new Checkbox("Civilian");
        panel6.add(dspyAgentCV);
	dspyAgentICON = new Checkbox("Use ICON");
        panel6.add(dspyAgentICON);
	Panel panel7 = new Panel();
        panel7.setLayout(new VStackLayout());
        panel2.add(panel7);
	Panel panel8 = new Panel();
        panel8.setLayout(new VStackLayout());
        panel8.setBackground(new Color(-3348762));
        panel7.add(panel8);
        label5 = new Label("Sound Control");
        label5.setFont(new Font("Dialog", Font.PLAIN, 16));
        panel8.add(label5);
	sndSearch = new Checkbox("Search");
        panel8.add(sndSearch);
	sndDeath = new Checkbox("Death");
        panel8.add(sndDeath);
	sndIgnition = new Checkbox("Ignition");
        panel8.add(sndIgnition);
	Panel panel9 = new Panel();
        panel9.setLayout(new VStackLayout());
        panel9.setBackground(new Color(-3355418));
        panel7.add(panel9);
	label7 = new Label("Event Jump");
        label7.setFont(new Font("Dialog", Font.PLAIN, 16));
        panel9.add(label7);
	evtIgnition = new Checkbox("Ignition");
        panel9.add(evtIgnition);
        evtDeath = new Checkbox("Death");
        panel9.add(evtDeath);
        evtFB = new Checkbox("Fire Brigade");
        panel9.add(evtFB);
        evtRT = new Checkbox("Rescue Team");
        panel9.add(evtRT);
	evtPF = new Checkbox("Police");
        panel9.add(evtPF);
	evAutoScale = new Checkbox("Auto Scale");
        panel9.add(evAutoScale);
        Panel panel10 = new Panel();
	panel10.setLayout(new FlowLayout());
        add(BorderLayout.SOUTH, panel10);
        buttonRevert = new Button();
        buttonRevert.setLabel("Revert");
	buttonRevert.setEnabled(false);
        panel10.add(buttonRevert);
        buttonCancel = new Button();
        buttonCancel.setLabel("Cancel");
        panel10.add(buttonCancel);
        buttonOK = new Button();
        buttonOK.setLabel("OK");
        panel10.add(buttonOK);
	// show the current user model
	setModel(bm.ums[bm.cumn]);
	// Listeners
	SymItem lSymItem = new SymItem();
        // Listeners are attached only after the initial setModel. AWT's setState does not fire
        // item events, so loading a model never writes back into it.
        choice1.addItemListener(lSymItem);
	evAutoScale.addItemListener(lSymItem);
	evtFB.addItemListener(lSymItem);
	evtPF.addItemListener(lSymItem);
	evtRT.addItemListener(lSymItem);
	evtDeath.addItemListener(lSymItem);
	evtIgnition.addItemListener(lSymItem);
	sndSearch.addItemListener(lSymItem);
	sndDeath.addItemListener(lSymItem);
	sndIgnition.addItemListener(lSymItem);
	dspyBuildingBroken.addItemListener(lSymItem);
	dspyBuildingBurning.addItemListener(lSymItem);
	dspyBuildingOutline.addItemListener(lSymItem);
	dspyBuildingDetails.addItemListener(lSymItem);
	dspyRoadOutline.addItemListener(lSymItem);
	dspyRoadBlock.addItemListener(lSymItem);
	dspyRoadPathway.addItemListener(lSymItem);
	dspyRoadDetails.addItemListener(lSymItem);
	dspyAgentFB.addItemListener(lSymItem);
	dspyAgentRT.addItemListener(lSymItem);
	dspyAgentPF.addItemListener(lSymItem);
	dspyAgentCV.addItemListener(lSymItem);
	dspyAgentICON.addItemListener(lSymItem);
	// SymMouse is a static nested class, so it gets this frame as its owner to reach the buttons
	// and their handlers.
	SymMouse lSymMouse = new SymMouse(this);
	buttonOK.addMouseListener(lSymMouse);
	buttonCancel.addMouseListener(lSymMouse);
	buttonRevert.addMouseListener(lSymMouse);
    }
    public void update(){
    }
    /**
     * Each flag sets two things on its box: the checked state comes from the plain field, and
     * whether the user may toggle it comes from the E-prefixed twin. For example,
     * showRoadBlock=true with EshowRoadBlock=false shows a ticked box that cannot be changed. This
     * method does not touch choice1 or bm.cumn, so callers keep those in step. um must not be
     * null.
     */
    public void setModel(userModel um){
	// display
	dspyBuildingBroken.setState(um.showBuildingBroken);
	dspyBuildingBroken.setEnabled(um.EshowBuildingBroken);
	dspyBuildingBurning.setState(um.showBuildingBurning);
	dspyBuildingBurning.setEnabled(um.EshowBuildingBurning);
	dspyBuildingOutline.setState(um.showBuildingOutline);
	dspyBuildingOutline.setEnabled(um.EshowBuildingOutline);
	dspyBuildingDetails.setState(um.showBuildingDetails);
	dspyBuildingDetails.setEnabled(um.EshowBuildingDetails);
	dspyRoadOutline.setState(um.showRoadOutline);
	dspyRoadOutline.setEnabled(um.EshowRoadOutline);
	dspyRoadBlock.setState(um.showRoadBlock);
	dspyRoadBlock.setEnabled(um.EshowRoadBlock);
	dspyRoadPathway.setState(um.showRoadPathway);
	dspyRoadPathway.setEnabled(um.EshowRoadPathway);
	dspyRoadDetails.setState(um.showRoadDetails);
	dspyRoadDetails.setEnabled(um.EshowRoadDetails);
	dspyAgentFB.setState(um.showAgentFB);
	dspyAgentFB.setEnabled(um.EshowAgentFB);
	dspyAgentRT.setState(um.showAgentRT);
	dspyAgentRT.setEnabled(um.EshowAgentRT);
	dspyAgentPF.setState(um.showAgentPF);
	dspyAgentPF.setEnabled(um.EshowAgentPF);
	dspyAgentCV.setState(um.showAgentCV);
	dspyAgentCV.setEnabled(um.EshowAgentCV);
	dspyAgentICON.setState(um.showAgentICON);
	dspyAgentICON.setEnabled(um.EshowAgentICON);
	// sound
	sndSearch.setState(um.soundSearch);
	sndSearch.setEnabled(um.EsoundSearch);
	sndDeath.setState(um.soundDeath);
	sndDeath.setEnabled(um.EsoundDeath);
	sndIgnition.setState(um.soundIgnition);
	sndIgnition.setEnabled(um.EsoundIgnition);
	// event
	evtFB.setState(um.eventFB);
	evtFB.setEnabled(um.EeventFB);
	evtPF.setState(um.eventPF);
	evtPF.setEnabled(um.EeventPF);
	evtRT.setState(um.eventRT);
	evtRT.setEnabled(um.EeventRT);
	evtDeath.setState(um.eventDeath);
	evtDeath.setEnabled(um.EeventDeath);
	evtIgnition.setState(um.eventIgnition);
	evtIgnition.setEnabled(um.EeventIgnition);
	evAutoScale.setState(um.eventAutoScale);
	evAutoScale.setEnabled(um.EeventAutoScale);
    }
    Button buttonOK;
    Button buttonCancel;
    Button buttonRevert;
    /**
     * Each checkbox below maps to one boolean in userModel. It is read in setModel and written in
     * SymItem, so a new flag needs entries in both places.
     */
    Checkbox evAutoScale;
    Checkbox evtFB;
    Checkbox evtPF;
    Checkbox evtRT;
    Checkbox evtDeath;
    Checkbox evtIgnition;
    Checkbox sndSearch;
    Checkbox sndDeath;
    Checkbox sndIgnition;
    Checkbox dspyBuildingBroken;
    Checkbox dspyBuildingBurning;
    Checkbox dspyBuildingOutline;
    Checkbox dspyBuildingDetails;
    Checkbox dspyRoadOutline;
    Checkbox dspyRoadBlock;
    Checkbox dspyRoadDetails;
    Checkbox dspyRoadPathway;
    Checkbox dspyAgentFB;
    Checkbox dspyAgentRT;
    Checkbox dspyAgentPF;
    Checkbox dspyAgentCV;
    Checkbox dspyAgentICON;
    /**
     * This is the object passed in, not a copy. bm.cumn changes and flag writes made here are seen
     * by everything else that holds the same buildingMap.
     */
    private buildingMap bm;
    /**
     * Used only to repaint mp.cv after each change and to keep mp.choice1 on the same model index.
     */
    private Map mp;
    Label label8;
    Label label7;
    Label label6;
    Label label5;
    Label label4;
    Label label3;
    Label label2;
    Label label1;
    Choice choice1;

    /**
     * Writes each toggled box straight into bm.ums[bm.cumn] and redraws the map, so edits take
     * effect at once and OK does not need to apply them. A new checkbox needs both a listener
     * registration in the constructor and a branch here, or its clicks are dropped.
     */
    class SymItem implements ItemListener {
        /**
         * The event source is matched by identity, and at most one branch runs. For example,
         * unticking "Burning" stores false into bm.ums[bm.cumn].showBuildingBurning before the
         * repaint below.
         */
        public void itemStateChanged(ItemEvent event) {
            Object object = event.getSource();
            if (object == choice1)
                choice1_ItemStateChanged(event);
	    else if (object == evAutoScale)
		bm.ums[bm.cumn].eventAutoScale=evAutoScale.getState();
	    else if (object == evtFB)
		bm.ums[bm.cumn].eventFB=evtFB.getState();
	    else if (object == evtPF)
		bm.ums[bm.cumn].eventPF=evtPF.getState();
	    else if (object == evtRT)
		bm.ums[bm.cumn].eventRT=evtRT.getState();
	    else if (object == evtDeath)
		bm.ums[bm.cumn].eventDeath=evtDeath.getState();
	    else if (object == evtIgnition)
		bm.ums[bm.cumn].eventIgnition=evtIgnition.getState();
	    else if (object == sndSearch)
		bm.ums[bm.cumn].soundSearch=sndSearch.getState();
	    else if (object == sndDeath)
		bm.ums[bm.cumn].soundDeath=sndDeath.getState();
	    else if (object == sndIgnition)
		bm.ums[bm.cumn].soundIgnition=sndIgnition.getState();
	    else if (object == dspyBuildingBroken)
		bm.ums[bm.cumn].showBuildingBroken=dspyBuildingBroken.getState();
	    else if (object == dspyBuildingBurning)
		bm.ums[bm.cumn].showBuildingBurning=dspyBuildingBurning.getState();
	    else if (object == dspyBuildingOutline)
		bm.ums[bm.cumn].showBuildingOutline=dspyBuildingOutline.getState();
	    else if (object == dspyBuildingDetails)
		bm.ums[bm.cumn].showBuildingDetails=dspyBuildingDetails.getState();
	    else if (object == dspyRoadOutline)
		bm.ums[bm.cumn].showRoadOutline=dspyRoadOutline.getState();
	    else if (object == dspyRoadBlock)
		bm.ums[bm.cumn].showRoadBlock=dspyRoadBlock.getState();
	    else if (object == dspyRoadPathway)
		bm.ums[bm.cumn].showRoadPathway=dspyRoadPathway.getState();
	    else if (object == dspyRoadDetails)
		bm.ums[bm.cumn].showRoadDetails=dspyRoadDetails.getState();
	    else if (object == dspyAgentFB)
		bm.ums[bm.cumn].showAgentFB=dspyAgentFB.getState();
	    else if (object == dspyAgentRT)
		bm.ums[bm.cumn].showAgentRT=dspyAgentRT.getState();
	    else if (object == dspyAgentPF)
		bm.ums[bm.cumn].showAgentPF=dspyAgentPF.getState();
	    else if (object == dspyAgentCV)
		bm.ums[bm.cumn].showAgentCV=dspyAgentCV.getState();
	    else if (object == dspyAgentICON)
		bm.ums[bm.cumn].showAgentICON=dspyAgentICON.getState();
	    // The repaint runs for every event, including a model switch through choice1, so the
	    // canvas picks up the newly selected model's flags.
	    mp.cv.repaint();
        }
    }

    /**
     * bm.cumn must be set first because setModel and every later SymItem write index bm.ums with
     * it. Choosing the third name makes bm.cumn 2 and loads bm.ums[2]. If mp.choice1 has fewer
     * entries, select throws and the exception is ignored, leaving the two lists on different
     * models.
     */
    void choice1_ItemStateChanged(ItemEvent event) {
	bm.cumn=this.choice1.getSelectedIndex();
	setModel(bm.ums[bm.cumn]);
	try{
	    this.mp.choice1.select(this.bm.cumn);
	}catch(IllegalArgumentException e){
	}
    }


    /**
     * It reacts to mouse clicks only, so activating a button from the keyboard, which AWT delivers
     * as an ActionEvent, does not reach these handlers.
     */
    static class SymMouse extends java.awt.event.MouseAdapter
    {
	SymMouse(configFrame adaptee)
        {
	    this.owner = adaptee;
        }
        public void mouseClicked(MouseEvent event)
        {
	    Object object = event.getSource();
            if (object == owner.buttonOK)
                owner.buttonOK_MouseClicked(event);
            else if (object == owner.buttonCancel)
                owner.buttonCancel_MouseClicked(event);
	    else if (object == owner.buttonRevert)
                owner.buttonRevert_MouseClicked(event);
        }
        private final configFrame owner;
    }

    /**
     * Nothing is committed here because SymItem already applied each change as it happened.
     */
    void buttonOK_MouseClicked(MouseEvent event) {
        hide();
    }

    /**
     * Hides the window just like OK, and it does not undo flags SymItem has already written into
     * the model.
     */
    void buttonCancel_MouseClicked(MouseEvent event) {
        hide();
    }

    void buttonRevert_MouseClicked(MouseEvent event) {
    }

    /**
     * Closing through the window frame disposes the frame and frees its native resources, whereas
     * OK and Cancel only hide it, so it can be shown again.
     */
    static class configWindowAdapter extends java.awt.event.WindowAdapter
    {
	configWindowAdapter(configFrame adaptee)
        {
	    this.owner = adaptee;
        }
        public void windowClosing(WindowEvent event)
        {
          owner.dispose();
        }
        private final configFrame owner;
    }
}

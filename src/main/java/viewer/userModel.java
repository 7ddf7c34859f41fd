package viewer;

/**
 * What a kind of user sees and hears, and which events the view jumps to. Each flag has an E twin:
 * whether the user may change it in the config window.
 */
public class userModel {
	public String name;

	public boolean showBuildingOutline, showBuildingBurning, showBuildingBroken, showBuildingDetails;
	public boolean showRoadOutline, showRoadBlock, showRoadPathway, showRoadDetails;
	public boolean showAgentFB, showAgentRT, showAgentPF, showAgentCV, showAgentICON;
	public boolean soundSearch, soundDeath, soundIgnition;
	public boolean eventFB, eventPF, eventRT, eventDeath, eventIgnition, eventAutoScale;

	public boolean EshowBuildingOutline, EshowBuildingBurning, EshowBuildingBroken, EshowBuildingDetails;
	public boolean EshowRoadOutline, EshowRoadBlock, EshowRoadPathway, EshowRoadDetails;
	public boolean EshowAgentFB, EshowAgentRT, EshowAgentPF, EshowAgentCV, EshowAgentICON;
	public boolean EsoundSearch, EsoundDeath, EsoundIgnition;
	public boolean EeventFB, EeventPF, EeventRT, EeventDeath, EeventIgnition, EeventAutoScale;

	// every building, road and agent flag to show, the details to details, and so on; open tells
	// whether the user may change them
	void set(String _name, boolean show, boolean details, boolean icon, boolean sound, boolean event, boolean open) {
		name = _name;
		showBuildingOutline = showBuildingBurning = showBuildingBroken = show;
		showRoadOutline = showRoadBlock = showRoadPathway = show;
		showAgentFB = showAgentRT = showAgentPF = showAgentCV = show;
		showBuildingDetails = showRoadDetails = details;
		showAgentICON = icon;
		soundSearch = soundDeath = soundIgnition = sound;
		eventFB = eventPF = eventRT = eventDeath = eventIgnition = eventAutoScale = event;
		EshowBuildingOutline = EshowBuildingBurning = EshowBuildingBroken = EshowBuildingDetails = open;
		EshowRoadOutline = EshowRoadBlock = EshowRoadPathway = EshowRoadDetails = open;
		EshowAgentFB = EshowAgentRT = EshowAgentPF = EshowAgentCV = EshowAgentICON = open;
		EsoundSearch = EsoundDeath = EsoundIgnition = open;
		EeventFB = EeventPF = EeventRT = EeventDeath = EeventIgnition = EeventAutoScale = open;
	}

	// sees the town with icons, hears it, and is taken to fires and deaths; may change nothing
	public void setAudience() {
		set("Audience", true, false, true, true, false, false);
		eventIgnition = eventDeath = eventAutoScale = true;
	}

	public void setSupervisor() {
		set("Supervisor", true, false, false, true, false, true);
	}

	public void setAgentDeveloper() {
		set("Agent Developer", true, true, false, true, false, true);
		soundIgnition = false;
	}

	public void setSimulatorDeveloper() {
		set("Simulator Developer", true, true, false, false, false, true);
	}

	public void setGeek() {
		set("Geek", true, true, false, true, false, true);
	}

	// the start model: everything shown but details and icons, death and search sounds
	public void setCustom() {
		set("Custom", true, false, false, true, false, true);
		soundIgnition = false;
	}
}

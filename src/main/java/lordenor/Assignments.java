/*
 * Holds the bindings from input events to Action objects: computer key presses and releases keyed
 * by KeyBinding, MIDI note presses and releases and MIDI switch on and off keyed by an Integer
 * number, and one optional action each for the line switch on and off. Event types are the codes 0
 * to 7 in that order, and getAssignment, putAssignment, removeAssignment and collectEntries all
 * dispatch on them. handleKeyEvent turns live key events into actions, using each press action's
 * armed flag to drop repeats. The static half builds list icons, tooltips and texts for those
 * codes and for action types, loading its icons lazily into shared static fields.
 */
package lordenor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class Assignments
{
	/**
	 * Written into the byte stream by the copy constructor; reading loads the MIDI switch maps
	 * only when the version is above 0 and the line switch actions only when it is 2 or more.
	 */
	private int version = 2;
	/**
	 * TreeMaps with no comparator, so KeyBinding keys must be mutually comparable; keyReleaseMap
	 * is the same.
	 */
	private SortedMap keyPressMap;
	private SortedMap keyReleaseMap;
	/**
	 * The four MIDI maps are keyed by autoboxed Integer note or control numbers.
	 */
	private SortedMap midiKeyPressMap;
	private SortedMap midiKeyReleaseMap;
	private SortedMap midiSwitchOnMap;
	private SortedMap midiSwitchOffMap;
	/**
	 * Null means unassigned; collectEntries skips a null line switch.
	 */
	public Action lineSwitchOn;
	public Action lineSwitchOff;
	
	/**
	 * Looks up the press binding for every event type, because the release branch needs it to
	 * rearm the press action; returns null when nothing should fire.
	 */
	public final Action handleKeyEvent(KeyEvent keyEvent) {
		KeyBinding binding = new KeyBinding(keyEvent);
		Action action = (Action) keyPressMap.get(binding);
		int type = keyEvent.getID();
		
		if (type == KeyEvent.KEY_PRESSED) {
			if (action == null) return null;
			// armed is cleared on the first press and set again only on release, so auto-repeated
			// KEY_PRESSED events while a key is held return null.
			if (!action.armed) return null;
			action.armed = false;
			// A press less than 5 ms after the last release is dropped but still leaves the action
			// disarmed; e.g. release at 1000 and press at 1003 gives 3, below 5, so null.
			if (keyEvent.getWhen()-action.releaseTime < 5) return null;
			return action;
		}
		if (type == KeyEvent.KEY_RELEASED) {
			if (action != null) {
				// Rearms the press action even when no release action is bound to the same key.
				action.armed = true;
				action.releaseTime = keyEvent.getWhen();
			} 
			if ((action = (Action) keyReleaseMap.get(binding)) == null) return null;
			return action;
		}
		// A typed event for a key with a press binding returns the shared noneAction (type -1)
		// instead of null, so it can be told apart from an unbound key.
		if (type == KeyEvent.KEY_TYPED) {
			if (action == null) return null;
			return noneAction;
		}
		return null;
	}
	
	/**
	 * Rearms every press action and zeroes its release time, so the next press of any key fires
	 * even if its release event was never seen.
	 */
	public final void resetHeldKeys() {
		Iterator iterator = keyPressMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry mapEntry = (Map.Entry) iterator.next();
			Action action = (Action) mapEntry.getValue();
			action.armed = true;
			action.releaseTime = 0L;
		}
	}
	
	/**
	 * note is autoboxed to an Integer key; returns null when the note has no binding.
	 */
	public final Action getMidiNoteAction(int note, boolean pressed) {
		if (pressed)
			return (Action) midiKeyPressMap.get(note);
		else 
			return (Action) midiKeyReleaseMap.get(note);
	}
	
	public final Action getMidiSwitchAction(int control, boolean on) {
		if (on)
			return (Action) midiSwitchOnMap.get(control);
		else
			return (Action) midiSwitchOffMap.get(control);
	}
	
	/**
	 * binding is used only for types 0 and 1, note only for 2 to 5 (as a control number for 4 and
	 * 5); types 6 and 7 clear the line switch fields, and any other type does nothing.
	 */
	public final void removeAssignment(int type, KeyBinding binding, int note) {
		switch (type) {
			case 0:
				keyPressMap.remove(binding);
				return;
			case 1:
				keyReleaseMap.remove(binding);
				return;
			case 2:
				midiKeyPressMap.remove(note);
				return;
			case 3:
				midiKeyReleaseMap.remove(note);
				return;
			case 4:
				midiSwitchOnMap.remove(note);
				return;
			case 5:
				midiSwitchOffMap.remove(note);
				return;
			case 6:
				lineSwitchOn = null;
				return;
			case 7:
				lineSwitchOff = null;
				return;
		}
	}
	
	/**
	 * Action type 0 is Conduct in actionNames; HandlerOrderComparator uses this to decide when
	 * action values take part in ordering.
	 */
	public static boolean isConductAction(int type) {
		if (type == 0) return true;
		return false;
	}
	
	/**
	 * Event codes come in pairs: 0-1 computer key, 2-3 MIDI key, 4-5 MIDI switch, 6-7 line switch.
	 */
	public static boolean isComputerKeyType(int type) {
		if (type == 0 || type == 1) return true;
		return false;
	}
	
	public static boolean isMidiKeyType(int type) {
		if (type == 2 || type == 3) return true;
		return false;
	}
	
	public static boolean isMidiSwitchType(int type) {
		if (type == 4 || type == 5) return true;
		return false;
	}
	
	public static boolean isLineSwitchType(int type) {
		if (type == 6 || type == 7) return true;
		return false;
	}
	
	/**
	 * Types within one pair compare equal; otherwise returns the raw difference, e.g.
	 * compareTypes(2, 3) is 0 and compareTypes(1, 4) is -3. A type outside 0 to 7 falls through to
	 * the plain difference.
	 */
	public static int compareTypes(int type1, int type2) {
		if (isComputerKeyType(type1)) {
			if (isComputerKeyType(type2))
				return 0;
			else
				return type1-type2;
		}
		if (isMidiKeyType(type1)) {
			if (isMidiKeyType(type2))
				return 0;
			else
				return type1-type2;
		}
		if (isMidiSwitchType(type1)) {
			if (isMidiSwitchType(type2))
				return 0;
			else
				return type1-type2;
		}
		if (isLineSwitchType(type1)) {
			if (isLineSwitchType(type2))
				return 0;
			else
				return type1-type2;
		}
		return type1-type2;
	}
	
	/**
	 * Same type dispatch as putAssignment; returns null for an unknown type or a missing binding.
	 */
	public final Action getAssignment(int type, KeyBinding binding, int note) {
		switch (type) {
			case 0:
				return (Action) keyPressMap.get(binding);
			case 1:
				return (Action) keyReleaseMap.get(binding);
			case 2:
				return (Action) midiKeyPressMap.get(note);
			case 3:
				return (Action) midiKeyReleaseMap.get(note);
			case 4:
				return (Action) midiSwitchOnMap.get(note);
			case 5:
				return (Action) midiSwitchOffMap.get(note);
			case 6:
				return lineSwitchOn;
			case 7:
				return lineSwitchOff;
		}
		return null;
	}
	
	/**
	 * Appends one Task per stored assignment in type order 0 to 7, each map's entries in key
	 * order; each Task gets the type, the binding or note, and this Assignments, not the action
	 * itself.
	 */
	public final void collectEntries(List list) {
		addKeyEntries(keyPressMap, 0, list);
		addKeyEntries(keyReleaseMap, 1, list);
		addMidiEntries(midiKeyPressMap, 2, list);
		addMidiEntries(midiKeyReleaseMap, 3, list);
		addMidiEntries(midiSwitchOnMap, 4, list);
		addMidiEntries(midiSwitchOffMap, 5, list);
		addSingleEntry(lineSwitchOn, 6, list);
		addSingleEntry(lineSwitchOff, 7, list);
	}
	
	private void addKeyEntries(SortedMap map, int type, List list) {
		for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();
			KeyBinding binding = (KeyBinding) entry.getKey();
			// Key tasks carry note 0, since the binding identifies them.
			list.add(new Task(type, binding, 0, this));
		}
	}
	
	private void addMidiEntries(SortedMap map, int type, List list) {
		for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();
			int note = (Integer) entry.getKey();
			// MIDI tasks carry a null binding; the note or control number identifies them.
			list.add(new Task(type, null, note, this));
		}
	}
	
	private void addSingleEntry(Action action, int type, List list) {
		if (action != null) {
		  // Line switch tasks carry neither binding nor note; the type alone identifies them.
		  list.add(new Task(type, null, 0, this));
		}
	}
	
	/**
	 * Stores action through putAssignment, so the slot changes whatever is returned; reports 2 if
	 * the slot was empty, 0 if the replaced action had the same type and value, 1 otherwise.
	 */
	public final int compareAssignment(Action action, int type, KeyBinding binding, int note) {
		Action previous;
		if ((previous = putAssignment(action, type, binding, note)) == null) 
			return 2;
		if (previous.sameAs(action)) 
			return 0;
		else 
			return 1;
	}

	/**
	 * Returns the action previously held, or null; an unknown type stores nothing and returns
	 * null. The Action object itself is stored, so later armed changes in handleKeyEvent act on
	 * it.
	 */
	public final Action putAssignment(Action action, int type, KeyBinding binding, int note) { 
	  Action previous = null; 
	  switch (type) { 
	    case 0: 
	      previous = (Action) keyPressMap.put(binding, action); 
	      break;
	    case 1: 
	      previous = (Action) keyReleaseMap.put(binding, action); 
	      break;
	    case 2: 
	      previous = (Action) midiKeyPressMap.put(note, action); 
	      break;
	    case 3: 
	      previous = (Action) midiKeyReleaseMap.put(note, action); 
	      break;
	    case 4: 
	      previous = (Action) midiSwitchOnMap.put(note, action); 
	      break;
	    case 5: 
	      previous = (Action) midiSwitchOffMap.put(note, action); 
	      break;
	    case 6: 
	      previous = lineSwitchOn; 
	      lineSwitchOn = action; 
	      break; 
	    case 7: 
	      previous = lineSwitchOff; 
	      lineSwitchOff = action; 
	      break; 
	  } 
	  return previous; 
	}

	
	/**
	 * Layout: entry count as an int, then per entry the binding followed by the action's two ints;
	 * readKeyMap reads in the same order.
	 */
	private static void writeKeyMap(DataOutputStream out, SortedMap map) throws IOException {
		out.writeInt(map.size());
		for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();
			KeyBinding key = (KeyBinding) entry.getKey();
			key.write(out);
			Action action = (Action) entry.getValue();
			action.write(out);
		}
	}

	/**
	 * Entries are added with put, so a binding repeated in the stream keeps its last action, and
	 * existing map contents stay.
	 */
	private static void readKeyMap(DataInputStream in, SortedMap map) throws IOException {
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			KeyBinding binding = KeyBinding.read(in);
			Action action = Action.read(in);
			map.put(binding, action);
		}
	}

	/**
	 * Same layout as writeKeyMap, but each key is one int.
	 */
	private static void writeMidiMap(DataOutputStream out, SortedMap map) throws IOException {
		out.writeInt(map.size());
		for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();
			int note = (Integer) entry.getKey();
			out.writeInt(note);
			Action action = (Action) entry.getValue();
			action.write(out);
		}
	}

	private static void readMidiMap(DataInputStream in, SortedMap map) throws IOException {
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			int note = in.readInt();
			Action action = Action.read(in);
			map.put(note, action);
		}

	}
	
	/**
	 * A boolean presence flag precedes the action so that null round-trips through readAction.
	 */
	private static void writeAction(DataOutputStream out, Action action) throws IOException {
		out.writeBoolean(action != null);
		if (action != null) action.write(out);
	}
	
	private static Action readAction(DataInputStream in) throws IOException {
		boolean exists = in.readBoolean();
		if (!exists) return null;
		else return Action.read(in);
	}
	
	public final Assignments copy() {
		return new Assignments(this);
	}
	
	/**
	 * Deep copy by serializing to bytes and reading back, so the copy shares no Action objects and
	 * its armed state starts fresh.
	 */
	private Assignments(Assignments copyFrom) {
		// Stream layout: marker string, version, both key maps, the four MIDI maps in fixed order,
		// the two flagged line actions, then the marker again.
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			DataOutputStream dao = new DataOutputStream(os);
			dao.writeUTF("LordeNorData");
			dao.writeInt(copyFrom.version);
			writeKeyMap(dao, copyFrom.keyPressMap);
			writeKeyMap(dao, copyFrom.keyReleaseMap);
			writeMidiMap(dao, copyFrom.midiKeyPressMap);
			writeMidiMap(dao, copyFrom.midiKeyReleaseMap);
			writeMidiMap(dao, copyFrom.midiSwitchOnMap);
			writeMidiMap(dao, copyFrom.midiSwitchOffMap);
			writeAction(dao, copyFrom.lineSwitchOn);
			writeAction(dao, copyFrom.lineSwitchOff);
			dao.writeUTF("LordeNorData");
			os.close();

			ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());
			// Maps are created before reading; if the leading marker does not match, the copy
			// keeps empty maps and null line switches.
			initMaps();
			DataInputStream dis = new DataInputStream(is);
			if (dis.readUTF().equals("LordeNorData")) {
				int readVersion = dis.readInt();
				readKeyMap(dis, keyPressMap);
				readKeyMap(dis, keyReleaseMap);
				readMidiMap(dis, midiKeyPressMap);
				readMidiMap(dis, midiKeyReleaseMap);
				// A stream with version 0 holds only the four key and note maps, so the switch
				// maps stay empty.
				if (readVersion > 0) {
					readMidiMap(dis, midiSwitchOnMap);
					readMidiMap(dis, midiSwitchOffMap);
				}
				if (readVersion >= 2) {
					this.lineSwitchOn = readAction(dis);
					this.lineSwitchOff = readAction(dis);
				} else {
					this.lineSwitchOn = null;
					this.lineSwitchOff = null;
				}
				if (dis.readUTF().equals("LordeNorData")) {
				}
			}
		}
		catch (IOException e) { }
		
	}
	
	/**
	 * Starts with default bindings for F1 to F4, F9 to F12 and one octave of MIDI notes; no
	 * release, switch or line bindings.
	 */
	public Assignments() {
		
		initMaps();
		
		this.lineSwitchOn = null;
		this.lineSwitchOff = null;
		
		// A new KeyBinding per key, because the map keeps each key object.
		KeyBinding binding = new KeyBinding();
		binding.setKeyCode(KeyEvent.VK_F1);
		// Action(0, v) is a conduct action whose value counts 96ths of a whole in formatFraction:
		// 24 shows as [1/4], 72 as [3/4], 12 as [1/8].
		keyPressMap.put(binding, new Action(0, 2*12));
		binding = new KeyBinding();
		binding.setKeyCode(KeyEvent.VK_F2);
		keyPressMap.put(binding, new Action(0, 2*12));
		binding = new KeyBinding();
		binding.setKeyCode(KeyEvent.VK_F3);
		keyPressMap.put(binding, new Action(0, 6*12));
		binding = new KeyBinding();
		binding.setKeyCode(KeyEvent.VK_F4);
		keyPressMap.put(binding, new Action(0, 6*12));
		binding = new KeyBinding();
		binding.setKeyCode(KeyEvent.VK_F9);
		// F9 gets action type 3 and F10 type 2, which actionNames lists as Start and Stop.
		keyPressMap.put(binding, new Action(3, 0));
		binding = new KeyBinding();
		binding.setKeyCode(KeyEvent.VK_F10);
		keyPressMap.put(binding, new Action(2, 0));
		binding = new KeyBinding();
		binding.setKeyCode(KeyEvent.VK_F11);
		keyPressMap.put(binding, new Action(0, 1*12));
		binding = new KeyBinding();
		binding.setKeyCode(KeyEvent.VK_F12);
		keyPressMap.put(binding, new Action(0, 1*12));
		
		// Notes 60 to 71, octave 5 in noteName's numbering: natural notes get 24, C# and D# get
		// 12, and F#, G# and A# get 8, shown as [1/12].
		midiKeyPressMap.put(60, new Action(0, 2*12));
		midiKeyPressMap.put(62, new Action(0, 2*12));
		midiKeyPressMap.put(64, new Action(0, 2*12));
		midiKeyPressMap.put(65, new Action(0, 2*12));
		midiKeyPressMap.put(67, new Action(0, 2*12));
		midiKeyPressMap.put(69, new Action(0, 2*12));
		midiKeyPressMap.put(60, new Action(0, 2*12));
		midiKeyPressMap.put(71, new Action(0, 2*12));
		midiKeyPressMap.put(61, new Action(0, 1*12));
		midiKeyPressMap.put(63, new Action(0, 1*12));
		midiKeyPressMap.put(66, new Action(0, 8));
		midiKeyPressMap.put(68, new Action(0, 8));
		midiKeyPressMap.put(70, new Action(0, 8));
	}
	
	/**
	 * Also rebuilds the static inverse tables, so getEffectOrderIndex and getKeyTypeOrderIndex
	 * work only after an Assignments has been constructed.
	 */
	private void initMaps() {
		
		// Builds inverse lookups so getEffectOrderIndex(getEffectOrder(i)) == i; each order array must
		// be a permutation of 0 to length-1.
		effectOrderInverse = new int[effectOrder.length];
		for (int i = 0; i < effectOrder.length; ++i) {
			effectOrderInverse[effectOrder[i]] = i;
		}
		
		keyTypeOrderInverse = new int[keyTypeOrder.length];
		for (int i = 0; i < keyTypeOrder.length; ++i) {
			keyTypeOrderInverse[keyTypeOrder[i]] = i;
		}
		
		keyPressMap = new TreeMap(); 
		keyReleaseMap = new TreeMap();
		midiKeyPressMap = new TreeMap(); 
		midiKeyReleaseMap = new TreeMap();
		midiSwitchOnMap = new TreeMap();
		midiSwitchOffMap = new TreeMap();
	}
	
	/**
	 * Display order of action types; position 1 holds type 6, so effectOrderInverse[6] is 1.
	 */
	private static final int[] effectOrder = {
		0, 6, 5, 7, 3, 1, 2, 4
	};
	
	public static int getEffectCount() { return effectOrder.length; }
	
	public static int getEffectOrder(int index) { return effectOrder[index]; }
	
	public static int getEffectOrderIndex(int type) { return effectOrderInverse[type]; }
	
	private static int[] effectOrderInverse;
	
	/**
	 * Localization keys for tooltips, indexed by event type code 0 to 7.
	 */
	private static final String[] eventKeys = {
		"Computer_key_pressed", 
		"Computer_key_released", 
		"MIDI_key_pressed", 
		"MIDI_key_released", 
		"MIDI_switch_on", 
		"MIDI_switch_off", 
		"Switch_at_line_on", 
		"Switch_at_line_off"
	};
	
	/**
	 * Sets the list item's icon, text and tooltip for an event type; binding must be non-null for
	 * types 0 and 1 unless emptyText is set.
	 */
	public static void updateKeyItem(ItemInfo itemInfo, int type, KeyBinding binding, int note, boolean emptyText) {
	  // Icons are built once and kept in static fields shared by all callers.
	  if (!iconsLoaded) { 
	    ImageIcon keyIcon = new ImageIcon(LordeNor.class.getResource("Icons/CKey.png")); 
	    ImageIcon midiKeyIcon = new ImageIcon(LordeNor.class.getResource("Icons/MKey.png")); 
	    ImageIcon switchIcon = new ImageIcon(LordeNor.class.getResource("Icons/MSwitch.png")); 
	    ImageIcon lineInIcon = new ImageIcon(LordeNor.class.getResource("Icons/LSwitch.png")); 
	    ImageIcon pressIcon = new ImageIcon(LordeNor.class.getResource("Icons/KeyUp.png")); 
	    ImageIcon releaseIcon = new ImageIcon(LordeNor.class.getResource("Icons/KeyDown.png")); 
	    // Released variants pair the base icon with KeyUp.png and pressed ones with KeyDown.png,
	    // after a 4-pixel margin.
	    keyReleasedIcon = combineIcons(keyIcon, pressIcon, 4); 
	    keyPressedIcon = combineIcons(keyIcon, releaseIcon, 4); 
	    midiKeyReleasedIcon = combineIcons(midiKeyIcon, pressIcon, 4); 
	    midiKeyPressedIcon = combineIcons(midiKeyIcon, releaseIcon, 4); 
	    midiSwitchOffIcon = combineIcons(switchIcon, pressIcon, 4); 
	    midiSwitchOnIcon = combineIcons(switchIcon, releaseIcon, 4);
	    lineSwitchOffIcon = combineIcons(lineInIcon, pressIcon, 4);
	    lineSwitchOnIcon = combineIcons(lineInIcon, releaseIcon, 4);
	    iconsLoaded = true; 
	  } 
	  switch (type) {
	    case 0:
	      itemInfo.text = emptyText ? ("") : (binding.getDisplayText());
	      itemInfo.icon = keyPressedIcon;
	      break;
	    case 1:
	      itemInfo.text = emptyText ? ("") : (binding.getDisplayText());
	      itemInfo.icon = keyReleasedIcon;
	      break;
	    case 2:
	      itemInfo.text = emptyText ? ("") : (noteName(note));
	      itemInfo.icon = midiKeyPressedIcon;
	      break;
	    case 3:
	      itemInfo.text = emptyText ? ("") : (noteName(note));
	      itemInfo.icon = midiKeyReleasedIcon;
	      break;
	    case 4:
	      itemInfo.text = emptyText ? ("") : (controlName(note));
	      itemInfo.icon = midiSwitchOnIcon;
	      break;
	    case 5:
	      itemInfo.text = emptyText ? ("") : (controlName(note));
	      itemInfo.icon = midiSwitchOffIcon;
	      break;
	    case 6: 
	      itemInfo.text = emptyText ? ("") : (AppUtil.localize("Switch_at_line")); 
	      itemInfo.icon = lineSwitchOnIcon; 
	      break; 
	    case 7: 
	      itemInfo.text = emptyText ? ("") : (AppUtil.localize("Switch_at_line")); 
	      itemInfo.icon = lineSwitchOffIcon;
	      break;
	  } 
	  // Any type outside 0 to 7 throws ArrayIndexOutOfBoundsException here.
	  itemInfo.tooltip = AppUtil.localize(eventKeys[type]); 
	  // With emptyText the item shows its tooltip rather than a blank text.
	  if (emptyText) itemInfo.text = itemInfo.tooltip; 
	}

	/**
	 * Concatenates localized fragments; e.g. type 2 with note 61 gives the localized
	 * No_assignment_yet_to_, pressing_the_ and MIDI_key_ followed by C#5. An unknown type returns
	 * the prefix alone.
	 */
	public static String describeUnassigned(int type, KeyBinding binding, int note) {
		String description = AppUtil.localize("No_assignment_yet_to_");
		switch (type) {
			case 0:
				description += AppUtil.localize("pressing_the_") + AppUtil.localize("key_") + binding.getDisplayText();
				break;
			case 1:
				description += AppUtil.localize("releasing_the_") + AppUtil.localize("key_") + binding.getDisplayText();
				break;
			case 2:
				description += AppUtil.localize("pressing_the_") + AppUtil.localize("MIDI_key_") + noteName(note);
				break;
			case 3:
				description += AppUtil.localize("releasing_the_") + AppUtil.localize("MIDI_key_") + noteName(note);
				break;
			case 4:
				description += AppUtil.localize("pressing_the_") + AppUtil.localize("MIDI_switch_") + controlName(note);
				break;
			case 5:
				description += AppUtil.localize("releasing_the_") + AppUtil.localize("MIDI_switch_") + controlName(note);
				break;
			case 6:
				description += AppUtil.localize("pressing_the_") + AppUtil.localize("switch_at_line-in");
				break;
			case 7:
				description += AppUtil.localize("releasing_the_") + AppUtil.localize("switch_at_line-in");
				break;
		}
		return description;
	}
	
	/**
	 * Draws the two icons side by side after a transparent left margin of margin pixels; height
	 * is taken from the first icon only.
	 */
	private static Icon combineIcons(ImageIcon icon1, ImageIcon icon2, int margin) {
	    
		int h = icon1.getIconHeight();
		int w = margin + icon1.getIconWidth() + icon2.getIconWidth();
	    // A new image starts fully transparent, so areas the icons don't cover stay see-through.
	    BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_4BYTE_ABGR_PRE);
	    Graphics2D g2 = (Graphics2D)image.getGraphics();
	    g2.setColor(transparent);
	    g2.fillRect(0, 0, margin, h);
	    g2.drawImage(icon1.getImage(), margin, 0, null);
	    g2.drawImage(icon2.getImage(), margin+icon1.getIconWidth(), 0, null);

	    return new ImageIcon(image);
	}
	
	/**
	 * Same as combineIcons with one icon: shifts it right by margin pixels.
	 */
	public static Icon padIcon(ImageIcon icon, int margin) {
	    
		int h = icon.getIconHeight();
		int w = margin + icon.getIconWidth();
	    BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_4BYTE_ABGR_PRE);
	    Graphics2D g2 = (Graphics2D)image.getGraphics();
	    g2.setColor(transparent);
	    g2.fillRect(0, 0, margin, h);
	    g2.drawImage(icon.getImage(), margin, 0, null);

	    return new ImageIcon(image);
	}	
	
	private static final Color transparent = new Color(0, 0, 0, 0);
	/**
	 * Built on the first updateKeyItem call and shared by all instances.
	 */
	private static Icon keyReleasedIcon = null;
	private static Icon keyPressedIcon;
	private static Icon midiKeyReleasedIcon;
	private static Icon midiKeyPressedIcon;
	private static Icon midiSwitchOffIcon;
	private static Icon midiSwitchOnIcon;
	private static Icon lineSwitchOffIcon;
	private static Icon lineSwitchOnIcon;
	private static boolean iconsLoaded = false;

	/**
	 * Twelve pitch classes, indexed by note modulo 12.
	 */
	private static final String[] noteNames = {
		"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B/H"
	};
	
	/**
	 * Pitch class from note%12, octave from note/12: 60 gives C5, 61 gives C#5; a negative note
	 * throws.
	 */
	private static String noteName(int note) {
		return noteNames[note%12]+String.valueOf(note/12);
	}
	
	/**
	 * Controllers 64 to 69 get localized pedal names; any other number shows as Control_ plus the
	 * number.
	 */
	private static String controlName(int control) {
		String description;
		
		switch (control) {
			case 64:
				description = AppUtil.localize("Damper_pedal");
				break;
			case 65:
				description = AppUtil.localize("Portamento");
				break;
			case 66:
				description = AppUtil.localize("Sostenuto");
				break;
			case 67:
				description = AppUtil.localize("Soft_pedal");
				break;
			case 68:
				description = AppUtil.localize("Legato_pedal");
				break;
			case 69:
				description = AppUtil.localize("Hold_2");
				break;
			default:
				description = AppUtil.localize("Control_")+String.valueOf(control);
				break;
		}
		return description;
	}

	/**
	 * Identity order, so each index equals its type and the inverse table is identical.
	 */
	private static final int[] keyTypeOrder = { 0, 1, 2, 3, 4, 5, 6, 7};
	public static int getKeyTypeCount() { return keyTypeOrder.length; }
	public static int getKeyTypeOrder(int index) { return keyTypeOrder[index]; }
	public static int getKeyTypeOrderIndex(int type) { return keyTypeOrderInverse[type]; }
	private static int[] keyTypeOrderInverse;
	
	/**
	 * Shared instance with type -1, returned by handleKeyEvent for typed events on bound keys.
	 */
	private static final Action noneAction = new Action(-1, 0);
	
	/**
	 * type picks the icon and tooltip from actionNames; action, which may be null, picks the text.
	 */
	public static void updateActionItem(ItemInfo itemInfo, Action action, int type) {
	  if (!actionIconsLoaded) { 
	    conductIcon = padIcon(new ImageIcon(Assignments.class.getResource("Icons/Conduct.png")), 4); 
	    pauseIcon = padIcon(new ImageIcon(Assignments.class.getResource("Icons/Pause.png")), 4); 
	    stopIcon = padIcon(new ImageIcon(Assignments.class.getResource("Icons/Stop.png")), 4); 
	    startIcon = padIcon(new ImageIcon(Assignments.class.getResource("Icons/Start.png")), 4); 
	    stopStartIcon = padIcon(new ImageIcon(Assignments.class.getResource("Icons/StopStart.png")), 4); 
	    originalTempoIcon = padIcon(new ImageIcon(Assignments.class.getResource("Icons/OrigTempo.png")), 4); 
	    actionIconsLoaded = true; 
	  } 
	  // Reset first so an item reused for a non-conduct action keeps no icon from an earlier call.
	  itemInfo.icon = null; 
	  // type 0 is the conduct action; its value is a note duration
	  if (action != null && action.type == 0) { 
	    itemInfo.icon = ConductOptionsDialog.getIcon(action.value);
	  }  
	  // Type 0 keeps a duration icon when one was found; every other case replaces the icon, and
	  // types 5 and 7 share one.
	  switch (type) { 
	    case 0: 
	      if (itemInfo.icon == null) itemInfo.icon = conductIcon; 
	      break; 
	    case 1: 
	      itemInfo.icon = pauseIcon;
	      break;
	    case 2: 
	      itemInfo.icon = stopIcon; 
	      break;
	    case 3: 
	      itemInfo.icon = startIcon; 
	      break;
	    case 4: 
	      itemInfo.icon = stopStartIcon; 
	      break;
	    case 5:
	    case 7: 
	      itemInfo.icon = originalTempoIcon; 
	      break;
	    case 6:
	      itemInfo.icon = conductIcon;
	      break;
	  }
	  itemInfo.tooltip = AppUtil.localize(actionNames[type]); 
	  String displayText; 
	  if (action == null) { 
	    displayText = itemInfo.tooltip; 
	  } else if (action.type == 0) { 
	    int fraction = action.value; 
	    String descriptor; 
	    // These five values get a triplet label, e.g. 8 shows as "8 [triplet_8th]" localized.
	    switch (fraction) { 
	      case 32:
	        descriptor = AppUtil.localize("triplet_minim"); 
	        break; 
	      case 16:
	        descriptor = AppUtil.localize("triplet_quarter"); 
	        break; 
	      case 8:
	        descriptor = AppUtil.localize("triplet_8th"); 
	        break; 
	      case 4:
	        descriptor = AppUtil.localize("triplet_16th"); 
	        break; 
	      case 2:
	        descriptor = AppUtil.localize("triplet_32nd"); 
	        break;
	      default: 
	        // Other durations show as a reduced fraction, e.g. 24 gives "24 [1/4]"; returns early
	        // because the text is already set.
	        displayText = String.valueOf(fraction)+formatFraction(fraction); 
	        itemInfo.text = displayText; 
	        return; 
	    } 
	    displayText = String.valueOf(fraction)+" ["+descriptor+"]"; 
	  } else { 
	    // Uses the action's own type, which can differ from the type argument that chose the icon.
	    displayText = AppUtil.localize(actionNames[action.type]); 
	  } 
	  itemInfo.text = displayText; 
	}
	
	/**
	 * Reduces duration/96 by 2 and 3 only, the sole prime factors of 96, so the fraction ends
	 * fully reduced; e.g. 72/96 halves to 9/12, then divides by 3 to 3/4. Zero gives 0/1.
	 */
	public static String formatFraction(int duration) {
		int wholes = 96;
		int numerator = duration;
		int denominator = wholes;
		while (numerator%2 == 0 && denominator%2 == 0) {
			numerator /= 2;
			denominator /= 2;
		}
		while (numerator%3 == 0 && denominator%3 == 0) {
			numerator /= 3;
			denominator /= 3;
		}
		return " ["+String.valueOf(numerator)+"/"+String.valueOf(denominator)+"]";
	}
		  

	/**
	 * Built on the first updateActionItem call, each padded by 4 pixels.
	 */
	private static Icon conductIcon;
	private static Icon pauseIcon;
	private static Icon stopIcon;
	private static Icon startIcon;
	private static Icon stopStartIcon;
	private static Icon originalTempoIcon;
	private static boolean actionIconsLoaded = false;
	
	/**
	 * Localization keys indexed by action type.
	 */
	private static String actionNames[] = {
		"Conduct", 
		"Pause", 
		"Stop", 
		"Start", 
		"Stop_&_Start", 
		"Original_tempo", 
		"Next_note", 
		"Original_tempo_now"
	};
	
}

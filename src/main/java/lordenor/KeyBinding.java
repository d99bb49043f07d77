package lordenor;

import static lordenor.AppUtil.localize;

import java.awt.event.KeyEvent;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/*
* This class holds a key code together with its location and, for
* undefined key codes, its character, and builds the user-visible text.
*/
public final class KeyBinding implements Comparable{
  /**
   * The integral code of the key.
   */
  private int keyCode;

  /**
   * One of KeyEvent's KEY_LOCATION_* values.
   */
  private int keyLocation;

  /*
   * The key character if code is KeyEvent.VK_UNDEFINED else zero.
   */
  private char keyChar;

  /*
   * Constructs with a key event.
   */
  public KeyBinding(final KeyEvent e){
    keyCode = e.getKeyCode();
    keyLocation = e.getKeyLocation();
    if(keyCode == KeyEvent.VK_UNDEFINED){
      // Modifier bit 0x40 is tested against the legacy modifier mask; without it the character is
      // upper-cased so that for example a and A give the same binding.
      if((e.getModifiers() & 0x40) == 0)
        keyChar = String.valueOf(e.getKeyChar()).toUpperCase().charAt(0);
      else
       keyChar = e.getKeyChar();
    }
    else
      keyChar = 0;
  }

  /*
  * Constructs with no key.
  */
  public KeyBinding(){
    // keyCode -1 means no key; getDisplayText returns an empty string for it.
    keyCode = -1;
    keyLocation = KeyEvent.KEY_LOCATION_UNKNOWN;
    keyChar = 0;
  }

  /*
  * Sets the key with standard location.
  * @param code The key code to set.
  */
  public final void setKeyCode(final int code){
    keyCode = code;
    keyLocation = KeyEvent.KEY_LOCATION_STANDARD;
    // Code 0 (VK_UNDEFINED) gets char 220 so it still shows a character; any other code keeps
    // keyChar 0, as the field rule requires.
    keyChar = (code == 0) ? (char) 220 : 0;
  }

  /*
  * Returns the key id. Function keys get a fixed id, all other keys
  * get the display text.
  * @return The key id for this key.
  */
  public final String getKeyId(){
    // Function keys get ids padded to two digits, so "_F02" sorts before "_F10" as text.
    switch(keyCode){
    case KeyEvent.VK_F1:
      return "_F01";
    case KeyEvent.VK_F2:
      return "_F02";
    case KeyEvent.VK_F3:
      return "_F03";
    case KeyEvent.VK_F4:
      return "_F04";
    case KeyEvent.VK_F5:
      return "_F05";
    case KeyEvent.VK_F6:
      return "_F06";
    case KeyEvent.VK_F7:
      return "_F07";
    case KeyEvent.VK_F8:
      return "_F08";
    case KeyEvent.VK_F9:
      return "_F09";
    case KeyEvent.VK_F10:
      return "_F10";
    case KeyEvent.VK_F11:
      return "_F11";
    case KeyEvent.VK_F12:
      return "_F12";
    case KeyEvent.VK_F13:
      return "_F13";
    case KeyEvent.VK_F14:
      return "_F14";
    case KeyEvent.VK_F15:
      return "_F15";
    case KeyEvent.VK_F16:
      return "_F16";
    case KeyEvent.VK_F17:
      return "_F17";
    case KeyEvent.VK_F18:
      return "_F18";
    case KeyEvent.VK_F19:
      return "_F19";
    case KeyEvent.VK_F20:
      return "_F20";
    case KeyEvent.VK_F21:
      return "_F21";
    case KeyEvent.VK_F22:
      return "_F22";
    case KeyEvent.VK_F23:
      return "_F23";
    case KeyEvent.VK_F24:
      return "_F24";
    default:
     // Other ids include the key code in parentheses, so keys with the same text stay distinct.
     return getDisplayText();
    }
  }

  /*
  * If the key code is KeyEvent.VK_UNDEFINED, the character text is returned
  * otherwise the return value of KeyEvent.getKeyText is used. In either case
  * the localized location (left, right or numeric) is appended if there is one.
  * The key code in parentheses is added as well.
  * @return The text displayed to the user.
  */
  public final String getDisplayText(){
    if(keyCode == -1)
      return "";
    String txt;
    if(keyCode == KeyEvent.VK_UNDEFINED)
      txt = String.valueOf(keyChar);
    else
      txt = KeyEvent.getKeyText(keyCode);
    // KEY_LOCATION_STANDARD and UNKNOWN add no suffix.
    switch(keyLocation){
    case KeyEvent.KEY_LOCATION_NUMPAD:
      txt += localize("_numeric");
      break;
    case KeyEvent.KEY_LOCATION_LEFT:
      txt += localize("_left");
      break;
    case KeyEvent.KEY_LOCATION_RIGHT:
      txt += localize("_right");
      break;
    }
    // Example: A with standard location gives "A (65)".
    return(txt + " (" + String.valueOf(keyCode) + ")");
  }

  /**
   * Writes the key to a stream.
   * @param fo The output stream.
   */
  public final void write(final DataOutputStream fo) throws IOException{
    // Ten bytes: two ints and a two-byte char. read must take the fields in this same order.
    fo.writeInt(keyCode);
    fo.writeInt(keyLocation);
    fo.writeChar(keyChar);
  }

  /**
   * Creates a key binding by reading from a stream.
   * @param fo The input stream.
   * @return A new key binding from the stream.
   */
  public final static KeyBinding read(final DataInputStream fo) throws IOException{
    KeyBinding key = new KeyBinding();
    key.keyCode = fo.readInt();
    key.keyLocation = fo.readInt();
    key.keyChar = fo.readChar();
    return key;
  }

  /**
   * Compares this key with another by code, location and character.
   * @param other The other key.
   * @return difference.
   */
  public final int compareKeys(final KeyBinding other){
    // Subtraction can overflow only for extreme codes; real key codes and locations are small.
    int diff = keyCode - other.keyCode;
    if(diff != 0)
      return diff;
    diff = keyLocation - other.keyLocation;
    if(diff != 0)
      return diff;
    diff = keyChar - other.keyChar;
    return diff;
  }

  @Override
  public final int compareTo(Object other){
    // Throws ClassCastException when other is not a KeyBinding.
    return compareKeys((KeyBinding) other);
  }
}

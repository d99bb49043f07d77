package lordenor;

import static lordenor.AppUtil.localize;

/**
 * A class to encapsulate a conduct option with a localized label.
 */
final class Option{
  /**
   * Already localized when the option is constructed.
   */
  String label;
  byte value;
  boolean visible;
  boolean editable;
  boolean stored;
  boolean global;
  boolean disabled;

  /*
  * Determines whether the option is active.
  * @return True if the value is non-negative and the option is not disabled.
  */
  public final boolean isActive(){
    // The value is narrowed to a byte, so a negative value makes the option inactive.
    return(value >= 0 && !disabled);
  }

  /**
  * Parameterized constructor.
  * @param name The label not yet localized.
  * @param val The integer value.
  * @param vis "Visible" property.
  * @param ed "Editable" property.
  * @param scr "Stored" property.
  * @param glb "Global" property.
  * @param dis "Disabled" property.
  */
  public Option(final String name, final int val, final boolean vis, final boolean ed, final boolean scr, final boolean glb, final boolean dis){
    label = localize(name);
    // Narrows to a byte: 200 becomes -56, which makes the option inactive.
    value = (byte) val;
    visible = vis;
    editable = ed;
    stored = scr;
    global = glb;
    disabled = dis;
  }
}

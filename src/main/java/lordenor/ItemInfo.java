package lordenor;

import javax.swing.Icon;

//=======================================================================
//ItemInfo - icon, text and tooltip for a list or table cell.
//=======================================================================

public class ItemInfo
{
    Icon   icon;
    String text;
    String tooltip;
}

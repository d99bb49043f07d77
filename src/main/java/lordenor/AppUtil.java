/*
 * Provides shared application helpers: a fixed colour palette with an error report for bad
 * indexes, window sizing and centring within the usable screen area, and localized strings with a
 * readable fallback. It also opens files. chooseFile shows a Swing file chooser and passes the
 * selection to openFile. openFile sends directories back to the chooser, follows Windows .lnk
 * shortcuts through resolveShortcut, loads ".LordeNor" files as songs and lets the user pick a
 * part from a ZipPartDialog. chooseFile and openFile call each other, so picking a directory
 * reopens the chooser inside it.
 */
package lordenor;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;

public final class AppUtil
{
    public static String getTitle()
    {
        return "LordeNor 1.08" + " DEMO";
    }
    public static String getBuildVersion()
    {
        return localize("Build")  + " 001";
    }
    static long buildNumberKey = 19915517L;
    static String scrambledText = "Ida!L:xxC13YncXKu8l!HyZH[rYzQ:qaODvzszVIeF!twcH2aC.zuq,(_E7";
    static String scrambledText2 = "(b($HsTq_JY.z#Jgb_G7n*d";

    // ---------------

    public static final int paletteSize = 40;
    // color scheme, looked up by index through getColor()
    public static final Color[] palette = {
        new Color(230, 230, 230),
        new Color(179, 255, 230),
        new Color(230, 230, 230),
        new Color(255, 191, 204),
        new Color(255, 255, 204),
        new Color(217, 255, 242),
        new Color(153, 255, 255),
        new Color(255, 255, 153),
        new Color(204, 255, 255),
        new Color(255, 255, 255),
        new Color(255, 255, 204),
        new Color(255, 230, 204),
        new Color(102, 102, 102),
        new Color(144, 128, 112),
        new Color(128, 128, 0),
        new Color(112, 112, 0),
        new Color(0, 170, 170),
        new Color(160, 110, 0),
        new Color(112, 16, 112),
        new Color(153, 0, 153),
        new Color(51, 153, 0),
        new Color(0, 102, 51),
        new Color(158, 0, 76),
        new Color(128, 0, 128),
        new Color(119, 138, 0),
        new Color(153, 0, 204),
        new Color(119, 64, 217),
        new Color(0, 114, 190),
        new Color(0, 204, 204),
        new Color(192, 179, 0),
        new Color(80, 119, 0),
        new Color(26, 13, 145),
        new Color(0, 153, 0),
        new Color(204, 204, 204),
        new Color(179, 179, 179),
        new Color(235, 235, 235),
        new Color(204, 204, 204),
        new Color(250, 250, 250),
        new Color(235, 235, 235),
        new Color(230, 230, 230),
    };
    public static ResourceBundle bundle;
    public static KeyDispatcher settings = new KeyDispatcher();

    /**
     * An index outside 0..39, including a negative one, throws and lands in the catch, so callers
     * always get a Color back and never an exception.
     */
    public static Color getColor(int idx)
    {
        try
        {
            return palette[idx];
        }
        catch (Throwable e)
        {
            ErrorDialog.errorCode = "";
            // Lists every palette entry as a decimal 24-bit RGB value with alpha masked off, so
            // the report shows the whole scheme; for example, Color(255, 255, 255) is written as
            // "16777215, ".
            for (Color c : palette)
            {
                ErrorDialog.errorCode += String.valueOf(c.getRGB() & 
                   0xFFFFFF) + ", ";
            }
            ErrorDialog.showError((Frame) null, e, "bad color scheme idx: " +
                String.valueOf(idx));
            return Color.green;
        }
    }

    /**
     * Resizes and moves w so it is centred on pos but stays fully inside the usable area of its
     * screen; pos must be non-null.
     */
    public static void placeWindow(Window w, Dimension dim, Rectangle pos)
    {
        // A null dim keeps the window's current size, while a zero or negative width or height
        // asks pack() for the preferred size first.
        if (dim == null)
        {
            dim = w.getSize();
        }
        else if (dim.height <= 0 || dim.width <= 0)
        {
            w.pack();
            dim = w.getSize();
        }
        Rectangle avr = getUsableBounds(w);
        Rectangle rbar = new Rectangle(dim);
        // never make window larger than the usable screen area
        if (rbar.width > avr.width)
        {
            rbar.width = avr.width;
        }
        if (rbar.height > avr.height)
        {
            rbar.height = avr.height;
        }
        // center on pos, but keep inside the usable screen area
        rbar.x = pos.x + (pos.width - rbar.width) / 2;
        // Example: pos.x 100 and pos.width 800 with a 400-wide window give x = 300; an x of 1700
        // on a usable area starting at 0 and 1920 wide is pulled back to 1920 - 400 = 1520.
        if (rbar.x < avr.x)
        {
            rbar.x = avr.x;
        }
        else if (rbar.x > avr.x + avr.width - rbar.width)
        {
            rbar.x = avr.x + avr.width - rbar.width;
        }
        rbar.y = pos.y + (pos.height - rbar.height) / 2;
        if (rbar.y < avr.y)
        {
            rbar.y = avr.y;
        }
        else if (rbar.y > avr.y + avr.height - rbar.height)
        {
            rbar.y = avr.y + avr.height - rbar.height;
        }
        w.setBounds(rbar);
    }

    /**
     * Takes the bounds of the screen w is on and subtracts the toolkit's screen insets; for
     * example, a 1920x1080 screen with a 40-pixel bottom inset yields height 1040.
     */
    public static Rectangle getUsableBounds(Window w)
    {
        Rectangle avr = w.getGraphicsConfiguration().getBounds();
        Toolkit tk = Toolkit.getDefaultToolkit();
        Insets insets = tk.getScreenInsets(w.
                getGraphicsConfiguration());
        avr.x += insets.left;
        avr.y += insets.top;
        avr.width -= insets.left + insets.right;
        avr.height -= insets.top + insets.bottom;
        return avr;
    }

    /**
     * Returns null when the user cancels; otherwise it returns whatever openFile makes of the
     * selection, which can be another chooser round for a directory.
     */
    public static SourceFile chooseFile(Frame mw, Dialog pd, String purpose, String cap, String view, File directory)
    {
        JFileChooser fc = new JFileChooser();
        String[] extensions = {".mid", ".midi", ".smf", ".kar", ".zip", ".lordenor"};
        ExtensionFileFilter eff = new ExtensionFileFilter(extensions, "MIDI_or_Zip_files");
        if (directory != null)
        {
            fc.setCurrentDirectory(directory);
        }
        fc.setFileFilter(eff);
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setMultiSelectionEnabled(false);
        fc.setDialogTitle(getTitle() + " - " + localize(purpose));
        // The main frame is preferred as dialog owner, so at least one of mw and pd must be
        // non-null.
        Window parent = mw;
        if (parent == null)
        {
            parent = pd;
        }
        parent.toFront();
        // Show a file open dialog:
        int rv = fc.showDialog(parent, localize(view));
        if (rv != JFileChooser.APPROVE_OPTION)
        {
            return null;
        }
        return AppUtil.openFile(mw, pd, cap, view, fc.getSelectedFile());        
    }

    /**
     * Returns null for a null or missing file, and for a multi-part file where the user made no
     * choice.
     */
    public static SourceFile openFile(Frame mw, Dialog pd, String cap, String view, File x)
    {
        if (x == null || !x.exists())
        {
            return null;
        }
        if (x.isDirectory())
        {
            // A directory restarts the chooser with that directory as its starting folder, using a
            // fixed purpose key in place of the caller's.
            return chooseFile(mw, pd, "Open_a_MIDI_file_(or_Zip_part)", cap, view, x);
        }
        // Every later step works on the shortcut target when x is a readable .lnk shortcut, and on
        // x itself otherwise.
        File shortcut = resolveShortcut(x);
        // The check is case sensitive, so only names ending exactly in ".LordeNor" go to
        // Song.load.
        if (shortcut.getName().endsWith(".LordeNor"))
        {
            return Song.load(shortcut);
        }
        try
        {
            // let the user pick a part when the file holds more than one
            String title = getTitle() + " - " + localize(cap) + " " +
               shortcut.getName();
            String chooseText = localize(view);
            ZipPartDialog zipPartDialog = null;
            if (mw != null)
            {
                zipPartDialog = new ZipPartDialog(mw, shortcut, title, chooseText);
            }
            else
            {
                zipPartDialog = new ZipPartDialog(pd, shortcut, title, chooseText);
            }
            // The part dialog is shown only when it lists more than one item; with one item the
            // chosen flag is read as the dialog left it.
            if (zipPartDialog.items.size() > 1)
            {
                zipPartDialog.setVisible(true);
            }
            if (!zipPartDialog.chosen)
            {
                return null;
            }
            return new SourceFile(
               shortcut, zipPartDialog.selectedEntry);
        }
        catch (Exception e)
        {   // fall back to opening the file as a whole
        }
        // Reached only when building or showing the part dialog threw, so the whole file is opened
        // without a selected entry.
        return new SourceFile(shortcut);
    }

    /**
     * Returns the first readable regular file whose path is found inside a .lnk file, or x
     * unchanged when x is not such a link or any step throws.
     */
    private static File resolveShortcut(File x)
    {
        try
        {
            String name = x.getName();
            // The extension test ignores case; a name shorter than four characters throws here and
            // ends in the catch, which returns x.
            if (!name.substring(name.length() - 4).
               toLowerCase().equals(".lnk"))
            {
                return x;
            }
            FileInputStream stream = new FileInputStream(x);
            // Only files starting with the byte 'L' and three zero bytes are scanned; others are
            // returned as they are.
            if (stream.read() != 'L' ||
               stream.read() != 0 ||
               stream.read() != 0 ||
               stream.read() != 0)
            {
                stream.close();
                return x;
            }
            // buffer holds the rest of the file after those four bytes, so buffer[i] is file
            // offset i + 4.
            byte[] buffer = new byte[(int) x.length() - 4];
            int rl = 0;
            // read may return fewer bytes than asked, so the loop repeats until the buffer is
            // full.
            while (rl != buffer.length)
            {
                rl += stream.read(buffer, rl, buffer.length - rl);
            }
            stream.close();
            /*
             search the link data for a path "X:\..." stored either as
             single bytes or as a UTF-16 string, ended by a null
             */
            int ui;
            // The pre-increment makes the first index checked 16, not 15.
            for (ui = 15; ++ui < buffer.length;)
            {
                if (buffer[ui] == ':')
                {
                    if (buffer[ui + 1] == '\\')
                    {
                        // A single-byte path starts at the drive letter just before the colon and
                        // runs to the next zero byte or the buffer end; the bytes are decoded with
                        // the platform default charset.
                        int ui0 = ui - 1;
                        do
                        {
                            ui++;
                        }
                        while (ui < buffer.length && buffer[ui] != 0);
                        File existFile = existingFile(
                           new String(buffer, ui0, ui - ui0));
                        if (existFile != null)
                        {
                            return existFile;
                        }
                        // When that path does not exist, the scan resumes just after this colon,
                        // so a later path can still match.
                        ui = ui0 + 1;
                    }
                    else if ((buffer[ui + 2] == '\\' &&
                       buffer[ui + 3] == 0 &&
                       buffer[ui + 1] == 0 && buffer[ui - 1] == 0))
                    {
                        // UTF-16LE form: "C:\" is stored as 'C',0,':',0,'\',0, so the colon has a
                        // zero byte on each side and the backslash two bytes after it.
                        StringBuffer sb = new StringBuffer("");
                        // Moving back three bytes puts ui just before the drive letter's low byte;
                        // each pre-increment pair then reads one little-endian character, low byte
                        // first.
                        ui -= 3;
                        int u0 = ui;
                        // The bound keeps both pre-incremented reads inside the buffer; a path
                        // that reaches the buffer end without a zero character is not tried.
                        while (ui < buffer.length - 2)
                        {
                            int ch = toUnsigned(buffer[++ui]) +
                               256 * toUnsigned(buffer[++ui]);
                            if (ch == 0)
                            {
                                File existFile = existingFile(sb.toString());
                                if (existFile != null)
                                {
                                    return existFile;
                                }
                                break;
                            }
                            else
                            {
                                sb.append((char) ch);
                            }
                        }
                        // Resets the scan to this colon whether or not the wide path matched.
                        ui = u0 + 3;
                    }
                }
            }
            return x;
        }
        catch (Throwable e)
        {
            return x;
        }
    }

    /**
     * Maps a signed byte to 0..255; for example, -1 becomes 255.
     */
    private static int toUnsigned(byte cho)
    {
        if (cho < 0)
        {
            return cho + 256;
        }
        return cho;
    }

    /**
     * Accepts only a path that exists, is not a directory and can be read; otherwise it returns
     * null so the caller keeps searching.
     */
    private static File existingFile(String path)
    {
        File file = new File(path);
        if (file.exists() && !file.isDirectory() && file.canRead())
        {
            return file;
        }
        return null;
    }

    /**
     * When the bundle is null or lacks the key, the key itself becomes the text: "_" becomes a
     * space, "*" a double quote and "@" a colon, so "Open_a_MIDI_file_(or_Zip_part)" reads "Open a
     * MIDI file (or Zip part)".
     */
    public static String localize(String link)
    {
        try
        {
            return bundle.getString(link);
        }
        catch (Throwable e)
        {
            return link.replace("_", " ").replace("*", "\"").replace("@", ":");
        }
    }
}

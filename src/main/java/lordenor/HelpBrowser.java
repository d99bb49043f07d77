/*
 * Runs the help viewer behind a single static instance, hb. That instance is created by open, and
 * every other static entry point needs it first. showPage loads the localized help text resource
 * on first use and parses it with readText into an escape table, labels and a topic tree. It then
 * resolves a page name to an entry and records the visit in a shared back/forward history.
 * setLocale discards the loaded pages and keeps the history as page names, which the next load
 * maps back to entries. saveAndClose and openWindow store the dialog's bounds and divider position
 * so the window can be rebuilt later, for example after a language change.
 */
package lordenor;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingUtilities;

/*
 * Help browser: reads the localized help file into a tree of topics
 * and keeps a back/forward history of the visited pages.
 */
public final class HelpBrowser
{
    /**
     * Set by open; the static methods below dereference it without a null check.
     */
    private static HelpBrowser hb;

    /**
     * Each call builds a fresh instance, so history_pointer starts again at -1 while the static
     * history vector keeps its entries.
     */
    public static void open(String lang, Dimension size, int divider)
    {
        hb = new HelpBrowser(size, divider);
        hb.locale = lang;
    }

    private HelpBrowser(Dimension size, int divider)
    {
        windowSize = size;
        dividerLocation = divider;
        // The URL of the icons folder is taken from the resource Icons/Bg.png located relative to
        // the LordeNor class.
        iconBaseUrl = LordeNor.class.getResource("Icons/Bg.png").toExternalForm();
        // strip "Bg.png", keep the folder URL
        iconBaseUrl = iconBaseUrl.substring(0, iconBaseUrl.length() - 6);
    }

    /**
     * Does nothing when no help dialog has been created yet.
     */
    public static void updateLookAndFeel()
    {
        if (hb.window == null)
        {
            return;
        }
        SwingUtilities.updateComponentTreeUI(hb.window);
        hb.window.styleTree();
    }

    /**
     * Replaces any open help dialog with a new one showing htmlPageFile, owned by app when given,
     * otherwise by dialog.
     */
    public static void showHelp(Frame app, Dialog dialog, String htmlPageFile)
    {
        // The geometry is read before dispose, so the new dialog opens at the old size and
        // divider; HelpDialog.savedBounds and a non-negative dividerBeforeBeside take priority
        // over the live values.
        if (hb.window != null)
        {
            hb.windowSize = hb.window != null ? (HelpDialog.savedBounds != null ? HelpDialog.savedBounds.getSize() : hb.window.getSize()) : hb.windowSize;
            hb.dividerLocation = hb.window != null ? (hb.window.dividerBeforeBeside >= 0 ? hb.window.dividerBeforeBeside : hb.window.getDividerLocation()) : hb.dividerLocation;
            hb.window.setVisible(false);
            hb.window.dispose();
        }
        // refresh is false because the new dialog does not exist yet; the entry is handed to its
        // constructor, and updateButtons runs once the window field is set.
        HelpEntry page = hb.showPage(htmlPageFile, false);
        if (app != null)
        {
            hb.window = new HelpDialog(hb, app, hb.windowSize,
                hb.dividerLocation, page);
        }
        else
        {
            hb.window = new HelpDialog(hb, dialog, hb.windowSize,
                hb.dividerLocation, page);
        }
        hb.updateButtons();
    }

    /**
     * Setting pageList to null makes the next showPage reload the help file in the new language.
     */
    public static void setLocale(String newLan)
    {
        hb.locale = newLan;
        hb.pageList = null;
        if (history.isEmpty())
        {
            return;
        }
        // remember the history by page name, it is rebuilt after reloading
        pending_history = new Vector();
        // Entries are stored by getTitle(), the same key showPage uses for its page table, because
        // the HelpEntry objects belong to the page set being discarded.
        for (Object item : history)
        {
            HelpEntry he = (HelpEntry) item;
            pending_history.add(he.getTitle());
        }
        history.removeAllElements();
        // A visible window is closed and rebuilt at the same bounds, and openWindow's showPage
        // call triggers the reload.
        if (!hb.window.isVisible())
        {
            return;
        }
        Frame save = (Frame) hb.window.getOwner();
        hb.saveAndClose();
        hb.openWindow(save);
    }

    public static void closeHelp()
    {
        hb.saveAndClose();
    }

    public static void reopenWindow(Frame app)
    {
        hb.openWindow(app);
    }

    /**
     * windowBounds becomes null when the window is missing or hidden, and openWindow then does
     * nothing, so only a help window that was visible at close is restored.
     */
    private void saveAndClose()
    {
        windowBounds = window != null && window.isVisible() ?
            window.getBounds() : null;
        savedDivider = window != null && window.isVisible() ?
            window.getDividerLocation() : 1;
        if (window != null)
        {
            window.setVisible(false);
            window.dispose();
        }
    }

    /**
     * Reopens the last page at the bounds and divider remembered by saveAndClose.
     */
    private void openWindow(Frame app)
    {
        if (windowBounds == null)
        {
            return;
        }
        HelpEntry page = showPage(current_page, false);
        window = new HelpDialog(this, app, windowBounds,
            savedDivider, page);
        updateButtons();
        // Reapplies the current look and feel and tree styling to the new dialog.
        updateLookAndFeel();
    }

    private HelpDialog window = null;
    private Dimension windowSize;
    private int dividerLocation;
    private String locale;
    static String iconBaseUrl;
    private String current_page = null;
    /**
     * Static, so it outlives instances created by open, while the index into it, history_pointer,
     * is per instance.
     */
    private static Vector history = new Vector(); // of type HelpEntry
    private static Vector pending_history = null; // of Strings
    /**
     * Index of the displayed entry in history; -1 means nothing has been recorded yet.
     */
    private int history_pointer = -1;
    /**
     * Null unless saveAndClose found a visible window.
     */
    private Rectangle windowBounds = null;
    private int savedDivider;
    /**
     * Maps each topic's htmlFile to its HelpTopic; a later duplicate name replaces the earlier one
     * here.
     */
    Hashtable pages;
    private ContentsPage contentsPage;
    /**
     * Null until showPage loads the help file; after a failed load it stays non-null and empty, so
     * loading is not retried until setLocale clears it.
     */
    Vector pageList; // of type HelpTopic
    HelpTopic rootNode;
    String breadcrumbLabel;
    String pathLabel;
    String subtopicsLabel;
    String nextLabel;
    String headerText;
    String pageRefStart;
    String pageRefEnd;
    /**
     * Introduces a link that readText replaces with a looked-up string; it ends at linkEndChar.
     */
    private char escapeChar;
    private char linkEndChar;
    private char[] fileChars;
    /**
     * ptr is the read position in fileChars and term is the character that opens and closes every
     * field.
     */
    private int ptr;
    private int term;
    /**
     * Maps single characters to replacement strings; readText substitutes them in each field read
     * after they are added.
     */
    private Hashtable escapeTable;
    private static byte[] UTF8BOM =
    {
        (byte) 0xEF, (byte) 0xBB, (byte) 0xBF
    };

    // Reads the next field between two terminator characters, expanding
    // escape characters and resource links
    private String readText(boolean underlineLinks)
    {
        // Each field sits between two term characters, and any text between fields is skipped by
        // the first loop; with term '|', "|abc|\n|def|" yields "abc" and then "def".
        String text = "";
        while (fileChars[ptr++] != term)
        {
        }
        int start = ptr;
        char ch;
        while ((ch = fileChars[ptr++]) != term)
        {
            if (ch == escapeChar)
            {
                // head is the text built so far plus the raw characters up to, but not including,
                // the escape character.
                String head = text + String.copyValueOf(fileChars, start, ptr - start - 1);
                boolean underline = true;
                // a doubled escape character marks a link without underline
                if (fileChars[ptr] == escapeChar)
                {
                    underline = false;
                    ptr++;
                }
                // The key runs up to linkEndChar; for example, with escape '#' and end ';',
                // "a#Key;b" becomes "a<u>" + lookupText("Key") + "</u>b".
                int keyStart = ptr;
                while (fileChars[ptr++] != linkEndChar)
                {
                }
                String key = String.copyValueOf(fileChars, keyStart, ptr - keyStart - 1);
                start = ptr;
                if (underlineLinks && underline)
                {
                    text = head + "<u>" + lookupText(key) + "</u>";
                    continue;
                }
                text = head + lookupText(key);
                continue;
            }
            // A character found in the escape table is replaced by its string, and copying resumes
            // after it.
            String replacement = (String) escapeTable.get(ch);
            if (replacement != null)
            {
                String head = text + String.copyValueOf(fileChars, start, ptr - start - 1);
                start = ptr;
                text = head + replacement;
            }
        }
        // Appends the raw tail between the last substitution and the closing term.
        return text + String.copyValueOf(fileChars, start, ptr - start - 1);
    }

    /**
     * Looks the key up in LordeNor.messages, then in AppUtil.bundle, and finally returns the key
     * itself, reporting the failure only when a window is open.
     */
    private String lookupText(String key)
    {
        // Empty and single-character keys are returned as literal text without a lookup.
        if (key.length() <= 1)
        {
            return key;
        }
        try
        {
            return LordeNor.messages.getString(key);
        }
        catch (Throwable e)
        {
            try
            {
                return AppUtil.bundle.getString(key);
            }
            catch (Throwable e1)
            {
                if (window != null)
                {
                    ErrorDialog.showError(window, e1, "Helpfile corrupt");
                }
                return key;
            }
        }
    }

    /**
     * Loads the help file on first use, then returns the entry for html or the contents page if it is
     * unknown. refresh also redisplays it and updates the buttons, which needs an open window.
     */
    public final HelpEntry showPage(String html, boolean refresh)
    {
        BufferedReader reader = null;
        StringBuffer sb = null;
        HelpEntry page = null;
        HelpTopic currNode = null;
        HelpTopic[] parents = null;
        boolean pageChanged = false;
        // A break out of the load block skips parsing and history rebuilding, but the page lookup
        // below still runs against the empty page table and so yields the contents page.
        load:
        if (pageList == null)
        {
            pageList = new Vector(); // type of data: HelpTopic object
            contentsPage = new ContentsPage(this);
            pages = new Hashtable(); // type of key: String
            // Help files are named Helpfile_<locale>.txt next to this class, with the English file
            // used when the localized one is missing.
            InputStream stream = getClass().
                getResourceAsStream("Helpfile_" + locale + ".txt");
            if (stream == null)
            {
                stream = getClass().
                    getResourceAsStream("Helpfile_en.txt");
            }
            try
            {
                // The first three bytes decide the encoding: a UTF-8 byte order mark selects UTF-8
                // and is dropped, while any other bytes are decoded as windows-1252 and kept as
                // text.
                byte[] firstBytes = new byte[3];
                stream.read(firstBytes, 0, 3);
                sb = new StringBuffer();
                if (Arrays.equals(firstBytes, UTF8BOM))
                {
                    reader = new BufferedReader(
                       new InputStreamReader(stream, "UTF8"));
                    char[] buffer = new char[8192];
                    for (int count = 0; (count = reader.read(buffer)) >= 0;)
                    {
                        sb.append(buffer, 0, count);
                    }
                    reader.close();
                }
                else
                {
                    sb.append(new String(firstBytes, 0, 3, "windows-1252"));
                    byte[] buffer = new byte[8192];
                    for (int count = 0; (count = stream.read(buffer)) >= 0;)
                    {
                        sb.append(new String(buffer, 0, count, "windows-1252"));
                    }
                }
                try
                {
                    stream.close();
                }
                catch (Throwable eat)
                {
                }
                fileChars = new char[sb.length()];
                sb.getChars(0, sb.length(), fileChars, 0);
                // An empty file is treated as a read failure.
                if (fileChars.length == 0)
                {
                    throw new Exception("Length zero");
                }
            }
            catch (Throwable e)
            {
                try
                {
                    stream.close();
                }
                catch (Throwable eat)
                {
                }
                if (window != null)
                {
                    ErrorDialog.errorCode = "Reading help " + locale;
                    ErrorDialog.showError(window, e, "Failed to read to character array");
                }
                // Without a window the error text becomes the header, so it appears on the
                // contents page.
                headerText = e.toString();
                break load;
            }
            try
            {
                // the first character of the file is the field terminator
                term = fileChars[0];
                // Parsing starts after the first character, which only defines term.
                ptr = 1;
                escapeTable = new Hashtable(); // type of keys: char, values: String
                // While the header is parsed, the escape character equals term, and the closing
                // term is always seen first, so no header field is link-expanded.
                escapeChar = fileChars[0];
                // The escape table is read as pairs of fields, a field whose first character is
                // the key followed by its replacement, until an empty field.
                for (String str; (str = readText(true)).length() > 0;)
                {
                    escapeTable.put(str.charAt(0), readText(true));
                }
                pageRefStart = readText(true);
                pageRefEnd = readText(true);
                // The real escape character is read here but applied only after the label fields,
                // which are read without link expansion.
                char escaping = readText(true).charAt(0);
                linkEndChar = readText(true).charAt(0);
                headerText = readText(true);
                breadcrumbLabel = readText(true);
                pathLabel = readText(true);
                subtopicsLabel = readText(true);
                nextLabel = readText(true);
                escapeChar = escaping;
                // The root node stands for the contents page: empty file name, depth 0, and the
                // header text as title.
                rootNode = new HelpTopic(this);
                rootNode.depth = 0;
                rootNode.htmlFile = "";
                rootNode.shortTitle = "";
                rootNode.title = headerText;
                currNode = rootNode;
                int lastDepth = 0;
                // Nesting deeper than 19 levels overruns this array, throws, and ends parsing in
                // the "tokens" catch.
                parents = new HelpTopic[20]; // last topic seen at each depth
                parents[0] = rootNode;
                // Each topic is five fields: file name, depth, title, short-title key and body; an
                // empty file name ends the list.
                for (String fn = readText(true); fn.length() != 0;
                   fn = readText(true))
                {
                    HelpTopic he = new HelpTopic(this);
                    he.htmlFile = fn;
                    String depthText = readText(true);
                    try
                    {
                        he.depth = Integer.parseInt(depthText);
                    }
                    catch (NumberFormatException ex)
                    {
                        if (window != null)
                        {
                            ErrorDialog.errorCode = depthText;
                            ErrorDialog.showError(window, ex, "Helpfile corrupt, parseInt");
                        }
                    }
                    // A missing, unparsable or non-positive depth becomes 1.
                    if (he.depth <= 0)
                    {
                        he.depth = 1;
                    }
                    // Titles are read without underlined links.
                    he.title = readText(false);
                    he.shortTitle = lookupText(readText(true));
                    he.body = readText(true);
                    pageList.add(he);
                    // Duplicates are kept in pageList but only reported on the console.
                    if (pages.put(he.htmlFile, he) != null)
                    {
                        System.out.println(he.htmlFile + " double");
                    }
                    // seeAlso chains every topic in file order, starting at the root.
                    currNode.seeAlso = he;
                    he.nextSibling = null;
                    he.seeAlso = null;
                    // a topic can be at most one level deeper than the previous one
                    if (he.depth > lastDepth + 1)
                    {
                        he.depth = lastDepth + 1;
                    }
                    // Example: depths 1, 2, 2, 1 for A, B, C, D make A the root's first child, B
                    // A's first child, C B's next sibling and D A's next sibling.
                    he.parent = parents[he.depth - 1];
                    if (he.depth > lastDepth)
                    {
                        he.parent.firstChild = he;
                    }
                    else
                    {
                        parents[he.depth].nextSibling = he;
                    }
                    lastDepth = he.depth;
                    parents[lastDepth] = he;
                    currNode = he;
                }
                // Releases the raw text once all topics are built.
                fileChars = null;
            }
            catch (Throwable e)
            {
                try
                {
                    stream.close();
                }
                catch (Throwable eat)
                {
                }
                if (window != null)
                {
                    ErrorDialog.errorCode = "Reading help " + locale;
                    ErrorDialog.showError(window, e, "Helpfile corrupt, tokens");
                    break load;
                }
                headerText = e.toString();
                break load;
            }
            // After a language change the saved names are mapped back to entries, and an empty
            // name stands for the contents page.
            if (pending_history != null)
            {
                for (Object item : pending_history)
                {
                    String name = (String) item;
                    if (name.length() == 0)
                    {
                        history.add(contentsPage);
                        continue;
                    }
                    if ((page = (HelpEntry) pages.get(name)) != null)
                    {
                        history.add(page);
                        continue;
                    }
                    // When a name is no longer found and the entries rebuilt so far do not reach
                    // past history_pointer, the pointer drops by one to keep its place.
                    if (history.size() <= history_pointer)
                    {
                        history_pointer--;
                    }
                }
                pending_history = null;
            }
        }
        // An unknown name shows the contents page and is recorded as "", so current_page "" always
        // means the contents page.
        if ((page = (HelpEntry) pages.get(html)) == null)
        {
            html = "";
            page = contentsPage;
        }
        pageChanged = !html.equals(current_page);
        current_page = html;
        if (refresh)
        {
            window.showTopic(page);
        }
        // A visit is recorded only when the page changed and the entry at the pointer is not
        // already this page, so back and forward do not add entries.
        if (pageChanged && (history_pointer < 0
           || !((HelpEntry) history.get(history_pointer)).
           getTitle().equals(html)))
        {
            // drop the forward history behind the new page
            int dropCount = history.size() - (++history_pointer);
            // Example: size 5 and pointer 2 move the pointer to 3, and removing index 3 twice
            // leaves three entries before the new page lands at index 3.
            while (dropCount > 0)
            {
                history.removeElementAt(
                   history.size() - dropCount);
                dropCount--;
            }
            history.add(page);
        }
        if (refresh)
        {
            updateButtons();
        }
        System.gc();
        return page;
    }

    /**
     * Steps the pointer back first, so showPage finds that entry at the pointer and records
     * nothing.
     */
    public final void back()
    {
        if (history_pointer <= 0)
        {
            return;
        }
        HelpEntry he = (HelpEntry) history.get(--history_pointer);
        showPage(he.getTitle(), true);
    }

    /**
     * Does nothing when the pointer is already on the last entry.
     */
    public final void forward()
    {
        if ((history_pointer + 1) >= history.size())
        {
            return;
        }
        HelpEntry he = (HelpEntry) history.get(++history_pointer);
        showPage(he.getTitle(), true);
    }

    /**
     * Enables back when an earlier entry exists and forward when a later one exists, and passes
     * whether the contents page is shown.
     */
    private void updateButtons()
    {
        window.setNavigationEnabled(
           history_pointer > 0, (history_pointer + 1) < history.size(),
           "".equals(current_page));
    }

    /**
     * Redisplays the current page, for example after a style change, only while a help dialog
     * exists.
     */
    public final void refresh()
    {
        if (hb.window != null)
        {
            showPage(current_page, true);
        }
    }

    /**
     * Keeps the help font size within 9..16 and returns +1 at the top limit, -1 at the bottom and
     * 0 otherwise; at a limit it returns without redisplaying.
     */
    public final int adjustFontSize(boolean larger)
    {
        if (larger)
        {
            if (LordeNor.settings.helpFontSize == 16)
            {
                return +1;
            }
            LordeNor.settings.helpFontSize++;
        }
        else
        {
            if (LordeNor.settings.helpFontSize == 9)
            {
                return -1;
            }
            LordeNor.settings.helpFontSize--;
        }
        showPage(current_page, true);
        if (LordeNor.settings.helpFontSize == 9)
        {
            return -1;
        }
        if (LordeNor.settings.helpFontSize == 16)
        {
            return +1;
        }
        return 0;
    }

    // HTML start of a help page; plain pages use a relative background and no style sheet
    static String pageHeader(String title, boolean plain)
    {
        // Integer maths makes h2 140% and h3 120% of the body size; for example, size 12 gives 16
        // and 14.
        int h2Size = LordeNor.settings.helpFontSize * 14 / 10;
        int h3Size = LordeNor.settings.helpFontSize * 12 / 10;
        String html = "<HTML>";
        if (plain)
        {
            // The plain form uses a relative background path and no style sheet, while the styled
            // form uses the absolute icon folder URL.
            html = html + "<BODY BACKGROUND=\"Icons/Bg.png\"><H2>" + title + "</H2>";
        }
        else
        {
            html = html + "<HEAD><style type=\"text/css\"> body { font-family: \""
                + LordeNor.settings.helpFontFamily + "\", sans-serif; font-size: "
                + String.valueOf(LordeNor.settings.helpFontSize)
                + "px; margin-left: 6px; margin-right: 6px; margin-top: 5px; margin-bottom: 5px }"
                + " h3 { font-size: " + String.valueOf(h3Size)
                + "px; font-weight: bold; } h2 { font-size: " + String.valueOf(h2Size)
                + "px; font-weight: bold; } code { font-size: " + String.valueOf(LordeNor.settings.helpFontSize)
                + "px; }</style></HEAD>" + "<BODY BACKGROUND=\"" + iconBaseUrl + "Bg.png\"><H2>"
                + title + "</H2>";
        }
        return html + "<br><hr width=100% noshade size=1><p>";
    }
}

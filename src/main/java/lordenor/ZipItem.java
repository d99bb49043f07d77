/*
 * Holds one non-directory Zip entry with its name split into name, path and extension; the dialog
 * argument is not stored.
 */
package lordenor;

import java.util.zip.ZipEntry;

final class ZipItem {
    ZipEntry entry;
    String name;
    String extension;
    String path;
    long size;
    long time;

    ZipItem(ZipPartDialog dialog) {
    }
}

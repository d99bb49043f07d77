/*
 * Swing file chooser filter that shows every directory and each file whose lowercased name ends
 * with one of the given extensions; its description is the localized title, or "*" plus the first
 * extension when the title is null.
 */
package lordenor;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public final class ExtensionFileFilter extends FileFilter {

  private String description;
  private String[] extensions;

  ExtensionFileFilter(String[] extensions, String title) {
    if (title == null) {
      description = "*" + extensions[0];
    } else {
      description = AppUtil.localize(title);
    }
    this.extensions = extensions;
  }

  @Override
  public final String getDescription() {
    return description;
  }

  @Override
  public final boolean accept(File file) {
    // Only the file name is lowercased, so extensions must be given in lower case to match.
    String name = file.getName().toLowerCase();
    if (file.isDirectory()) {
      return true;
    }
    for (String ext : extensions) {
      if (name.endsWith(ext)) {
        return true;
      }
    }
    return false;
  }
}

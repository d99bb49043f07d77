package lordenor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Listener saving view state on mouse release
 */
final class MouseReleaseListener extends MouseAdapter
{

  /**
   * Owner
   */
  private LordeNor lordeNor;

  /**
   * Constructor
   */
  MouseReleaseListener(LordeNor lordeNor)
  {
    this.lordeNor = lordeNor;
  }

  /**
   * Wrapper for saveViewState
   */
  @Override
  public final void mouseReleased(MouseEvent event)
  {
    // Runs on every release over the component, whether or not the view changed.
    lordeNor.saveViewState();
  }
}

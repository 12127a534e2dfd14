/*
 * Canvas base whose repaintNow asks for a repaint and blocks until it is painted.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public abstract class RepaintCanvas extends Canvas
{
    public final void repaintNow()
    {
        repaint();
        serviceRepaints();
    }
}

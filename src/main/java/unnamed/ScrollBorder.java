package unnamed;

import javax.swing.UIManager;
import javax.swing.border.MatteBorder;

/** The border of the surf-set tree's scroll pane: a line on its right. */
public final class ScrollBorder extends MatteBorder
{
	public ScrollBorder()
	{
		// A one-pixel line on the right only, in the look and feel's shadow color.
		super(0, 0, 0, 1, UIManager.getColor("controlShadow"));
	}
}

/*
 * Groups form controls under a bold heading. The outer component has its own three-column
 * FormLayout, with the heading across all columns of row 1 and the inner panel in the middle
 * column of row 3. The 2dlu columns and row pad it. Components added later through the one- and
 * two-argument add go into the inner panel's layout. setEnabled passes down to the heading and the
 * inner panel.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

/** A titled group panel: a heading line above an inner transparent panel laid out by a FormLayout. */
public class FormPanel extends JComponent {
	public final JPanel panel;
	private final JLabel title = new JLabel();
	/**
	 * -1 keeps the natural size in that direction, as getPreferredSize applies it.
	 */
	private int widthHint = -1, heightHint = -1;

	public FormPanel(FormLayout layout) {
		this(layout, "2dlu, p:g, 2dlu", "p, 2dlu, p:g");
	}

	public FormPanel(FormLayout layout, String columns, String rows) {
		super.setLayout(new FormLayout(columns, rows));
		panel = new JPanel(layout);
		panel.setOpaque(false);
		title.setFont(title.getFont().deriveFont(Font.BOLD));
		CellConstraints cc = new CellConstraints();
		// The three-argument add is not overridden, so these two go into the outer grid rather
		// than the inner panel.
		super.add(title, cc.xyw(1, 1, 3), -1);
		super.add(panel, cc.xy(2, 3), -1);
	}

	/** Sets the heading text and its tooltip from message ids (-1 = none). */
	public void setTitle(int titleId, int tipId) {
		title.setText(titleId < 0 ? null : Messages.get(titleId));
		title.setToolTipText(tipId < 0 ? null : Messages.get(tipId));
	}

	public void setTextIds(int titleId, int tipId) {
		setTitle(titleId, tipId);
	}

	public void setText(int titleId, int tipId) {
		setTitle(titleId, tipId);
	}

	/** Fixes the preferred width and/or height (-1 = natural size). */
	public void setWidthHint(int width, int height) {
		widthHint = width;
		heightHint = height;
		revalidate();
	}

	public void setLayoutBounds(int width, int height) {
		setWidthHint(width, height);
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		// Example: hints 300 and -1 give a width of 300 with the layout's natural height.
		return new Dimension(widthHint < 0 ? d.width : widthHint, heightHint < 0 ? d.height : heightHint);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		title.setEnabled(enabled);
		panel.setEnabled(enabled);
	}

	@Override
	public Component add(Component c) {
		return panel.add(c);
	}

	@Override
	public void add(Component c, Object constraints) {
		panel.add(c, constraints);
	}

	@Override
	public void removeAll() {
		// Clears only the inner panel, so the heading and the outer grid stay.
		panel.removeAll();
	}
}

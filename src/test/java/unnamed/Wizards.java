package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/** Test helper: the set-up wizard and the windows it opens, used through their buttons and fields as a user would. */
final class Wizards {

	/** The wizard shown last, waited for. */
	static Wizard open() throws Exception {
		return waitFor(() -> {
			Wizard found = null;
			// When several wizards are showing, the last one in getWindows order is returned.
			for (Window w : Window.getWindows()) if (w instanceof Wizard && w.isShowing()) found = (Wizard) w;
			return found;
		});
	}

	/** The page the wizard shows. */
	static OptionPage page(final Wizard w) throws Exception {
		return onEdt(() -> {
			for (OptionPage p : w.context.pages) if (p != null && p.isVisible()) return p;
			return null;
		});
	}

	/** Presses Next; a message box that it opens stays open (see {@link #answer}). */
	static void next(final Wizard w) throws Exception {
		// Clicking through invokeAndWait would block this thread while a modal box from the click
		// is open. The empty invokeAndWait returns once the click has run, or once the box's own
		// event loop takes the queued call.
		SwingUtilities.invokeLater(w.nextButton::doClick);
		SwingUtilities.invokeAndWait(() -> { });
	}

	static void type(final JTextComponent field, final String text) throws Exception {
		SwingUtilities.invokeAndWait(() -> field.setText(text));
	}

	/** The components of that type in the container, in their order. */
	static <T> List<T> all(final Container c, final Class<T> type) {
		final List<T> found = new ArrayList<>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) found.add(type.cast(child));
			// Depth-first: a matching container comes before its own children.
			if (child instanceof Container) found.addAll(all((Container) child, type));
		}
		return found;
	}

	/** Clicks the button of that index in the message box that is open; returns the box's title. */
	static String answer(final int index) throws Exception {
		final JDialog box = waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && !all((JDialog) w, JOptionPane.class).isEmpty()) return (JDialog) w;
			return null;
		});
		// Index into the box's buttons in component order; too few buttons throws
		// IndexOutOfBoundsException.
		final AbstractButton button = all(box, AbstractButton.class).get(index);
		SwingUtilities.invokeLater(button::doClick);
		SwingUtilities.invokeAndWait(() -> { });
		return box.getTitle();
	}

	/** The shown window that is, or whose content is, of that type; waited for. */
	static <T> T shown(final Class<T> type) throws Exception {
		return waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (!w.isShowing()) continue;
				if (type.isInstance(w)) return type.cast(w);
				if (w instanceof RootPaneContainer && type.isInstance(((RootPaneContainer) w).getContentPane()))
					return type.cast(((RootPaneContainer) w).getContentPane());
			}
			return null;
		});
	}

	static <T> T onEdt(final Callable<T> c) throws Exception {
		final Object[] result = new Object[1];
		final Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			// Exceptions are caught so that they can be rethrown here, on the caller's thread.
			try { result[0] = c.call(); } catch (Exception e) { failure[0] = e; }
		});
		if (failure[0] != null) throw failure[0];
		@SuppressWarnings("unchecked") final T t = (T) result[0];
		return t;
	}

	/** Asks on the event thread until there is an answer, for at most 10 s. */
	static <T> T waitFor(final Callable<T> c) throws Exception {
		// 100 tries with 100 ms sleeps give at least 10 s, plus the time the event thread takes.
		for (int i = 0; i < 100; i++) {
			final T t = onEdt(c);
			if (t != null) return t;
			Thread.sleep(100);
		}
		throw new AssertionError("not shown in 10 s");
	}

	private Wizards() { }
}

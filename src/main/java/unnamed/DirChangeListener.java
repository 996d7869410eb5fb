package unnamed;

/** Follows the edits of a folder field: the folder it names ({@code path}, null when empty) and the default one. */
public abstract class DirChangeListener extends DocumentChangeListener {
	String path, defaultPath;

	protected DirChangeListener() {
		// There is no action, because subclasses override changed() and the base action never
		// runs.
		super((Runnable) null);
	}

	/** Recomputes path and defaultPath. */
	@Override
	protected abstract void changed();
}

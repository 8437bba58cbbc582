package app.ui.layout;

/**
 * Marks the object a GlobalLayoutWatcher reports to.
 */
public interface LayoutWatcherListener {
}

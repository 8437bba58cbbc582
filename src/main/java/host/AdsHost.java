package host;

/**
 * The screen that hosts a full-screen ad presenter.
 */
public interface AdsHost {
}

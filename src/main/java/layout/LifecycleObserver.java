package layout;

/**
 * A service the ad module creates and hands on; nothing calls a member of it yet.
 */
public final class LifecycleObserver {
}

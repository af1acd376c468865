package unnamed;

/**
 * Stand-in for the ad SDK's cross-promotion loader base: keeps the listener.
 */
public abstract class CpAdLoader<L, A> {
    protected L listener;

    public void setListener(L listener) {
        this.listener = listener;
    }
}

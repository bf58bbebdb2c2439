package unnamed;

/**
 * Two integer notifications, separated only by method name.
 */
public interface Callback
{
    void onValue(final int value);
    
    void onChange(final int value);
}

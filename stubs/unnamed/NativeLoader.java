package unnamed;

/**
 * Stand-in for an unknown native-library loader: loads nothing, so the classes that call it in a
 * static initializer also load on the JVM.
 */
public class NativeLoader {

    public static void init(boolean flag) {
    }
}

package net.valvinex.common.internal.logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's logger: keeps the planted trees; nothing else logs through it.
 */
public final class ASLogger {

    public static final List<Tree> trees = new ArrayList<>();

    public static void plant(Tree tree) {
        trees.add(tree);
    }

    public static class Tree {
    }

    public static class DebugTree extends Tree {
    }
}

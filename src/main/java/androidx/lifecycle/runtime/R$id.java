package androidx.lifecycle.runtime;

/**
 * Holds the id of the view tag under which a LifecycleOwner is stored on a view tree.
 */
public final class R$id {
    // tree tag bound to a LifecycleOwner
    public static final int view_tree_lifecycle_owner = 2131364018;
}

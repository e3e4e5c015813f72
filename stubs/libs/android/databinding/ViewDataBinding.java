/*
 * Stand-in for the data-binding runtime's android.databinding.ViewDataBinding (the runtime is
 * served by no registry here). A binding class is written by hand as a subclass: its public
 * constructor takes the layout's root view, finds the views it exposes and calls super(root); its
 * setters fill the views at once, so nothing is left pending. See DataBindingUtil for how a binding
 * is found.
 */
package android.databinding;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public abstract class ViewDataBinding {

    /** The binding made for each root view, held weakly both ways so neither is kept alive. */
    private static final WeakHashMap<View, WeakReference<ViewDataBinding>> BINDINGS = new WeakHashMap<>();

    private final View mRoot;

    protected ViewDataBinding(View root) {
        mRoot = root;
        // The library keeps this link as a keyed tag on the root view, not in a shared map.
        BINDINGS.put(root, new WeakReference<>(this));
    }

    public View getRoot() {
        return mRoot;
    }

    static ViewDataBinding getBinding(View root) {
        WeakReference<ViewDataBinding> binding = BINDINGS.get(root);
        return binding == null ? null : binding.get();
    }
}

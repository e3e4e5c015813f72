/*
 * Stand-in for the data-binding runtime's android.databinding.DataBindingUtil (the runtime is
 * served by no registry here; no binding classes are generated).
 *
 * How a binding class is found: the root view of a binding layout carries, as its android:tag, the
 * full name of its binding class (the ViewDataBinding subclass written by hand, e.g.
 * android:tag="com.app.ui.binding.ListItemLessonBinding"), which has a public constructor taking
 * that root view. bind(root) returns the binding already made for that root if it is still alive;
 * otherwise it makes one of the class the root's tag names. inflate(...) inflates the layout and
 * binds its root, so a binding class's own static inflate(inflater, parent, attach) is
 * DataBindingUtil.inflate(inflater, R.layout.its_layout, parent, attach).
 */
package android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
                                                        boolean attachToParent) {
        View view = inflater.inflate(layoutId, parent, attachToParent);
        // attached, inflate returns the parent: the layout's root is its last child
        View root = attachToParent ? parent.getChildAt(parent.getChildCount() - 1) : view;
        // The library counts the children the inflate added and binds all of them when a merge
        // layout adds several; this stub binds only the last child.
        return (T) bind(root);
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T bind(View root) {
        ViewDataBinding binding = ViewDataBinding.getBinding(root);
        if (binding != null) {
            return (T) binding;
        }
        Object tag = root.getTag();
        if (!(tag instanceof String)) {
            throw new IllegalArgumentException("View is not a binding layout root: its tag names no binding class");
        }
        try {
            return (T) Class.forName((String) tag).getConstructor(View.class).newInstance(root);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot make the binding " + tag + " from its (View) constructor", e);
        }
    }
}

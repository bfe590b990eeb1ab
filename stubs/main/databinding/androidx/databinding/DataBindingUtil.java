// Stand-in for androidx.databinding.DataBindingUtil of the AndroidX data-binding runtime, which is
// not served. Like the real one it finds binding classes through the app's generated-style mapper
// (global.sud.hellopink.DataBinderMapperImpl, looked up by name as the runtime's generated
// androidx.databinding.DataBinderMapperImpl would name it) and the mappers that one depends on.
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Inflates a data-binding layout and returns its binding. */
public class DataBindingUtil {
    private static final List<DataBinderMapper> MAPPERS = new ArrayList<>();

    static {
        try {
            addMapper((DataBinderMapper) Class.forName("global.sud.hellopink.DataBinderMapperImpl")
                    .getDeclaredConstructor().newInstance(), new HashSet<>());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no data-binding mapper for the app", e);
        }
    }

    private static void addMapper(DataBinderMapper mapper, Set<Class<?>> seen) {
        if (!seen.add(mapper.getClass())) {
            return;
        }
        MAPPERS.add(mapper);
        for (DataBinderMapper dependency : mapper.collectDependencies()) {
            addMapper(dependency, seen);
        }
    }

    /**
     * Inflates layoutId and binds it. With a parent and attachToParent the views added to the
     * parent are bound; otherwise the inflated root is.
     */
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
            boolean attachToParent) {
        boolean useChildren = parent != null && attachToParent;
        int startChildren = useChildren ? parent.getChildCount() : 0;
        View view = inflater.inflate(layoutId, parent, attachToParent);
        if (!useChildren) {
            return bind(null, view, layoutId);
        }
        int added = parent.getChildCount() - startChildren;
        if (added == 1) {
            return bind(null, parent.getChildAt(startChildren), layoutId);
        }
        View[] children = new View[added];
        for (int i = 0; i < added; i++) {
            children[i] = parent.getChildAt(i + startChildren);
        }
        for (DataBinderMapper mapper : MAPPERS) {
            ViewDataBinding binding = mapper.getDataBinder(null, children, layoutId);
            if (binding != null) {
                return (T) binding;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T extends ViewDataBinding> T bind(DataBindingComponent component, View root, int layoutId) {
        // A root that is already bound returns its existing binding here. The AndroidX
        // package-level bind asks the mapper directly, without this check.
        ViewDataBinding existing = ViewDataBinding.getBinding(root);
        if (existing != null) {
            return (T) existing;
        }
        for (DataBinderMapper mapper : MAPPERS) {
            ViewDataBinding binding = mapper.getDataBinder(component, root, layoutId);
            if (binding != null) {
                return (T) binding;
            }
        }
        return null;
    }
}

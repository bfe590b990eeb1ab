/*
 * Maps layout resource ids to generated binding classes so data binding can build the binding for
 * an inflated view. getDataBinder turns the resource id into a local number through layoutIdMap,
 * then checks the root view's tag against the expected layout tag before building the binding.
 * getLayoutId goes the other way, from a tag to an id. collectDependencies supplies the mappers of
 * two library modules.
 */
package global.sud.hellopink;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.ui.BindingPropertyNames;
import app.ui.LayoutIds;

import app.databinding.DebugOptionsBinding;
import app.databinding.DebugOptionsBindingImpl;
import app.databinding.LoadingBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Keys are layout resource ids and values are the local numbers 1 to 3 used by the switch;
     * SparseIntArray.get returns 0 for an unknown key, which the > 0 checks treat as not mapped.
     */
    public static final SparseIntArray layoutIdMap = new SparseIntArray(3);

    static {
        layoutIdMap.put(R.layout.game_loading_layout, 1);
        layoutIdMap.put(R.layout.game_loading_test_layout, 2);
        layoutIdMap.put(R.layout.open_setting_dialog_layout, 3);
    }

    @Override
    public List collectDependencies() {
        ArrayList result = new ArrayList(2);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.chad.library.DataBinderMapperImpl());
        return result;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Returns whatever the lookup gives for the id, with no fallback.
        String localIdKey = BindingPropertyNames.propertyNames.get(localId);
        return localIdKey;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        int localizedLayoutId = layoutIdMap.get(layoutId);
        if(localizedLayoutId > 0) {
            Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // A tag that does not match the expected layout tag throws rather than returning null;
            // case 3 builds DebugOptionsBindingImpl, while case 2 builds DebugOptionsBinding.
            switch(localizedLayoutId) {
                case  1: {
                    if ("layout/game_loading_layout_0".equals(tag)) {
                        return new LoadingBinding(view, component);
                    }
                    throw new IllegalArgumentException("The tag for game_loading_layout is invalid. Received: " + tag);
                }
                case  2: {
                    if ("layout/game_loading_test_layout_0".equals(tag)) {
                        return new DebugOptionsBinding(view, component);
                    }
                    throw new IllegalArgumentException("The tag for game_loading_test_layout is invalid. Received: " + tag);
                }
                case  3: {
                    if ("layout/open_setting_dialog_layout_0".equals(tag)) {
                        return new DebugOptionsBindingImpl(view, component);
                    }
                    throw new IllegalArgumentException("The tag for open_setting_dialog_layout is invalid. Received: " + tag);
                }
            }
            return null;
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // Both a null tag and an unknown tag yield 0, the same value that layoutIdMap uses for not
        // mapped.
        if (tag == null) {
            return 0;
        }
        Integer tmpVal = (Integer) LayoutIds.layoutIds.get(tag);
        if (tmpVal == null) {
            return 0;
        }
        return tmpVal;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        if(views == null || views.length == 0) {
            return null;
        }
        // Even for a mapped layout this returns null once the first view has a tag; only a missing
        // tag throws, and a null or empty array returns null before any lookup.
        int localizedLayoutId = layoutIdMap.get(layoutId);
        if(localizedLayoutId > 0) {
            Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            return null;
        }
        return null;
    }
}

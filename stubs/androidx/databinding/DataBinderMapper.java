// Stand-in for androidx.databinding.DataBinderMapper of the data-binding runtime
// (androidx.databinding:databinding-runtime), which the registry does not serve: maps a layout to its
// generated binding class.
package androidx.databinding;

import android.view.View;

public abstract class DataBinderMapper {
    /** The binding of the inflated layout, or null when this mapper doesn't know the layout. */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);
}

package androidx.databinding;

import android.view.View;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.databinding.CommonBottomDialogBindingImpl;

/**
 * The app's data-binding mapper, where DataBindingUtil looks it up: the binding class of each of the
 * app's data-binding layouts, chosen by the layout and the root tag that the layout carries.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.common_bottom_dialog) {
            Object tag = view.getTag();
            if ("layout/common_bottom_dialog_0".equals(tag)) {
                return new CommonBottomDialogBindingImpl(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for common_bottom_dialog is invalid. Received: " + tag);
        }
        return null;
    }
}

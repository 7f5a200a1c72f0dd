/*
 * Concrete binding for the bottom dialog: the constructor finds the layout's views, creates two
 * click callbacks and marks everything dirty. Each setter stores its variable, sets one dirty bit
 * (0x1 module, 0x2 listener, with 0x4 meaning a full rebind) and requests a rebind.
 * executeBindings later takes and clears the bits under the object lock and pushes only the
 * affected values into the views. Clicks on the close and OK views reach _internalCallbackOnClick
 * through callbacks numbered 1 and 2, which read the current listener at click time.
 */
package com.yahoo.mobile.client.android.newsabu.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.yahoo.mobile.client.android.newsabu.R;

public class CommonBottomDialogBindingImpl extends CommonBottomDialogBinding implements com.yahoo.mobile.client.android.newsabu.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views with no binding expression are found by id instead of by tag. Their numbers 5 and
        // 6 are their slots in the seven-entry array from mapBindings, after the tagged views in
        // slots 0 to 4.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.ivIcon, 5);
        sViewsWithIds.put(R.id.main_area_bottom_barrier, 6);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;

    public CommonBottomDialogBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks root and returns seven views, indexed by the layout tags and by
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private CommonBottomDialogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[5]
            , (androidx.constraintlayout.widget.Barrier) bindings[6]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[1]
            );
        // The tagged views were located through their tags; once the references are held, those
        // tags are reset to null.
        this.ivClose.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvDescription.setTag(null);
        this.tvOk.setTag(null);
        this.tvTitle.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new com.yahoo.mobile.client.android.newsabu.generated.callback.OnClickListener(this, 1);
        mCallback2 = new com.yahoo.mobile.client.android.newsabu.generated.callback.OnClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets rather than ORs the bit. 0x4 matches both the 0x4 and the 0x5 masks in
                // executeBindings, so this single bit makes both blocks run.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 2 and 1 are the module and listener variables. A value of the wrong type makes the
        // cast throw ClassCastException, and any other id returns false without changing anything.
        if (2 == variableId) {
            setModule((com.yahoo.mobile.client.android.newsabu.view.BottomFragmentModule) variable);
        }
        else if (1 == variableId) {
            setEventListener((com.yahoo.mobile.client.android.newsabu.view.BottomFragment.BottomFragmentClickListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setModule(@Nullable com.yahoo.mobile.client.android.newsabu.view.BottomFragmentModule Module) {
        this.mModule = Module;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    public void setEventListener(@Nullable com.yahoo.mobile.client.android.newsabu.view.BottomFragment.BottomFragmentClickListener EventListener) {
        this.mEventListener = EventListener;
        synchronized(this) {
            // No block in executeBindings tests 0x2 alone, so a new listener changes no view; the
            // callbacks pick it up at the next click.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With zero local fields nothing is observed, so this always reports no change.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared under the lock, so a setter that runs during this
            // pass sets fresh bits for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String moduleButtonText = null;
        int moduleDescriptionMaxLines = 0;
        java.lang.String moduleTitleText = null;
        com.yahoo.mobile.client.android.newsabu.view.BottomFragmentModule module = mModule;
        java.lang.String moduleDescriptionText = null;

        // Example: after only setModule, dirtyFlags is 0x1. Since 0x1 & 0x5 is nonzero the texts
        // are read, and since 0x1 & 0x4 is zero the click listeners are not set again.
        if ((dirtyFlags & 0x5L) != 0) {



                // With a null module the locals keep null and 0. The title, description and button
                // text are then set to null, and the description to at most 0 lines.
                if (module != null) {
                    // read module.buttonText
                    moduleButtonText = module.getButtonText();
                    // read module.titleText
                    moduleTitleText = module.getTitleText();
                    // read module.descriptionText
                    moduleDescriptionText = module.getDescriptionText();
                    // read module.descriptionMaxLines
                    moduleDescriptionMaxLines = module.getDescriptionMaxLines();
                }
        }
        if ((dirtyFlags & 0x4L) != 0) {

            this.ivClose.setOnClickListener(mCallback1);
            this.tvOk.setOnClickListener(mCallback2);
        }
        if ((dirtyFlags & 0x5L) != 0) {

            this.tvDescription.setMaxLines(moduleDescriptionMaxLines);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvDescription, moduleDescriptionText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvOk, moduleButtonText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvTitle, moduleTitleText);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // eventListener
        com.yahoo.mobile.client.android.newsabu.view.BottomFragment.BottomFragmentClickListener eventListener = mEventListener;
        // eventListener != null
        boolean eventListenerJavaLangObjectNull = false;
        // eventListener != null
        eventListenerJavaLangObjectNull = (eventListener) != (null);



        // sourceId is the number given when each callback was built: 1 for the close view, 2 for
        // OK. With a null listener the click does nothing.
        switch(sourceId) {
            case 1: {
                // callback 1
                if (eventListenerJavaLangObjectNull) {
                    // callback 1 : onCloseButtonClosed
                    eventListener.onCloseButtonClosed();
                }
                break;
            }
            case 2: {
                // callback 2
                if (eventListenerJavaLangObjectNull) {
                    // callback 2 : onOkButtonClicked
                    eventListener.onOkButtonClicked();
                }
                break;
            }
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): module
        flag 1 (0x2L): eventListener
        flag 2 (0x4L): null
    flag mapping end*/
}

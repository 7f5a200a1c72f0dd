/*
 * Dialog with a radio group for picking a font size of 0, 1 or 2. The size is stored in
 * SharedStore under PREFERENCE_FONT_SIZE_KEY. onCreate builds idSizeMap from radio ids to sizes.
 * onCreateView checks the radio button for the stored size. The OK button saves the chosen size,
 * notifies the attached listener and sends a local broadcast. Both buttons dismiss the dialog.
 */
package com.yahoo.mobile.client.android.newsabu.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.view.FontSizeSelector;
import com.yahoo.mobile.common.store.SharedStore;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

public class FontSizeDialogFragment extends DialogFragment implements View.OnClickListener {

    public static final String TAG = FontSizeDialogFragment.class.getSimpleName();

    public static FontSizeDialogFragment getInstance() {
        return new FontSizeDialogFragment();
    }

    private FontSizeSelector.FontSizeListener listener;

    private RadioGroup radioGroup;

    private SparseIntArray idSizeMap;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A parent fragment that implements the listener takes priority over the hosting activity.
        // If neither implements it, listener stays null and only the store and the broadcast are
        // updated.
        if (getParentFragment() instanceof FontSizeSelector.FontSizeListener) {
            listener = (FontSizeSelector.FontSizeListener) getParentFragment();
        } else if (getActivity() instanceof FontSizeSelector.FontSizeListener) {
            listener = (FontSizeSelector.FontSizeListener) getActivity();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Maps radio ids to sizes: S is 0, M is 1, L is 2. SparseIntArray keeps its entries sorted
        // by key, not in insertion order.
        idSizeMap = new SparseIntArray();
        idSizeMap.put(R.id.rbFontM, 1);
        idSizeMap.put(R.id.rbFontL, 2);
        idSizeMap.put(R.id.rbFontS, 0);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature must be requested before the dialog's content is set, so it is done
        // here, right after creation.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_font_size, null);
        radioGroup = (RadioGroup) view.findViewById(R.id.rgFontSize);
        // The stored size defaults to 1. indexOfValue turns the size into an entry index, and
        // keyAt turns that index into a radio id. For example, a stored 2 gives the index of the
        // rbFontL entry. A value not in the map gives -1, which falls back to index 0, the entry
        // with the smallest radio id.
        int curPosition = SharedStore.getInstance().getInt("PREFERENCE_FONT_SIZE_KEY", 1);
        int n = idSizeMap.indexOfValue(curPosition);
        curPosition = (n == -1) ? 0 : n;
        radioGroup.check(idSizeMap.keyAt(curPosition));
        view.findViewById(R.id.btnOk).setOnClickListener(this);
        view.findViewById(R.id.btnCancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener is dropped with the view, so a later OK click notifies nobody.
        listener = null;
    }

    @Override
    public void onClick(View v) {
        // When the instance's id differs from $_classId, the ViewSwazzledHooks pre-click hook is
        // skipped.
        if ($_getClassId() != $_classId) {
            onClick$swazzle0(v);
            return;
        }
        ViewSwazzledHooks.OnClickListener._preOnClick(this, v);
        onClick$swazzle0(v);
    }

    public static long $_classId = 324609049L;

    public long $_getClassId() {
        return $_classId;
    }

    private void onClick$swazzle0(View v) {
        if (v.getId() == R.id.btnOk) {
            int id = radioGroup.getCheckedRadioButtonId();
            // If no radio button is checked, getCheckedRadioButtonId gives -1, which is not in the
            // map, so size 1 is used.
            int size = idSizeMap.get(id, 1);
            SharedStore.getInstance().setInt("PREFERENCE_FONT_SIZE_KEY", size);
            if (listener != null) {
                listener.onSelected(size);
            }
            // The new size is also sent as a local broadcast under key_fontsize, so receivers
            // other than the listener can react.
            final Intent intent = new Intent("com.yahoo.mobile.client.android.newstw.action.ACTION_CHANGE_FONTSIZE");
            intent.putExtra("key_fontsize", size);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        }
        // Both buttons end up here. Dismissing while allowing state loss avoids an exception when
        // the host's state is already saved.
        dismissAllowingStateLoss();
    }
}

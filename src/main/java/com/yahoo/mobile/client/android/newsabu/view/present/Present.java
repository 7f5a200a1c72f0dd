/*
 * Base for presenters that can be stored in a Parcel and that build their own view from an
 * inflater and an optional parent.
 */
package com.yahoo.mobile.client.android.newsabu.view.present;

import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class Present implements Parcelable {

    public abstract View inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent);
}

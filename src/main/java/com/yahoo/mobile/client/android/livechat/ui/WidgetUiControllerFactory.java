/*
 * Turns a room's widget model into its UI presenter by the number the widget reports, passing on
 * the activity, parent id and space id; one shared instance, made eagerly, serves all callers.
 */
package com.yahoo.mobile.client.android.livechat.ui;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.yahoo.mobile.client.android.livechat.core.model.IWidget;
import com.yahoo.mobile.client.android.livechat.core.model.firebase.CheckIn;
import com.yahoo.mobile.client.android.livechat.core.model.firebase.Favor;
import com.yahoo.mobile.client.android.livechat.core.model.firebase.PkCheers;

/**
 * Makes the presenter for a room's widget by its type: 0 favor, 1 cheers, 2 check-in.
 */
public class WidgetUiControllerFactory {

    private static final WidgetUiControllerFactory instance = new WidgetUiControllerFactory();

    public static WidgetUiControllerFactory getInstance() {
        return instance;
    }

    private WidgetUiControllerFactory() {
    }

    /**
     * @return null for no widget or a type without a presenter.
     */
    @Nullable
    public IUiPresenter createController(Activity activity, @Nullable IWidget widget, String parentUuid, String path, long spaceId) {
        if (widget == null) {
            return null;
        }
        // Each cast trusts that the type number matches the class, as PkCheers reports 1; a widget
        // that reports the number of another class would throw ClassCastException here.
        switch (widget.getWidgetType()) {
            case 0:
                return new FavorUiPresenter(activity, (Favor) widget, parentUuid, spaceId);
            case 1:
                return new CheerUiPresenter(activity, (PkCheers) widget, parentUuid, spaceId);
            case 2:
                // Only the check-in presenter also takes the path.
                return new CheckInUiPresenter(activity, (CheckIn) widget, parentUuid, path, spaceId);
            default:
                return null;
        }
    }
}

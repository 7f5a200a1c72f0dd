/*
 * Sets up the Canvass comments SDK and builds the request parameters used to show comments. The
 * constructor initialises the SDK with a cookie provider backed by HomerunAccountManager, a custom
 * theme, the OAuth key and secret, and an auth listener. It then passes the current sign-in state
 * to the SDK, so an instance must exist before canvass is used. buildParams is the shared base
 * that fetchTotalMessageCount, createCarouselParams and startActivity each extend.
 * listenLoginBehavior and stopListenLoginBehavior add and remove a single account listener that
 * keeps the SDK's sign-in state matched to account login and logout.
 */
package com.yahoo.mobile.common.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.seven.news.R;
import com.yahoo.canvass.api.Canvass;
import com.yahoo.canvass.api.CookieProvider;
import com.yahoo.canvass.api.CookieRefreshListener;
import com.yahoo.canvass.api.CustomTheme;
import com.yahoo.canvass.stream.external.api.CanvassParams;
import com.yahoo.canvass.stream.ui.view.enums.CanvassInputType;
import com.yahoo.canvass.stream.ui.view.enums.SortType;
import com.yahoo.canvass.stream.utils.rx.Rx3Transformers;
import com.yahoo.canvass.widget.carousel.external.api.CarouselListener;
import com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CanvassManager {
  public static final String TAG = "CanvassManager";

  /**
   * These are the namespace choices for buildParams. NamespaceType limits int arguments to these
   * two only at lint time, because its retention is SOURCE.
   */
  public static final int DEFAULT = 0;
  public static final int YOUCARD = 1;

  @IntDef(value = {DEFAULT, YOUCARD})
  @Retention(RetentionPolicy.SOURCE)
  public @interface NamespaceType {}

  public Context context;
  public Canvass canvass;
  public HomerunAccountManager accountManager;
  /**
   * This is null while not listening. listenLoginBehavior sets it and stopListenLoginBehavior
   * clears it, so it also marks whether a listener is registered.
   */
  public HomerunAccountManager.AccountStateListener accountStateListener;

  public CanvassManager(@NonNull Context context, @NonNull String oAuthApiKey, @NonNull String oAuthApiSecret) {
    this.context = context;
    this.accountManager = HomerunAccountManager.getInstance();

    CookieProvider cookieProvider = new CookieProvider() {
      @Override
      public String getYTCookies() {
        // Both cookies are read again on every call, so the SDK always gets the account's current
        // values.
        String cookieY = accountManager.getCookieManager().getAccountCookie("Y");
        String cookieT = accountManager.getCookieManager().getAccountCookie("T");

        // If either cookie is empty or null, null is returned instead of a partial value.
        // Otherwise Y=abc and T=xyz give "Y=abc;T=xyz;".
        if (!TextUtils.isEmpty(cookieY) && !TextUtils.isEmpty(cookieT)) {
          return String.format("Y=%s;T=%s;", cookieY, cookieT);
        }

        return null;
      }

      @Override
      public void refreshCookies(@NotNull CookieRefreshListener cookieRefreshListener) {
        // The SDK listener is called only once the account cookie refresh completes: onSuccess
        // when the cookies were refreshed, onError otherwise.
        HomerunAccountManager.getInstance().getCookieManager().forceRefreshAccountCookies((refreshed) -> {
          if (refreshed) cookieRefreshListener.onSuccess(); else cookieRefreshListener.onError();
        });
      }
    };

    CustomTheme customTheme = new CustomTheme.Builder()
            .toolbarDrawable(ContextCompat.getDrawable(context, R.drawable.bg_actionbar_gradient_45))
            .statusBarColor(R.color.yahoo_color_statusbar)
            .build();

    // init must run before getInstance below, which returns the instance that init set up.
    Canvass.Companion.init(new Canvass.Config.Builder()
            .context(context)
            .cookieProvider(cookieProvider)
            .customTheme(customTheme)
            .oAuthApiKey(oAuthApiKey)
            .oAuthApiSecret(oAuthApiSecret)
            .userAuthenticationListener(new CanvassAuthListener(this))
            .build());
    canvass = Canvass.Companion.getInstance();

    // User sign-in behavior
    if (accountManager.isUserLoggedIn()) {
      // The sign-in state is passed to the SDK once here; later changes reach it only after
      // listenLoginBehavior.
      canvass.userSignedIn();
    } else {
      canvass.userSignedOut();
    }
  }

  public final CanvassParams.Builder buildParams(@NamespaceType int type, @NonNull String contextId) {
    CanvassParams.Builder params = new CanvassParams.Builder();

    // YOUCARD prefixes the id with its namespace, so contextId "123" becomes "yahoo_youcard-123".
    // DEFAULT passes the id unchanged under the content namespace.
    if (type == YOUCARD) {
      params.contextId("yahoo_youcard" + "-" + contextId)
              .namespace("yahoo_youcard");
    } else {
      params.contextId(contextId)
              .namespace("yahoo_content");
    }

    // Text is the only input type offered.
    List<CanvassInputType> inputTypes = new ArrayList<>();
    inputTypes.add(CanvassInputType.TEXT);

    // Every request sorts by popularity and uses the AU region and en-AU language.
    return params
            .canvassInputType(inputTypes)
            .sortType(SortType.POPULAR)
            .region("AU")
            .lang("en-AU");
  }

  public void fetchTotalMessageCount(@NamespaceType int type, @NonNull String contentUuid) {
    // The count is fetched off the main thread and delivered on it. Failures are only logged, so
    // no broadcast is sent when the fetch fails.
    canvass.getTotalMessageCount(buildParams(type, contentUuid).build())
            .compose(Rx3Transformers.applySchedulersSubscribeOnAsyncObserveOnMainSingle())
            .subscribe(count -> {
              // The uuid travels with the count so each receiver can match the broadcast to its
              // own content.
              Intent intent = new Intent("com.yahoo.mobile.client.android.newsabu.action.ACTION_FETCH_CANVASS_COMMENT_SUCCESS");
              intent.putExtra("key_content_uuid", contentUuid);
              intent.putExtra("key_count", count);
              LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }, throwable -> {
              NewsLog.e(TAG, "fetchTotalMessageCount failed " + throwable, throwable);
            });
  }

  public CanvassParams createCarouselParams(@NamespaceType int type, @NonNull String contextId, @Nullable CarouselListener carouselListener) {
    CanvassParams.Builder params = buildParams(type, contextId);
    // The carousel shows at most 8 items and offers a view-all entry.
    params.carouselItemLimit(8).enableCarouselViewAll(true);

    if (carouselListener != null) {
      params.carouselListener(carouselListener);
    }

    return params.build();
  }

  public Canvass getCanvass() {
    return canvass;
  }

  public void listenLoginBehavior() {
    // The null check means repeated calls register only one listener.
    if (accountStateListener == null) {
      accountStateListener = new HomerunAccountManager.AccountStateListener() {
        @Override
        public void onLogin(String s) {
          canvass.userSignedIn();
        }

        @Override
        public void onLogout() {
          canvass.userSignedOut();
        }
      };

      accountManager.addListener(accountStateListener);
    }
  }

  @SuppressLint("CheckResult")
  public void startActivity(@NamespaceType int type, Activity activity, @NonNull String contextId, @NonNull String headText) {
    // A null activity makes this method do nothing.
    if (activity != null) {
      // Canvass SDK activity
      Canvass c = getCanvass();
      CanvassParams.Builder canvassParams = buildParams(type, contextId).displayTitle(headText);

      // handle canvass guideline text
      SpannableString canvassGuidelinesText = ConfigManager.getInstance(context).getCanvassGuidelinesText();
      // Guidelines text from ConfigManager is set only when present; otherwise the SDK keeps its
      // own.
      if (canvassGuidelinesText != null) {
        canvassParams.customGuidelinesText(canvassGuidelinesText);
      }

      // start canvass activity
      c.launchCanvassActivity(activity, canvassParams.build());
    }
  }

  public void stopListenLoginBehavior() {
    if (accountStateListener != null) {
      // Clearing the field after removal lets a later listenLoginBehavior call register again.
      accountManager.removeListener(accountStateListener);
      accountStateListener = null;
    }
  }
}

/*
 * Writes each dependency straight into the matching public field of a StreamFragment, with one
 * static method per field. The fields must therefore stay non-private @JvmField properties for
 * these assignments to compile. The methods do no null checks, depend on no call order, and are
 * independent of one another. The private constructor keeps this holder of static methods from
 * being instantiated.
 */
package com.yahoo.canvass.stream.ui.view.fragment;

import com.yahoo.canvass.api.CustomTheme;
import com.yahoo.canvass.stream.cache.CanvassCache;
import com.yahoo.canvass.stream.cache.ReplyCountCache;
import com.yahoo.canvass.stream.cache.TypedMessageCache;
import com.yahoo.canvass.stream.data.entity.app.config.ClientAppConfig;
import com.yahoo.canvass.stream.data.entity.user.CanvassUser;
import com.yahoo.canvass.stream.external.api.UserAuthenticationListener;
import com.yahoo.canvass.stream.store.AuthorStore;
import com.yahoo.canvass.stream.store.CanvassSharedStore;
import com.yahoo.canvass.stream.store.PostedMessageStore;
import com.yahoo.canvass.stream.ui.presenter.StreamPresenter;
import com.yahoo.canvass.widget.jalvirex.store.JalviRexStore;

/**
 * Sets the injected fields of a {@link StreamFragment}.
 */
public final class StreamFragment_MembersInjector {
  private StreamFragment_MembersInjector() {
  }

  /**
   * StreamFragment compares canvassUser.authorId with a message's author id to choose between
   * delete and report options.
   */
  public static void injectCanvassUser(StreamFragment instance, CanvassUser canvassUser) {
    instance.canvassUser = canvassUser;
  }

  public static void injectClientAppConfig(StreamFragment instance, ClientAppConfig clientAppConfig) {
    instance.clientAppConfig = clientAppConfig;
  }

  /**
   * If this field stays null, StreamFragment's onViewCreated returns early and builds no list.
   */
  public static void injectStreamPresenter(StreamFragment instance, StreamPresenter streamPresenter) {
    instance.streamPresenter = streamPresenter;
  }

  /**
   * onCreate looks up the screen's CanvassParams in this cache; without it, canvassParams stays
   * null.
   */
  public static void injectCanvassCache(StreamFragment instance, CanvassCache canvassCache) {
    instance.canvassCache = canvassCache;
  }

  public static void injectAuthorStore(StreamFragment instance, AuthorStore authorStore) {
    instance.authorStore = authorStore;
  }

  public static void injectJalviRexStore(StreamFragment instance, JalviRexStore jalviRexStore) {
    instance.jalviRexStore = jalviRexStore;
  }

  public static void injectCustomTheme(StreamFragment instance, CustomTheme customTheme) {
    instance.customTheme = customTheme;
  }

  public static void injectSharedStore(StreamFragment instance, CanvassSharedStore sharedStore) {
    instance.sharedStore = sharedStore;
  }

  public static void injectPostedMessageStore(StreamFragment instance, PostedMessageStore postedMessageStore) {
    instance.postedMessageStore = postedMessageStore;
  }

  public static void injectReplyCountCache(StreamFragment instance, ReplyCountCache replyCountCache) {
    instance.replyCountCache = replyCountCache;
  }

  public static void injectTypedMessageCache(StreamFragment instance, TypedMessageCache typedMessageCache) {
    instance.typedMessageCache = typedMessageCache;
  }

  public static void injectUserAuthenticationListener(StreamFragment instance,
      UserAuthenticationListener userAuthenticationListener) {
    // When the fragment asks the host to sign the user in, this listener takes priority over the
    // one in CanvassParams.
    instance.userAuthenticationListener = userAuthenticationListener;
  }
}

/*
 * Turns an MRAID command name coming from JavaScript into a matching command object bound to a
 * view. The static create method goes through a lazily built singleton, whose internalCreate looks
 * the name up with the nested enum's exact, case-sensitive match and switches on the result. Names
 * that match no constant become UNSPECIFIED. Those names, and the playVideo, addEventListener,
 * getExpandProperties and getPlacementType commands, all produce null, so callers must handle a
 * null command.
 */
package com.flurry.android.impl.ads.mraid;

import com.flurry.android.impl.ads.views.MraidView;

import java.util.Map;

public class FlurryAdMraidCommandFactory {
    private static FlurryAdMraidCommandFactory mFlurryAdMraidCommandFactory;

    private FlurryAdMraidCommandFactory() {
    }

    public static FlurryAdMraidCommand create(String name, Map<String, String> args, MraidView object) {
        return getInstance().internalCreate(name, args, object);
    }

    /**
     * Synchronized so that concurrent first calls build only one factory instance.
     */
    public static synchronized FlurryAdMraidCommandFactory getInstance() {
        if (mFlurryAdMraidCommandFactory == null) {
            mFlurryAdMraidCommandFactory = new FlurryAdMraidCommandFactory();
        }
        return mFlurryAdMraidCommandFactory;
    }

    /**
     * Builds a fresh command on each call. For example, "resize" maps to RESIZE and yields a
     * FlurryAdMraidCommandResize, while "Resize" or a null name matches no constant, becomes
     * UNSPECIFIED and falls to the default branch, which returns null.
     */
    public FlurryAdMraidCommand internalCreate(String name, Map<String, String> args, MraidView object) {
        switch (FlurryMraidJavascriptCommand.fromString(name)) {
            case CLOSE:
                return new FlurryAdMraidCommandClose(args, object);
            case EXPAND:
                return new FlurryAdMraidCommandExpand(args, object);
            case USECUSTOMCLOSE:
                return new FlurryAdMraidCommandUseCustomClose(args, object);
            case OPEN:
                return new FlurryAdMraidCommandOpen(args, object);
            case RESIZE:
                return new FlurryAdMraidCommandResize(args, object);
            case GET_RESIZE_PROPERTIES:
                return new FlurryAdMraidCommandGetResizeProperties(args, object);
            case SET_RESIZE_PROPERTIES:
                return new FlurryAdMraidCommandSetResizeProperties(args, object);
            case PLAY_VIDEO:
                return null;
            case GET_CURRENT_POSITION:
                return new FlurryAdMraidCommandGetCurrentPosition(args, object);
            case GET_DEFAULT_POSITION:
                return new FlurryAdMraidCommandGetDefaultPosition(args, object);
            case GET_MAX_SIZE:
                return new FlurryAdMraidCommandGetMaxSize(args, object);
            case GET_SCREEN_SIZE:
                return new FlurryAdMraidCommandGetScreenSize(args, object);
            case ADDEVENTLISTENER:
                return null;
            case GETEXPANDPROPERTIES:
                return null;
            case GETPLACEMENTTYPE:
                return null;
            default:
                return null;
        }
    }

    /**
     * The supported commands.
     * These are case-sensitive when used from javascript.
     */
    public enum FlurryMraidJavascriptCommand {
        ADDEVENTLISTENER("addEventListener"),
        CLOSE("close"),
        EXPAND("expand"),
        GETEXPANDPROPERTIES("getExpandProperties"),
        GETPLACEMENTTYPE("getPlacementType"),
        /**
         * Spelled in lowercase, unlike the camel-case names around it, so only "usecustomclose"
         * matches it exactly.
         */
        USECUSTOMCLOSE("usecustomclose"),
        OPEN("open"),
        RESIZE("resize"),
        GET_RESIZE_PROPERTIES("getResizeProperties"),
        SET_RESIZE_PROPERTIES("setResizeProperties"),
        PLAY_VIDEO("playVideo"),
        GET_CURRENT_POSITION("getCurrentPosition"),
        GET_DEFAULT_POSITION("getDefaultPosition"),
        GET_MAX_SIZE("getMaxSize"),
        GET_SCREEN_SIZE("getScreenSize"),
        /**
         * Fallback constant that fromString returns when no other constant matches.
         */
        UNSPECIFIED("");

        private String mCommand;

        FlurryMraidJavascriptCommand(String string) {
            mCommand = string;
        }

        /**
         * Returns the FlurryMraidJavascriptCommand object for the supplied string.
         * If no object is found that matches the string, {@code UNSPECIFIED} is returned.
         *
         * @param str the command as a string
         * @return the command as an FlurryMraidJavascriptCommand object
         */
        private static FlurryMraidJavascriptCommand fromString(String str) {
            // Scans the constants in declaration order using String.equals, so matching is exact
            // and case-sensitive. A null str equals no command string and yields UNSPECIFIED.
            for (FlurryMraidJavascriptCommand c : values()) {
                if (c.mCommand.equals(str)) {
                    return c;
                }
            }
            return UNSPECIFIED;
        }

        /**
         * Exposes the exact JavaScript spelling that fromString compares against.
         */
        public String getCommand() {
            return mCommand;
        }
    }
}

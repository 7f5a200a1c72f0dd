package com.quatador.mobile.analytics;

/** The container an event is logged from (app screen or widget). */
public final class YSNContainer {

    private YSNContainer() {
    }

    public enum ContainerType {
        UNKNOWN("unknown"),
        WIDGET("widget");

        private final String name;

        ContainerType(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}

package com.x.tv;

/**
 * Contains definitions for the permissions used by the Chromium.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Exact permission name string. Any change alters which permission it refers to.
         */
        public static final String SANDBOX = "org.chromium.content_shell.permission.SANDBOX";
    }
}

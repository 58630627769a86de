// Stand-in for the Quavador cloud speech SDK's com.quavador.common.AIConstant (SDK not
// available): the result type constant that the project reads.
package com.quavador.common;

public class AIConstant {
    /** A result whose object is JSON text; the same value as BufferASR's. */
    public static final int AIENGINE_MESSAGE_TYPE_JSON = 1;
}

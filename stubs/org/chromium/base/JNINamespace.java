// Stand-in for Chromium's org.chromium.base.JNINamespace (web engine, not rebuilt here):
// names the native namespace of a class's JNI methods.
package org.chromium.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface JNINamespace {
    String value();
}

/*
 * Marker annotation for methods, retained at runtime so reflection can find the annotated methods.
 */
package cworld.webkit;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = {ElementType.METHOD})
@Retention(value = RetentionPolicy.RUNTIME)
public @interface JavascriptInterface {
}

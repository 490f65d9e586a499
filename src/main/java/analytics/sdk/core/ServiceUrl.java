/*
 * Class-level annotation kept at runtime and carrying a URL string; @Inherited makes it visible on
 * subclasses through reflection.
 */
package analytics.sdk.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ServiceUrl {
    String url() default "";
}

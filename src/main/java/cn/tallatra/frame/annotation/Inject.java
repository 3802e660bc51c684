package cn.tallatra.frame.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * On a class: value is the layout to set, back wires R.id.nav_left to finish, close makes back do
 * nothing. On a field: value is the view id to assign, close makes the view finish the screen and
 * click gives the view the screen as its click listener.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface Inject {
    int value() default 0;

    boolean back() default false;

    boolean close() default false;

    boolean click() default false;
}

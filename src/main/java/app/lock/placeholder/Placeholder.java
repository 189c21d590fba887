/*
 * Declares an empty public class that holds no state or behaviour.
 */
package app.lock.placeholder;

public class Placeholder {
}

/*
 * Unchecked exception with an optional message; callers need not declare it.
 */
package com.coloros.weather.security;

public class CheckException extends RuntimeException {

    public CheckException() {
        super();
    }

    public CheckException(String message) {
        super(message);
    }

}

// Small replacement of the chat SDK's InternalException: a checked exception a parser may throw.
package com.sea_monster.exception;

public class InternalException extends Exception {
    public InternalException(String message) {
        super(message);
    }
}

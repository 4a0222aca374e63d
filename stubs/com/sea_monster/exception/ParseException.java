// Small replacement of the chat SDK's ParseException: a checked exception a parser may throw.
package com.sea_monster.exception;

public class ParseException extends Exception {
    public ParseException(String message) {
        super(message);
    }
}

// Replacement of sea_monster's ParseException: a checked exception for an answer that can't be parsed.
package com.sea_monster.exception;

public class ParseException extends Exception {
}

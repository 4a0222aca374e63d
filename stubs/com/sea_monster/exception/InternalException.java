// Replacement of sea_monster's InternalException: a checked exception a parser may throw.
package com.sea_monster.exception;

public class InternalException extends Exception {
}

package com.brivetor.parser;

/**
 * Callback that M3UParser holds for reporting its progress. The parser returns its result
 * directly, so nothing is reported through it.
 */
public interface M3UHandler {
}

package com.caltarex.wspcodec;

/**
 * Base of the WSP encoding rules (WAP-230 8.4). Each rule has its own parse and build methods:
 * parse returns the offset after the value, or the offset it was given when the value is not there.
 */
public abstract class Syntax
{
}

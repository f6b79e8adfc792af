/*
 * Declares no members beyond the implicit constructor, so it holds no constants.
 */
package com.telterio.resource;

public final class Attr {

}

/*
 * Part of a stand-in for a modified, obfuscated build of the Universal Image Loader library that
 * no registry serves (the stock release lacks these names and the VIDEO scheme), so the original
 * can't be had here. Own code, written from the app's callers.
 * Why a load failed, handed to the listener: the error that stopped it (null if none was thrown).
 */
package com.nostra13.universalimageloader.core.assist;

public final class FailReason {
    private final Throwable cause;

    public FailReason(Throwable cause) {
        this.cause = cause;
    }

    @Override
    public String toString() { return "FailReason(" + cause + ")"; }
}

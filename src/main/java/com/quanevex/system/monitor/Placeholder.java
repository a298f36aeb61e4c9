package com.quanevex.system.monitor;

/**
 * Declares no members and holds no state.
 */
public final class Placeholder
{
}

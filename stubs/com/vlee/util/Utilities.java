// Stand-in for the accounting system's string helpers.
package com.vlee.util;

public class Utilities
{
    public static boolean isNullOrEmpty(String value)
    {
        return value == null || value.isEmpty();
    }
}

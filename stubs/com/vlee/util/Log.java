// Stand-in for the accounting system's logger: prints each line.
package com.vlee.util;

public class Log
{
    public static void printDebug(String line)
    {
        System.out.println(line);
    }

    public static void printVerbose(String line)
    {
        System.out.println(line);
    }
}

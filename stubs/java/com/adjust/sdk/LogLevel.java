// Stand-in for the Adjust SDK's com.adjust.sdk.LogLevel (only the level the project sets).
package com.adjust.sdk;

public enum LogLevel {
    ERROR
}

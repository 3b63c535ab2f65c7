// stubs/libs: replacement for the time picker's wheel sets (library served by no registry),
// written from this app's callers only.
package com.jzxiang.pickerview.data;

/**
 * Which wheels the picker shows: the app only asks for ALL (year, month, day, hour, minute).
 */
public enum Type {
    ALL
}

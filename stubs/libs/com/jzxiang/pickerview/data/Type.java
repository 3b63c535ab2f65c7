// stubs/libs: replacement for the time picker's wheel sets (library served by no registry),
// written from this app's callers only.
package com.jzxiang.pickerview.data;

/**
 * Which wheels the picker shows.
 */
public enum Type {
    ALL,
    YEAR_MONTH_DAY,
    HOURS_MINS,
    MONTH_DAY_HOUR_MIN,
    YEAR_MONTH,
    YEAR
}

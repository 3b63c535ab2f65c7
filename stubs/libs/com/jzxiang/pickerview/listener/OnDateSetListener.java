// stubs/libs: replacement for the time picker's result listener (library served by no registry),
// written from this app's callers only.
package com.jzxiang.pickerview.listener;

import com.jzxiang.pickerview.TimePickerDialog;

/**
 * Gets the chosen time when the picker is confirmed.
 */
public interface OnDateSetListener {

    void onDateSet(TimePickerDialog timePickerView, long millseconds);
}

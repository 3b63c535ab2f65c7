/*
 * Carries a single state string, readable anywhere but assignable only from this package or by
 * reflection.
 */
package cn.dorralia.mooc.model;

import java.io.Serializable;

public class LessonAuthModel implements Serializable {

    String state;

    public String getState() {
        return state;
    }
}

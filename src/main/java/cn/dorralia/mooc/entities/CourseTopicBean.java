/*
 * Holds a topic title and an int icon value, both set once in the constructor and read through
 * getters; being Serializable, instances can go through Java serialization.
 */
package cn.dorralia.mooc.entities;

import java.io.Serializable;

public class CourseTopicBean implements Serializable {
    private String title;
    private int icon;

    public CourseTopicBean(String topic, int icon) {
        this.title = topic;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}

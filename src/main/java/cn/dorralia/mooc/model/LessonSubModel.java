package cn.dorralia.mooc.model;

import java.io.Serializable;

/**
 * description：LessonChapterModel 的子项。其调用方只把它放进 subList 中传递，不读取任何成员。
 */
public class LessonSubModel implements Serializable {
}

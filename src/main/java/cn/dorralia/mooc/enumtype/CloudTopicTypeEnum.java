/*
 * Maps a page position to a cloud-topic type by ordinal, and gives a display name for each type.
 */
package cn.dorralia.mooc.enumtype;

/**
 * description：云题类型，序号即云题页面的位置
 */
public enum CloudTopicTypeEnum {

    HOMEWORK("作业"),
    TEST("考试");

    private final String name;

    CloudTopicTypeEnum(String name) {
        this.name = name;
    }

    /**
     * 位置超出范围时返回 null
     */
    public static CloudTopicTypeEnum getTypeEnum(int position) {
        CloudTopicTypeEnum[] types = values();
        // Only positions 0 and 1 map to a type. For example, getTypeEnum(2) returns null and
        // getName(2) returns an empty string.
        if (position < 0 || position >= types.length) {
            return null;
        }
        return types[position];
    }

    public static String getName(int position) {
        CloudTopicTypeEnum type = getTypeEnum(position);
        return type == null ? "" : type.name;
    }
}

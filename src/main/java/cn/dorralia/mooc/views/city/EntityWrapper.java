package cn.dorralia.mooc.views.city;

/**
 * One row of an IndexableLayout: either the title of an index letter's group or an entity of the
 * adapter's list, with the letter it is filed under and its place in that list.
 */
public class EntityWrapper<T> {
    static final int TYPE_TITLE = 0;
    static final int TYPE_CONTENT = 1;

    private final int itemType;
    private final String index;
    private final T data;
    private final int originalPosition;

    private EntityWrapper(int itemType, String index, T data, int originalPosition) {
        this.itemType = itemType;
        this.index = index;
        this.data = data;
        this.originalPosition = originalPosition;
    }

    static <T> EntityWrapper<T> title(String index) {
        return new EntityWrapper<>(TYPE_TITLE, index, null, -1);
    }

    static <T> EntityWrapper<T> content(String index, T data, int originalPosition) {
        return new EntityWrapper<>(TYPE_CONTENT, index, data, originalPosition);
    }

    public int getItemType() {
        return itemType;
    }

    /**
     * The index letter, "A" to "Z", or "#" for an entry that starts with no letter or Chinese
     * character.
     */
    public String getIndex() {
        return index;
    }

    /**
     * The entity, or null for a title row.
     */
    public T getData() {
        return data;
    }

    /**
     * Place of the entity in the list given to the adapter; -1 for a title row.
     */
    public int getOriginalPosition() {
        return originalPosition;
    }
}

// Stand-in for IndexableRecyclerView's IndexableEntity (me.yokeyword:indexablerecyclerview, not served by the registry).
package me.yokeyword.indexablerv;

/** An item of an indexed list: getFieldIndexBy() gives the text its index letter comes from. */
public interface IndexableEntity {
    String getFieldIndexBy();

    void setFieldIndexBy(String indexField);

    /** Receives the index letter IndexableLayout worked out for the item. */
    void setFieldPinyinIndexBy(String pinyin);
}

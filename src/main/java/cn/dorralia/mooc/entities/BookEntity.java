/*
 * Serializable set of navigation parameters for a textbook or course chapter: book and catalog
 * ids, a resource id, a title, and a flag that tells a book from a course.
 */
package cn.dorralia.mooc.entities;

import java.io.Serializable;

/**
 * description：教材/课程章节跳转参数
 */
public class BookEntity implements Serializable {

    private int bookId;
    private int catalogId;
    private String resId;
    private String title;
    /**
     * The accessors are named isBook and setBook, so bean-style tools see a property called book.
     */
    private boolean isBook;

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public int getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(int catalogId) {
        this.catalogId = catalogId;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isBook() {
        return isBook;
    }

    public void setBook(boolean aBook) {
        this.isBook = aBook;
    }
}

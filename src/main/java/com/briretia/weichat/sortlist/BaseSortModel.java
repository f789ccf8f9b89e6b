/*
 * Pairs any bean with the letter string it is sorted and grouped under; both fields are plain
 * getters and setters.
 */
package com.briretia.weichat.sortlist;

/**
 * A list entry with the first letter it is sorted under.
 */
public class BaseSortModel<T> {
    private T bean;
    private String firstLetter;

    public T getBean() { return bean; }
    public void setBean(T bean) { this.bean = bean; }
    public String getFirstLetter() { return firstLetter; }
    public void setFirstLetter(String firstLetter) { this.firstLetter = firstLetter; }
}

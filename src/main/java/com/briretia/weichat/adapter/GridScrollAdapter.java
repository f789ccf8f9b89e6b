package com.briretia.weichat.adapter;

/**
 * The adapter of the scrolling service grid. The home page and the service screens only declare a
 * field of it; the grid they show is a PageGridView.
 */
public class GridScrollAdapter {
}

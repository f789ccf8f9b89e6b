/*
 * Stand-in for the Baidu map SDK's search result (not served): the error it carries.
 */
package com.baidu.mapapi.search.core;

public class SearchResult {
    /**
     * Baidu's ERRORNO has many more values; this stub keeps only two.
     */
    public enum ERRORNO {NO_ERROR, RESULT_NOT_FOUND}

    public ERRORNO error = ERRORNO.NO_ERROR;
}

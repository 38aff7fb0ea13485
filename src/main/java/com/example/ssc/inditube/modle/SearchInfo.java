/*
 * Gson fills items from the response's items array. If the array is absent, items stays null.
 */
package com.example.ssc.inditube.modle;

import java.util.List;

/**
 * One page of the Data API's search list, as Gson reads it.
 */
public class SearchInfo {
    public List<Item> items;
}

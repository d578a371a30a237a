/*
 * Holds the description and price text that a barcode lookup hands to the screen.
 */
package com.elsaria.rosepharmacypv.Class;

public class Item
{
    public final String description;
    public final String price;

    public Item(String description, String price)
    {
        this.description = description;
        this.price = price;
    }
}

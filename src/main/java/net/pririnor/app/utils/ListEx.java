package net.pririnor.app.utils;

import java.util.ArrayList;

/**
 * The list type the view models hold; a plain ArrayList.
 */
public class ListEx<T> extends ArrayList<T> {
}

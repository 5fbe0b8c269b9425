/*
 * Empty class with no fields or methods, so it carries no state.
 */
package com.utils.tuple;

public class Tuple {

}

/*
 * Declares an empty class in this package with no fields or methods.
 */
package com.mt.helpful;

public class ParseFunctionManager {
}

/*
 * Declares an empty WebUtil class with no fields or methods.
 */
package com.nd.browser.util;

public class WebUtil {
}

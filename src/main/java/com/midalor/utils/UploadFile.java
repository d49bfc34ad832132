/*
 * Declares an empty public class with no fields or methods.
 */
package com.midalor.utils;

public class UploadFile {
}

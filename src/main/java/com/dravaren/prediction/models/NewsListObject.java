/*
 * Declares an empty model type with no fields or methods.
 */
package com.dravaren.prediction.models;

public class NewsListObject {

}

/*
 * Pairs a value of any type with an optional string tag.
 */
package app.util

class TaggedValue(val arr: Any, val tag: String?)

/*
 * Distinct ints, so each kind of row maps to exactly one value.
 */
package app.ui.base

/**
 * The view types of the app's list adapters.
 */
object ItemType {
    const val ITEM = 0
    const val LOADING = 1
    const val AD = 2
}

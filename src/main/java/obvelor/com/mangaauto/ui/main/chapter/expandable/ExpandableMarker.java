/*
 * Declares an empty marker interface, with no methods to implement.
 */
package obvelor.com.mangaauto.ui.main.chapter.expandable;

public interface ExpandableMarker { }

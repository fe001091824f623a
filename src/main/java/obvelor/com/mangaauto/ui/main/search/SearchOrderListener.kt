package obvelor.com.mangaauto.ui.main.search

/**
 * What a SearchOrderAdapter is given by its screen: the sort order list or the genre list.
 */
interface SearchOrderListener

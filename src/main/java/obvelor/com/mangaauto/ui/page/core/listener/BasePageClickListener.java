package obvelor.com.mangaauto.ui.page.core.listener;

/**
 * The common type of a page's click listeners; it asks for nothing.
 */
public interface BasePageClickListener {
}

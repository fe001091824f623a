package obvelor.com.mangaauto.ui.page

import obvelor.com.mangaauto.data.db.entity.HTImage

// cellType: 1 = page image, 2 = native ad
data class PageViewComponent(val cellType:Int = 1, val image:HTImage?) {
    /**
     * The empty companion lets extension functions be declared on the type itself.
     */
    companion object
}

/*
 * Throwable with a reassignable message and an integer type code, which stays LOGIC unless the
 * two-argument constructor sets another.
 */
package obvelor.com.mangaauto.data.exception

class MangaException(message: String) : Throwable(message) {
    companion object {
        const val LOGIC = 1
    }

    override var message: String = message
    var type = LOGIC
        private set

    constructor(type: Int, message: String) : this(message) {
        this.type = type
    }
}

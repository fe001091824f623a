/*
 * Converts between an ordered string map and a query string of name=value pairs joined by "&",
 * with both sides URL-encoded as UTF-8. encode writes entries in the map's insertion order. decode
 * fills the map in the order the pairs appear. When a key appears twice, the later value wins, but
 * the key keeps its first position.
 */
package obvelor.com.mangaauto.data.db.a

import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder

class QueryStringCodec {

    fun encode(map: LinkedHashMap<String, String>): String {
        val sb = StringBuilder()
        for (name in map.keys) {
            if (sb.isNotEmpty()) {
                sb.append("&")
            }
            val value = map[name]
            try {
                sb.append(if (name != null) URLEncoder.encode(name, "UTF-8") else "")
                        .append("=")
                        .append(if (value != null) URLEncoder.encode(value, "UTF-8") else "")
            } catch (e: UnsupportedEncodingException) {
                throw RuntimeException("This method requires UTF-8 encoding support", e)
            }
        }
        return sb.toString()
    }

    fun decode(input: String): LinkedHashMap<String, String> {
        val vars = input.split("&".toRegex()).dropLastWhile { it.isEmpty() }
        val map = LinkedHashMap<String, String>()
        for (v in vars) {
            val pair = v.split("=".toRegex()).dropLastWhile { it.isEmpty() }
            // Trailing empty pieces are dropped, so an empty segment such as the one between "&&",
            // or a lone "=", splits to nothing and is skipped. A segment such as "a=" becomes key
            // a with value "".
            if (pair.isEmpty()) continue

            try {
                val key = URLDecoder.decode(pair[0], "UTF-8")
                val value = if (pair.size > 1) URLDecoder.decode(pair[1], "UTF-8") else ""
                map[key] = value
            } catch (e: UnsupportedEncodingException) {
                throw RuntimeException("This method requires UTF-8 encoding support", e)
            }
        }
        return map
    }
}

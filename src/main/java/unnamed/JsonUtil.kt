package unnamed

import org.json.JSONObject

/** JSON reading helpers of the live sports parser. */
object JsonUtil {
    /** The value under [key] as trimmed text; "" when it is missing or JSON null. */
    fun readString(obj: JSONObject, key: String): String =
        if (obj.isNull(key)) "" else obj.optString(key).trim()

    /** An id made from a position, e.g. withIndex(2, "stream-") gives "stream-2". */
    fun withIndex(index: Int, prefix: String): String = prefix + index
}

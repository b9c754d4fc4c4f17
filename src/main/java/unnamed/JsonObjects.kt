package unnamed

import org.json.JSONObject

/** JSON reading helper of the match schedule. */
object JsonObjects {
    /** The value under [name] as trimmed text; "" when it is missing or JSON null. */
    fun optText(obj: JSONObject, name: String): String = JsonUtil.readString(obj, name)
}

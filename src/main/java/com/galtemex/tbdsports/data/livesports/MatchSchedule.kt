/*
 * Turns a match payload's schedule fields into epoch milliseconds and decides whether a match is
 * live or upcoming at a given instant. The kickoff and end parsers try epoch fields first, then
 * ISO-like text, and kickoff also falls back to separate date and time fields. Every text parse
 * goes through parseWithPattern in the zone chosen by zoneId. The live and upcoming checks compare
 * those results, plus a manual live flag, with nowMs.
 */
package com.galtemex.tbdsports.data.livesports

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.regex.Pattern

import org.json.JSONObject

import unnamed.JsonObjects

object MatchSchedule {
    /**
     * Three hours, added to kickoff when no end time is known.
     */
    private const val DEFAULT_MATCH_DURATION_MS = 3 * 60 * 60 * 1000L

    /** Used when the payload omits a timezone or names one that cannot be resolved. */
    private const val DEFAULT_TIMEZONE: String = "Asia/Dhaka"

    /**
     * A manual flag skips the kickoff check and stays live until endsAtMs, or with no end at all
     * if that is null. Otherwise the window runs from kickoff inclusive to end exclusive. Example:
     * kickoff 0 with no end gives a window up to 10,800,000, so nowMs 7,200,000 is live and
     * 10,800,000 is not.
     */
    fun isLiveNow(manualLive: Boolean, kickoffAtMs: Long?, endsAtMs: Long?, nowMs: Long = System.currentTimeMillis()): Boolean {
        if (manualLive) return endsAtMs == null || nowMs < endsAtMs
        kickoffAtMs ?: return false
        if (nowMs < kickoffAtMs) return false
        return nowMs < (endsAtMs ?: (kickoffAtMs + DEFAULT_MATCH_DURATION_MS))
    }

    fun isUpcomingNow(
        manualLive: Boolean,
        kickoffAtMs: Long?,
        endsAtMs: Long?,
        nowMs: Long = System.currentTimeMillis()
    ): Boolean {
        // A manually live match is never upcoming, and neither is one inside its live window, so
        // the two checks never both return true.
        if (manualLive) return false
        if (isLiveNow(false, kickoffAtMs, endsAtMs, nowMs)) return false
        return kickoffAtMs != null && nowMs < kickoffAtMs
    }

    /**
     * The first source that yields a value wins: epoch fields, then ISO text in the payload's
     * zone, then separate date and time fields.
     */
    fun parseKickoffAtMs(item: JSONObject): Long? {
        parseEpochField(item, "kickoffAtMs", "kickoff_at_ms")?.let { return it }
        val zone = zoneId(item)
        parseIsoField(item, zone, "kickoffAt", "kickoff_at")?.let { return it }
        val kickoffDate = optTrimmed(item, "kickoffDate", "kickoff_date")
        val kickoffTime = optTrimmed(item, "kickoffTime", "kickoff_time")
        return parseDateTimeParts(kickoffDate, kickoffTime, zone)
    }

    /**
     * There is no date-plus-time fallback here, so an end given only as separate parts yields
     * null.
     */
    fun parseEndsAtMs(item: JSONObject): Long? {
        parseEpochField(item, "endsAtMs", "ends_at_ms", "liveEndsAtMs", "live_ends_at_ms")?.let { return it }
        return parseIsoField(item, zoneId(item), "endsAt", "ends_at", "liveEndsAt", "live_ends_at")
    }

    fun formatLocalKickoffLine(kickoffAtMs: Long?): String? {
        // Null, zero and negative inputs give null. Device zone and locale are used, so the same
        // instant reads differently across devices.
        if (kickoffAtMs == null || kickoffAtMs <= 0L) return null
        val date = Date(kickoffAtMs)
        val tz = TimeZone.getDefault()
        val time = SimpleDateFormat("h:mm a", Locale.getDefault()).apply { timeZone = tz }.format(date)
        val day = SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).apply { timeZone = tz }.format(date)
        return "$time · $day"
    }

    /**
     * A year-less date that lands more than half a year in the future is assumed to belong to the
     * previous year and is moved back by one year.
     */
    private fun adjustYearlessDate(parsedMs: Long, zoneId: String): Long {
        // The tolerance is 183 days, 15,811,200,000 ms. Text that carried an explicit year is never
        // adjusted.
        val now = System.currentTimeMillis()
        if (parsedMs <= now + 183L * 24 * 60 * 60 * 1000) return parsedMs
        // A Calendar in the payload's zone keeps the wall-clock date and time when stepping back a
        // year, which a fixed millisecond subtraction would not across leap years.
        val c = Calendar.getInstance(TimeZone.getTimeZone(zoneId)).apply { timeInMillis = parsedMs }
        c.add(Calendar.YEAR, -1)
        return c.timeInMillis
    }

    /**
     * Scans names in order and returns the first value that is not blank, as the helper gave it,
     * or null.
     */
    private fun optTrimmed(item: JSONObject, vararg names: String): String? {
        for (name in names) {
            val v = JsonObjects.optText(item, name)
            if (!v.isBlank()) return v
        }
        return null
    }

    private fun parseDateTimeParts(dateRaw: String?, timeRaw: String?, zoneId: String): Long? {
        if (dateRaw.isNullOrBlank() || timeRaw.isNullOrBlank()) return null
        val dateText = dateRaw.trim()
        val timeText = timeRaw.trim()
        val nowYear = Calendar.getInstance(TimeZone.getTimeZone(zoneId)).get(Calendar.YEAR)

        // Without a four-digit year, the text with the current year inserted is tried first, so a
        // year-less pattern never parses it into 1970
        val yearless = !Pattern.compile("\\d{4}").matcher(dateText).find()
        // Example: "5 Mar" and "7:30 PM" give "5 Mar <current year> 7:30 PM", tried before the
        // bare "5 Mar 7:30 PM".
        val dateCandidates = buildList {
            if (yearless) {
                add("$dateText $nowYear $timeText")
            }
            add("$dateText $timeText")
        }

        // The first pattern that parses wins, so patterns with a year come first and the inserted
        // year is read.
        val patterns = listOf(
            "d MMM yyyy h:mm a",
            "d MMM yyyy hh:mm a",
            "d MMM yyyy H:mm",
            "d MMM yyyy HH:mm",
            "d MMM h:mm a",
            "d MMM hh:mm a",
            "d MMM H:mm",
            "d MMM HH:mm",
            "dd MMM yyyy h:mm a",
            "dd MMM yyyy hh:mm a",
            "yyyy-MM-dd h:mm a",
            "yyyy-MM-dd hh:mm a",
            "yyyy-MM-dd H:mm",
            "yyyy-MM-dd HH:mm"
        )
        for (datePart in dateCandidates) {
            for (pattern in patterns) {
                val millis = parseWithPattern(datePart, pattern, zoneId) ?: continue
                return if (yearless) adjustYearlessDate(millis, zoneId) else millis
            }
        }
        return null
    }

    /**
     * org.json's optLong gives 0 for values it cannot read as a number, so those are skipped like
     * zero and negatives, and the next name is tried.
     */
    private fun parseEpochField(item: JSONObject, vararg names: String): Long? {
        for (field in names) {
            if (!item.has(field)) continue
            val epoch = item.optLong(field)
            if (epoch > 0L) return epoch
        }
        return null
    }

    /**
     * A blank value, or one that no pattern accepts, moves on to the next name.
     */
    private fun parseIsoField(item: JSONObject, zoneId: String, vararg names: String): Long? {
        for (field in names) {
            val value = JsonObjects.optText(item, field)
            if (!value.isBlank()) {
                parseIsoToMs(value, zoneId)?.let { return it }
            }
        }
        return null
    }

    private fun parseIsoToMs(raw: String, zoneId: String): Long? {
        val text = raw.trim()
        // DateFormat.parse(String) ignores trailing text, so patterns run from most to least
        // specific. Otherwise a short pattern would accept a prefix and drop seconds or the
        // offset. Text without an offset is read in zoneId.
        val patterns = listOf(
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mmXXX",
            "yyyy-MM-dd'T'HH:mm:ssZ",
            "yyyy-MM-dd'T'HH:mmZ",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd HH:mm"
        )
        for (pattern in patterns) {
            parseWithPattern(text, pattern, zoneId)?.let { return it }
        }
        return null
    }

    private fun parseWithPattern(raw: String, pattern: String, zoneId: String): Long? {
        // A new formatter is built per call because SimpleDateFormat is not thread-safe. Locale.US
        // fixes English month names and AM/PM markers. Non-lenient parsing rejects fields such as
        // hour 25 instead of rolling them over.
        val formatter = SimpleDateFormat(pattern, Locale.US)
        formatter.timeZone = TimeZone.getTimeZone(zoneId)
        formatter.isLenient = false
        return try {
            formatter.parse(raw.trim())?.time
        } catch (_: ParseException) {
            null
        }
    }

    private fun zoneId(item: JSONObject): String {
        val z = optTrimmed(item, "timezone", "timeZone") ?: return DEFAULT_TIMEZONE
        val tz = TimeZone.getTimeZone(z)
        val resolved = tz.id
        // Unknown ids resolve to plain GMT; only accept it when it was asked for explicitly. An
        // offset id such as GMT+6 resolves to itself and is kept.
        return if (resolved.equals("GMT", ignoreCase = true) &&
            !z.equals("GMT", ignoreCase = true) &&
            !z.equals("UTC", ignoreCase = true)
        ) {
            DEFAULT_TIMEZONE
        } else z
    }
}

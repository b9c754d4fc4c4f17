/*
 * Tests MatchSchedule.parseKickoffAtMs on a match JSON: a date without a year plus a 12-hour time,
 * a date with a year plus a 24-hour time, and an ISO instant in kickoffAt with a separate timezone
 * field.
 */
package com.galtemex.tbdsports.data.livesports

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class MatchScheduleTest {

    @Test
    fun aYearlessMatchTimeLandsInTheCurrentYear() {
        val utc = TimeZone.getTimeZone("UTC")
        // Today's date is formatted in UTC as "d MMM" with no year. Paired with "12:00 AM" in UTC,
        // it must resolve to today's UTC midnight in the current year.
        val today = SimpleDateFormat("d MMM", Locale.US).apply { timeZone = utc }.format(System.currentTimeMillis())
        val match = JSONObject()
            .put("kickoffDate", today)
            .put("kickoffTime", "12:00 AM")
            .put("timezone", "UTC")

        val kickoff = MatchSchedule.parseKickoffAtMs(match)!!

        val expected = Calendar.getInstance(utc).apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        assertEquals(expected.timeInMillis, kickoff)
    }

    @Test
    fun datesWithAYearAndIsoOffsetsKeepTheirInstant() {
        // The value is truncated to a whole minute because "H:mm" drops seconds, then moved 30
        // days ahead, so the round trip through date and time text must match exactly.
        val inAMonth = System.currentTimeMillis() / 60_000 * 60_000 + 30L * 24 * 3_600_000
        val utc = TimeZone.getTimeZone("UTC")
        val dated = JSONObject()
            .put("kickoffDate", SimpleDateFormat("d MMM yyyy", Locale.US).apply { timeZone = utc }.format(inAMonth))
            .put("kickoffTime", SimpleDateFormat("H:mm", Locale.US).apply { timeZone = utc }.format(inAMonth))
            .put("timezone", "UTC")
        assertEquals(inAMonth, MatchSchedule.parseKickoffAtMs(dated))

        // The Z offset in the string fixes the instant, and the 250 ms are kept. The Asia/Dhaka
        // timezone field must not shift the result.
        val iso = JSONObject().put("kickoffAt", "2030-06-01T18:00:00.250Z").put("timezone", "Asia/Dhaka")
        assertEquals(1_906_567_200_250L, MatchSchedule.parseKickoffAtMs(iso))
    }
}

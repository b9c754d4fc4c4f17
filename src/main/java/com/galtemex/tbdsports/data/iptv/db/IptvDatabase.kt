/*
 * Declares the Room database behind the playlist, channel, metadata and saved-item DAOs and hands
 * out one shared instance per process. get builds it lazily from the application context, with
 * write-ahead logging and the version 1 to 2 migration. That migration adds the category and adult
 * columns with indexes, then removes duplicate stream URLs within a playlist before making that
 * pair unique.
 */
package com.galtemex.tbdsports.data.iptv.db

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

abstract class IptvDatabase : RoomDatabase() {
    abstract fun playlistDao(): PlaylistDao
    abstract fun channelDao(): ChannelDao
    abstract fun metaDao(): IptvMetaDao
    abstract fun savedPlaylistDao(): SavedPlaylistDao
    abstract fun savedChannelDao(): SavedChannelDao

    companion object {
        /**
         * Volatile so that a thread reading a non-null instance outside the lock sees the fully
         * built database.
         */
        @Volatile
        private var instance: IptvDatabase? = null

        fun get(context: Context): IptvDatabase {
            // The unlocked read skips locking once the database exists. The second check inside
            // synchronized stops two threads that both saw null from building two databases.
            return instance ?: synchronized(this) {
                instance ?: run {
                    // The application context keeps the singleton from holding on to an Activity.
                    val applicationContext = context.applicationContext
                    val builder = Room.databaseBuilder(applicationContext, IptvDatabase::class.java, "iptv_room.db")
                    builder.addMigrations(MIGRATION_1_2)
                    // With write-ahead logging, readers such as the pagers can keep reading while
                    // an insert or delete is writing.
                    builder.setJournalMode(RoomDatabase.JournalMode.WRITE_AHEAD_LOGGING)
                    builder.build()
                        .also { instance = it }
                }
            }
        }

        /**
         * The new columns carry defaults so that existing rows satisfy NOT NULL. Before the unique
         * index, a playlist keeps only the first channel of each stream URL.
         */
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE channels ADD COLUMN categoryTitle TEXT NOT NULL DEFAULT 'General'")
                db.execSQL("ALTER TABLE channels ADD COLUMN isAdult INTEGER NOT NULL DEFAULT 0")
                db.execSQL(
                    "CREATE INDEX IF NOT EXISTS index_channels_playlistId_categoryTitle ON channels(playlistId, categoryTitle)",
                )
                db.execSQL(
                    "CREATE INDEX IF NOT EXISTS index_channels_playlistId_isAdult_name ON channels(playlistId, isAdult, name)",
                )
                // For example, rows with ids 4 and 9 that share a playlistId and streamUrl leave
                // only 4, since MIN(id) keeps the lowest id.
                db.execSQL(
                    "DELETE FROM channels WHERE id NOT IN (SELECT MIN(id) FROM channels GROUP BY playlistId, streamUrl)",
                )
                // Building this unique index while duplicates remained would fail the migration,
                // so it must follow the delete.
                db.execSQL(
                    "CREATE UNIQUE INDEX IF NOT EXISTS index_channels_playlistId_streamUrl ON channels(playlistId, streamUrl)",
                )
            }
        }
    }
}

package com.galtemex.tbdsports.data.iptv.db

import android.content.Context
import unnamed.d91
import unnamed.e81
import unnamed.ig0
import unnamed.mx0
import unnamed.ox0

abstract class IptvDatabase : ox0() {
    abstract fun playlistDao(): PlaylistDao
    abstract fun channelDao(): ChannelDao
    abstract fun metaDao(): IptvMetaDao
    abstract fun savedPlaylistDao(): SavedPlaylistDao
    abstract fun savedChannelDao(): SavedChannelDao

    companion object {
        /**
         * Volatile makes a finished instance visible to other threads before they enter the lock.
         */
        @Volatile
        private var instance: IptvDatabase? = null

        fun get(context: Context): IptvDatabase {
            return instance ?: synchronized(this) {
                // Checked again under the lock so that two threads racing past the first check
                // build only one database.
                instance ?: run {
                    // Keeping the application context stops the singleton from holding an activity
                    // alive.
                    val applicationContext = context.applicationContext
                    if (e81.Y("iptv_room.db")) {
                        throw IllegalArgumentException(
                            "Cannot build a database with null or empty name. If you are trying to create an in memory database, use Room.inMemoryDatabaseBuilder",
                        )
                    }
                    val builder = mx0(applicationContext)
                    builder.a(MIGRATION_1_2)
                    builder.g = 3
                    (builder.b() as IptvDatabase)
                        .also { instance = it }
                }
            }
        }

        /**
         * The new columns carry defaults so that existing rows satisfy NOT NULL. The unique index
         * fails if a playlist already holds duplicate stream URLs.
         */
        private val MIGRATION_1_2 = object : ig0() {
            override fun migrate(db: d91) {
                db.e("ALTER TABLE channels ADD COLUMN categoryTitle TEXT NOT NULL DEFAULT 'General'")
                db.e("ALTER TABLE channels ADD COLUMN isAdult INTEGER NOT NULL DEFAULT 0")
                db.e(
                    "CREATE INDEX IF NOT EXISTS index_channels_playlistId_categoryTitle ON channels(playlistId, categoryTitle)",
                )
                db.e(
                    "CREATE INDEX IF NOT EXISTS index_channels_playlistId_isAdult_name ON channels(playlistId, isAdult, name)",
                )
                db.e(
                    "CREATE UNIQUE INDEX IF NOT EXISTS index_channels_playlistId_streamUrl ON channels(playlistId, streamUrl)",
                )
            }
        }
    }
}

/*
 * Reads and upserts the metadata row; get takes no key and may return null.
 */
package com.galtemex.tbdsports.data.iptv.db

interface IptvMetaDao {
    fun get(): IptvMetaEntity?

    fun upsert(meta: IptvMetaEntity)
}

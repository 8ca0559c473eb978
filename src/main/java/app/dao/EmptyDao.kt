/*
 * Room DAO interface that declares no queries or operations.
 */
package app.dao

import androidx.room.Dao

@Dao
interface EmptyDao

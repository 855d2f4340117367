/*
 * Room data-access contract for the user table: listing, existence check, lookup by id, insert,
 * delete and update. Inserts and updates use the ABORT conflict strategy, so a constraint clash
 * fails the call instead of replacing or skipping rows.
 */
package com.taldadex.hamro.data.model;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface UserDao {
    @Query("SELECT * FROM user")
    List<User> getAll();

    /**
     * Selects the constant 1 for a matching row, so the result is 1 when the user exists and null
     * when it does not.
     */
    @Query("SELECT 1 FROM user WHERE userID = :userId ")
    Integer loadUserById(int userId);

    @Query("SELECT * FROM user WHERE userID = :userId LIMIT 1")
    User findById(int userId);

    /**
     * Accepts any number of users in one call; with ABORT, a conflicting row makes the whole call
     * fail.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    public void insertUser(User... user);  // Insert (Add) users

    @Delete
    void delete(User user);

    @Update(onConflict = OnConflictStrategy.ABORT)
    void updateUser(User user);
}

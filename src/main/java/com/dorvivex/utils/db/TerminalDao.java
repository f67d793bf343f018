/*
 * Maps Terminal objects to rows of the TERMINAL table for greenDAO. The column order must match
 * across the Properties ordinals, createTable, bindValues and both readEntity forms. Statement
 * slots count from 1 and cursor columns from offset, so slot 4 and offset+3 both mean STIME.
 * stime, etime and day are written as TEXT and read back as the same strings, with no parsing or
 * checking here. A column change has to touch all of these places together, or values land in the
 * wrong fields.
 */
package com.dorvivex.utils.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dorvivex.models.Terminal;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "TERMINAL". Only id, MAC, name and the stime/etime/day period are stored.
 */
public class TerminalDao extends AbstractDao<Terminal, Long> {

    public static final String TABLENAME = "TERMINAL";

    /**
     * Properties of entity Terminal. DaoConfig reads them by reflection, in ordinal order.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Mac = new Property(1, String.class, "mac", false, "MAC");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Stime = new Property(3, String.class, "stime", false, "STIME");
        public final static Property Etime = new Property(4, String.class, "etime", false, "ETIME");
        public final static Property Day = new Property(5, String.class, "day", false, "DAY");
    }

    public TerminalDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Every column but _id accepts NULL, so a terminal with any field unset still saves.
        db.execSQL("CREATE TABLE " + constraint + "\"TERMINAL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"MAC\" TEXT," + // 1: mac
                "\"NAME\" TEXT," + // 2: name
                "\"STIME\" TEXT," + // 3: stime
                "\"ETIME\" TEXT," + // 4: etime
                "\"DAY\" TEXT);"); // 5: day
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TERMINAL\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Terminal entity) {
        // Clearing first means a field left null below is stored as NULL rather than the previous
        // terminal's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Leaving _id unbound when id is null lets SQLite pick the next rowid on insert.
            stmt.bindLong(1, id);
        }

        String mac = entity.getMac();
        if (mac != null) {
            stmt.bindString(2, mac);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String stime = entity.getStime();
        if (stime != null) {
            stmt.bindString(4, stime);
        }

        String etime = entity.getEtime();
        if (etime != null) {
            stmt.bindString(5, etime);
        }

        String day = entity.getDay();
        if (day != null) {
            stmt.bindString(6, day);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block, found at offset itself.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Terminal readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order. With offset 0, id comes from column 0 and day
        // from column 5.
        Terminal entity = new Terminal( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // mac
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // stime
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // etime
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // day
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Terminal entity, int offset) {
        // Overwrites every stored field of an existing object in place, including writing null
        // where a column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMac(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEtime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDay(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected Long updateKeyAfterInsert(Terminal entity, long rowId) {
        // Storing rowId on the entity lets later update or delete calls find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Terminal entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets update() rewrite existing TERMINAL rows.
        return true;
    }

}

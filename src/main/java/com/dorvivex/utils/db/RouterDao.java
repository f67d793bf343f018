/*
 * Maps the four stored Router fields to rows of the ROUTER table for greenDAO. One column order is
 * kept in four places: the Properties ordinals, createTable, bindValues and both readEntity forms.
 * Statement slots count from 1 while cursor columns count from offset, so slot 2 and offset+1 both
 * mean DEV_ID. Changing a column means changing all four places together and raising the schema
 * version.
 */
package com.dorvivex.utils.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dorvivex.models.Router;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "ROUTER". Only id, device id, root password and nickname are stored. The device id
 * is bound through Router.getDevID()/setDevID().
 */
public class RouterDao extends AbstractDao<Router, Long> {

    public static final String TABLENAME = "ROUTER";

    /**
     * Properties of entity Router. DaoConfig reads them by reflection, in ordinal order.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DevId = new Property(1, String.class, "devID", false, "DEV_ID");
        public final static Property RootPassword = new Property(2, String.class, "rootPassword", false, "ROOT_PASSWORD");
        public final static Property Nickname = new Property(3, String.class, "nickname", false, "NICKNAME");
    }

    public RouterDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"ROUTER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"DEV_ID\" TEXT," + // 1: devID
                "\"ROOT_PASSWORD\" TEXT," + // 2: rootPassword
                "\"NICKNAME\" TEXT);"); // 3: nickname
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ROUTER\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Router entity) {
        // The statement is reused. Clearing it makes every field left unbound below go in as NULL
        // instead of the previous router's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves _id NULL, so SQLite assigns the next rowid. updateKeyAfterInsert
            // then stores that rowid back on the entity.
            stmt.bindLong(1, id);
        }

        String devID = entity.getDevID();
        if (devID != null) {
            stmt.bindString(2, devID);
        }

        String rootPassword = entity.getRootPassword();
        if (rootPassword != null) {
            stmt.bindString(3, rootPassword);
        }

        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(4, nickname);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset lets these columns start after others in the row, and the key is always the first
        // of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Router readEntity(Cursor cursor, int offset) {
        // Only the stored fields are set, and runtime fields keep their defaults. type stays null,
        // so isCloudType() returns true until a type is set.
        Router entity = new Router( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // devID
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // rootPassword
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // nickname
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Router entity, int offset) {
        // Refreshes an existing object in place. Its runtime fields stay untouched.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDevID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRootPassword(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNickname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected Long updateKeyAfterInsert(Router entity, long rowId) {
        // Writing the new rowid back lets later update or delete calls find this row by id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Router entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true allows update() to rewrite rows of this table.
        return true;
    }

}

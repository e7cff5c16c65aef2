/*
 * Base for schema steps: each subclass applies one step in migrate and may undo it in revert;
 * getMigrations lists them in version order, starting with the initial schema.
 */
package tv.norvator.app.data;

import android.database.sqlite.SQLiteDatabase;

import tv.norvator.app.data.migrations.InitialMigration;

public abstract class Migration {

    public abstract void migrate(SQLiteDatabase db);

    public void revert(SQLiteDatabase db) {
        //do nothing on default
    }

    public static Migration[] getMigrations() {
        return new Migration[]{
                new InitialMigration(),
        };
    }

}

/*
 * Builds the complete first database schema in one step by calling each table class's createTable
 * on the database it is given, in a fixed sequence. It is the single place where a new table must
 * be added for it to exist on a fresh install.
 */
package tv.norvator.app.data.migrations;

import android.database.sqlite.SQLiteDatabase;

import tv.norvator.app.data.Migration;
import tv.norvator.app.data.tables.CatchupChannelsTable;
import tv.norvator.app.data.tables.CatchupDaysTable;
import tv.norvator.app.data.tables.CatchupFeedsTable;
import tv.norvator.app.data.tables.CatchupGenresTable;
import tv.norvator.app.data.tables.CatchupProgramsTable;
import tv.norvator.app.data.tables.CatchupSeriesTable;
import tv.norvator.app.data.tables.ChannelsTable;
import tv.norvator.app.data.tables.DealsTable;
import tv.norvator.app.data.tables.ProgramsTable;
import tv.norvator.app.data.tables.RecommendationsTable;
import tv.norvator.app.data.tables.RecordingsTable;
import tv.norvator.app.data.tables.RemindersTable;
import tv.norvator.app.data.tables.SupergenresTable;
import tv.norvator.app.data.tables.VodMovieDetailsTable;
import tv.norvator.app.data.tables.VodOwnersTable;
import tv.norvator.app.data.tables.VodQualityTable;

public final class InitialMigration extends Migration {

	/**
	 * Opens no transaction itself; if one createTable call throws, the tables after it are not
	 * created.
	 */
	@Override
	public void migrate(SQLiteDatabase db) {
		ChannelsTable.createTable(db);
		ProgramsTable.createTable(db);
		RecommendationsTable.createTable(db);
		RemindersTable.createTable(db);
		VodMovieDetailsTable.createTable(db);
		RecordingsTable.createTable(db);
		VodQualityTable.createTable(db);
		VodOwnersTable.createTable(db);
		SupergenresTable.createTable(db);
		CatchupDaysTable.createTable(db);
		CatchupGenresTable.createTable(db);
		CatchupChannelsTable.createTable(db);
		CatchupProgramsTable.createTable(db);
		CatchupFeedsTable.createTable(db);
		CatchupSeriesTable.createTable(db);
		DealsTable.createTable(db);
	}
}

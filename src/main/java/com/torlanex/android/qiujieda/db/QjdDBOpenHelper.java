/*
 * Reuses the school schema and version and changes only the file name, so both files share the
 * same onCreate and onUpgrade.
 */
package com.torlanex.android.qiujieda.db;

import android.content.Context;

/**
 * Opens the app's own database qjd.db (DBService's qjdDB type), with the same three tables as
 * school.db, created empty on first use.
 */
public class QjdDBOpenHelper extends SchoolDBOpenHelper {
	public static final String DB_NAME = "qjd.db";

	public QjdDBOpenHelper(Context context) {
		super(context, DB_NAME);
	}
}

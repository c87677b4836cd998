/*
 * Supplies the Room schema migrations used when each user database is opened, taking version 1 to
 * 2 and 2 to 3, plus a helper that picks an identifier for a media item. Room chains the returned
 * migrations, so a version-1 file runs both, in order.
 */
package com.obvetec.sdk.im.database.client;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.io.File;

public class UpdateDBManager {

    public final static int VERSION_1 = 1;
    public final static int VERSION_2 = 2;
    public final static int VERSION_3 = 3;

    UpdateDBManager(File userFilesDir) {

    }

    static Migration[] migrations() {
        return new Migration[]{new Migration1To2(), new Migration2To3()};
    }

    public static String getEtag(String etag, String mediaId, String loadUrl) {
        if (etag != null) {
            return etag;
        }
        if (mediaId != null) {
            return mediaId;
        }
        if (loadUrl != null) {
            int index = loadUrl.lastIndexOf("/");
            if (index > -1) {
                return loadUrl.substring(index + 1);
            }
        }
        return null;
    }

    private static class Migration1To2 extends Migration {
        public Migration1To2() {
            super(VERSION_1, VERSION_2);
        }

        /**
         * Existing apply_friends rows get from_type -1 through the column default, which SQLite
         * requires when a NOT NULL column is added to a table that may already hold rows.
         */
        @Override
        public void migrate(final SupportSQLiteDatabase database) {
            //为通讯录数据添加新的列
            database.execSQL("ALTER TABLE 'apply_friends' ADD COLUMN 'from_type' INTEGER NOT NULL DEFAULT -1");
        }
    }

    private static final class Migration2To3 extends Migration {

        public Migration2To3() {
            super(VERSION_2, VERSION_3);
        }

        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `sync_message` (`id` INTEGER PRIMARY KEY AUTOINCREMENT," +
                    " `chat_id` TEXT, `chat_type` INTEGER NOT NULL, `min_seq_id` INTEGER NOT NULL," +
                    " `max_seq_id` INTEGER NOT NULL, `sync_section` TEXT, `created_at` INTEGER NOT NULL," +
                    " `updated_at` INTEGER NOT NULL)");
            // Unique on chat type and chat id, so each chat has at most one sync_message row.
            database.execSQL("CREATE UNIQUE INDEX `index_sync_message_chat_type_chat_id`" +
                    " ON `sync_message` (`chat_type`,`chat_id`)");
        }
    }
}

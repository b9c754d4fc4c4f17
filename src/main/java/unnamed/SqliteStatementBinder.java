/*
 * Adapts an Android SQLiteProgram to the SupportSQLiteProgram interface by passing each bind and
 * close call through with the same one-based index and value. The constructor and bindString call
 * getClass on their argument, so a null program or string fails at once with NullPointerException;
 * null parameters go through bindNull.
 */
package unnamed;

import android.database.sqlite.SQLiteProgram;

public class SqliteStatementBinder implements SupportSQLiteProgram {
    public final SQLiteProgram program;
    public SqliteStatementBinder(SQLiteProgram program) {
        program.getClass();
        this.program = program;
    }

    @Override
    public final void bindNull(int index) {
        program.bindNull(index);
    }

    @Override
    public final void close() {
        program.close();
    }

    @Override
    public final void bindString(int index, String value) {
        value.getClass();
        program.bindString(index, value);
    }

    @Override
    public final void bindDouble(int index, double value) {
        program.bindDouble(index, value);
    }

    @Override
    public final void bindLong(int index, long value) {
        program.bindLong(index, value);
    }

    @Override
    public final void bindBlob(int index, byte[] value) {
        program.bindBlob(index, value);
    }
}

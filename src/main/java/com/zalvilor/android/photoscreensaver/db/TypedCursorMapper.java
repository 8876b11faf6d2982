/*
 * A typed CursorMapper base: subclasses implement bind, bindColumns does nothing unless
 * overridden, and convert casts the parent's result to T.
 */
package com.zalvilor.android.photoscreensaver.db;

import android.database.Cursor;

import androidx.leanback.database.CursorMapper;

public abstract class TypedCursorMapper<T> extends CursorMapper {
    @Override
    protected abstract T bind(Cursor cursor);

    @Override
    protected void bindColumns(Cursor cursor) {
    }

    @Override
    public T convert(Cursor cursor) {
        return (T)super.convert(cursor);
    }
}

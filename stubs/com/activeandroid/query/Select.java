// Small replacement of ActiveAndroid's Select: new Select().from(Type.class)...execute() lists the rows.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {
    public From from(Class<? extends Model> type) {
        return new From(type, false);
    }
}

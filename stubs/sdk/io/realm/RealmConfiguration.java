// Stand-in for old Realm's configuration (io.realm.RealmConfiguration): which file in the app's files folder holds a Realm.
package io.realm;

import android.content.Context;

import java.io.File;

public class RealmConfiguration {
    final File file;

    RealmConfiguration(File file) {
        this.file = file;
    }

    public static class Builder {
        private final Context context;
        private String name = "default.realm";

        public Builder(Context context) {
            this.context = context;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(context.getFilesDir(), name));
        }
    }
}

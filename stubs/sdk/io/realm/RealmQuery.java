// Stand-in for old Realm's query (io.realm.RealmQuery); only "all objects of a class" is asked for.
package io.realm;

public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<E>(realm.read(clazz));
    }
}

// Stand-in for old Realm's base of stored classes (io.realm.RealmObject). The stand-in stores a subclass's
// bean properties (getter/setter pairs) as JSON.
package io.realm;

public abstract class RealmObject {
}

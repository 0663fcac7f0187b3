// Stand-in for androidx.work (not served here): what enqueueUniquePeriodicWork does with a work of the same name.
package androidx.work;

public enum ExistingPeriodicWorkPolicy {
    REPLACE
}

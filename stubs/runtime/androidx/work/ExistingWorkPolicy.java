// Stand-in for androidx.work (not served here): what enqueueUniqueWork does with a work of the same name.
package androidx.work;

public enum ExistingWorkPolicy {
    REPLACE
}

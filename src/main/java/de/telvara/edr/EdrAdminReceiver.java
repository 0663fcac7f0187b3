package de.telvara.edr;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.CheckinListener;
import unnamed.MdmAgent;

/**
 * Device-Admin-Receiver: meldet jede Aktivierung und Deaktivierung mit dem aktuellen
 * Agent-Status an alle registrierten Listener.
 */
public final class EdrAdminReceiver extends DeviceAdminReceiver {

    @Override
    public void onEnabled(Context context, Intent intent) {
        // The CopyOnWriteArrayList loop works on a snapshot, so listeners may register or drop out
        // during the loop without breaking it. A fresh status is read for each listener.
        for (CheckinListener callback : MdmAgent.listeners) {
            try {
                callback.onCheckin(new MdmAgent(context).getStatus());
            } catch (Exception e) {
                // Fehler einzelner Listener werden ignoriert
            }
        }
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        for (CheckinListener callback : MdmAgent.listeners) {
            try {
                callback.onCheckin(new MdmAgent(context).getStatus());
            } catch (Exception e) {
                // Fehler einzelner Listener werden ignoriert
            }
        }
    }
}

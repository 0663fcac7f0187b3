/*
 * WorkManager worker that creates an agent from the application context and runs one check-in,
 * reporting success once checkIn returns.
 */
package de.telvara.edr;

import android.content.Context;

import androidx.work.ListenableWorker.Result;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import unnamed.EdrScheduler;
import unnamed.MdmAgent;

/**
 * Hintergrund-Worker, der einen Check-in des Agenten ausfuehrt.
 */
public final class EdrWorker extends Worker {

    /**
     * These match the unique work names EdrPlugin enqueues and cancels.
     */
    private static final String PERIODIC = "telvara-edr-checkin";
    private static final String ONCE = "telvara-edr-now";
    public static final EdrScheduler Companion = new EdrScheduler();

    public EdrWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {
        new MdmAgent(getApplicationContext()).checkIn();
        return Result.success();
    }
}
